/*
 * Static helpers for Android UI code: dp-to-pixel conversion, resource lookups that tolerate a
 * null context, count formatting in units of 万, inline image spans, and reading the channel id
 * from manifest metadata.
 */
package com.fenmedex.opalyer.weijing.Root;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.fenmedex.opalyer.weijing.CustomControl.DrawableSpan;

public class AppUtil {
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so 10 dp at density 2.75 gives
     * 28; a null context yields 0.
     */
    public static int dpToPx(float dp, Context context) {
        if (context == null) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static String getStringRes(Context context, int res) {
        if (context == null) {
            return "";
        } else {
            return context.getString(res);
        }
    }

    public static int getColorRes(Context context, int res) {
        if (context == null) {
            return 0;
        } else {
            return context.getResources().getColor(res);
        }
    }

    /**
     * Counts below 10000 are shown as they are. Below 100000, one truncated decimal of 万 is kept,
     * so 12345 gives "1.2万". Above that only whole 万 are shown, so 123456 gives "12万".
     */
    public static String formatCount(int thum) {
        try {
            if (thum < 10000) {
                return String.valueOf(thum);
            } else if (thum < 100000) {
                return thum / 10000 + "." + thum % 10000 / 1000 + "万";
            } else {
                return thum /10000 + "万";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未知个数";
    }

    public static float getDimenRes(Context context, int dmen) {
        return context.getResources().getDimension(dmen);
    }

    /**
     * Only the first occurrence of attStrS is covered, by a DrawableSpan sized width by height; if
     * attStrS is absent, the text is returned without a span.
     */
    public static SpannableStringBuilder imageSpanText(String topic, Context context, String attStrS, int imgRes, int width, int height) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(topic);
        if (topic.indexOf(attStrS) >= 0) {
            Drawable drawable = context.getResources().getDrawable(imgRes);
            drawable.setBounds(0, 0, width, height);
            Object span = new DrawableSpan(drawable);
            spanString.setSpan(span, topic.indexOf(attStrS), topic.indexOf(attStrS) + attStrS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * Every "CG" is removed from the TD_CHANNEL_ID value, so "CG123" becomes "123"; only a missing
     * package falls back to the default string.
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = appInfo.metaData.getString("TD_CHANNEL_ID");
            if (name.indexOf("CG") != -1) {
                name = name.replaceAll("CG", "");
            }
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown chanel";
    }
}
