/*
 * Holds the flower folder path under OrgConfigPath.PathBase and creates the folder on demand,
 * recomputing the path so that a PathBase set after class loading is used.
 */
package com.fenmedex.opalyer.weijing.Root;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import java.io.File;

public class FlowerDir {
    public static String flowerPath = OrgConfigPath.PathBase+"flower/";
    public static void ensureFlowerDir(){
        flowerPath = OrgConfigPath.PathBase+"flower/";
        File file = new File(flowerPath);
        if(!file.exists()) {
            file.mkdirs();
        }
    }
}
