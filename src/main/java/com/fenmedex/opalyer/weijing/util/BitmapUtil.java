/*
 * Decodes a drawable resource into a Bitmap with BitmapFactory's default options, adding nothing
 * to the call.
 */
package com.fenmedex.opalyer.weijing.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading.
 */
public class BitmapUtil {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
