/*
 * Handles each BaseTimer tick: runs the callback, then reschedules with the same interval when
 * repeating.
 */
package com.utility.common;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler{
	
	private BaseTimer timer = null;
	TimerHandler(BaseTimer context) {
		this.timer = context;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (timer.callback != null) {
			timer.callback.callback();
		}

		timer.running = false;
		if (timer.repeating) {
			timer.startTimer(timer.interval,timer.callback);
			// startTimer calls killTimer, which clears repeating, so it is set again here.
			timer.repeating = true;
		}
		super.handleMessage(msg);
	}
}
