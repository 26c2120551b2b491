/*
 * Receives the shared action and maps the style extra to a ToastType. It passes the data extra to
 * the owner's shared ToastStyleParser, then gives the type and the resulting map to every listener
 * in the owner's set.
 */
package com.utility.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.common.ToastType;

import java.util.Iterator;
import java.util.Map;

/**
 * 接收公共广播，解析参数后分发给监听者
 * @see BroadcastReceiver
 */
final class HeliosReceiver extends BroadcastReceiver {
	/**
	 * 构造函数
	 * @param broadcast
	 */
	HeliosReceiver(GlobalBroadcast broadcast) {
		owner = broadcast;
	}

	private GlobalBroadcast owner;

	@Override
	public final void onReceive(Context context, Intent intent) {

		if (intent != null) {
			String action = intent.getAction();
			String pendingKey = "";
			if (intent != null && intent.hasExtra("data")) {
				pendingKey = intent.getStringExtra("data");
			}

			if ("com.alnofen.common.ACTION_HELIOS_COMMON".equals(action)) {
				if (this.owner.listeners != null) {
					ToastType type = null;
					if (intent != null && intent.hasExtra("style")) {
						String style = intent.getStringExtra("style");
						// Any style other than the four known names falls back to TYPE_SHOWTOAST.
						// Only a missing style extra leaves type null, which sends the parser down
						// its generic split.
						type = ToastType.TYPE_SHOWTOAST;
						if ("showtoast".equals(style)) {
							type = ToastType.TYPE_SHOWTOAST;
						} else if ("hidetoast".equals(style)) {
							type = ToastType.TYPE_HIDETOAST;
						} else if("showtiptoast".equals(style)) {
							type = ToastType.TYPE_SHOWTIPTOAST;
						}else if("hidetiptoast".equals(style)) {
							type = ToastType.TYPE_HIDETIPTOAST;
						}
					}

					// One parser is reused across broadcasts, so its pendingKey and type are
					// overwritten before each run and its map is read right after.
					if (owner.styleTask == null){
						owner.styleTask = new ToastStyleParser();
					}						
					
					owner.styleTask.pendingKey = pendingKey;
					owner.styleTask.type = type;
					// Listeners receive the same map instance the parser just built.
					owner.styleTask.run();
					Map map = owner.styleTask.getStyleParam();

					Iterator listeners = this.owner.listeners.iterator();
					if (listeners != null) {
						while (listeners.hasNext()) {
							GlobalBroadcast.OnReceiverListener listener = (GlobalBroadcast.OnReceiverListener) listeners
									.next();
							if (listener != null) {
								listener.onReceive(type, map);
							}
						}
					}

					return;
				}
			}
		}
	}
}
