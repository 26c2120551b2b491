/*
 * Abstract hooks that receive the same GoodsPayData when a payment begins and when it ends.
 */
package com.alnofen.pay.payment.callback;

import com.alnofen.pay.data.GoodsPayData;

public abstract class PaymentCallback {
	public abstract void onPayStart(GoodsPayData payContext);
	public abstract void onPayEnd(GoodsPayData payContext);
}
