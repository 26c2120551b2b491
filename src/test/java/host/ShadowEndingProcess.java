package host;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The TV's Process (registered in robolectric.properties): as on the device, killProcess on the app's own process
 * ends it, so the call does not return and nothing after it runs. Tv catches the end and reports it.
 */
@Implements(Process.class)
public class ShadowEndingProcess extends ShadowProcess {
    /** The app's process has ended. */
    public static class Ended extends Error {
    }

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        if (pid == Process.myPid()) throw new Ended();
    }
}
