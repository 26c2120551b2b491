/*
 * Draws a white three-quarter ring fitted to the shorter side and, while rotation is on, moves its
 * start 12 degrees every 33 ms through a runnable that posts itself again, about one turn per
 * second. The runnable is removed on detach and posted again on attach when rotation is on, so it
 * runs only while attached and enabled.
 */
package com.alnofen.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Loading spinner: draws its own open ring and turns it while rotation is enabled.
 */
public class RotateImageView extends ImageView {

	private static final int STEP_DEGREES = 12;
	private static final int FRAME_MS = 33;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private boolean mRotate;
	private int mAngle;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRotate) {
				// The modulo keeps the angle between 0 and 348.
				mAngle = (mAngle + STEP_DEGREES) % 360;
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public RotateImageView(Context context) {
		super(context);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.WHITE);
	}

	/** Starts or stops the turning; a stopped spinner stays drawn where it is. */
	public void enableRotate(boolean enable) {
		// Removing first keeps repeated enable calls from running two tickers at once, which would
		// double the speed.
		removeCallbacks(mTick);
		mRotate = enable;
		if (enable) {
			post(mTick);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRotate) {
			removeCallbacks(mTick);
			post(mTick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is centred on the oval, so insetting by a full stroke leaves a margin; e.g.
		// 120x120 gives stroke 10, oval 10 to 110, outer edge at 5.
		float stroke = size / 12f;
		mPaint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2f + stroke;
		float top = (getHeight() - size) / 2f + stroke;
		mOval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		// Sweeps 270 degrees from mAngle, leaving a quarter gap; no centre lines are drawn.
		canvas.drawArc(mOval, mAngle, 270, false, mPaint);
	}
}
