/*
 * Abstract base for per-pay-method states; it keeps the PayFlowManager that created it, and
 * subclasses supply order creation, status polling and stopping.
 */
package com.alnofen.pay.payFlow.state;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.payFlow.PayFlowManager;

public abstract class PayFlowBaseState {
	/**
	 * Package-private and set once by the constructor; the shown subclasses never read it.
	 */
	PayFlowManager mPayFlowManager;

	public PayFlowBaseState(PayFlowManager payFlowManager) {
		if (mPayFlowManager == null) {
			mPayFlowManager = payFlowManager;
		}
	}

	public abstract void requestPayQrcode(String payMethodStr,String payMerchantSource,String payOrderSource,String payOrderSourceID,String payOrderNum, String payOrderPrice,String commodityShowName,
			String channelPayMethodNo,
			HeliosThirdpartyPayCallback payCallback);

	public abstract void requestPayResult(String orderNo, HeliosThirdpartyPayCallback payCallback);

	public abstract void cancleRequestPayResult(String orderNo);
}
