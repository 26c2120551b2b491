package com.alnofen.pay.data;

/**
 * A created order: its number and the text that the QR code carries.
 */
public class PayInfo {
	public String order_no;
	public String pay_info;
	public int status;
	public String msg;

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getPay_info() {
		return pay_info;
	}

	public void setPay_info(String pay_info) {
		this.pay_info = pay_info;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
