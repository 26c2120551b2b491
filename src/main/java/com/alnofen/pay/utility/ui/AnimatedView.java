package com.alnofen.pay.utility.ui;

import android.view.ViewGroup;

import com.alnofen.pay.utility.anim.BaseAnimation;

/**
 * A view that a BaseAnimation moves: the animation changes its layout params and redraws it.
 */
public interface AnimatedView {

	void bindAnimation(BaseAnimation animation);

	ViewGroup.LayoutParams getAnimLayoutParams();

	void setAnimLayoutParams(ViewGroup.LayoutParams params);

	void postInvalidate();
}
