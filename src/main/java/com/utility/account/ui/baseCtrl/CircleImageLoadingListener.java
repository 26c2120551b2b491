/*
 * Calls the view's imageLoadCallback once a load fails or completes, so the caller learns the load
 * is over either way. A cancelled load calls nothing.
 */
package com.utility.account.ui.baseCtrl;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Tells the caller of CircleNetImageView.setSrc(url, callback) that the load has ended, whether it
 * succeeded or not.
 */
final class CircleImageLoadingListener implements ImageLoadingListener {

	private CircleNetImageView view;

	CircleImageLoadingListener(CircleNetImageView view) {
		this.view = view;
	}

	public void onLoadingStarted(String imageUri, View v) {
	}

	public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
		finish();
	}

	public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
		finish();
	}

	public void onLoadingCancelled(String imageUri, View v) {
	}

	private void finish() {
		// The callback is read from the view at the moment the load ends, and a null callback is
		// skipped.
		if (view.imageLoadCallback != null)
			view.imageLoadCallback.finish();
	}
}
