/*
 * Gives a plain View the IView state: focus and selection are private booleans that only the IView
 * setters write, so the framework's focus and selected flags stay untouched. The layout-params
 * pair simply delegates to the View's getter and setter.
 */
package com.alnofen.pay.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain View with the toolkit's own focus and selection state (IView).
 */
public class MView extends View implements IView {

	/**
	 * False until setMFocus(true); nothing in this class draws it.
	 */
	private boolean mFocus;
	private boolean mSelected;

	public MView(Context context) {
		super(context);
	}

	public MView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMFocus(boolean focus) {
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
		setLayoutParams(params);
	}
}
