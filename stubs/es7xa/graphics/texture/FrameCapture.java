/*
 * Stand-in for the screen grabber of the es7xa engine library (reads the GL frame buffer, not
 * available): draws the current screen's sprites into a new bitmap at the given scale. With a
 * capture layer set, only drawables below that z are taken.
 */
package es7xa.graphics.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.engine.core.Game;
import es7xa.render.gl.RenderObject;

public class FrameCapture {

    private static final FrameCapture instance = new FrameCapture();
    private int captureLayer = Integer.MAX_VALUE;

    public static FrameCapture getInstance() {
        return instance;
    }

    public void setCaptureLayer(int z) {
        captureLayer = z;
    }

    public Bitmap capture(float scale) {
        int w = Math.max(1, (int) (Game.width * scale));
        int h = Math.max(1, (int) (Game.height * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.scale(scale, scale);
        Canvas previous = RenderObject.getCanvas();
        RenderObject.beginDraw(c);
        try {
            for (RenderObject child : Game.root.children.toArray(new RenderObject[0])) {
                if (child.visible && child.z < captureLayer) {
                    child.drawFrame();
                }
            }
        } finally {
            RenderObject.beginDraw(previous);
        }
        return bitmap;
    }
}
