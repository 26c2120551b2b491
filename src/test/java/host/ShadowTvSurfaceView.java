package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The TV's SurfaceView (registered in robolectric.properties): as on the device, its surface has pixels of the view's
 * size, lockCanvas gives a canvas on them until unlockCanvasAndPost, and the screen shows them where the view lies.
 */
@Implements(SurfaceView.class)
public class ShadowTvSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Surface surface = new Surface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return surface;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return surface;
    }

    /** The surface's pixels, drawn where the view lies. */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        surface.lock.lock();
        try {
            if (surface.pixels != null) canvas.drawBitmap(surface.pixels, 0, 0, null);
        } finally {
            surface.lock.unlock();
        }
    }

    private class Surface extends FakeSurfaceHolder {
        final ReentrantLock lock = new ReentrantLock();
        Bitmap pixels;

        @Override
        public Canvas lockCanvas() {
            lock.lock();
            if (pixels == null || pixels.getWidth() != view.getWidth() || pixels.getHeight() != view.getHeight()) {
                pixels = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }
    }
}
