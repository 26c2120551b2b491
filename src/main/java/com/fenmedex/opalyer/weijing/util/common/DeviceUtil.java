package com.fenmedex.opalyer.weijing.util.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.fenmedex.opalyer.weijing.MyApplication;

/**
 * Device identity: the Android id of this device and its model.
 */
public class DeviceUtil {

    /** The Android id of the device, or "" when it can't be read. */
    public static String getUid(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id, read through the application context. */
    public static String getDeviceId() {
        return getUid(MyApplication.appContext);
    }

    /** The device code sent with signed requests; the same id. */
    public static String getDeviceCode() {
        return getDeviceId();
    }

    /** The device's model name. */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The head of a one-off id, to which the caller appends a time. */
    public static String getPrefix() {
        return "android_tv_";
    }

    /** Maker, model, release and id in one line. */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getUid(context);
    }
}
