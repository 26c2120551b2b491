package com.alnofen.pay.utils;

import android.util.Log;

/**
 * 日志管理类 
 * 
 * 功能介绍： 记录日志
 * 
 */
public class LogHelper {

	/**
	 * Threshold for writing logs. A message is written only when its type is at least this value;
	 * debug messages use type 1 and release messages use type 2.
	 */
	public static int logLevel = 0;

	/**
	 * 设置日志等级
	 * 
	 * @param logLevel
	 */
	public static void setLogLevel(int logLevel) {
		LogHelper.logLevel = logLevel;
	}

	/**
	 * 调试模式，写入日志.
	 * 
	 * @param TAG
	 *            日志分组信息
	 * @param msg
	 *            日志内容信息
	 */
	public static void debugLog(String TAG, String msg) {
		debugLog(TAG, msg, 1);
	}

	/**
	 * 发布模式，写入日志.
	 * 
	 * @param TAG
	 *            日志分组信息
	 * @param msg
	 *            日志内容信息
	 */
	public static void releaseLog(String TAG, String msg) {
		debugLog(TAG, msg, 2);
	}

	/**
	 * 发布模式，写入日志.
	 * 
	 * @param TAG
	 *            日志分组信息
	 * @param msg
	 *            日志内容信息
	 */
	public static void releaseError(String TAG, String msg) {
		debugError(TAG, msg, 2);
	}

	public static int getLogLevel() {
		return logLevel;
	}

	/**
	 * 写日志
	 * 
	 * @param TAG
	 *            日志分组信息
	 * @param msg
	 *            日志内容信息
	 * @param type
	 *            日志类型
	 */
	private static void debugLog(String TAG, String msg, int type) {
		// The default of 0 writes both kinds, 2 keeps only release messages, and 3 or higher
		// writes nothing.
		if (type >= logLevel) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * 写日志
	 * 
	 * @param TAG
	 *            日志分组信息
	 * @param msg
	 *            日志内容信息
	 * @param type
	 *            日志类型
	 */
	private static void debugError(String TAG, String msg, int type) {
		if (type >= logLevel) {
			Log.e(TAG, msg);
		}
	}
}
