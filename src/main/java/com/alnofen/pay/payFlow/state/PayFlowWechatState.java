/*
 * State used for the PayDefine UPAY_WECHAT method. Each operation forwards directly to
 * MiddwareInterfaceAdapter: creating the order, starting order-status polling, and stopping it.
 */
package com.alnofen.pay.payFlow.state;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.middlewareAdapter.MiddwareInterfaceAdapter;
import com.alnofen.pay.payFlow.PayFlowManager;

public class PayFlowWechatState extends PayFlowBaseState {

	public PayFlowWechatState(PayFlowManager payFlowManager) {
		super(payFlowManager);
	}

	/**
	 * Same body as the two Alipay states; only the PayDefine constant that selects this class
	 * differs.
	 */
	@Override
	public void requestPayQrcode(String payMethodStr,String payMerchantSource,String payOrderSource,String payOrderSourceID,String payOrderNum, String payOrderPrice,String commodityShowName,
			String channelPayMethodNo,
			HeliosThirdpartyPayCallback payCallback) {
		// The arguments keep their positions: the merchant id first, the pay method last.
		MiddwareInterfaceAdapter.creatPayOrder(payMethodStr,payMerchantSource,payOrderSource,payOrderSourceID,payOrderNum,payOrderPrice,commodityShowName,channelPayMethodNo, payCallback);
	}

	/**
	 * PayFlowManager.startRequestPayResult does not come here; it calls getOrderStatus directly.
	 */
	@Override
	public void requestPayResult(String orderNo,HeliosThirdpartyPayCallback payCallback) {
		MiddwareInterfaceAdapter.startPollPayOrder(orderNo, payCallback);
	}

	/**
	 * Reached through PayFlowManager.stopRequestPayResult and keyed only by order number.
	 */
	@Override
	public void cancleRequestPayResult(String orderNo) {
		MiddwareInterfaceAdapter.stopPollPayOrder(orderNo);
	}
	
}
