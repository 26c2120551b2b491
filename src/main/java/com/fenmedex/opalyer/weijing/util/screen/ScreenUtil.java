/*
 * Reads the screen's pixel width and height from the display metrics of the context's resources;
 * both calls need a non-null context.
 */
package com.fenmedex.opalyer.weijing.util.screen;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
