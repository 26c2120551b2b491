/*
 * Broadcast receiver that, for each intent it receives, asks the connectivity service for the
 * mobile and Wi-Fi network info and logs whether the device is connected. It only writes a log
 * line and changes no state.
 */
package com.fenmedex.opalyer.NetWork.OrgWebStatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmedex.opalyer.Root.util.AppLog;

/**
 * 网络监听管理
 */

public class ONetWorkStatusReceiver extends BroadcastReceiver {
    private final String TAG = "ONetWorkStatusReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Without mobile network info, for example on a device with no mobile radio, nothing is
        // logged even when Wi-Fi is up.
        if (mobNetInfo != null) {
            // Counted as disconnected only when mobile is down and Wi-Fi is absent or down, so
            // Wi-Fi alone counts as connected.
            if ((!mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                AppLog.log(TAG,"network disconnect");
            } else {
                AppLog.log(TAG,"network connect");
            }
        }
    }
}
