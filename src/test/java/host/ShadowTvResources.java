package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The TV's resources (registered in robolectric.properties): as a TV's framework says, views start out of touch mode
 * (config_defaultInTouchMode false), so a view that asks for focus before its window is shown gets it, as on the device.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == com.android.internal.R.bool.config_defaultInTouchMode) return false;
        return reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
