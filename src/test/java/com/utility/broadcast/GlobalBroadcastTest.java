/*
 * Checks how GlobalBroadcast turns a sent type and a parameter string into listener calls. The
 * type arrives upper-cased with a TYPE_ prefix, and the parameters arrive parsed into a map. Setup
 * registers a listener on the singleton before starting it, and teardown removes the listener.
 * Deliveries only happen when the main looper is idled.
 */
package com.utility.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utility.prompt.UtilityBootstrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalBroadcastTest {

    /**
     * Each delivery is recorded as the type, a space, then the parameter map's toString, in
     * arrival order.
     */
    private final List<String> got = new ArrayList<>();
    private final GlobalBroadcast.OnReceiverListener listener = (type, param) -> got.add(type + " " + param);
    private GlobalBroadcast broadcast;

    @Before
    public void listen() {
        UtilityBootstrap.init(RuntimeEnvironment.getApplication());
        broadcast = GlobalBroadcast.getInstance();
        broadcast.addReceiverListener(listener);
        broadcast.startHeliosBroadcast();
    }

    @After
    public void stopListening() {
        // The instance is a singleton shared by every test, so a listener left behind would also
        // record the next test's broadcasts.
        broadcast.removeReceiverListener(listener);
    }

    @Test
    public void toastBroadcastsReachTheListenersWithTheirParameters() {
        broadcast.sendHeliosBroadcast("showtoast", "text=已登录 a&b&time=3");
        broadcast.sendHeliosBroadcast("hidetiptoast", "id=7");
        // Delivery waits on the main looper, so it is drained before stopping; the hidetoast sent
        // after stop never shows up in got.
        shadowOf(Looper.getMainLooper()).idle();
        broadcast.stopHeliosBroadcast();
        broadcast.sendHeliosBroadcast("hidetoast", "id=8");
        shadowOf(Looper.getMainLooper()).idle();

        // The text keeps "a&b": "&b" holds no '=', so it stays part of text's value, and the split
        // only happens at "&time=3".
        assertEquals(List.of("TYPE_SHOWTOAST {text=已登录 a&b, time=3}", "TYPE_HIDETIPTOAST {id=7}"), got);
    }

    @Test
    public void aToastTextWithoutEqualsSignsGetsOnlyItsOwnParameters() {
        broadcast.sendHeliosBroadcast("showtoast", "已登录&time=3");
        broadcast.sendHeliosBroadcast("showtoast", "已退出");
        shadowOf(Looper.getMainLooper()).idle();
        broadcast.stopHeliosBroadcast();

        // A leading piece without '=' is dropped: "已登录&time=3" gives {time=3}, and "已退出" alone
        // gives an empty map.
        assertEquals(List.of("TYPE_SHOWTOAST {time=3}", "TYPE_SHOWTOAST {}"), got);
    }
}
