/*
 * Sends broadcasts to the running application under Robolectric and checks what the app's
 * receivers do with them. A notification_clicked broadcast carries the notification's id and a
 * TranBundleData extra. It must cancel the posted notification and open the TestBusiness page
 * showing the bundle's text. Connectivity broadcasts are sent with MyApplication.active switched
 * off for the broadcast and restored afterwards. ShadowLog is then searched under the
 * ONetWorkStatusReceiver tag for the connect or disconnect message. The server is stopped after
 * every test.
 */
package com.fenmedex.opalyer.weijing.Root.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmedex.opalyer.weijing.Data.TranBundleData;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.business.TestBusiness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Screens;
import host.Tv;

/** The app's receivers, as the system delivers their broadcasts to the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class NotificationBroadcastReceiverTest {
    @After
    public void stop() {
        Tv.stopServer();
    }

    @Test
    public void aClickedNotificationIsCancelledAndOpensItsPage() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        // Polls up to 100 rounds until the focused game's title is among the texts, so the
        // broadcast arrives only after the main screen is built.
        for (int i = 0; i < 100 && !tv.texts().contains("师父不可以"); i++) tv.idle(100); // the main screen
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 7 matches the "id" extra sent below; the receiver is expected to cancel exactly this
        // notification, leaving the shadow manager with no notifications.
        manager.notify(7, new Notification());
        // setPackage limits delivery to this app's receivers; the bundle's text is what the opened
        // page must then show.
        app.sendBroadcast(new Intent("notification_clicked").setPackage(app.getPackageName()).putExtra("id", 7)
                .putExtra("extra_bundle", new TranBundleData(1, "495223", "新章节已更新")));
        tv.idle(500);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(tv.report(), tv.activity() instanceof TestBusiness);
        assertTrue(tv.report(), tv.texts().contains("新章节已更新"));
    }

    private static void sendAConnectivityChange(Tv tv) {
        MyApplication.active = false; // the app logs in debug mode only
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            tv.idle(100);
        } finally {
            // Restored in finally, so a failing broadcast or idle still leaves the flag true for
            // the tests that follow.
            MyApplication.active = true;
        }
    }

    @Test
    public void aConnectivityChangeIsHeard() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        sendAConnectivityChange(tv);
        assertTrue(ShadowLog.getLogsForTag("ONetWorkStatusReceiver").stream().anyMatch(l -> l.msg.equals("network connect")));
    }

    @Test
    public void aChangeOnADeviceWithoutWifiIsHeardAsDisconnected() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is reported disconnected and wifi has no info at all, so the receiver finds no
        // connected network and should log the disconnect.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        sendAConnectivityChange(tv);
        assertTrue(ShadowLog.getLogsForTag("ONetWorkStatusReceiver").stream().anyMatch(l -> l.msg.equals("network disconnect")));
    }
}
