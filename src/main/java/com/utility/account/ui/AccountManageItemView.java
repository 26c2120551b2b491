/*
 * Builds one card from absolutely placed children: a shadow image, a rounded coloured card, an
 * avatar with a text icon laid over it, a scrolling name and a delete label. setData decides
 * between the add card and an account card. setEditMode shows the delete label only on account
 * cards, and setState recolours the card and passes focus to the name. Layout positions and sizes
 * go through ScreenAdapter.convertIn.
 */
package com.utility.account.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.middleware.iservice.AccountDefine;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.fenmedex.opalyer.weijing.R;
import com.utility.account.ui.baseCtrl.CircleNetImageView;
import com.utility.account.ui.baseCtrl.IItem;
import com.utility.account.ui.baseCtrl.MScrollingTextView;
import com.utility.data.account.AccountItemData;
import com.utility.ui.ScreenAdapter;

/**
 * One card of the account strip: "add account" (a plus sign) or a saved account (its avatar, or
 * its first letter when it has none, and its name). The card's colour shows its state: 1 focused,
 * 2 focused in a panel without focus, 0 and 3 the unfocused ones.
 */
public class AccountManageItemView extends MAbsoluteLayout implements IItem
{
	private MImageView shadowImage;
	private GradientDrawable cardDrawable;
	private CircleNetImageView avatarImage;
	private MTextView iconText;
	private MScrollingTextView nameText;
	private MTextView deleteText;
	private boolean editMode;
	private boolean hasAccount;
	private int type;

	public AccountManageItemView(Context context)
	{
		super(context);
		int width = ScreenAdapter.convertIn(364);
		// The card starts 40 units below the shadow's top and is 354 tall, so both end at 394.
		int top = ScreenAdapter.convertIn(40);
		shadowImage = new MImageView(context);
		addView(shadowImage, new AbsoluteLayout.LayoutParams(width, ScreenAdapter.convertIn(394), 0, 0));

		View card = new View(context);
		cardDrawable = new GradientDrawable();
		cardDrawable.setCornerRadius(ScreenAdapter.convertIn(6));
		card.setBackgroundDrawable(cardDrawable);
		addView(card, new AbsoluteLayout.LayoutParams(width, ScreenAdapter.convertIn(354), 0, top));

		int avatarSize = ScreenAdapter.convertIn(160);
		// Centres the avatar across the card's width; the icon text uses the same box, so the plus
		// sign or letter sits where an avatar would.
		int avatarX = (width - avatarSize) / 2;
		int avatarY = top + ScreenAdapter.convertIn(60);
		avatarImage = new CircleNetImageView(context);
		addView(avatarImage, new AbsoluteLayout.LayoutParams(avatarSize, avatarSize, avatarX, avatarY));
		iconText = new MTextView(context);
		iconText.setGravity(Gravity.CENTER);
		iconText.setTextColor(Color.WHITE);
		iconText.setMTextSize(100);
		addView(iconText, new AbsoluteLayout.LayoutParams(avatarSize, avatarSize, avatarX, avatarY));

		nameText = new MScrollingTextView(context);
		nameText.setGravity(Gravity.CENTER);
		nameText.setTextColor(Color.WHITE);
		nameText.setMTextSize(32);
		int margin = ScreenAdapter.convertIn(20);
		// The name spans the card less a 20-unit margin on each side and sits 40 units below the
		// avatar.
		addView(nameText, new AbsoluteLayout.LayoutParams(width - 2 * margin, ScreenAdapter.convertIn(50), margin, avatarY + avatarSize + ScreenAdapter.convertIn(40)));

		deleteText = new MTextView(context);
		deleteText.setText(R.string.account_delete);
		deleteText.setGravity(Gravity.CENTER);
		deleteText.setTextColor(Color.WHITE);
		deleteText.setMTextSize(26);
		deleteText.setBackgroundColor(Color.parseColor("#cc3333"));
		// Placed at the card's top-right corner: its x is the card width minus the label's own
		// width of 90.
		addView(deleteText, new AbsoluteLayout.LayoutParams(ScreenAdapter.convertIn(90), ScreenAdapter.convertIn(44), width - ScreenAdapter.convertIn(90), top));
		deleteText.setVisibility(View.INVISIBLE);
		// Starts in the unfocused colour before any state is set.
		setState(0);
	}

	public void setShadowImageViewBackgroudResource(int resId)
	{
		shadowImage.setBackgroundResource(resId);
	}

	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		// The add card never shows the delete label, whatever the mode.
		deleteText.setVisibility(editMode && hasAccount ? View.VISIBLE : View.INVISIBLE);
	}

	public void setData(Object obj)
	{
		// Anything that is not an AccountItemData, or one without an account, becomes the add
		// card.
		AccountDefine.AccountInfo info = obj instanceof AccountItemData ? ((AccountItemData) obj).accountInfo : null;
		hasAccount = info != null;
		if (info == null)
		{
			avatarImage.setVisibility(View.INVISIBLE);
			iconText.setText("+");
			nameText.setText(R.string.account_add);
		}
		else
		{
			// Falls back to the id when the nickname is empty; for example, nickname "" and id
			// "abc" give the name "abc" and the icon "A".
			String name = TextUtils.isEmpty(info.nickname) ? info.accountid : info.nickname;
			nameText.setText(name);
			if (TextUtils.isEmpty(info.avatar))
			{
				avatarImage.setVisibility(View.INVISIBLE);
				iconText.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
			}
			else
			{
				avatarImage.setVisibility(View.VISIBLE);
				iconText.setText("");
				avatarImage.setSrc(info.avatar);
			}
		}
		// Reapplies the current mode because hasAccount may have just changed; for example, an add
		// card that becomes an account card while editing now shows its delete label.
		setEditMode(editMode);
	}

	public void setState(int state)
	{
		switch (state)
		{
		case 1:
			cardDrawable.setColor(Color.parseColor("#0078ff"));
			break;
		case 2:
			// The same blue as the focused state, with alpha 0x66.
			cardDrawable.setColor(Color.parseColor("#660078ff"));
			break;
		case 3:
			cardDrawable.setColor(Color.parseColor("#19ffffff"));
			break;
		default:
			cardDrawable.setColor(Color.parseColor("#33ffffff"));
			break;
		}
		// Only the focused state hands focus to the name text.
		nameText.setFocus(state == 1);
		invalidate();
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns the value last given to setType, or 0 if none was set.
	 */
	public int getExtraInfo()
	{
		return type;
	}
}
