/*
 * Moves a view inside an AbsoluteLayout from the x, y in its current layout params to a fixed
 * target. A 0..1 ValueAnimator drives the move, and both coordinates are written back on every
 * frame. A listener set before start hears onStart, then either onCancel(true) or onFinish, never
 * both. Set the duration and listener before calling start.
 */
package com.alnofen.pay.utility.flash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Slides a view of an AbsoluteLayout (a focus frame) from where its layout params put it to the
 * layout position (x, y).
 */
public class TransFlash {

	private final View mTarget;
	private final int mToX;
	private final int mToY;
	private int mDuration = 200;
	private IFlashListener mListener;

	public TransFlash(View target, int x, int y) {
		mTarget = target;
		mToX = x;
		mToY = y;
	}

	public void setFlashListener(IFlashListener listener) {
		mListener = listener;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void start() {
		// The view must carry AbsoluteLayout params, or this cast fails.
		final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mTarget.getLayoutParams();
		// Read when start is called, so a second start begins from wherever the view stands then.
		final int fromX = params.x;
		final int fromY = params.y;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(mDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (Float) animation.getAnimatedValue();
				// Example: fromX 100, mToX 300 and progress 0.25 give 150.
				params.x = Math.round(fromX + (mToX - fromX) * progress);
				params.y = Math.round(fromY + (mToY - fromY) * progress);
				// Setting the params again makes the layout place the view at the new position.
				mTarget.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				if (mListener != null) {
					mListener.onStart();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// The animator still calls onAnimationEnd after a cancel; this flag stops onFinish
				// from following onCancel.
				mCancelled = true;
				if (mListener != null) {
					mListener.onCancel(true);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled && mListener != null) {
					mListener.onFinish();
				}
			}
		});
		animator.start();
	}
}
