package com.alnofen.middleware.bi;

/**
 * Told whether the BI service is bound (true) or was lost (false).
 */
public interface HeliosBIServiceCallback {

	void onCallback(boolean connected);
}
