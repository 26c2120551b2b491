package com.alnofen.pay.data;

/**
 * An order status answer: status, message and the order's state.
 */
public class PayResult {
	public int status;
	public String msg;
	public PayOrderInfo info;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setInfo(PayOrderInfo info) {
		this.info = info;
	}
}
