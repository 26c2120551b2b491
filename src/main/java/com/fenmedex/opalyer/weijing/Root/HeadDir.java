/*
 * Holds the head folder path; ensureHeadDir rebuilds it from the current OrgConfigPath.PathBase
 * and creates the folder if it is missing.
 */
package com.fenmedex.opalyer.weijing.Root;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import java.io.File;

public class HeadDir {
    public static String headPath = OrgConfigPath.PathBase+"head/";
    public static void ensureHeadDir(){
        headPath = OrgConfigPath.PathBase+"head/";
        File file = new File(headPath);
        if(!file.exists()) {
            file.mkdirs();
        }
    }

}
