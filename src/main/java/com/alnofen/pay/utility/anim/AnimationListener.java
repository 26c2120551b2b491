package com.alnofen.pay.utility.anim;

/**
 * 动画监听回调
 * 
 */
public interface AnimationListener {

	/**
	 * 动画开始时回调
	 */
	public void onStart();

	/**
	 * 动画结束后回调
	 */
	public void onFinish();

}
