/*
 * Each run sends empty message 0 to the timer's handler, triggering one tick.
 */
package com.utility.common;

final class TimerRunnable implements Runnable {
	
	private BaseTimer timer = null;
	TimerRunnable(BaseTimer context) {
		this.timer = context;
	}
	
	@Override
	public final void run() {
		timer.handler.sendEmptyMessage(0);
	}
}
