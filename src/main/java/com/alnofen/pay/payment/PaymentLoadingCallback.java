/*
 * Accepts third-party pay callbacks and discards them: the constructor keeps no reference to its
 * view, and onResult and onError do nothing.
 */
package com.alnofen.pay.payment;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;

final class PaymentLoadingCallback implements HeliosThirdpartyPayCallback {

	PaymentLoadingCallback(PaymentLoadingView paymentLView) {
	}

	@Override
	public final void onResult(String result) {
	}

	@Override
	public final void onError(int errorCode, String msg) {
	}
}
