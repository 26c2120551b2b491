/*
 * Runs a time-driven animation on an AnimatedView it binds to at construction. start stamps the
 * start time, falls back to 200 ms and requests a redraw. Each draw while running restores the
 * canvas that saveCanvas saved, so saveCanvas must come first in a pass. draw then applies one
 * frame through updateFrame and either stops with onFinish or requests another redraw.
 */
package com.alnofen.pay.utility.anim;

import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.alnofen.pay.utility.ui.AnimatedView;

public abstract class BaseAnimation {
	protected AnimatedView view;
	private boolean running = false;
	private long duration = -1;
	private long startTime;
	private Interpolator interpolator;
	private AnimationListener listener;

	/**
	 * 动画类
	 * 
	 * @param view
	 *            需要添加到的动画view
	 */
	protected BaseAnimation(AnimatedView view) {
		this.view = view;
		this.view.bindAnimation(this);
	}

	/**
	 * 统计时间 计算百分比
	 */
	protected final float getProgress() {
		// Elapsed time is capped at the duration, so the result runs 0 to 1: with 200 ms, 50 ms
		// elapsed gives 0.25 and 300 ms gives 1.0.
		long timeLeft = ((System.currentTimeMillis() - this.startTime));
		if (this.duration < timeLeft) {
			timeLeft = this.duration;
		}
		return timeLeft / (float) this.duration;
	}

	/**
	 * 时长固定为200毫秒，参数不生效
	 */
	public final void setDuration(long duration) {
		this.duration = 200L;
	}

	/**
	 * 按当前进度更新一帧
	 */
	protected abstract void updateFrame();

	/**
	 * 开始动画.
	 */
	public final void start() {
		this.startTime = System.currentTimeMillis();
		this.running = true;

		if (this.interpolator == null) {
			this.interpolator = new AccelerateDecelerateInterpolator();
		}
		if (this.duration < 0) {
			this.duration = 200L;
		}
		if (this.listener != null) {
			this.listener.onStart();
		}

		view.postInvalidate();
	}

	public final void saveCanvas(Canvas canvas) {
		if (this.running) {
			canvas.save();
		}
	}

	/**
	 * 
	 * 设置动画监听
	 * 
	 */

	public final void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * 动画渲染
	 * 
	 */

	public final void draw(Canvas canvas) {
		if (this.running) {
			canvas.restore();
			updateFrame();
			// Completion is checked after the frame is applied; until then postInvalidate keeps
			// the redraw loop going.
			boolean done = this.duration <= System.currentTimeMillis()
					- this.startTime;

			if (done) {
				this.running = false;

				if (this.listener != null) {
					this.listener.onFinish();
				}
			} else {
				view.postInvalidate();
			}
		}
	}

}
