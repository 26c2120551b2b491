/*
 * Static pass-throughs that forward each pay request to the pay handler manager reached through
 * HeliosThirdpartyPayServiceManager.newInstance(), fetched again on every call. No method returns
 * a value; results come back through the supplied HeliosThirdpartyPayCallback.
 */
package com.alnofen.pay.middlewareAdapter;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayServiceManager;

public class MiddwareInterfaceAdapter {
	
	public static void getPayMethods(String merchantId, HeliosThirdpartyPayCallback payCallback) {
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().getPayChannel(merchantId, payCallback);
	}
	
	public static void creatPayOrder(String merchantId, String merchantSource, String orderSource, String orderSourceId, String orderNo, 
			String price, String commodityShowName, String channelPayMethodNo, HeliosThirdpartyPayCallback payCallback){
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().createOrder(merchantId,
				merchantSource, orderSource, orderSourceId, orderNo, price,commodityShowName, channelPayMethodNo, payCallback);
	}
	
	/**
	 * Looks up order detail by order number alone; PayFlowManager.requestPayQrcode passes its
	 * orderUrl in as that number.
	 */
	public static void requestPayOrder(String orderNo, HeliosThirdpartyPayCallback payCallback){
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().getOrderDetail(orderNo, payCallback);
	}
	
	
	/**
	 * Paired with stopPollPayOrder, which calls stopGetOrderStatus with the same order number.
	 */
	public static void startPollPayOrder(String orderNo, HeliosThirdpartyPayCallback payCallback){
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().getOrderStatus(orderNo, payCallback);
	}
	
	public static void stopPollPayOrder(String orderNo) {
		// A null callback is passed, so the caller has nothing to supply when stopping.
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().stopGetOrderStatus(orderNo, null);
	}
	
	
}
