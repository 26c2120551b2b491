/*
 * Process-wide singleton that sends and receives broadcasts on one fixed action, with a style
 * string and a data string as extras. init must store the application context before
 * sendHeliosBroadcast, startHeliosBroadcast or stopHeliosBroadcast run, because each calls it
 * directly. Once started, the HeliosReceiver built here parses each incoming intent and calls
 * every registered listener. It reads the listener set and the lazily created styleTask as package
 * fields and writes styleTask.
 */
package com.utility.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.common.ToastType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 全局广播，接收后解析样式参数并分发给监听者
 */
public final class GlobalBroadcast {

	private static GlobalBroadcast instance = null;
	private static Context appContext = null;

	/**
	 * sendHeliosBroadcast and HeliosReceiver use this same action string, and all three must match
	 * for sent broadcasts to reach the listeners.
	 */
	private IntentFilter filter = new IntentFilter("com.alnofen.common.ACTION_HELIOS_COMMON");
	private HeliosReceiver receiver = new HeliosReceiver(this);
	ToastStyleParser styleTask;

	/**
	 * As a set, a listener added twice is kept once.
	 */
	Set listeners = new HashSet();

	private GlobalBroadcast() {

	}

	public static synchronized GlobalBroadcast getInstance() {
		if (instance == null) {
			instance = new GlobalBroadcast();
		}

		return instance;
	}

	/**
	 * 传入Application的context。
	 * @param context
	 */
	public static void init(Context context) {
		appContext = context;
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public final void addReceiverListener(OnReceiverListener listener) {
		if (listeners != null && listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 清楚监听
	 */
	public final void clearReceiverListener() {
		if (listeners != null)
			listeners.clear();
	}

	/**
	 * 移除监听
	 * @param listener
	 */
	public final void removeReceiverListener(OnReceiverListener listener) {
		if (listeners != null && listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * 发送广播
	 * @param style
	 * @param data
	 */
	public final void sendHeliosBroadcast(String style, String data) {
		Intent intent = new Intent();
		intent.setAction("com.alnofen.common.ACTION_HELIOS_COMMON");
		intent.putExtra("style", style);
		intent.putExtra("data", data);
		appContext.sendBroadcast(intent);
	}

	/**
	 * 启动广播
	 */
	public final void startHeliosBroadcast() {
		if (receiver != null) {
			appContext.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 停止广播
	 */
	public final void stopHeliosBroadcast() {
		if (receiver != null) {
			appContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * type comes from the style extra and is null when that extra is absent; param is the map
	 * built by ToastStyleParser.
	 */
	public interface OnReceiverListener {
		void onReceive(ToastType type, Map param);
	}
}
