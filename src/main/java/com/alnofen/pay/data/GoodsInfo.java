package com.alnofen.pay.data;

/**
 * The goods the host app asks to pay for. price is in fen (1/100 yuan).
 */
public class GoodsInfo {
	public String orderNo;
	public String goodsName;
	public String goodsNo;
	public String price;
}
