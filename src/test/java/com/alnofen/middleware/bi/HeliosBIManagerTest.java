package com.alnofen.middleware.bi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeliosBIManagerTest {

    /** A BI service in the middleware's package that records what it is sent. */
    public static class RecordingService extends IHeliosBIService.Stub {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void uploadLog(int logId, int type, String content) {
            calls.add("upload " + logId + " " + type + " " + content);
        }

        @Override
        public void heartBeat(IBinder token, int type, long count, String params) {
            calls.add("heartBeat " + (token != null) + " " + type + " " + count + " " + params);
        }

        @Override
        public void registerProcessDeath(IBinder token, String packageName) {
            calls.add("registerProcessDeath " + (token != null) + " " + packageName);
        }

        /** Installs this service where HeliosBIManager binds. */
        public RecordingService install() {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("com.alnofen.middleware.bi").setPackage("com.alnofen.middleware.iservice");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.alnofen.middleware.iservice", "BIService"), this);
            return this;
        }
    }

    @Test
    public void heartBeatRegistersThisProcessWithTheBIService() {
        RecordingService service = new RecordingService().install();
        Application app = RuntimeEnvironment.getApplication();
        HeliosBIManager.getInstance().init(app, null);
        shadowOf(Looper.getMainLooper()).idle();

        HeliosBIManager.getInstance().heartBeat(LogUrl.TV_PAYLOG, 3, "alive");
        assertEquals(List.of("heartBeat true 24 3 alive", "registerProcessDeath true " + app.getPackageName()), service.calls);
    }
}
