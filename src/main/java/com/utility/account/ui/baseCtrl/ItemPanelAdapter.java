package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Base of a panel shown in a ViewportView: the items sit in contentLayout, which moves inside the
 * viewport (rootView) so that the focused item stays visible. The controller lays the items out.
 */
public abstract class ItemPanelAdapter implements IShowListener {

	protected Context context;
	protected ViewportLayoutInfo layoutInfo;
	protected int itemCount;
	protected int focusIndex = 0;
	protected AbsoluteLayout contentLayout;
	protected ViewGroup rootView;
	protected ViewportController controller;

	public ItemPanelAdapter(Context context, ViewportLayoutInfo layoutInfo, int itemCount) {
		this.context = context;
		this.layoutInfo = layoutInfo;
		this.itemCount = itemCount;
	}

	/** Creates contentLayout and adds it to rootView. */
	protected abstract void setupLayout();

	protected abstract boolean isNavigationKey(int keyCode);

	/** Returns whether the key was used. */
	protected abstract boolean handleKey(int keyCode);

	/** Builds the item views again from the data. */
	protected abstract void refreshItems();

	public boolean isHorizontal() {
		return layoutInfo.horizontal;
	}

	public boolean needAlpha() {
		return false;
	}

	public ViewportLayoutInfo getLayoutInfo() {
		return layoutInfo;
	}

	public void addItem(IItem item, AbsoluteLayout.LayoutParams params) {
		contentLayout.addView((View) item, params);
	}

	public boolean isFirstPage() {
		return controller.isFirstPage();
	}

	public boolean isLastPage() {
		return controller.isLastPage();
	}

	public int getItemCount() {
		return itemCount;
	}

	public void removeItem(IItem item) {
		contentLayout.removeView((View) item);
	}

	public void removeAllItems() {
		if (contentLayout != null)
			contentLayout.removeAllViews();
	}

	public int getIndex() {
		return focusIndex;
	}

	public int getOffset() {
		return layoutInfo.offset;
	}

	public void onAdded(ViewportView viewportView, boolean focused) {
		rootView = viewportView;
		setupLayout();
		refreshItems();
		onFocusChanged(viewportView, focused);
	}

	public void onRemoved(ViewportView viewportView) {
		removeAllItems();
		if (contentLayout != null && rootView != null)
			rootView.removeView(contentLayout);
		rootView = null;
	}

	public void onFocusChanged(ViewportView viewportView, boolean focused) {
		if (focused && focusIndex < itemCount)
			focusItem(focusIndex);
	}

	public boolean onKeyEvent(ViewportView viewportView, KeyEvent keyEvent) {
		if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		int keyCode = KeyEventHelper.getKeyCode(keyEvent);
		if (!isNavigationKey(keyCode))
			return false;
		return handleKey(keyCode);
	}
}
