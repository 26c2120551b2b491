/*
 * Static configuration: base URLs of the server config endpoint for the debug, test and default
 * environments, root directories on external storage for each environment, and per-endpoint path
 * strings that start empty. orgBaseUrl, PathBase and the path fields are not final and can be
 * reassigned at runtime. PathBase ends with a separator, so LoginModel appends its cache file name
 * to it directly.
 */
package com.fenmedex.opalyer.weijing.Data;

import android.os.Environment;

public class OrgConfigPath {
    public static final String orgBaseDebugUrl="http://api.example/m/cfg.php?api_env=debug&andriod_ver=4";
    public static final String orgBaseTestUrl="http://api-test.example/m/cfg.php?api_env=test&andriod_ver=4";
    public static final String pathBaseTextDS = "http://api.example/m/cfg.php?device=android_tv&andriod_ver=4";
    public static String orgBaseUrl="http://api.example/m/cfg.php?device=android_tv&andriod_ver=4";
    public static String PathBase = Environment.getExternalStorageDirectory().getPath() + "/AvgOrangeTv/";
    public static final String PathBaseDebug = Environment.getExternalStorageDirectory()+"/AvgOrangeTvDebug/";
    public static final String PathBaseTest = Environment.getExternalStorageDirectory()+"/AvgOrangeTvTest/";

    public static String pathLogin = "";
    public static String pathGetCode = "";
    public static String pathGetUserATs = "";
    public static String pathGenerate = "";
    public static String pathNotify = "";
    public static String pathQueryOrder = "";
    public static String pathgetAd = "";
    public static String pathGetCodePay = "";
    public static String pathGetUserATsPay = "";

}
