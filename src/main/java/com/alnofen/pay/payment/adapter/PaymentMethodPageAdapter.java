/*
 * Feeds payment-method rows to an IAdapter list. getCount gives the list size, and getView reuses
 * or creates a PaymentMethodPageItemView and binds the PayMethodMent at that position to it.
 */
package com.alnofen.pay.payment.adapter;

import android.content.Context;

import com.alnofen.pay.data.PayMethodMent;
import com.alnofen.pay.payment.item.PaymentMethodPageItemView;
import com.alnofen.pay.utility.ui.IView;
import com.alnofen.pay.utility.ui.list.IAdapter;

import java.util.List;

public class PaymentMethodPageAdapter implements IAdapter {

	private List<PayMethodMent> mList;
	private Context mContext;
	
	public PaymentMethodPageAdapter(Context context, List<PayMethodMent> list) {
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList!=null ? mList.size() : 0;
	}

	@Override
	public IView getView(int position, IView convertView) {
		IView item = null;
		// A recycled convertView is cast below, so it must be a PaymentMethodPageItemView.
		if (convertView == null) {
			item = new PaymentMethodPageItemView(mContext);
		} else {
			item = convertView;
		}
		
		// For an out-of-range position, the view is returned still showing whatever data it last
		// held.
		if (mList != null && position >= 0 && position < mList.size()) {
			PayMethodMent data = mList.get(position);
			((PaymentMethodPageItemView) item).setData(data);
		}
		return item;
	}

}
