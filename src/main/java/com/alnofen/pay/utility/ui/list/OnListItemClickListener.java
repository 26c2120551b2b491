package com.alnofen.pay.utility.ui.list;

/**
 * Told when a list item is clicked (OK key).
 */
public interface OnListItemClickListener {

	void onItemClick(int position);
}
