package com.utility.account.ui.baseCtrl;

import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items of an ItemPanelAdapter out in a row (or a column) of its content layout and
 * works out how far the content must move so that an item is fully inside the viewport.
 */
public class ViewportController {

	private ItemPanelAdapter adapter;
	private List<IItem> items = new ArrayList<IItem>();

	public ViewportController(ItemPanelAdapter adapter) {
		this.adapter = adapter;
	}

	private int step() {
		ViewportLayoutInfo info = adapter.layoutInfo;
		return (info.horizontal ? info.itemWidth : info.itemHeight) + info.itemSpacing;
	}

	/** Start of item index in the content, along the axis. */
	private int itemStart(int index) {
		ViewportLayoutInfo info = adapter.layoutInfo;
		return (info.horizontal ? info.marginLeft : info.marginTop) + index * step();
	}

	private int itemEnd(int index) {
		ViewportLayoutInfo info = adapter.layoutInfo;
		return itemStart(index) + (info.horizontal ? info.itemWidth : info.itemHeight);
	}

	private int viewportSize() {
		ViewportLayoutInfo info = adapter.layoutInfo;
		return info.horizontal ? info.viewportWidth : info.viewportHeight;
	}

	/** The content's current position in the viewport, along the axis. */
	private int contentPosition() {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) adapter.contentLayout.getLayoutParams();
		return adapter.layoutInfo.horizontal ? params.x : params.y;
	}

	private AbsoluteLayout.LayoutParams itemParams(int index) {
		ViewportLayoutInfo info = adapter.layoutInfo;
		if (info.horizontal)
			return new AbsoluteLayout.LayoutParams(info.itemWidth, info.itemHeight, itemStart(index), info.marginTop);
		return new AbsoluteLayout.LayoutParams(info.itemWidth, info.itemHeight, info.marginLeft, itemStart(index));
	}

	/**
	 * How far the content must move from where it is now so that item index is fully visible:
	 * 0 when it already is. from is the previously focused index (-1 for none).
	 */
	public int generateOffset(int from, int index) {
		int position = contentPosition();
		int start = itemStart(index) + position;
		int end = itemEnd(index) + position;
		if (start < 0)
			return -start;
		if (end > viewportSize())
			return viewportSize() - end;
		return 0;
	}

	/** Moves the focus from one item to another, moving the content when needed. */
	public void moveTo(int from, int to) {
		int oldPosition = contentPosition();
		int newPosition = oldPosition + generateOffset(from, to);
		adapter.layoutInfo.offset = newPosition;
		adapter.moveFocus(getItemByIndex(from), getItemByIndex(to), oldPosition, newPosition);
	}

	public boolean isFirstPage() {
		return adapter.contentLayout == null || itemStart(0) + contentPosition() >= 0;
	}

	public boolean isLastPage() {
		return adapter.contentLayout == null || adapter.itemCount == 0
				|| itemEnd(adapter.itemCount - 1) + contentPosition() <= viewportSize();
	}

	/** Builds one item view per entry and places it. */
	public void updateItem() {
		adapter.removeAllItems();
		items.clear();
		for (int i = 0; i < adapter.itemCount; i++) {
			IItem item = adapter.createItem();
			adapter.setItemData(item, i);
			adapter.addItem(item, itemParams(i));
			adapter.setItemState(item, i, i == adapter.focusIndex);
			items.add(item);
		}
		fitContent();
	}

	/** Places every item again, index being the focused one; the caller has moved the content to offset. */
	public void layoutItems(int offset, int index) {
		for (int i = 0; i < items.size(); i++) {
			((android.view.View) items.get(i)).setLayoutParams(itemParams(i));
			adapter.setItemState(items.get(i), i, i == index);
		}
		fitContent();
	}

	public IItem getItemByIndex(int index) {
		if (index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}

	/** Makes the content long enough to hold every item, so none is cut off when it scrolls in. */
	private void fitContent() {
		if (adapter.contentLayout == null || items.isEmpty())
			return;
		ViewportLayoutInfo info = adapter.layoutInfo;
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) adapter.contentLayout.getLayoutParams();
		int length = itemEnd(items.size() - 1) + (info.horizontal ? info.marginRight : info.marginBottom);
		if (info.horizontal && params.width < length)
			params.width = length;
		else if (!info.horizontal && params.height < length)
			params.height = length;
		adapter.contentLayout.setLayoutParams(params);
	}
}
