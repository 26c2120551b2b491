/*
 * Writes Android log lines filtered by a global threshold. debugLog carries level 1 and the
 * release calls carry level 2, and a line prints only when its level is at least logLevel.
 */
package com.alnofen.pay.utility.helper;

import android.util.Log;

public class LogHelper {


    /**
     * 日志设置
     */
    public static int logLevel = 0;

    public static void setLogLevel(int level) {

        logLevel = level;
    }

    public static void debugLog(String TAG, String info) {

        debugLog(TAG, info, 1);
    }

    public static void releaseLog(String TAG, String info) {

        debugLog(TAG, info, 2);
    }

    public static void releaseError(String TAG, String info) {

        debugError(TAG, info, 2);
    }

    public static int getLogLevel() {
        return logLevel;
    }

    private static void debugLog(String TAG, String info, int level) {
        // With the default 0 every call prints; setting 2 drops debugLog only, and setting 3
        // silences all.
        if (level >= logLevel) {
            Log.i(TAG, info);
        }
    }

    private static void debugError(String TAG, String info, int level) {
        if (level >= logLevel) {
            Log.e(TAG, info);
        }
    }
}
