/*
 * Holds a context, the system NotificationManager fetched once in the constructor, and an empty
 * list of pending ids. The class as shown declares no other members that use them.
 */
package com.fenmedex.opalyer.weijing.Root.Notification;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {

    Context context;
    NotificationManager notificationManager;
    private List<Integer> pendingIds;

    public NotificationCenter(Context context) {
        this.context = context;
        this.pendingIds = new ArrayList<>();
        //初始化 manager
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


}
