package com.utility.account.ui.baseCtrl;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Reports a failed load of an AccountNetImageView to its listener; a successful one is reported by
 * the view's setImageBitmap.
 */
final class NetImageLoadingListener implements ImageLoadingListener {

	private AccountNetImageView view;

	NetImageLoadingListener(AccountNetImageView view) {
		this.view = view;
	}

	public void onLoadingStarted(String imageUri, View view) {
	}

	public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
		if (view.imageLoadListener != null)
			view.imageLoadListener.loadFaild();
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	public void onLoadingCancelled(String imageUri, View view) {
	}
}
