/*
 * Checks BaseTimer on Robolectric's paused main looper, where idleFor moves the clock: an interval
 * timer stops itself on its third tick, then a one-shot timer fires once.
 */
package com.utility.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseTimerTest {

    @Test
    public void intervalFiresUntilKilledAndOneShotFiresOnce() {
        final BaseTimer timer = new BaseTimer();
        // Index 0 counts interval ticks and index 1 one-shot ticks; an array lets the callbacks
        // change them.
        final int[] ticks = {0, 0};
        timer.startInterval(100, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                if (++ticks[0] == 3) timer.killTimer();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // In 250 ms at a 100 ms period, ticks come at 100 and 200 ms, so 2.
        assertEquals(2, ticks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The tick at 300 ms is the third and kills the timer, so the count stays 3 for the rest
        // of the second.
        assertEquals(3, ticks[0]);
        assertFalse(timer.isRunning());

        timer.startTimer(200L, () -> ticks[1]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ticks[1]);
        assertFalse(timer.isRunning());
    }
}
