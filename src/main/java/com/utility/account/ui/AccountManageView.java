/*
 * Shows a strip of account entries inside a ViewportView, with an arrow image on each side of it.
 * setData turns the account list into AccountItemData entries, the first one with no account, and
 * installs a new ManageItemShowAdapter as the viewport's show listener. Focus changes go to both
 * the viewport and that adapter, and every key event is handed to the viewport. setData should run
 * before focus is given, because until then the adapter is null and only the viewport's state
 * follows focus.
 */
package com.utility.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.middleware.iservice.AccountDefine;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utils.ResourceManager;
import com.utility.account.ui.baseCtrl.ManageItemShowAdapter;
import com.utility.account.ui.baseCtrl.ViewportLayoutInfo;
import com.utility.account.ui.baseCtrl.ViewportView;
import com.utility.data.account.AccountItemData;
import com.utility.ui.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of saved accounts, led by an "add account" entry, with an arrow on each side that
 * shows when more accounts lie that way.
 */
public class AccountManageView extends MAbsoluteLayout
{
	ClickItem clickCallback;
	View leftArrow;
	View rightArrow;
	private ViewportView viewportView;
	private ManageItemShowAdapter adapter;

	public AccountManageView(Context context)
	{
		super(context);
		initView(context);
	}

	public AccountManageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public AccountManageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		// The viewport's size comes from the adapter's static layout, so the viewport can be
		// placed before any data exists.
		ViewportLayoutInfo info = ManageItemShowAdapter.getViewPortLayout();
		int left = ScreenAdapter.convertIn(318);
		viewportView = new ViewportView(context);
		addView(viewportView, new AbsoluteLayout.LayoutParams(info.viewportWidth, info.viewportHeight, left, 0));

		int arrowWidth = ScreenAdapter.convertIn(60);
		// Centres the square arrows on the viewport's height: for example, a 180 px viewport and a
		// 60 px arrow give a top of 60.
		int arrowTop = (info.viewportHeight - arrowWidth) / 2;
		leftArrow = new MImageView(context);
		ResourceManager.getInstance().setViewSrc(context, leftArrow, "drawableaccount/common_icon_arow_left.png");
		// The left arrow starts 100 design px before the viewport and is 60 wide, which leaves a
		// gap of about 40 design px. The right arrow keeps the same gap after the viewport's right
		// edge.
		addView(leftArrow, new AbsoluteLayout.LayoutParams(arrowWidth, arrowWidth, left - ScreenAdapter.convertIn(100), arrowTop));
		rightArrow = new MImageView(context);
		ResourceManager.getInstance().setViewSrc(context, rightArrow, "drawableaccount/common_icon_arow_right.png");
		addView(rightArrow, new AbsoluteLayout.LayoutParams(arrowWidth, arrowWidth, left + info.viewportWidth + ScreenAdapter.convertIn(40), arrowTop));
		// Both arrows stay hidden until setData decides whether there is more to scroll to.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * accounts holds AccountDefine.AccountInfo; the strip shows "add account" first, then each
	 * account in order.
	 */
	public void setData(List accounts)
	{
		List<AccountItemData> items = new ArrayList<AccountItemData>();
		// The entry with a null account stands for "add account" and always comes first, even for
		// a null or empty list.
		items.add(new AccountItemData(null));
		if (accounts != null)
		{
			for (Object account : accounts)
			{
				// Elements must be AccountInfo; any other type fails this cast with a
				// ClassCastException.
				items.add(new AccountItemData((AccountDefine.AccountInfo) account));
			}
		}
		// Each call builds a fresh adapter, which replaces the previous one as the viewport's
		// listener.
		adapter = new ManageItemShowAdapter(getContext(), items);
		adapter.setCallback(new ManageItemForwarder(this));
		viewportView.setShowListener(adapter);
		leftArrow.setVisibility(View.INVISIBLE);
		// The strip starts at its first entry, so only the right arrow can apply. It shows once
		// there are more than three entries: for example, three accounts plus "add account" make
		// four.
		rightArrow.setVisibility(items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setCallback(ClickItem callback)
	{
		clickCallback = callback;
	}

	@Override
	public void setMFocus(boolean focus)
	{
		super.setMFocus(focus);
		viewportView.setState(focus);
		// Before the first setData there is no adapter, so only the viewport's state changes.
		if (adapter != null)
		{
			if (focus)
				adapter.setFocus();
			else
				adapter.loseFocus();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Every key goes to the viewport and super is not called, so child views never receive
		// keys through this layout.
		return viewportView.dispatchKeyEvent(event);
	}

	public static interface ClickItem
	{
		void AddAccount();

		void Login(AccountDefine.AccountInfo accountInfo);

		void deleteAccount(String accountId);
	}
}
