/*
 * Turns a JSON response string into a PayInfo, copying orderNo, data, status and msg with defaults
 * for absent keys. It returns null for null or empty input, malformed JSON, a missing status, or
 * any status other than 200.
 */
package com.alnofen.pay.parser;

import android.text.TextUtils;

import com.alnofen.pay.data.PayInfo;

import org.json.JSONObject;

public class PayInfoParser extends BaseParser {
	
	/**
	 * Shared by all calls and cleared at the start of each parse.
	 */
	private static PayInfo mPayInfo;
	
	public static PayInfo parserPayInfo(String data){
		mPayInfo = null;
		if(data == null || TextUtils.isEmpty(data)){
			return mPayInfo;
		}
		try {
			JSONObject root = new JSONObject(data);
			if(root == null){
				return mPayInfo;
			}
			// getString throws when status is absent, and the catch then returns null; a numeric
			// 200 also passes because it is read back as the text 200.
			String mStatusCode = root.getString("status");
			if(!"200".equalsIgnoreCase(mStatusCode)){
				return mPayInfo;
			}
			
			mPayInfo = new PayInfo();
			
			String mOrder_no = getStringValue(root, "orderNo");
			String mPay_info = getStringValue(root, "data");
			int mStatus = getIntValue(root, "status");
			String mMsg = getStringValue(root, "msg");
			
			mPayInfo.setOrder_no(mOrder_no);
			mPayInfo.setPay_info(mPay_info);
			mPayInfo.setStatus(mStatus);
			mPayInfo.setMsg(mMsg);
			
		} catch (Exception e) {
			return mPayInfo;
		}
		
		return mPayInfo;
	}

}
