package com.fenmedex.opalyer.weijing.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Fits a bitmap to the screen.
 */
public class BitmapScaler {

    /**
     * Scales the bitmap by the factor that fits it inside the screen, kept between minScale and
     * maxScale. A null bitmap gives null.
     */
    public static Bitmap scale(Context context, Bitmap bitmap, float minScale, float maxScale) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float factor = Math.min(dm.widthPixels / (float) bitmap.getWidth(), dm.heightPixels / (float) bitmap.getHeight());
        factor = Math.max(minScale, Math.min(maxScale, factor));
        if (factor == 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }
}
