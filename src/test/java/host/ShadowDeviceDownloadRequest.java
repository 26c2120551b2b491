package host;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The TV's download request (registered in robolectric.properties): as the device's download provider does, an app that
 * keeps the shared storage of its time (it targets an SDK before Android 10) may download into any folder of it;
 * Robolectric's own refuses all but the standard folders from Android 10 on, whatever the app targets.
 */
@Implements(DownloadManager.Request.class)
public class ShadowDeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (!Environment.isExternalStorageLegacy()) return super.setDestinationInExternalPublicDir(dirType, subPath);
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir);
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
