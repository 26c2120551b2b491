// Stand-in for the TV pay middleware's client (com.alnofen.middleware.thirdpartypay), which is
// not available. It runs the billing service in this process: see PayHandlerManager.
package com.alnofen.middleware.thirdpartypay;

import android.content.Context;

/**
 * The process's one pay service client. newInstance always hands back the same instance.
 */
public class HeliosThirdpartyPayServiceManager {

	public static final int SERVICE_READY = 200;

	private static HeliosThirdpartyPayServiceManager sInstance;

	private final PayHandlerManager mPayHandlerManager = new PayHandlerManager();
	private HeliosThirdpartyPayServiceCallback mCallback;

	private HeliosThirdpartyPayServiceManager() {
	}

	public static synchronized HeliosThirdpartyPayServiceManager newInstance() {
		if (sInstance == null) {
			sInstance = new HeliosThirdpartyPayServiceManager();
		}
		return sInstance;
	}

	public void init(Context context, HeliosThirdpartyPayServiceCallback callback) {
		mCallback = callback;
	}

	/** The service lives in this process, so it is ready as soon as it is started. */
	public void onStart() {
		if (mCallback != null) {
			mCallback.onCallback(SERVICE_READY);
		}
	}

	/** Stops every order status poll. */
	public void onDestory() {
		mPayHandlerManager.stopAll();
		mCallback = null;
	}

	public PayHandlerManager getPayHandlerManager() {
		return mPayHandlerManager;
	}
}
