/*
 * Contract for a paged panel of items. It reports its direction, edge fading, layout geometry and
 * whether it is on its first or last page. It creates, fills, styles and removes items, and moves
 * focus by index or by offset and index.
 */
package com.utility.account.ui.baseCtrl;

import android.widget.AbsoluteLayout;

public interface IPanel {
	
	public boolean isHorizontal();
	
	public boolean needAlpha();
	
	public ViewportLayoutInfo getLayoutInfo();

	public void addItem(IItem item, AbsoluteLayout.LayoutParams params);
	
	public boolean isFirstPage();

	public boolean isLastPage();

	public void focusItem(int index);
	
	public void focusItem(int offset, int newIndex);

	public IItem createItem();

	public void setItemData(IItem item, int index);

	public int getItemCount();
	
	public void removeItem(IItem item);
	
	public void removeAllItems();
	
	public void setItemState(IItem item, int position, boolean focused);

	public int getIndex();
	
	public int getOffset();

	public void moveFocus(IItem oldItem, IItem newItem, int oldIndex, int newIndex); 
}
