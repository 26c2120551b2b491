/*
 * Base layout for payment pages: it holds the goods data and the pay-state callback that
 * subclasses read, and its setPageData and requestData hooks do nothing unless a subclass
 * overrides them.
 */
package com.alnofen.pay.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.alnofen.pay.data.GoodsPayData;
import com.alnofen.pay.middlewareAdapter.PayStateCallback;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;

public class PaymentBaseView extends MAbsoluteLayout {
	
	public GoodsPayData mGoodsPayData;
	public PayStateCallback mPayAppStateCb;
	
	public PaymentBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public PaymentBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PaymentBaseView(Context context) {
		super(context);
	}
	
	public void setPageData(){
		
	};
	
	public void setPayStateCallback(PayStateCallback cb){
		mPayAppStateCb = cb;
	}
	
	public void setGoodsPayData(GoodsPayData data){
		// A null argument is ignored, so the earlier goods data stays.
		if(data != null)
			mGoodsPayData = data;
	}
	
	public void requestData(String data){
		
	}
}
