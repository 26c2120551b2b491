/*
 * UI state that shows the QR code for method UPAY_ALIPAY_NOYUN. payQrcodeDisplay clears the
 * layout, releases the loading view, then reuses or creates the layout's shared QR code view. It
 * gives that view the method, the layout's state callback and its goods data, and finally binds
 * the PayInfo. payResultDisplay clears the layout and passes the result to the state callback.
 */
package com.alnofen.pay.payment.state;

import android.util.Log;
import android.view.View;

import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.payment.PaymentLayout;
import com.alnofen.pay.payment.PaymentQRCodeView;
import com.alnofen.pay.utils.PayDefine;

public class PayUiAliState  extends PayUiBaseState {

    private String TAG = PayUiAliState.class.getSimpleName();
    
	public PayUiAliState(PaymentLayout payLayout) {
		super(payLayout);
	}

	@Override
	public void payQrcodeDisplay(PayInfo payInfo) {
        mPayLayout.removeAllViews();
        // payInfo must be non-null here because toString is called on it.
        Log.i(TAG, "payQrcodeDisplay" + payInfo.toString());
        if (mPayLayout.mPayLoadingView != null) {
            mPayLayout.mPayLoadingView.releaseRes();
        }

        // The QR code view is created lazily and kept on the layout, so all states share one
        // instance.
        if (mPayLayout.mPayQrcodeView == null) {
            mPayLayout.mPayQrcodeView = new PaymentQRCodeView(mPayLayout.getContext());
        }
        // A view that still has a parent is only made visible, since adding a child that already
        // has a parent throws. Otherwise it is added to this layout.
        if (mPayLayout.mPayQrcodeView.getParent() != null) {
        	mPayLayout.mPayQrcodeView.setVisibility(View.VISIBLE);
            
        } else {
            mPayLayout.addView(mPayLayout.mPayQrcodeView);
        }
        mPayLayout.mPayQrcodeView.setPayMethodStatus(PayDefine.PayMethod.UPAY_ALIPAY_NOYUN);
        mPayLayout.mPayQrcodeView.setPayStateCallback(mPayLayout.mPayAppStateCb);
        mPayLayout.mPayQrcodeView.setGoodsPayData(mPayLayout.mGoodsPayData);
        mPayLayout.mPayQrcodeView.setData(payInfo);
	}

	@Override
	public void payResultDisplay(PayResult payResult) {
		mPayLayout.removeAllViews();
		if (mPayLayout.mPayLoadingView != null) {
			mPayLayout.mPayLoadingView.releaseRes();
		}
		// Without a state callback, the result is dropped once the layout has been cleared.
		if (mPayLayout.mPayAppStateCb != null) {
			mPayLayout.mPayAppStateCb.onPayResult(payResult);
		}
	}

}
