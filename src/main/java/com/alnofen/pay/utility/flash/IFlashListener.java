package com.alnofen.pay.utility.flash;

/**
 * Told when a TransFlash move starts, ends, or is cancelled.
 */
public interface IFlashListener {

	void onStart();

	void onFinish();

	void onCancel(boolean isStop);
}
