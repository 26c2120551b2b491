/*
 * Keeps two bitmaps and one Sprite that shows bitmaps[1] while flipped and bitmaps[0] otherwise.
 * advance unflips the frame given to setNext and then flips this one. Position, depth and
 * visibility calls go straight to the sprite.
 */
package app.engine.core;

import android.graphics.Bitmap;

/**
 * A sprite that switches between two bitmaps; selecting it deselects the linked frame.
 */
public class ImageFrame {

    public String name;
    private Sprite texture;
    private boolean flipped;
    /**
     * A single link that may be null; advance touches only this one frame.
     */
    private ImageFrame next;
    private Bitmap[] bitmaps;

    public ImageFrame(Bitmap first, Bitmap second, boolean flipped) {
        bitmaps = new Bitmap[] {first, second};
        texture = new Sprite(flipped ? bitmaps[1] : bitmaps[0]);
        this.flipped = flipped;
    }

    public void setNext(ImageFrame next) {
        this.next = next;
    }

    /**
     * Recycles both bitmaps and releases the sprite; the frame cannot be flipped afterwards
     * because the array is gone.
     */
    public void release() {
        if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
            bitmaps[0].recycle();
            bitmaps[0] = null;
        }
        if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
            bitmaps[1].recycle();
            bitmaps[1] = null;
        }
        bitmaps = null;
        texture.release();
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        texture.setBitmap(bitmaps[flipped ? 1 : 0], false);
    }

    /**
     * Because the linked frame is unflipped first, this frame still ends flipped even if it is
     * linked to itself.
     */
    public void advance() {
        if (next != null) {
            next.setFlipped(false);
        }
        setFlipped(true);
    }

    public void setX(int x) {
        texture.x = x;
    }

    public void setY(int y) {
        texture.y = y;
    }

    public void setZ(int z) {
        texture.setZ(z);
    }

    public int getX() {
        return texture.x;
    }

    public int getY() {
        return texture.y;
    }

    public int getWidth() {
        return texture.width;
    }

    public int getHeight() {
        return texture.height;
    }

    public void setVisible(boolean visible) {
        texture.visible = visible;
    }
}
