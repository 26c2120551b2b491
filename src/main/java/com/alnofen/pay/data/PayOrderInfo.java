package com.alnofen.pay.data;

import java.util.List;

/**
 * An order's state (WAIT_BUYER_PAY, PAY_SUCCESS, PAY_FAILED, PAY_TIMEOUT) and its products.
 */
public class PayOrderInfo {
	public String order_status;
	public List<Product> products;

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
