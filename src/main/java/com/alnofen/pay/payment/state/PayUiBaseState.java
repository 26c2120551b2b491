/*
 * Abstract UI state bound to one PaymentLayout. Subclasses read and change that layout's shared
 * views, callback and goods data through mPayLayout to show a QR code or to pass on a result.
 */
package com.alnofen.pay.payment.state;

import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.payment.PaymentLayout;

public abstract class PayUiBaseState {
	
	/**
	 * Package-private so that the sibling state classes can reach the layout directly.
	 */
	PaymentLayout mPayLayout = null;
	
	public PayUiBaseState(PaymentLayout payLayout) {
		
		if (mPayLayout == null) {
			mPayLayout = payLayout;
		}
		if (mPayLayout == null) {
		}
	}
	
    public abstract void payQrcodeDisplay(PayInfo payInfo);
    
    public abstract void payResultDisplay(PayResult payResult);
	
}
