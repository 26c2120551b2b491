/*
 * Answers questions about the device and this app: the free and total bytes on the storage the app
 * would write to, the installed version, and whether a package has a running process. SdkHelper
 * reads the version name, version code and channel once, at construction, and keeps them for the
 * common request parameters. SdkHelper and getVersionCode both read the package through
 * packageInfo, which turns any lookup failure into null.
 */
package com.fenmedex.opalyer.weijing.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;

import com.fenmedex.opalyer.weijing.Root.AppUtil;

import java.io.File;
import java.util.List;

/**
 * Storage space, package facts and running processes.
 */
public class StorageUtil {

    /** Free bytes on the external storage, or in the app's files directory when none is mounted. */
    public static long getAvailableSize(Context context) {
        // Multiplying in long avoids int overflow on large volumes; for example, 2,000,000 blocks
        // of 4096 bytes is about 8.2e9 bytes.
        StatFs stat = new StatFs(storageDir(context).getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** All bytes of the same storage. */
    public static long getTotalSize(Context context) {
        StatFs stat = new StatFs(storageDir(context).getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Both size methods measure this same directory, so free and total always describe one volume.
     */
    private static File storageDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return context.getFilesDir();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /** True when a process of the given package runs. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // This is a prefix match, so besides the package's own process it also counts
                // processes such as "pkg:service" and any package whose name begins with the given
                // text.
                if (info.processName != null && info.processName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        // Also false when the ActivityManager or its process list is unavailable.
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static SdkHelper create(Context context) {
        return new SdkHelper(context);
    }

    /**
     * The app's version and channel, read once, for the common request parameters.
     */
    public static class SdkHelper {
        private final String versionName;
        private final int versionCode;
        private final String channel;

        SdkHelper(Context context) {
            PackageInfo info = packageInfo(context);
            versionName = info == null || info.versionName == null ? "" : info.versionName;
            versionCode = info == null ? 0 : info.versionCode;
            String ch = null;
            // A failure to read the channel leaves it empty instead of failing construction.
            try {
                ch = AppUtil.getChannelId(context);
            } catch (Exception e) {
                // no TD_CHANNEL_ID meta-data
            }
            channel = ch == null ? "" : ch;
        }

        public String getVersion() {
            return versionName;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getChannel() {
            return channel;
        }

        /** Version name and code, e.g. "1.0.0_1". */
        public String getVersionInfo() {
            // With no readable package info this yields "_0".
            return versionName + "_" + versionCode;
        }
    }
}
