/*
 * A view whose background is a white rounded outline over a transparent fill, applied the same way
 * by every constructor. A static helper decodes a drawable resource at a fixed density and wraps
 * it as a nine-patch when its bitmap carries nine-patch data.
 */
package com.alnofen.pay.utility.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.alnofen.pay.utility.ui.MView;

public class MessageFocusView extends MView {

    public MessageFocusView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public MessageFocusView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public MessageFocusView(Context context) {

        super(context);
        init();
    }

    private void init() {

        int color = Color.parseColor("#ffffff");
        int bgColor = Color.parseColor("#00000000");

        // The corner radius 6 and stroke width 2 are raw pixels, since GradientDrawable takes them
        // unscaled.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(6);
        gradientDrawable.setStroke(2, color);
        setBackgroundDrawable(gradientDrawable);

    }

    private static double ratio = 1.0;

    public static Drawable getCompatibleDrawable(Context c, int drawableId) {

        final Drawable drawable;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Source, screen and target densities are all 240 while ratio stays 1.0 (240 × 1.0 = 240),
        // so the bitmap is decoded at its stored pixel size with no scaling.
        options.inDensity = 240;

        options.inScreenDensity = (int) (240 * ratio);
        options.inTargetDensity = (int) (240 * ratio);

        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), drawableId, options);
        byte[] ninePatchChunk = bitmap.getNinePatchChunk();
        // A bitmap with no valid chunk becomes a plain BitmapDrawable. Otherwise the chunk keeps
        // its stretch areas in a NinePatchDrawable.
        if (!NinePatch.isNinePatchChunk(ninePatchChunk)) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            NinePatch ninePatch = new NinePatch(bitmap, ninePatchChunk, null);
            drawable = new NinePatchDrawable(ninePatch);
        }

        return drawable;
    }
}
