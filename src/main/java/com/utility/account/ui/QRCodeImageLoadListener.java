package com.utility.account.ui;

import android.view.View;

import com.utility.account.ui.baseCtrl.AccountNetImageView;

/**
 * Switches the card's layers when the QR image load ends.
 */
final class QRCodeImageLoadListener implements AccountNetImageView.ImageLoadListener 
{

	/** qr code view. */
	private AccountQRCodeView qrCodeView;

	/**
	 * Instantiates a new qR code image load listener.
	 *
	 * @param qrCodeView
	 *            the qr code view
	 */
	QRCodeImageLoadListener(AccountQRCodeView qrCodeView) 
	{
		super();
		this.qrCodeView = qrCodeView;
	}

	/*
	 * @see
	 * com.utility.account.ui.baseCtrl.AccountNetImageView.ImageLoadListener
	 * #loadFaild()
	 */
	public final void loadFaild() 
	{
		// Same steps as AccountQRCodeView.loadFaild: loading layer kept, spinner stopped, failure
		// text shown.
		this.qrCodeView.loadingLayout.setVisibility(View.VISIBLE);
		this.qrCodeView.releaseRes();
		this.qrCodeView.loadFailedText.setVisibility(View.VISIBLE);
	}

	/*
	 * @see
	 * com.utility.account.ui.baseCtrl.AccountNetImageView.ImageLoadListener
	 * #loadSuccess()
	 */
	public final void loadSuccess() 
	{
		// The failure text is not touched here; resetLoadingStatus is what hides it.
		this.qrCodeView.releaseRes();
		this.qrCodeView.loadingLayout.setVisibility(View.INVISIBLE);
		this.qrCodeView.qrCodeLayout.setVisibility(View.VISIBLE);
	}

}
