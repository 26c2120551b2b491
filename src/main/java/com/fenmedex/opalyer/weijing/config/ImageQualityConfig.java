package com.fenmedex.opalyer.weijing.config;

import android.content.Context;

import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;

/**
 * 图片加载大小
 */

public class ImageQualityConfig {
    public static final String s300 = "!n300";
    public static final String S600 = "!n600";
    public static final String S900 = "!n900";
    /**
     * Null until init runs, so it must be called before any ImageLoader2 method that
     * appends a suffix.
     */
    public static String MaxSize;
    public static String SmallSize;

    /**
     * Picks URL suffixes by screen width. For example, width 1080 or 720 gives MaxSize "!n600" and
     * SmallSize "!n300", and width 480 gives "!n300" for both.
     */
    public static void init(Context context) {
        int width = ScreenUtil.getScreenWidth(context);
        if (width >= 1080) {
            MaxSize = S600;
            SmallSize = s300;
        } else if (width >= 720) {
            MaxSize = S600;
            SmallSize = s300;
        } else {
            MaxSize = s300;
            SmallSize = s300;
        }

    }

}
