/*
 * Checks that the app_name string, read through the application under the Robolectric runner,
 * equals the Chinese title packaged in the app's resources.
 */
package com.fenmedex.opalyer.weijing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameComesFromTheResourceApk() {
        assertEquals("游戏平台", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
