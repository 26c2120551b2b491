/*
 * Broadcast receiver that, on each delivered broadcast, asks ConnectivityManager for the mobile
 * and Wi-Fi networks and writes a connect or disconnect line to the debug log; it changes no
 * state.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgWebStatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmedex.opalyer.weijing.Root.log.Logger2;

/**
 *  网络状态的检测
 */

public class ONetWorkStatusReceiver extends BroadcastReceiver{
    private final String TAG = "ONetWorkStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Nothing is logged when the device reports no mobile network info, even if Wi-Fi is
        // connected; otherwise either network being connected counts as connected.
        if(gprs != null) {
            if (gprs.isConnected() || (wifi != null && wifi.isConnected())) {
                Logger2.debug(TAG,"network connect");
            } else {
                Logger2.debug(TAG,"network disconnect");
            }
        }
    }
}
