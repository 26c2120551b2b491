package com.alnofen.pay.data;

/**
 * A product bought with an order, and how long it is valid.
 */
public class Product {
	public String code;
	public String name;
	public ValidDate validDate;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValidDate(ValidDate validDate) {
		this.validDate = validDate;
	}
}
