/*
 * Holds one pay method offered for an order as public fields: its number, its display name and an
 * image URL, each with a setter.
 */
package com.alnofen.pay.data;

/**
 * One pay method offered for an order.
 */
public class PayMethodMent {
	/**
	 * Has only a setter, so readers take the field directly.
	 */
	public String imUrl;
	public String payMethodNo;
	public String payMethodName;

	public void setImUrl(String imUrl) {
		this.imUrl = imUrl;
	}

	public String getPayMethodNo() {
		return payMethodNo;
	}

	public void setPayMethodNo(String payMethodNo) {
		this.payMethodNo = payMethodNo;
	}

	public String getPayMethodName() {
		return payMethodName;
	}

	public void setPayMethodName(String payMethodName) {
		this.payMethodName = payMethodName;
	}
}
