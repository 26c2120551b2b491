package com.fenmedex.opalyer.weijing.business.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

/**
 * Picks the server environment and the data folder. The manifest meta-data "api_env" may say
 * "debug" or "test"; anything else keeps the release config URL and folder.
 */
public class EnvironmentConfig {

    public void loadEnvironment(Context context) {
        String env = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                env = info.metaData.getString("api_env");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if ("debug".equals(env)) {
            OrgConfigPath.orgBaseUrl = OrgConfigPath.orgBaseDebugUrl;
            OrgConfigPath.PathBase = OrgConfigPath.PathBaseDebug;
        } else if ("test".equals(env)) {
            OrgConfigPath.orgBaseUrl = OrgConfigPath.orgBaseTestUrl;
            OrgConfigPath.PathBase = OrgConfigPath.PathBaseTest;
        }
    }
}
