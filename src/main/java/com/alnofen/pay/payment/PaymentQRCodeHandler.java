/*
 * Handles messages for a PaymentQRCodeView: code 200 shows a short toast on the view's context,
 * and any other code is ignored.
 */
package com.alnofen.pay.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alnofen.pay.data.GoodsPayData;

final class PaymentQRCodeHandler extends Handler {
	
	private PaymentQRCodeView qrCodeView;

	PaymentQRCodeHandler(PaymentQRCodeView paymentQRCodeView) {
		qrCodeView = paymentQRCodeView;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 200:
				GoodsPayData goodsPayData = qrCodeView.mGoodsPayData;
				Toast.makeText(qrCodeView.getContext(),
						"支付成功，您已获得了" + (String) null, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
		}
	}
}
