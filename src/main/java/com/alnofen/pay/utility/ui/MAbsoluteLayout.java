/*
 * AbsoluteLayout that keeps the IView focus and selection as two plain flags, apart from the
 * View's own focus and selection. Its layout params pass straight through to the View's own.
 */
package com.alnofen.pay.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * AbsoluteLayout with the toolkit's own focus and selection state (IView).
 */
public class MAbsoluteLayout extends AbsoluteLayout implements IView {

	private boolean mFocus;
	private boolean mSelected;

	public MAbsoluteLayout(Context context) {
		super(context);
	}

	public MAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMFocus(boolean focus) {
		// Only stores the flag; nothing is redrawn, so callers update the look themselves.
		mFocus = focus;
	}

	@Override
	public boolean hasMFocus() {
		return mFocus;
	}

	@Override
	public void setMSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public boolean isMSelected() {
		return mSelected;
	}

	@Override
	public ViewGroup.LayoutParams getMLayoutParams() {
		return getLayoutParams();
	}

	@Override
	public void setMLayoutParams(ViewGroup.LayoutParams params) {
		// Goes through setLayoutParams, so the change leads to a new layout pass.
		setLayoutParams(params);
	}
}
