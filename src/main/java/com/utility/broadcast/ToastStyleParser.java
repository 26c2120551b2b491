/*
 * Turns the pendingKey string inherited from RequestTask into a map of string parameters, picking
 * the split by type, which must be set before run. getStyleParam returns the map from the last
 * run.
 */
package com.utility.broadcast;

import com.utility.common.ToastType;
import com.utility.request.RequestTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ToastStyleParser extends RequestTask {

	private ToastStyle styleMode = null;
	private Map styleParam = null;
	public ToastType type;

	/**
	 * 构造函数
	 */
	public ToastStyleParser() {

	}


	@Override	
	public final void run() {
	
		if(type != null){
			switch (type) {
				case TYPE_SHOWTOAST:{
					// The text is cut at the last '&'. For example, "a=1&c=2&b=3" gives a →
					// "1&c=2" from the left part and b → "3" from the right. With no '&', the map
					// stays empty.
					int j = this.pendingKey.lastIndexOf('&');
					this.styleParam = new LinkedHashMap();
					if(j != -1){
						String parmKey=this.pendingKey.substring(0,j);
						String parmMsg=this.pendingKey.substring(j+1,this.pendingKey.length());

						this.styleParam = new LinkedHashMap();

							if(parmKey!=null && parmKey.indexOf("=") != -1){
								int i = parmKey.indexOf("=");
								String pKey=parmKey.substring(0,i);
								String pValue=parmKey.substring(i+1,parmKey.length());				
								
								this.styleParam.put(pKey,pValue);
							}
							String[] values = parmMsg.split("=");
							if (values.length > 1) {
								this.styleParam.put(values[0], values[1]);
							}	
					}
					}
					break;
			
				default:
					parseParams();
					break;
			}
		}else{
			parseParams();
		}

		
	}

	/**
	 * Splits on '&' and then on '=', keeping only the first two pieces of each pair. For example,
	 * "a=1&b&c=2=3" gives a → 1 and c → 2, and drops b. A repeated key keeps its last value.
	 */
	private void parseParams() {
		this.styleMode = null;
		String[] params = this.pendingKey.split("&");
		this.styleParam = new HashMap();
		for (int i = 0; i < params.length; i++) {
			String[] values = params[i].split("=");
			if (values.length > 1) {
				this.styleParam.put(values[0], values[1]);
			}
		}
	}

	/**
	 * 获取样式
	 * @param style
	 * @return
	 */
	public final ToastStyle getChangePageMode(String style) {
		// Returns STYLE_TOAST only for "toast" and null otherwise; a null style throws
		// NullPointerException.
		ToastStyle stylemode = null;
		if (style.equals("toast")) {
			stylemode = ToastStyle.STYLE_TOAST;
		} 
		return stylemode;
	}

	/**
	 * 获取样式
	 * @return
	 */
	public final ToastStyle getExtraStyleID() {
		// Always returns null.
		ToastStyle ret = null;
		return ret;
	}

	/**
	 * 获取参数
	 * @return
	 */
	public final Map getStyleParam() {
		return this.styleParam;
	}

}
