/*
 * Stand-in for the coordinate helper of the es7xa engine library (GL renderer, not available):
 * maps screen pixels of the game to GL coordinates (-1..1, y up) and back, turns points about a
 * center, and builds the float buffers of quads.
 */
package es7xa.render.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CoordinateMapper {

    private static final CoordinateMapper instance = new CoordinateMapper();
    private int width = 1280;
    private int height = 720;

    public static CoordinateMapper getInstance() {
        return instance;
    }

    /** The size of the game screen in pixels. */
    public void setSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    public float toGlX(int x) {
        return x * 2f / width - 1f;
    }

    public float toGlY(int y) {
        return 1f - y * 2f / height;
    }

    public float fromGlX(float gx) {
        return (gx + 1f) * width / 2f;
    }

    public float fromGlY(float gy) {
        return (1f - gy) * height / 2f;
    }

    public int rotateX(int x, int y, int cx, int cy, float angle) {
        double r = Math.toRadians(angle);
        return (int) Math.round(cx + (x - cx) * Math.cos(r) - (y - cy) * Math.sin(r));
    }

    public int rotateY(int x, int y, int cx, int cy, float angle) {
        double r = Math.toRadians(angle);
        return (int) Math.round(cy + (x - cx) * Math.sin(r) + (y - cy) * Math.cos(r));
    }

    public FloatBuffer createBuffer(float[] values, boolean rewind) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        if (rewind) {
            buffer.position(0);
        }
        return buffer;
    }
}
