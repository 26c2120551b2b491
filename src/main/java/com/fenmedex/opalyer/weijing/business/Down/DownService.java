package com.fenmedex.opalyer.weijing.business.Down;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;

/**
 * Bound by the main screen for as long as it lives, so the process keeps running the downloads of
 * DownloadManager2 while the user browses. The manager's keep-alive thread starts with it.
 */
public class DownService extends Service {
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DownService getService() {
            return DownService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager2.getInstance().startAsync();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
