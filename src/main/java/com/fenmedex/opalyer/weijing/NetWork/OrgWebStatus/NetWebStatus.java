package com.fenmedex.opalyer.weijing.NetWork.OrgWebStatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the app runs on.
 */
public class NetWebStatus {
    /** The type read at startup: a ConnectivityManager.TYPE_* value, or -1 without a network. */
    public static int NetWorkType = -1;

    public static int getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.getType();
        }
        return -1;
    }
}
