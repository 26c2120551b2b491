/*
 * Keeps the animating flag of AccountQRCodeLoginView true from the start to the end of the mode
 * icon fade, so key input is swallowed in between. Cancel and repeat leave the flag unchanged.
 */
package com.utility.account.ui;

import com.nineoldandroids.animation.Animator;

final class QRCodeLoginAnimListener implements Animator.AnimatorListener 
{

	private AccountQRCodeLoginView qrCodeLoginView;

	QRCodeLoginAnimListener(AccountQRCodeLoginView view) 
	{
		super();
		this.qrCodeLoginView = view;
	}

	public void onAnimationCancel(Animator animation) 
	{
	}

	public void onAnimationEnd(Animator animation) 
	{
		this.qrCodeLoginView.animating = false;
	}

	public void onAnimationRepeat(Animator animation) 
	{
	}

	public void onAnimationStart(Animator animation) 
	{
		this.qrCodeLoginView.animating = true;
	}

}
