/*
 * A single style value; the constructor's int argument is not stored.
 */
package com.utility.broadcast;

public enum ToastStyle {
	/**弹出窗口*/
	STYLE_TOAST(0);
	
	ToastStyle(int i) {
	}
}
