/*
 * Turns a pay status response into a PayResult holding status, msg and a PayOrderInfo with
 * order_status and a product list. Each product carries a code, a name and a ValidDate parsed from
 * its nested validDate object. Null is returned for empty input, bad JSON, or a status other than
 * 200; once a result exists, a later failure returns it partly filled.
 */
package com.alnofen.pay.parser;

import android.text.TextUtils;

import com.alnofen.pay.data.PayOrderInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.data.Product;
import com.alnofen.pay.data.ValidDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayResultParser extends BaseParser {
	
	private static PayResult mPayResultInfo;
	
	public static PayResult parserPayResult(String data){
		mPayResultInfo = null;
		if(data == null || TextUtils.isEmpty(data)){
			return mPayResultInfo;
		}
		
		try {
			JSONObject root = new JSONObject(data);
			if(root == null){
				return mPayResultInfo;
			}
			
			String mStatusCode = root.getString("status");
			if(!"200".equalsIgnoreCase(mStatusCode)){
				return mPayResultInfo;
			}
			
			mPayResultInfo = new PayResult();
			int mStatus = getIntValue(root, "status");
			String mMsg = getStringValue(root, "msg");
			mPayResultInfo.setStatus(mStatus);
			mPayResultInfo.setMsg(mMsg);
			
			// getJSONObject throws if info is absent, so the catch returns a result holding status
			// and msg but no info.
			JSONObject info = root.getJSONObject("info");
			if(info == null){
				return mPayResultInfo;
			}
			
			PayOrderInfo mPayOrderInfo = new PayOrderInfo();
			
			String mOrder_status = getStringValue(info, "order_status");
			
			mPayOrderInfo.setOrder_status(mOrder_status);
			
			// If products is absent, getJSONArray throws and the result is returned without info,
			// unlike the empty case below, which keeps order_status.
			JSONArray products = info.getJSONArray("products");
			if(products == null || products.length() == 0){
				mPayResultInfo.setInfo(mPayOrderInfo);
				return mPayResultInfo;
			}
			
			List<Product> mProducts = new ArrayList<Product>();
			Product item = null;
			// A non-object entry throws here, and the result comes back without info even though
			// order_status was read.
			for(int i =0 ;i < products.length();i++){
				item = new Product();
				String mCode = getStringValue(products.getJSONObject(i), "code");
				String mName = getStringValue(products.getJSONObject(i), "name");
				
				item.setCode(mCode);
				item.setName(mName);
				// optString turns the nested object back into its JSON text, which parseValidDate
				// then parses again.
				ValidDate validDate = parseValidDate(getStringValue(products.getJSONObject(i), "validDate"));
				item.setValidDate(validDate);
				mProducts.add(item);
			}
			mPayOrderInfo.setProducts(mProducts);
			mPayResultInfo.setInfo(mPayOrderInfo);
			
		} catch (Exception e) {
			return mPayResultInfo;
		}
		
		return mPayResultInfo;
	}
	
	/**
	 * Returns null for null text or text shorter than 10 characters, such as the empty string from
	 * an absent key, and for invalid JSON. Missing fields inside the object become -1, or an empty
	 * string for time.
	 */
	private static ValidDate parseValidDate(String dateJson){
		if(dateJson == null || dateJson.length() < 10){
			return null;
		}
		
		ValidDate validDate = null;
		try {
			validDate = new ValidDate();
			JSONObject root = new JSONObject(dateJson);
			if(root != null){
				
				int mDate = getIntValue(root, "date");
				int mDay = getIntValue(root, "day");
				int mHours = getIntValue(root, "hours");
				int mMinutes = getIntValue(root, "minutes");
				int mMonth = getIntValue(root, "month");
				int mSeconds = getIntValue(root, "seconds");
				String mTime = getStringValue(root, "time");
				int mTimezoneOffset = getIntValue(root, "timezoneOffset");
				int mYear = getIntValue(root, "year");
				
				validDate.setDate(mDate);
				validDate.setDay(mDay);
				validDate.setHours(mHours);
				validDate.setMinutes(mMinutes);
				validDate.setMonth(mMonth);
				validDate.setSeconds(mSeconds);
				validDate.setTime(mTime);
				validDate.setTimezoneOffset(mTimezoneOffset);
				validDate.setYear(mYear);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			validDate = null;
		}
		
		return validDate;
	}
}
