/*
 * Forwards a click on a pay-method list row to PaymentPayMethodsView. It first sends empty message
 * 1 to the view's handler, then selects the pay method held by the clicked PayContext.
 */
package com.alnofen.pay.payment;

import com.alnofen.pay.model.PayContext;
import com.alnofen.pay.utility.ui.list.OnListItemClickListener;

final class PaymentPayMethodsListener implements OnListItemClickListener {

	private PaymentPayMethodsView paymentMethodsView;

	/*default*/ PaymentPayMethodsListener(PaymentPayMethodsView view) {
		paymentMethodsView = view;
	}

	@Override
	public final void onItemClick(int position) {
		// The click is ignored when the data or its list is null, or when the position is not
		// below the list size; for example, position 3 in a three-item list does nothing.
		if (PaymentPayMethodsView.getPayMethodsData(paymentMethodsView) != null
				&& PaymentPayMethodsView.getPayMethodsData(paymentMethodsView).getPayMethodList() != null
				&& PaymentPayMethodsView.getPayMethodsData(paymentMethodsView).getPayMethodList().size() > position) {

			PaymentPayMethodsView.getMethodsHandler(paymentMethodsView).sendEmptyMessage(1);

			paymentMethodsView.selectPayMethod(((PayContext) PaymentPayMethodsView.getPayMethodsData(paymentMethodsView).getPayMethodList().get(position)).getPayMethod());
		}
	}
}
