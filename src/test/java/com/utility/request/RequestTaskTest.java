/*
 * Runs a RequestTask on a plain thread whose run sends success twice. It checks that the callback
 * set by setParseParam fires only once and on the main looper. It also checks that pendingKey
 * holds the given key until delivery and is empty afterwards.
 */
package com.utility.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utility.common.ResultState;
import com.utility.prompt.UtilityBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    @Test
    public void workerThreadResultReachesTheCallbackOnTheMainThreadOnce() throws Exception {
        UtilityBootstrap.init(RuntimeEnvironment.getApplication());
        final List<String> states = new ArrayList<>();
        RequestTask task = new RequestTask() {
            @Override
            public void run() {
                sendMessage(ResultState.STATE_SUCCESS);
                sendMessage(ResultState.STATE_SUCCESS);
            }
        };
        // Each call records the state and whether it ran on the main looper.
        task.setParseParam(state -> states.add(state + " " + (Looper.myLooper() == Looper.getMainLooper())), "games");
        assertEquals("games", task.pendingKey);
        Thread worker = new Thread(task);
        worker.start();
        // Joining first means both sends are queued before the looper drains, so the single result
        // does not depend on timing.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // One entry out of two sends: the second delivery is dropped.
        assertEquals(List.of("STATE_SUCCESS true"), states);
        assertEquals("", task.pendingKey);
    }
}
