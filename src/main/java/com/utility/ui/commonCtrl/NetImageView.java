package com.utility.ui.commonCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * An ImageView that shows an image from a URL through the shared image loader (set up by
 * CommonContext.init).
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads with the loader's default options.
	 */
	public void setSrc(String srcUrl) {
		ImageLoader.getInstance().displayImage(srcUrl, this);
	}

	/**
	 * Shows no image while loading, for an empty URL or on failure, so an empty URL clears the
	 * view.
	 */
	public void setSrcNoDefault(String srcUrl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(0).showImageForEmptyUri(0)
				.showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader.getInstance().displayImage(srcUrl, this, options);
	}
}
