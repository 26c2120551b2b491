/*
 * Base Runnable for work keyed by a pendingKey string; subclasses override run. setParseParam or
 * setThreadParseParam fills the ParseParam holder first, then sendMessage or sendThreadMessage
 * posts it through CommonContext's Handler and clears pendingKey.
 */
package com.utility.request;

import android.os.Message;

import com.utility.common.CommonContext;
import com.utility.common.InterfaceDefine;
import com.utility.common.ParseParam;
import com.utility.common.ResultState;

import org.json.JSONObject;

public class RequestTask implements Runnable {
	public String pendingKey = "";											
	/**
	 * Every message carries this one holder object, so a later set call also changes what an
	 * already queued message carries.
	 */
	private ParseParam callbackHolder = new ParseParam();	
	
	@Override
	public void run() {
		
	}
	
	/**
	 * The three JSON helpers return a fallback (-1, an empty string or false) when the object is
	 * null or lacks the key, and otherwise return the opt value.
	 */
	public static int getIntValue(JSONObject jsonObject,String key){
		if(jsonObject != null && jsonObject.has(key)){
			return jsonObject.optInt(key);
		}
		else{
			return -1;
		}
	}
	public static String getStringValue(JSONObject jsonObject,String key){
		if(jsonObject != null && jsonObject.has(key)){
			return jsonObject.optString(key);
		}
		else{
			return "";
		}
	}
	public static boolean getBooleanValue(JSONObject jsonObject,String key){
		if(jsonObject != null && jsonObject.has(key)){
			return jsonObject.optBoolean(key);
		}
		else{
			return false;
		}
	}
	public boolean parseLocalCache(){
		return false;
	}
	/**
	 * 发送Handler消息
	 * @param state
	 */
	public void sendMessage(ResultState state){
		// With no handler nothing is sent, but pendingKey is still cleared.
		if(CommonContext.getHandler() != null){
			callbackHolder.state = state;
			// 消息码2：网络解析结果
			Message msg = Message.obtain(CommonContext.getHandler(), 2,callbackHolder);
			CommonContext.getHandler().sendMessage(msg);
		}
		this.pendingKey = "";
	}
	
	/**
	 * 发送Thread指定消息
	 */
	public void sendThreadMessage(){
		if(CommonContext.getHandler() != null){
			// 消息码5：线程事件结果
			Message msg = Message.obtain(CommonContext.getHandler(), 5,callbackHolder);
			CommonContext.getHandler().sendMessage(msg);
		}
		this.pendingKey = "";
	}
	/**
	 * 设置回调函数
	 * @param httpCallback
	 * @param key
	 */
	public void setParseParam(InterfaceDefine.HttpCallback httpCallback,String key){
		this.callbackHolder.httpCallback = httpCallback;
		// The state stays STATE_ERROR until sendMessage sets the real result; sendThreadMessage
		// posts whatever state the holder has.
		this.callbackHolder.state = ResultState.STATE_ERROR;
		this.pendingKey = key;
	}
	/**
	 * 设置Thread回调函数
	 * @param threadEventCallback
	 */
	public void setThreadParseParam(InterfaceDefine.ThreadEventCallback threadEventCallback, Object obj){
		this.callbackHolder.threadCallback = threadEventCallback;
		this.callbackHolder.state = ResultState.STATE_ERROR;
		// Thread tasks start with an empty key, unlike setParseParam, which sets it to the given
		// key.
		this.pendingKey = "";
	}
}
