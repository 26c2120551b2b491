package com.utility.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utility.prompt.UtilityBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalBroadcastTest {

    @Test
    public void toastBroadcastsReachTheListenersWithTheirParameters() {
        UtilityBootstrap.init(RuntimeEnvironment.getApplication());
        final List<String> got = new ArrayList<>();
        GlobalBroadcast.OnReceiverListener listener = (type, param) -> got.add(type + " " + param);
        GlobalBroadcast broadcast = GlobalBroadcast.getInstance();
        broadcast.addReceiverListener(listener);
        broadcast.startHeliosBroadcast();

        broadcast.sendHeliosBroadcast("showtoast", "text=已登录 a&b&time=3");
        broadcast.sendHeliosBroadcast("hidetiptoast", "id=7");
        shadowOf(Looper.getMainLooper()).idle();
        broadcast.stopHeliosBroadcast();
        broadcast.sendHeliosBroadcast("hidetoast", "id=8");
        shadowOf(Looper.getMainLooper()).idle();
        broadcast.removeReceiverListener(listener);

        assertEquals(List.of("TYPE_SHOWTOAST {text=已登录 a&b, time=3}", "TYPE_HIDETIPTOAST {id=7}"), got);
    }

    @Test
    public void aToastTextWithoutEqualsSignsGetsOnlyItsOwnParameters() {
        UtilityBootstrap.init(RuntimeEnvironment.getApplication());
        final List<String> got = new ArrayList<>();
        GlobalBroadcast.OnReceiverListener listener = (type, param) -> got.add(type + " " + param);
        GlobalBroadcast broadcast = GlobalBroadcast.getInstance();
        broadcast.addReceiverListener(listener);
        broadcast.startHeliosBroadcast();

        broadcast.sendHeliosBroadcast("showtoast", "已登录&time=3");
        broadcast.sendHeliosBroadcast("showtoast", "已退出");
        shadowOf(Looper.getMainLooper()).idle();
        broadcast.stopHeliosBroadcast();
        broadcast.removeReceiverListener(listener);

        assertEquals(List.of("TYPE_SHOWTOAST {time=3}", "TYPE_SHOWTOAST {}"), got);
    }
}
