/*
 * Handles broadcasts from the app's notifications. It first cancels the notification named by the
 * "id" extra. Then, for the "notification_clicked" action, it starts the app's launch activity
 * when the app process is not running. When the app is running, it opens a screen chosen by the
 * TranBundleData stored under "extra_bundle". Both paths pass on the incoming extras, so the
 * opened screen receives the bundle the notification carried.
 */
package com.fenmedex.opalyer.weijing.Root.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenmedex.opalyer.weijing.Data.TranBundleData;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.TestBusiness;
import com.fenmedex.opalyer.weijing.business.base.BaseWebActivity;
import com.fenmedex.opalyer.weijing.util.common.StorageUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private String tag = "NotificationBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(tag, "onReceive");
        String action  = intent.getAction();
        //notification也就是用户点击了消息内容
        //回到原来的actvity
        int id = intent.getIntExtra("id",-1);
        // -1 is the default when the intent has no "id" extra, so only notifications that set an
        // id are cancelled.
        if (id != -1) {
            //notification点击事件，先取消该消息
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
        if(action.equals("notification_clicked")){
            Logger2.debug(tag,"id:"+id);
            //确保app活着
            if(!StorageUtil.isAppRunning(context,context.getPackageName())){//app 没有运行
                Logger2.debug(tag,"app 没有运行");
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // A receiver's context is not an activity, so startActivity needs NEW_TASK here.
                // The extras are copied so the launched activity can read extra_bundle.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.putExtras(intent.getExtras());
                context.startActivity(launchIntent);
            }else{//app 正在运行
                Logger2.debug(tag,"app 运行中");

                Bundle bundle = intent.getExtras();
                    if (bundle != null){
                        TranBundleData datum = (TranBundleData) bundle.getSerializable("extra_bundle");
                        if (datum.type == 2){
                            ActivityLauncher.launch(context, BaseWebActivity.class,bundle);
                        }else if (datum.type == 1){
                            ActivityLauncher.launch(context, TestBusiness.class,bundle);
                        }
                    }

            }



        }
    }
}
