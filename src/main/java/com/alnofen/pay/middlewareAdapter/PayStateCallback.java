package com.alnofen.pay.middlewareAdapter;

import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.data.UserInfo;

/**
 * The host app's view of a payment. Normal states: 102 started, 111/112 Alipay/WeChat order being
 * created, 103 QR code shown, 104 paid, 106 the user left. Exception states: -302 bad data or
 * answer, 404 payment failed, or the middleware's error code. onPayResult gets the paid result,
 * or null after an error; onPayAccountState gets the account after a login.
 */
public interface PayStateCallback {

	void onPayNormalState(int state);

	void onPayExceptionState(int state);

	void onPayResult(PayResult result);

	void onPayAccountState(UserInfo info);
}
