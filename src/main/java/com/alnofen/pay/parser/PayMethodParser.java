/*
 * Turns a JSON response listing supported pay methods into a PayMethodInfo with msg, status and a
 * list of PayMethodMent entries. It returns null for empty input, bad JSON, or a status other than
 * 200.
 */
package com.alnofen.pay.parser;

import android.text.TextUtils;
import android.util.Log;

import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.data.PayMethodMent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMethodParser extends BaseParser {

	private static PayMethodInfo mPayMethod;
	
	public static PayMethodInfo parserPayMethod(String data){
		mPayMethod = null;
		if(data == null || TextUtils.isEmpty(data)){
			return mPayMethod;
		}
		
		try {
			JSONObject root = new JSONObject(data);
			if(root == null){
				return mPayMethod;
			}
			
			// An absent status makes getString throw; mPayMethod is still null here, so the catch
			// returns null.
			String mStatusCode = root.getString("status");
			if(!"200".equalsIgnoreCase(mStatusCode)){
				return mPayMethod;
			}
			
			mPayMethod = new PayMethodInfo();
			
			String mMsg = getStringValue(root, "msg");
			int mStatus = getIntValue(root, "status");
			
			mPayMethod.setMsg(mMsg);
			mPayMethod.setStatus(mStatus);
			
			// getJSONArray throws if payment is absent or not an array; the catch then returns the
			// info already holding msg and status but with no payment list set.
			JSONArray mayArry = root.getJSONArray("payment");
			
			List<PayMethodMent> mPayMent = new ArrayList<PayMethodMent>();
			PayMethodMent item = null;
			
			// An empty array still yields an empty list, not a null one.
			if (mayArry != null && mayArry.length() > 0){
				for(int i=0;i<mayArry.length();i++){
					item = new PayMethodMent();
					
					// Absent keys become empty strings; an entry that is not an object makes
					// getJSONObject throw, dropping the whole list from the result.
					String  mImUrl = getStringValue(mayArry.getJSONObject(i), "imgUrl");
					String mPayMethodNo = getStringValue(mayArry.getJSONObject(i), "payMethodNo");
					String mPayMethodName = getStringValue(mayArry.getJSONObject(i), "payMethodName");
					item.setImUrl(mImUrl);
					item.setPayMethodNo(mPayMethodNo);
					item.setPayMethodName(mPayMethodName);
					Log.i("mTxtMethod==>Parser",mPayMethodNo+ " / "+mPayMethodName);
					mPayMent.add(item);
				}
			}
			
			mPayMethod.setPayment(mPayMent);
			
		} catch (Exception e) {
			return mPayMethod;
		}
		
		return mPayMethod;
	}
}
