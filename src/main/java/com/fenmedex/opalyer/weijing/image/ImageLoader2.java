/*
 * Loads remote images into ImageViews through one shared Picasso instance, and can crop them to a
 * circle or a rounded rectangle. Most calls append an ImageQualityConfig size suffix to the URL,
 * chosen by a boolean. Both croppers draw the shape on an empty ARGB bitmap, then draw the source
 * over it with SRC_IN, so only pixels inside the shape remain. getInstance must be called before
 * any load.
 */
package com.fenmedex.opalyer.weijing.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

import com.fenmedex.opalyer.weijing.config.ImageQualityConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 加载图片
 */

public class ImageLoader2 {
    /**
     * Shared by every load method of the single instance.
     */
    private Picasso picasso;
    private volatile static ImageLoader2 loadImage;

    /**
     * Keeps only the Picasso for the context of the first getInstance call. Later contexts
     * are ignored.
     */
    private ImageLoader2(Context context) {
        picasso = Picasso.with(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized ImageLoader2 getInstance(Context context) {
        if (null != loadImage) {
            return loadImage;
        } else {
            loadImage = new ImageLoader2(context);
            return loadImage;
        }
    }

    /**
     * True appends MaxSize and false appends SmallSize. A null url returns early and leaves the
     * view as it was.
     */
    public void load(String url, ImageView imageView, boolean flag) {
        String newurl = "";
        if (null == url) {
            return;
        }
        if (flag) {
            newurl = url + ImageQualityConfig.MaxSize;
        } else {
            newurl = url + ImageQualityConfig.SmallSize;
        }
        picasso.load(newurl).into(imageView);
    }

    /**
     * large picks the size suffix. flag picks whether the circular transformation field is
     * applied.
     */
    public void LoadImage(String url, ImageView imageView, boolean flag, boolean large) {
        String newurl = "";
        if (null == url) {
            return;
        }
        if (large) {
            newurl = url + ImageQualityConfig.MaxSize;
        } else {
            newurl = url + ImageQualityConfig.SmallSize;
        }
        if (flag) {
            picasso.load(newurl).transform(transformation).into(imageView);
        } else {
            picasso.load(newurl).into(imageView);
        }
    }

    public void loadWithRadius(String url, ImageView imageView, int radius, boolean flag) {
        if (null == url) {
            return;
        }
        String newurl = "";
        if (flag) {
            newurl = url + ImageQualityConfig.MaxSize;
        } else {
            newurl = url + ImageQualityConfig.SmallSize;
        }
        // Each call builds a new MyTransformation, whose key carries the radius, so Picasso caches
        // results for different radii apart.
        picasso.load(newurl).transform(new MyTransformation(radius)).into(imageView);
    }

    /**
     * res is used as both the width and the height, and the url gets no size suffix.
     */
    public void LoadImage(String url, ImageView imageView, int res) {
        picasso.load(url).resize(res, res).into(imageView);
    }

    public void LoadImage(String url, ImageView imageview
            , int rev, int ter, int placeholder, int fontfail) {
        // placeholder and fontfail are resource ids, shown while loading and on failure. rev and
        // ter are the target width and height.
        picasso.load(url).placeholder(placeholder).error(fontfail).resize(rev, ter).into(imageview);
    }

    public Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            int width = source.getWidth();
            int height = source.getHeight();
            // The circle's diameter is the shorter side. A 200x300 source gives a circle of radius
            // 100 centred at (100,100).
            int round = Math.min(width, height);
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawCircle(round / 2, round / 2, round / 2, paint);
            // SRC_IN keeps source pixels only where the mask already has paint, that is, inside
            // the drawn shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            if (source != null && !source.isRecycled()) {
                // The source is recycled because a new bitmap is returned in its place.
                source.recycle();
            }
            return mask;
        }

        @Override
        public String key() {
            // This constant is part of Picasso's cache key, so every image cropped this way shares
            // the same suffix.
            return "squareup";
        }
    };

    public class MyTransformation implements Transformation {
        int radius;

        public MyTransformation(int i) {
            radius = i;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            int width = source.getWidth();
            int height = source.getHeight();
            int round = Math.min(width, height);
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // A radius of 0 means a full circle. Any other value rounds the corners of the whole
            // bitmap by that many pixels.
            if (radius == 0) {
                canvas.drawCircle(round / 2, round / 2, round / 2, paint);
            } else {
                RectF rectF = new RectF(0, 0, width * 1.0f, height * 1.0f);
                canvas.drawRoundRect(rectF, radius * 1.0f, radius * 1.0f, paint);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return mask;
        }

        @Override
        public String key() {
            return "squareup-radius-" + radius;
        }
    }
}
