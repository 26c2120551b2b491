/*
 * An image view that loads its picture from a URL through the Universal Image Loader singleton and
 * can report to an optional listener. setSrc passes the URL along with a NetImageLoadingListener
 * bound to this view. Every call to setImageBitmap fires loadSuccess when a listener is set.
 */
package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.utility.ui.commonCtrl.NetImageView;

/**
 * 远程请求图片并自动缓存的View
 */
public class AccountNetImageView extends NetImageView {

	ImageLoadListener imageLoadListener = null;
	
	/**
	 * Made once per view, so every setSrc call on this view shares the same listener.
	 */
	private ImageLoadingListener loadingListener = new NetImageLoadingListener(this);	 

	public AccountNetImageView(Context context) {
		super(context);
	}

	public AccountNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountNetImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The bitmap is in place before loadSuccess runs, so the listener already sees the new
		// image.
		super.setImageBitmap(bm);
		if (imageLoadListener != null) 
			imageLoadListener.loadSuccess();
	}
	
	public void setImageLoadListener(ImageLoadListener listener) {
		imageLoadListener = listener;
	}
	
	@Override
	public void setSrc(String srcUrl) {
	    ImageLoader.getInstance().displayImage(srcUrl, this, loadingListener);
	}
	
	public interface ImageLoadListener {
		public void loadSuccess();
	
		public void loadFaild();
	}
	
}
