package com.utility.common;

import android.os.Handler;

public final class BaseTimer {
	TimerCallBack callback = null;
	boolean running = false;
	boolean repeating = false;
	long interval = 0;
	
	/** The timer handler. */
	Handler handler = new TimerHandler(this);

	/** The timer runnable. */
	private Runnable tickRunnable = new TimerRunnable(this);

	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Kills the timer.
	 */
	public final void killTimer() {
		repeating = false;
		running = false;
		try {
			handler.removeCallbacks(tickRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Start timer that continues to fire at constant intervals
	 *
	 * @param interval
	 *            - delay between successive events
	 * @param callback
	 *            - callback invoked when the timer fires
	 */
	public final void startInterval(int interval ,TimerCallBack callback) {
		startTimer(interval, callback);
		repeating = true;
	}

	/**
	 * Start timer that sends instant event and continues to fire at constant
	 * intervals
	 *
	 * @param interval
	 *            - delay between successive events
	 * @param callback
	 *            - callback invoked when the timer fires
	 */
	public final void startIntervalInstance(int interval,
			TimerCallBack callback) {
		startTimer(interval, callback);
		handler.post(tickRunnable);
		repeating = true;
	}

	/**
	 * Start timer that fires after a single delay
	 *
	 * @param interval
	 *            - delay before event is fired
	 * @param callback
	 *            - callback invoked when the timer fires
	 */
	public final void startTimer(int interval, TimerCallBack callback) {
		killTimer();
		this.interval = interval;
		running = true;
		this.callback = callback;
		handler.postDelayed(tickRunnable, this.interval);
	}
	
	public final void startTimer(long interval, TimerCallBack callback) {
		killTimer();
		running = true;
		this.callback = callback;
		handler.postDelayed(tickRunnable, interval);
	}

	public interface TimerCallBack {
		public void callback();
	}
}
