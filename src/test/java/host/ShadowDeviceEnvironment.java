package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The TV's Environment (registered in robolectric.properties): as on the device, a public folder lies in the
 * external storage, whatever its name (Robolectric's own resolves a name that starts with "/" against the machine's root).
 */
@Implements(Environment.class)
public class ShadowDeviceEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
