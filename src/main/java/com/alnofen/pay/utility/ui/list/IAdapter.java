package com.alnofen.pay.utility.ui.list;

import com.alnofen.pay.utility.ui.IView;

/**
 * Data source of a toolkit list: the item count and a view bound to one position, reusing
 * convertView when it is given.
 */
public interface IAdapter {

	int getCount();

	IView getView(int position, IView convertView);
}
