/*
 * Turns message codes posted about a PaymentLayout into UI and listener actions on the thread this
 * handler is bound to. It reads the layout's content view, config, listener, result and exception
 * code through the layout's fields and static accessors at the moment each message is handled.
 * Code 102 starts, 103 reports success, 101 routes an error by exception code and 104 exits.
 */
package com.alnofen.pay.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnofen.pay.config.PayAppConfig;
import com.alnofen.pay.exception.PayExceptionHandler;

/*default*/ final class PaymentLayoutHandler extends Handler {
	
	/**
	 * Source of every value read below; kept for the handler's whole life, so messages handled
	 * later see the layout's current state.
	 */
	private PaymentLayout paymentLayout;
	/*default*/PaymentLayoutHandler(PaymentLayout payLayout) {
		paymentLayout = payLayout;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Codes other than 101 to 104 fall to default and are ignored.
		switch (msg.what) {
		// The content view is told to start before the listener gets payStartData, and each step
		// is skipped when its target is null.
		case 102:
			if (paymentLayout.contentLayout != null) {
				paymentLayout.contentLayout.onStart();
			}

			if (PaymentLayout.getPayStateListener(paymentLayout) != null) {
				PaymentLayout.getPayStateListener(paymentLayout).onPayStarted(paymentLayout.payStartData);
			}
			break;
		case 103:

			if (PaymentLayout.getPayStateListener(paymentLayout) != null) {
				PaymentLayout.getPayStateListener(paymentLayout).onPaySucceeded(PaymentLayout.getPayResult(paymentLayout));
			}
			break;

		// The exception code picks the handler call: 512, -200, 404 or anything else. Every branch
		// then stops and empties the content view. The 512 and 404 branches do this through the
		// shared block after the if-chain, while -200 and the final else do it inline and break
		// early. For example, code 404 calls handlePayFailed, then reaches the shared teardown.
		case 101:
			Log.i(PaymentLayout.getLogTag(paymentLayout), "mPayStateException=>MSG_PAY_ERROR: " + PaymentLayout.getExceptionCode(paymentLayout));
			if (PaymentLayout.getExceptionCode(paymentLayout) == 512) {
				PayExceptionHandler.getInstance().handleFactorError(paymentLayout.getContext(), paymentLayout.payAppConfig);
			} else if (PaymentLayout.getExceptionCode(paymentLayout) == -200) {
				PayExceptionHandler.getInstance().handleCancel(paymentLayout.getContext(), paymentLayout.payAppConfig);
				if (paymentLayout.contentLayout != null) {
					paymentLayout.contentLayout.onStop();
					paymentLayout.contentLayout.removeAllViews();
				}
				if (paymentLayout.payAppConfig != null) {
					PayAppConfig payAppConfig = paymentLayout.payAppConfig;
				}
				break;
			} else if (PaymentLayout.getExceptionCode(paymentLayout) == 404) {
				PayExceptionHandler.getInstance().handlePayFailed(paymentLayout.getContext(), paymentLayout.payAppConfig);
			} else {
				PayExceptionHandler.getInstance().handleError(paymentLayout.getContext(), paymentLayout.payAppConfig);
				if (paymentLayout.contentLayout != null) {
					paymentLayout.contentLayout.onStop();
					paymentLayout.contentLayout.removeAllViews();
				}
				if (paymentLayout.payAppConfig != null) {
					PayAppConfig payAppConfig = paymentLayout.payAppConfig;
				}
				break;
			}

			if (paymentLayout.contentLayout != null) {
				paymentLayout.contentLayout.onStop();
				paymentLayout.contentLayout.removeAllViews();
			}
			if (paymentLayout.payAppConfig != null) {
				PayAppConfig payAppConfig = paymentLayout.payAppConfig;
			}
			break;

		// Leaving the pay app is left entirely to PaymentLayout.exitPayApp.
		case 104:
			PaymentLayout.exitPayApp(paymentLayout);
			break;

		default:
			break;
		}
	}
}
