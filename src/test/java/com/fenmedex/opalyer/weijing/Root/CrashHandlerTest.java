package com.fenmedex.opalyer.weijing.Root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Screens;
import host.Tv;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A crash on one of the app's threads: CrashHandler writes the trace into the log folder and ends the app's process
 * (exitApp calls System.exit, which ends the JVM: the app runs in a JVM of its own, started here).
 */
public class CrashHandlerTest {
    @Test
    public void aCrashWritesItsLogAndEndsTheProcess() throws Exception {
        File base = Files.createTempDirectory(new File("target").toPath(), "crash").toFile();
        Process app = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Drobolectric.usePreinstrumentedJars=false", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Dcrash.base=" + base + "/", JUnitCore.class.getName(), Crashing.class.getName()).inheritIO().start();
        assertTrue(app.waitFor(3, TimeUnit.MINUTES));
        assertEquals(0, app.exitValue()); // System.exit(0); JUnitCore ends with 1 when Crashing fails
        File[] logs = new File(base, "log").listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").startsWith("java.lang.IllegalStateException: crash on an app thread"));
    }

    /** In the app's JVM: the app starts, then a thread of it crashes; it fails unless the process ends first. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = Screens.TV)
    public static class Crashing {
        @Test
        public void crash() throws Exception {
            Tv tv = Tv.launch();
            tv.idle(1000);
            OrgConfigPath.PathBase = System.getProperty("crash.base"); // the log lands where the test reads it
            new Thread(() -> {
                throw new IllegalStateException("crash on an app thread");
            }).start();
            tv.idle(5000);
            fail("the app's process did not end");
        }
    }
}
