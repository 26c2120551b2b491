package com.fenmedex.opalyer.weijing.utils.common;

import android.os.Build;

/**
 * Facts about the device's system, sent with signed requests.
 */
public class SystemInfo {

    /** The Android release, e.g. "9". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
