/*
 * Runs after the app QR code has slid out, and then slides the WeChat QR code 45 pixels to the
 * right while fading it in over 200 ms.
 */
package com.utility.account.ui;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

final class ReturnWeChatAnimListener implements Animator.AnimatorListener 
{

	private AccountQRCodeLoginView qrCodeLoginView;

	ReturnWeChatAnimListener(AccountQRCodeLoginView view) 
	{
		super();
		this.qrCodeLoginView = view;
	}

	public void onAnimationCancel(Animator animation) 
	{
	}

	public void onAnimationEnd(Animator animation) 
	{
		// Clearing the listener matters because ViewPropertyAnimator keeps one per view; otherwise
		// the listener an earlier left press set on this view would fire again.
		ViewPropertyAnimator.animate(qrCodeLoginView.weChatQRCodeView).translationXBy(45).alpha(1).setDuration(200).setListener(null);
	}

	public void onAnimationRepeat(Animator animation) 
	{
	}

	public void onAnimationStart(Animator animation) 
	{
	}

}
