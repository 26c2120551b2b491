/*
 * Reads the service token, service ID and group ID from Core and turns a null result into an empty
 * string, so these getters never return null.
 */
package com.utility.auth;

import com.alnofen.middleware.base.Core;

public final class AccountInfo {
	
	/**
	 * 获取服务Token
	 * @return
	 */
	public static String getMacToken(){
		String ret = Core.getServiceToken();
		if(ret == null){
			ret = "";
		}
		return ret;
	}
	/**
	 * 获取服务UserID
	 * @return
	 */
	public static String getMacUserID(){
		String ret = Core.getServiceID();
		if(ret == null){
			ret = "";
		}
		return ret;
	}
	/**
	 * 获取GroupID
	 * @return
	 */
	public final String getGroupID(){
		String ret = Core.getGroupID();
		if(ret == null){
			ret = "";
		}
		return ret;
	}
}
