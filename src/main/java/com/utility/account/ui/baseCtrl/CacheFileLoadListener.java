/*
 * Writes a successfully loaded bitmap to a fixed file as PNG, so a later load can read that file
 * instead of the network. Failed and cancelled loads write nothing.
 */
package com.utility.account.ui.baseCtrl;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the image that CircleNetImageView.setSrcToCache loaded into its cache file, so the next
 * call reads it from there.
 */
final class CacheFileLoadListener implements ImageLoadingListener {

	private File cacheFile;

	/**
	 * The view argument is not kept; only the target file is.
	 */
	CacheFileLoadListener(CircleNetImageView view, File cacheFile) {
		this.cacheFile = cacheFile;
	}

	public void onLoadingStarted(String imageUri, View v) {
	}

	public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
	}

	public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
		// A null bitmap leaves the cache file untouched.
		if (loadedImage == null)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cacheFile);
			loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			// Deletes the file after a write error, so no partial image is read back later.
			cacheFile.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onLoadingCancelled(String imageUri, View v) {
	}
}
