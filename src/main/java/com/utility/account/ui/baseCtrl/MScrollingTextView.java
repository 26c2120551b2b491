/*
 * A single-line text view that scrolls its own text sideways while setFocus(true) is in effect.
 * onDraw measures the text's full width. When that is wider than the view, it shifts drawing by
 * changing the left padding and draws twice so the text wraps round after a gap, then invalidates
 * to keep animating. requestFocus always refuses, so only setFocus controls scrolling.
 */
package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alnofen.pay.utility.ui.MTextView;

public class MScrollingTextView extends MTextView {
	
	private double scrollSpeed = 0.04; // in pixels per millisecond
	private int scrollGap = 50; // in pixels
	private long scrollDelay = 1000; // in millis
	/**
	 * Set by setFocus, so the next draw either restarts the scroll clock or re-measures to the
	 * view's size.
	 */
	private boolean needsReset;
	private long scrollStartTime;
	private boolean focused;
	/**
	 * Mode 0 is UNSPECIFIED, so measuring with this spec gives the text's full unwrapped width.
	 */
	private int measureSpec;

	public MScrollingTextView(Context context) {
		super(context);
		initView();
	}

	public MScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MScrollingTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		setSingleLine(true);
		setFocus(false);
		needsReset = true;
		measureSpec = View.MeasureSpec
				.makeMeasureSpec(0, 0);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (focused) {
			if (needsReset) {
				scrollStartTime = System.currentTimeMillis();
				needsReset = false;
			}
			long now = System.currentTimeMillis();
			long timeDelta = now - scrollStartTime;

			measure(measureSpec, measureSpec);
			int width = getMeasuredWidth();
			// Scrolling starts only after scrollDelay and only for text wider than the view. For
			// example, 3000 ms after the start gives (3000 - 1000) * 0.04 = 80 px.
			if (timeDelta > scrollDelay && width > getWidth()) {
				timeDelta = timeDelta - scrollDelay;
				int scrollDistance = (int) ((double) timeDelta * scrollSpeed);
				// Wraps the distance into one cycle of width plus gap and restarts the clock. With
				// width 400 and gap 50, a distance of 470 becomes 20.
				if (scrollDistance > (width + scrollGap)) {
					scrollStartTime = now;
					scrollDistance = scrollDistance % (width + scrollGap);
				}
				// The first pass draws the text shifted left, and rp places a second copy one
				// cycle to its right, drawn by the super.onDraw below.
				int lp = -scrollDistance;
				int rp = -scrollDistance + width + scrollGap;
				setPadding(lp, 0, 0, 0);
				super.onDraw(canvas);
				setPadding(rp, 0, 0, 0);

			}
			// Without scrolling this is the only draw; while scrolling it draws the trailing copy,
			// and the padding is then reset.
			super.onDraw(canvas);
			setPadding(0, 0, 0, 0);
			// Keeps the view redrawing every frame for as long as it is focused.
			invalidate();
		} else {
			// After focus is lost, one exact measure to the laid-out size replaces the unspecified
			// measure used while scrolling.
			if (needsReset) {
				measure(MeasureSpec.makeMeasureSpec(getWidth(),
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						getHeight(), MeasureSpec.EXACTLY));
				needsReset = false;
			}
			super.onDraw(canvas);
		}
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return false;
	}

	public void setFocus(boolean value) {
		focused = value;
		needsReset = true;
		if (focused) {
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A limit of -1 repeats the marquee forever; unfocused text is cut with an ellipsis at
			// the end.
			setMarqueeRepeatLimit(-1);
		} else {
			setEllipsize(TextUtils.TruncateAt.END);
		}
		invalidate();
	}

}
