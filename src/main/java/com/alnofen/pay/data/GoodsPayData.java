package com.alnofen.pay.data;

/**
 * One payment: the host's goods plus the SDK's company, app name, notify URL and the chosen pay
 * method. price is in fen (1/100 yuan).
 */
public class GoodsPayData {
	public String orderNo;
	public String goodsName;
	public String goodsNo;
	public String price;
	public String companyId;
	public String appName;
	public String notifyUrl;
	public String payMethod;
}
