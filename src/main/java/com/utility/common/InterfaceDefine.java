/*
 * Groups callback interfaces for battery, database parsing, HTTP, network and thread events as
 * nested types, referenced as InterfaceDefine.Name.
 */
package com.utility.common;

public final class InterfaceDefine {

	public interface BatteryStateCallBack {
		void onState(int level,int status,int plugged);
	}

	public interface DBParseCallback {
		void onResult(int code, final Object object);
	}

	/**
	 * RequestTask.setParseParam stores this in the ParseParam holder that sendMessage posts.
	 */
	public interface HttpCallback {
		/**
		 * On state.
		 *
		 * @param state    the state
		 */
		void onState(ResultState state);
	}

	public interface HttpResourceCallback {
		void onProgress(int percent);
		void onState(ResultState state);
	}

	public interface InternetStateCallback {
		void onState(final boolean conect);
	}

	public interface NetworkStateCallback {
		/**
		 * On state.
		 */
		void onState();
	}

	public interface NetworkWlanAvailableCallback {
		/**
		 * On wlan available.
		 */
		void onWlanAvailable();
	}

	/**
	 * RequestTask.setThreadParseParam stores this in the same holder.
	 */
	public interface ThreadEventCallback {
		/**
		 * 线程操作完成
		 */
		void onFinish();
	}
}
