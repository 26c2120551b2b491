/*
 * Drives a horizontal strip of account cells for D-pad input. It supplies fixed viewport geometry,
 * creates AccountManageItemView cells, and turns left, right and enter into focus moves or
 * ManageItemInterface calls. Position 0 is the add-account cell, and later positions hold
 * AccountItemData. A ViewportController built in the constructor lays out items and reports first
 * and last page for the arrows. The focused flag, set by focusItem, selects which of four state
 * codes cells receive.
 */
package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.alnofen.middleware.base.account.HeliosAccountManager;
import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.ui.AccountManageItemView;
import com.utility.data.account.AccountItemData;
import com.utility.ui.ScreenAdapter;

import java.util.List;

public final class ManageItemShowAdapter extends ItemPanelAdapter {

	private boolean focused = false;
	private ManageItemInterface callback;
	private List items;
	private boolean editMode;

	public ManageItemShowAdapter(Context context, List items) {
		// itemCount is taken from the initial list, and only updateData keeps it in step with a
		// new list.
		super(context, getViewPortLayout(), items.size());
		this.items = items;
		this.controller = new ViewportController(this);
		this.editMode = false;
	}

	/**
	 * Static because the super constructor needs it before the instance exists. All sizes are
	 * design pixels converted by ScreenAdapter.convertIn. Three items take 3 * 364 + 2 * 86 = 1264
	 * of the 1284-wide viewport.
	 */
	public static ViewportLayoutInfo getViewPortLayout() {
		ViewportLayoutInfo info = new ViewportLayoutInfo(); 
		info.horizontal = true;
		info.contentHeight = ScreenAdapter.convertIn(394);
		info.contentWidth = ScreenAdapter.convertIn(1284);
		info.itemSpacing = ScreenAdapter.convertIn(86);
		info.itemWidth = ScreenAdapter.convertIn(364);
		info.itemHeight = ScreenAdapter.convertIn(394);
		info.marginBottom = ScreenAdapter.convertIn(0);
		info.marginLeft = ScreenAdapter.convertIn(0);
		info.marginRight = ScreenAdapter.convertIn(0);
		info.marginTop = ScreenAdapter.convertIn(-40);
		info.viewportWidth = ScreenAdapter.convertIn(1284);
		info.viewportHeight = ScreenAdapter.convertIn(394);
		return info;
	}

	@Override
	protected void setupLayout() {
		contentLayout = new AbsoluteLayout(context);
		// 内容区域在视口中水平居中
		int i = (layoutInfo.viewportWidth - layoutInfo.contentWidth) / 2;
		// Clamped so content wider than the viewport starts at the left edge instead of
		// off-screen. With this geometry both widths are equal and the offset is 0.
		if (i < 0)
			i = 0;
		rootView.addView(contentLayout, new AbsoluteLayout.LayoutParams(layoutInfo.contentWidth, layoutInfo.contentHeight, i, 0));
	}

	@Override
	protected boolean isNavigationKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		default:
			return false;
		}
	}

	@Override
	protected boolean handleKey(int keyCode) {
		// Returns true when the key is consumed: left and right only when focus actually moves,
		// and enter always, even when nothing is called.
		boolean flag = false;
		int i = focusIndex;
		switch (keyCode) {
		default:
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			 if (i > 0) {
				// The controller gets the old and new index before focusIndex changes, and the
				// arrows then follow the new page.
				controller.moveTo(i, focusIndex - 1);
				focusIndex = i - 1;
				updateArrows();
				flag = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right stops at the last item, so with 5 items focus can reach index 4 at most.
			if (i + 1 < itemCount) {
				controller.moveTo(i, focusIndex + 1);
				focusIndex = i + 1;
				updateArrows();
				flag = true;
			}
			break;

		case KeyEvent.KEYCODE_ENTER:
			 // Outside edit mode, index 0 adds an account and any other index logs in with that
			 // item's account. In edit mode every index, 0 included, asks for deletion.
			 if (!editMode) {
				if (focusIndex < items.size()) {
					if (focusIndex == 0) {
						if (callback != null)
							callback.AddAccount();
					} else {
						AccountDefine.AccountInfo info = ((AccountItemData) items.get(focusIndex)).accountInfo;
						if (info != null) {
							// An account that the account manager flags for a fresh login is sent
							// to add-account, with a toast, instead of being logged in.
							if(HeliosAccountManager.getInstance(context).needLoginAgain(info.accountid)) {
								Toast.makeText(context, "帐户系统升级，请重新扫码登录你的帐号", 3000).show();
								callback.AddAccount();
							} else {								
								callback.Login(info);
							}
						}
					}
				}
			} else {
				 if (focusIndex < items.size()) {
					 AccountItemData item = (AccountItemData) items.get(focusIndex);
					 if ((item != null) && (focusIndex < items.size())) {
						 AccountDefine.AccountInfo info = item.accountInfo;
						 // A null item, a null account or a missing callback makes enter do
						 // nothing in edit mode.
						 if ((info != null) && (callback != null))
							 callback.deleteAccount(info.accountid);
					 }
				 }
			}
			flag = true;
			break;
		}
		return flag;
	}

	private void updateArrows() {
		// Arrows change only when there are more than three items; with three or fewer they keep
		// their current state. callback must be set before this runs.
		if (itemCount > 3) {
			if (controller.isFirstPage())
				callback.showLeftArrow(false);
			else
				callback.showLeftArrow(true);
			if (controller.isLastPage()) {
				callback.showRightArrow(false);
			} else {
				callback.showRightArrow(true);
			}
		}
	}

	@Override
	protected void refreshItems() {
		controller.updateItem();
	}

	@Override
	public IItem createItem() {

		// Each new cell has no shadow image and takes the current edit mode, so cells made before
		// setEditMode keep the old mode.
		AccountManageItemView itemView = null;
		itemView = new AccountManageItemView(context);
		itemView.setShadowImageViewBackgroudResource(0);
		if (editMode) {
			itemView.setEditMode(true);
		} else {
			itemView.setEditMode(false);
		}
		return itemView;
	}

	@Override
	public void focusItem(int index) {
		this.focusIndex = index;
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// The controller's offset for index is added to the layout's current x. The layout moves
		// only when there are more than three items, but items are laid out at the new offset
		// either way, and marking the strip focused changes the state codes they get.
		layoutInfo.offset = controller.generateOffset(-1, index);
		layoutInfo.offset = layoutInfo.offset + layoutParams.x;
		if (itemCount > 3)
			layoutParams.x = layoutInfo.offset;
		contentLayout.setLayoutParams(layoutParams);
		controller.layoutItems(layoutInfo.offset, index);
		this.focused = true;
	}

	@Override
	public void focusItem(int position, int newIndex) {
		this.focusIndex = newIndex;
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// The caller supplies the offset here, and the layout moves when there are more than two
		// items.
		layoutInfo.offset = position;
		layoutInfo.offset = layoutInfo.offset + layoutParams.x;
		if (itemCount > 2)
			layoutParams.x = layoutInfo.offset;
		contentLayout.setLayoutParams(layoutParams);
		controller.layoutItems(layoutInfo.offset, newIndex);
		this.focused = true;
	}

	/**
	 * Shows the focused cell in state 0 without clearing focusIndex or the focused flag, so
	 * setFocus can restore it.
	 */
	public final void loseFocus() {
		if (focusIndex < itemCount) {
			IItem itemView = (IItem) controller
					.getItemByIndex(focusIndex);
			if (itemView != null)
				((AccountManageItemView) itemView).setState(0);
		}
	}

	@Override
	public final void moveFocus(IItem oldItem, IItem newItem, int oldIndex, int newIndex) {
		if (oldIndex != newIndex) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) contentLayout
					.getLayoutParams();
			// oldIndex and newIndex serve as x positions here. Going from 500 to 450 sets x to 450
			// and slides in from 50 px right over 100 ms.
			layoutParams.x = newIndex;
			contentLayout.setLayoutParams(layoutParams);
			TranslateAnimation animation = new TranslateAnimation(
					oldIndex - newIndex, 0.0F, 0.0F, 0.0F);
			animation.setDuration(100L);
			contentLayout.startAnimation(animation);
		}
		// State 0 is unfocused and 1 is focused, and the swap happens only when both cells exist.
		if ((oldItem != null) && (newItem != null)) {
			oldItem.setState(0);
			newItem.setState(1);
		}
	}

	public final void setCallback(ManageItemInterface callback) {
		this.callback = callback;
	}
	
	
	/**
	 * Keeps itemCount matching the new list; visible cells are not refreshed here.
	 */
	public final void updateData(List items) {
		this.items = items;
		itemCount = this.items.size();
	}
	
	/**
	 * Affects how enter is handled and cells created afterwards; existing cells are unchanged.
	 */
	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Counterpart of loseFocus: shows the cell at focusIndex in state 1 if the controller has it.
	 */
	public final void setFocus() {
		if (focusIndex < itemCount) {
			IItem itemView = (IItem) controller
					.getItemByIndex(focusIndex);
			if (itemView != null)
				((AccountManageItemView) itemView).setState(1);
		}
	}

	@Override
	public final void setItemData(IItem item, int propertyId) {
		// An index past the end of the list leaves the cell's previous data.
		if ((items != null) && (propertyId < items.size()))
			item.setData(items.get(propertyId));
	}

	@Override
	public final void setItemState(IItem item, int position, boolean focused) {
		// 1 is the focused cell in a focused strip, 2 the focused cell in an unfocused strip, 0
		// any other cell in a focused strip, and 3 any other cell in an unfocused strip.
		if (focused) {
			if (this.focused)
				item.setState(1);
			else
				item.setState(2);
		} else {
			if (this.focused)
				item.setState(0);
			else
				item.setState(3);
		}
	}

	/**
	 * Receives the strip's actions: add an account, log in with one, delete one, and whether the
	 * left and right arrows should show.
	 */
	public interface ManageItemInterface {
		void AddAccount();

		void Login(AccountDefine.AccountInfo accountInfo);

		void deleteAccount(String accountId);

		void showLeftArrow(boolean isShow);

		void showRightArrow(boolean isShow);
	}

}
