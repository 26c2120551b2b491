/*
 * Holds the game info cache location and settings as static fields. ensureCacheDir recomputes the
 * folder from the current OrgConfigPath.PathBase and creates it, along with any missing parent
 * folders, if it does not exist.
 */
package com.fenmedex.opalyer.weijing.Root;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import java.io.File;

public class GameInfoDir {
    public static String cachePath = OrgConfigPath.PathBase + "GameInfoCache/";
    public static int cacheVersion = 13;
    public static String cacheName = "GameRache";
    public static long cacheTime = 0L;

    public static void ensureCacheDir() {
        cachePath = OrgConfigPath.PathBase + "GameInfoCache/";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}
