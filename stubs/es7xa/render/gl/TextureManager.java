/*
 * Stand-in for the texture manager of the es7xa engine library (GL renderer, not available).
 * "Uploading" keeps a copy of the bitmap under a new id, and drawing a texture maps it onto the
 * quad given in GL coordinates, on the Canvas of the frame being drawn.
 */
package es7xa.render.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class TextureManager {

    private static final TextureManager instance = new TextureManager();
    private final Map<Integer, Bitmap> textures = new HashMap<>();
    private int nextId = 1;

    public static TextureManager getInstance() {
        return instance;
    }

    /** Returns the new texture's id, or -1 for a missing bitmap. The caller keeps its bitmap. */
    public synchronized int loadTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int id = nextId++;
        textures.put(id, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return id;
    }

    public synchronized Bitmap getBitmap(int id) {
        return textures.get(id);
    }

    /**
     * Draws texture id onto the quad verts (top-left, top-right, bottom-right, bottom-left in GL
     * coordinates); texCoords picks the matching corners of the texture (0..1), so a flipped
     * mapping flips the picture.
     */
    public void drawTexture(int id, FloatBuffer verts, FloatBuffer texCoords, float alpha) {
        Canvas canvas = RenderObject.getCanvas();
        Bitmap bitmap = getBitmap(id);
        if (canvas == null || bitmap == null || bitmap.isRecycled() || verts == null) {
            return;
        }
        CoordinateMapper map = CoordinateMapper.getInstance();
        float[] dst = new float[8];
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            dst[i * 2] = map.fromGlX(verts.get(i * 2));
            dst[i * 2 + 1] = map.fromGlY(verts.get(i * 2 + 1));
            float u = texCoords == null ? (i == 1 || i == 2 ? 1 : 0) : texCoords.get(i * 2);
            float v = texCoords == null ? (i >= 2 ? 1 : 0) : texCoords.get(i * 2 + 1);
            src[i * 2] = u * bitmap.getWidth();
            src[i * 2 + 1] = v * bitmap.getHeight();
        }
        Matrix m = new Matrix();
        if (!m.setPolyToPoly(src, 0, dst, 0, 4)) {
            return;
        }
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
        canvas.drawBitmap(bitmap, m, p);
    }
}
