/*
 * Static audio fields that every caller shares: context, readiness flag, base path, the music
 * flag, and the current index and path.
 */
package com.fenmedex.opalyer.engine.util;

import android.content.Context;

public class AudioState {
    public static Context context;

    public static boolean ready = false;

    public static String basePath;

    public static boolean musicEnabled;

    public static int currentIndex = 0;

    public static String currentPath;
}
