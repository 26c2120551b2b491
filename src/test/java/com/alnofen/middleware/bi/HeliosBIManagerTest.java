/*
 * Starts the BI manager against the TV's BI service. Checks that one heartBeat call reaches the
 * service and is followed by registering this app's package for process death.
 */
package com.alnofen.middleware.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Tv;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeliosBIManagerTest {

    @Test
    public void heartBeatRegistersThisProcessWithTheBIService() {
        Tv.host(); // the TV, whose BI service (the stand-in) the manager binds
        Application app = RuntimeEnvironment.getApplication();
        HeliosBIManager.getInstance().init(app, null);
        // Runs the queued main-thread work so the service binding started by init finishes before
        // the heartbeat.
        shadowOf(Looper.getMainLooper()).idle();

        HeliosBIManager.getInstance().heartBeat(LogUrl.TV_PAYLOG, 3, "alive");
        assertEquals(List.of("heartBeat true 24 3 alive", "registerProcessDeath true " + app.getPackageName()), Tv.biService.calls);
    }
}
