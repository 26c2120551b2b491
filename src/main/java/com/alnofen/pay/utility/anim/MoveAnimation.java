/*
 * Slides an AnimatedView inside an AbsoluteLayout from its current x,y to a target point by
 * rewriting its layout coordinates on each frame.
 */
package com.alnofen.pay.utility.anim;

import android.widget.AbsoluteLayout;

import com.alnofen.pay.utility.ui.AnimatedView;

/**
 * Move动画.
 *
 */
public final class MoveAnimation extends BaseAnimation {
	private boolean started = false;
	private int addValue_X;
	private int addValue_Y;
	private int moveStartPos_X;
	private int moveStartPos_Y;
	@Override
	protected void updateFrame(){
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getAnimLayoutParams();
		float progress = getProgress();
		// Linear step from the start: starting at x 100 with target 300, addValue_X is 200, so
		// progress 0.5 puts x at 200.
		layoutParams.x = (int) (moveStartPos_X + progress * addValue_X);
		layoutParams.y = (int) (moveStartPos_Y + progress * addValue_Y);
		view.setAnimLayoutParams(layoutParams);
	}
	public MoveAnimation(AnimatedView view,int paramInt1, int paramInt2) {
		super(view);
		// The start position is captured here, not when start() runs.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getAnimLayoutParams();
		this.moveStartPos_X = layoutParams.x;
		this.moveStartPos_Y = layoutParams.y;
		this.addValue_X = (paramInt1 - this.moveStartPos_X);
		this.addValue_Y = (paramInt2 - this.moveStartPos_Y);	
	}

}
