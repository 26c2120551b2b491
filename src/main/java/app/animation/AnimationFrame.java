package app.animation;

import android.graphics.Bitmap;

import es7xa.render.gl.TextureManager;

/**
 * One picture of a frame animation, uploaded as a texture, and the number of ticks it stays.
 */
public class AnimationFrame {

    public final Texture texture;
    public int duration;

    public AnimationFrame(Bitmap bitmap, int duration) {
        this.texture = new Texture(bitmap == null ? -1 : TextureManager.getInstance().loadTexture(bitmap),
                bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        this.duration = duration;
    }

    public static class Texture {
        public final int id;
        public final int width;
        public final int height;

        Texture(int id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }
}
