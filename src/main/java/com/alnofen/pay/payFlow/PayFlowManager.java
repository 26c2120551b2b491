/*
 * Drives a pay flow. initPayFlow stores the Context, and setPayFlowState picks a state object per
 * pay method. createPayQrcode and stopRequestPayResult delegate through that state to
 * MiddwareInterfaceAdapter. Listing pay methods and order detail go straight to the adapter, and
 * startRequestPayResult calls the pay handler manager itself. setPayFlowState must run first, or
 * the two state-backed calls do nothing.
 */
package com.alnofen.pay.payFlow;

import android.content.Context;
import android.util.Log;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayServiceManager;
import com.alnofen.pay.middlewareAdapter.MiddwareInterfaceAdapter;
import com.alnofen.pay.payFlow.state.PayFlowAliState;
import com.alnofen.pay.payFlow.state.PayFlowAliyunState;
import com.alnofen.pay.payFlow.state.PayFlowBaseState;
import com.alnofen.pay.payFlow.state.PayFlowWechatState;
import com.alnofen.pay.utils.PayDefine;

public class PayFlowManager {

	private PayFlowBaseState mPayFlowState;
	private Context mContext;

	private String TAG = PayFlowManager.class.getName();

	public PayFlowManager() {
	}

	/**
	 * Returns false only when context is null; the field is assigned either way.
	 */
	public boolean initPayFlow(Context context) {
		mContext = context;
		if (mContext == null) {
			return false;
		}
		return true;
	}

	/**
	 * Matching ignores case; a string matching none of the three PayDefine constants leaves the
	 * previous state, or null, in place.
	 */
	public void setPayFlowState(String payMethodStr) {
		Log.i(TAG, "PayFlowManager->setPayFlowState");
		if(PayDefine.PayMethod.UPAY_ALIPAY_NOYUN.equalsIgnoreCase(payMethodStr)){
			mPayFlowState = new PayFlowAliState(this);
			return;
		}
		if(PayDefine.PayMethod.UPAY_ALIPAY_YUN.equalsIgnoreCase(payMethodStr)){
			mPayFlowState = new PayFlowAliyunState(this);
			return;
		}
		if(PayDefine.PayMethod.UPAY_WECHAT.equalsIgnoreCase(payMethodStr)){
			mPayFlowState = new PayFlowWechatState(this);
			return;
		}
		
	}
	
	public void requestPayMethod(String siteKey, HeliosThirdpartyPayCallback callback){
		// 获取支持的支付方式
		MiddwareInterfaceAdapter.getPayMethods(siteKey, callback);
	}

	public void createPayQrcode(String payMethod, String payMerchantSource, String payOrderSource, String payOrderSourceID, 
			String payOrderNum, String payOrderPrice, String payOrderInfo, String payMethodNo, HeliosThirdpartyPayCallback callback) {
		Log.i(TAG, "PayFlowManager->startCreateOrder,payMethod: " + payMethod + "price: "
		+ payOrderPrice + " notifyUrl: "
		+ payOrderSource);
		
		// Without a state the request is dropped and the callback is not called.
		if(mPayFlowState != null)
		{
			mPayFlowState.requestPayQrcode(payMethod, payMerchantSource, payOrderSource, payOrderSourceID, payOrderNum, 
					payOrderPrice, payOrderInfo, payMethodNo, callback);	
		}
	}
	
	public void requestPayQrcode(String orderUrl, HeliosThirdpartyPayCallback callback){
		MiddwareInterfaceAdapter.requestPayOrder(orderUrl, callback);
	}
	
	/**
	 * Bypasses the state, so this works even before setPayFlowState.
	 */
	public void startRequestPayResult(String orderNo, HeliosThirdpartyPayCallback callback){
		Log.i(TAG, "startRequestPayResult==> getOrderStatus "+orderNo);
		HeliosThirdpartyPayServiceManager.newInstance().getPayHandlerManager().getOrderStatus(orderNo, callback);
	}
	
	/**
	 * Requires a state; with none, nothing is stopped.
	 */
	public void stopRequestPayResult(String orderNo) {
		if(mPayFlowState != null)
		{
			mPayFlowState.cancleRequestPayResult(orderNo);
		}
	}

}
