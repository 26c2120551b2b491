/*
 * Turns the system's close-system-dialogs broadcast into listener calls: reason "homekey" calls
 * onHomePressed and "recentapps" calls onHomeLongPressed. startWatch registers one receiver on the
 * given Context, and stopWatch unregisters it. The receiver reads mListener on each broadcast, so
 * the listener may be set or changed while watching.
 */
package com.alnofen.pay.utility.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the HOME key is pressed (short) or held (recent apps), as the system
 * closes its dialogs for it.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver;

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		// Registers only once; calling it again while watching keeps the same receiver.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					// Broadcasts with no reason, or that arrive before a listener is set, are
					// dropped; any other reason matches neither branch.
					if (reason == null || mListener == null) {
						return;
					}
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
						mListener.onHomePressed();
					} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
						mListener.onHomeLongPressed();
					}
				}
			};
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	public void stopWatch() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Cleared so startWatch can register again and a second stopWatch skips unregistering.
			mReceiver = null;
		}
	}
}
