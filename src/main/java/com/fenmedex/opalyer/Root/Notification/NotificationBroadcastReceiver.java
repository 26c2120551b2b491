/*
 * Handles notification intents: an intent with an "id" extra first cancels that notification, and
 * a "notification_clicked" action then sends the user on. If the app's package is not running, its
 * launch intent starts with the click's extras copied in. Otherwise the TranBundleData under
 * "extra_bundle" picks the screen by its type: 2 opens BaseWebActivity, 1 opens TestBusiness.
 */
package com.fenmedex.opalyer.Root.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenmedex.opalyer.Data.TranBundleData;
import com.fenmedex.opalyer.Root.util.AppLog;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.TestBusiness;
import com.fenmedex.opalyer.business.base.BaseWebActivity;
import com.fenmedex.opalyer.common.util.AppUtil;

/**
 * Description:推送广播接收者
 */

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private String logTag = "NotificationBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(logTag, "onReceive");
        final String action = intent.getAction();
        // -1 stands for a missing id, and then no notification is cancelled.
        int id = intent.getIntExtra("id", -1);
        if (id != -1) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);
        }
        if (action.equals("notification_clicked")) {
            AppLog.log(logTag, "id:" + id);
            if (!AppUtil.isAppRunning(context, "com.fenmedex.opalyer")) {
                AppLog.log(logTag, "app \u6ca1\u6709\u8fd0\u884c");
                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.fenmedex.opalyer");
                // A receiver context has no activity task, so NEW_TASK is needed to start an
                // activity from here.
                appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.putExtras(intent.getExtras());//这里将intent的参数设置到启动intent中
                context.startActivity(appIntent);
            } else {
                AppLog.log(logTag, "app \u8fd0\u884c\u4e2d");
                Bundle resultExtras = intent.getExtras();
                if (null != resultExtras) {
                    TranBundleData data2 = (TranBundleData) resultExtras.getSerializable("extra_bundle");
                    // Any type other than 1 or 2 launches nothing.
                    if (2 == data2.type) {
                        ActivityLauncher.launch(context, BaseWebActivity.class, resultExtras);

                    } else if (1 == data2.type) {
                        ActivityLauncher.launch(context, TestBusiness.class, resultExtras);
                    }
                }
            }
        }
    }
}
