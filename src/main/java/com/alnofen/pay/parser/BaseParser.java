/*
 * Base for the JSON parsers: it holds the input fields and a no-op run and cache hook, plus static
 * getters that return a fixed default when the object is null or lacks the key.
 */
package com.alnofen.pay.parser;

import org.json.JSONObject;

public class BaseParser implements Runnable {
	
	public String mParseData = ""; // 需要解析的数据
	public Object mParseParam = null; // 解析依赖参数

	@Override
	public void run() {
		
	}
	
	public boolean parseLocalCache() {
		return false;
	}
	
	/** 
	 * 获取String类型的字段值，找不到对应的字段返回空字符串
	 */
	public static String getStringValue(JSONObject jsonObj, String key) {
		String result = "";
		if (jsonObj != null && jsonObj.has(key)) {
			result = jsonObj.optString(key);
		}
		return result;
	}
	
	/** 
	 * 获取int类型的字段值，找不到对应的字段返回-1
	 */
	public static int getIntValue(JSONObject jsonObj, String key) {
		// A present key whose value is -1 also yields -1, so callers cannot tell that value from
		// an absent key.
		int result = -1;
		if (jsonObj != null && jsonObj.has(key)) {
			result = jsonObj.optInt(key);
		}
		return result;
	}
	
	/**
	 * 获取布尔类型的字段值，找不到对应的字段返回false
	 */
	public static boolean getBooleanValue(JSONObject jsonObj, String key) {
		boolean result = false;
		if (jsonObj != null && jsonObj.has(key)) {
			result = jsonObj.optBoolean(key);
		}
		return result;
	}
}
