package com.alnofen.pay.data;

import java.util.List;

/**
 * The pay methods answer: status, message and the methods offered.
 */
public class PayMethodInfo {
	public int status;
	public String msg;
	public List<PayMethodMent> payment;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<PayMethodMent> getPayment() {
		return payment;
	}

	public void setPayment(List<PayMethodMent> payment) {
		this.payment = payment;
	}
}
