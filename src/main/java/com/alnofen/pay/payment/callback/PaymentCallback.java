package com.alnofen.pay.payment.callback;

import com.alnofen.pay.core.PayContext;

/**
 * Receives the payment context when a payment starts and when it ends.
 */
public abstract class PaymentCallback {
	public abstract void onPayStart(PayContext payContext);
	public abstract void onPayEnd(PayContext payContext);
}
