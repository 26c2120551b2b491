/*
 * Draws its drawable clipped by an oval mask and loads images by URL through the Universal Image
 * Loader. draw composites the drawable and the mask in an offscreen layer with DST_IN, keeping
 * only the pixels under the oval. Most setSrc variants configure the one displayBuilder made in
 * init, and the builder is mutable, so stub, failure and empty-URI images set by one call stay in
 * effect for later calls. setSrcToCache keeps a file per URL under the app cache directory and
 * reads it directly when it exists. Calls that take an ImageLoadCallback store it in
 * imageLoadCallback, and cancel clears it.
 */
package com.utility.account.ui.baseCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utility.ui.ScreenAdapter;

import java.io.File;

/**
 * 远程请求图片并自动缓存的View
 */
public class CircleNetImageView extends ImageView {

	/**
	 * Shared by every instance: DST_IN keeps the already-drawn pixels only where the mask is
	 * opaque.
	 */
	private static final Xfermode maskXfermode;
	private DisplayImageOptions.Builder displayBuilder;
	private Paint darkenPaint;
	private DisplayImageOptions.Builder noCacheBuilder = null;
    private Paint maskPaint;
	private Bitmap maskBitmap;
    private Paint clearPaint;
   
   	public interface ImageLoadCallback {
		public void finish();
	}
   	
   	ImageLoadCallback imageLoadCallback = null;
    private ImageLoadingListener loadingListener = new CircleImageLoadingListener(this);
    
    static {
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

   public CircleNetImageView(Context context) {
       super(context);
       init();
   }

	public CircleNetImageView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
        init();
    }

	public CircleNetImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
       init();
	}
	
	public void cancel() {
		imageLoadCallback = null;
		ImageLoader.getInstance().cancelDisplayTask(this);
	}
	
   /**
    * Builds a bitmap of the view's current size that is transparent except for an opaque black
    * oval. The oval's box is width by width, so a 200x300 view gets a 200-pixel circle at the top
    * and the rest stays clear. A zero width or height makes createBitmap throw, and draw catches
    * that.
    */
   public Bitmap createMask()
    {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the oval's edge.
        Paint paint = new Paint(1);
        paint.setColor(0xff000000);
        int i = getWidth();
        int j = getHeight();
        RectF rectf = new RectF(0.0F, 0.0F, i, i);
        canvas.drawOval(rectf, paint);
        return bitmap;
    }
   
	 @Override
	    public void draw(Canvas canvas) {
	        // super.draw is never called, so only the masked drawable is painted, with no
	        // background. Without a drawable the view draws nothing.
	        Drawable drawable = getDrawable();
	        if (drawable != null)
	        {
	        	try {
		            // The mask paint is created on the first draw, with filtering off and the
		            // DST_IN mode.
		            if (this.maskPaint == null)
		            {
		                this.maskPaint = new Paint();
		                this.maskPaint.setFilterBitmap(false);
		                this.maskPaint.setXfermode(maskXfermode);
		            }
		            // The offscreen layer keeps DST_IN from erasing what lies under this view; 31
		            // is Canvas.ALL_SAVE_FLAG.
		            int i = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, 31);
		            // The drawable is stretched to the whole view, whatever its intrinsic size.
		            drawable.setBounds(0, 0, getWidth(), getHeight());
		            drawable.draw(canvas);
		            // The mask is cached and rebuilt only when it is missing or recycled, so it
		            // keeps the size from its first draw even if the view is resized later.
		            if ((this.maskBitmap == null) || this.maskBitmap.isRecycled())
		                this.maskBitmap = createMask();
		            canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.maskPaint);
		            canvas.restoreToCount(i);
	        	} catch (Exception e) {
	        		StringBuilder builder = new StringBuilder().append("Attempting to draw with recycled bitmap. View ID = ");
	                System.out.println("localStringBuilder==" + builder);
				}    
	        }
	    }

   /**
    * Sets up the shared builder with memory and disk caching, RGB_565 bitmaps and exact scaling,
    * and prepares clearPaint with DST_OUT and darkenPaint with DARKEN.
    */
   public void init() {
       DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY);
       displayBuilder = builder;
       
       ScreenAdapter.convertIn(6);
       
       clearPaint = new Paint();
       clearPaint.setAntiAlias(true);
       clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
       
       darkenPaint = new Paint();
       darkenPaint.setAntiAlias(true);
       darkenPaint.setFilterBitmap(true);
       darkenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
   }
   
   /**
    * Sets the failure and empty-URI images but no stub, so a stub left by an earlier call on the
    * shared builder still shows while loading.
    */
   public void setAccountImgSrc(String srcUrl, int defaultResId) {
       DisplayImageOptions.Builder builder = this.displayBuilder;
       DisplayImageOptions options = builder.showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId).build();
    	
       ImageLoader.getInstance().displayImage(srcUrl, this, options);
   }
   
	/**
	 * Uses the loader's default options instead of displayBuilder, with no listener.
	 */
	public void setSrc(String srcUrl) {
	    ImageLoader.getInstance().displayImage(srcUrl, this);
	}

	/**
	 * The same resource is used for loading, failure and empty URI, and all three stay on the
	 * shared builder afterwards.
	 */
	public void setSrc(String srcUrl, int defaultResId) {
		DisplayImageOptions options = displayBuilder.showStubImage(defaultResId).showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId).build();

	    ImageLoader.getInstance().displayImage(srcUrl, this, options);
	}
	
	public void setSrc(String srcUrl, ImageLoadCallback callback) {
		// Kept on the view, where cancel can clear it. The load itself uses the loader's default
		// options together with loadingListener.
		imageLoadCallback = callback;
		ImageLoader.getInstance().displayImage(srcUrl, this, loadingListener);
	}
	
	// 不缓存在本地
	public void setSrcNoCache(String srcUrl, int defaultResId) {
		// The no-cache builder is made on first use and reused, and each call overwrites its three
		// placeholder images.
		if (noCacheBuilder == null)
			noCacheBuilder = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY);
		noCacheBuilder.showStubImage(defaultResId).showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId);
	    ImageLoader.getInstance().displayImage(srcUrl, this, noCacheBuilder.build());
	}
	
	public void setSrcNoDefault(String srcUrl) {
		DisplayImageOptions.Builder builder = this.displayBuilder;
        // A resource id of 0 means no image, so this clears the stub, empty-URI and failure images
        // on the shared builder for every later call that does not set them again.
        DisplayImageOptions options = builder.showStubImage(0).showImageForEmptyUri(0).showImageOnFail(0).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
	    ImageLoader.getInstance().displayImage(srcUrl, this, options);		
	}

	public void setSrcNoDefault(String srcUrl, ImageLoadCallback callback) {
		imageLoadCallback = callback;
		// Same options as the method above, plus loadingListener; the callback is stored before
		// the load starts.
		ImageLoader.getInstance().displayImage(srcUrl, this, displayBuilder.showStubImage(0).showImageForEmptyUri(0).showImageOnFail(0).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build(), loadingListener);
	}
	
	/**
	 * The cache file's name is the MD5 of the URL, under getCacheDir()/strCacheRelDir. An existing
	 * file is decoded straight from disk and the loader is skipped. Otherwise the loader displays
	 * the URL and CacheFileLoadListener is given the target file.
	 */
	public void setSrcToCache(String srcUrl, int defaultResId, String strCacheRelDir) {
		DisplayImageOptions options = displayBuilder.showStubImage(defaultResId).showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId).build();
		File saveToDir = new File(getContext().getCacheDir(), strCacheRelDir);
		if (!saveToDir.exists()) {
			saveToDir.mkdirs();
		}
		final File cacheFile = new File(saveToDir, new Md5FileNameGenerator().generate(srcUrl));
		if (cacheFile.exists()) {
			// createFromPath returns null when the file cannot be decoded, which leaves the view
			// with no image.
			Drawable d = Drawable.createFromPath( cacheFile.getAbsolutePath() );
			setImageDrawable(d);
		} else {
			ImageLoader.getInstance().displayImage(srcUrl, this, options, new CacheFileLoadListener(this, cacheFile));
		}
	}

}
