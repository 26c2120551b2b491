/*
 * UI state that shows the QR code for method UPAY_WECHAT. payQrcodeDisplay clears the layout,
 * releases the loading view, then reuses or creates the shared QR code view and configures it
 * before binding the PayInfo. payResultDisplay clears the layout and passes the result to the
 * layout's state callback.
 */
package com.alnofen.pay.payment.state;

import android.view.View;

import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.payment.PaymentLayout;
import com.alnofen.pay.payment.PaymentQRCodeView;
import com.alnofen.pay.utils.PayDefine;

public class PayUiWechatState extends PayUiBaseState {

	public PayUiWechatState(PaymentLayout payLayout) {
		super(payLayout);
	}

	@Override
	public void payQrcodeDisplay(PayInfo payInfo) {
		mPayLayout.removeAllViews();
        if (mPayLayout.mPayLoadingView != null) {
            mPayLayout.mPayLoadingView.releaseRes();
        }

        // The QR code view is created lazily and kept on the layout, so it is shared with the
        // other states.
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
        // The method, callback and goods data are all set before setData binds payInfo.
        mPayLayout.mPayQrcodeView.setPayMethodStatus(PayDefine.PayMethod.UPAY_WECHAT);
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
