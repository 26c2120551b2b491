/*
 * Shows a sprite bitmap with a frame animation drawn over it. Each frame, updateActions runs the
 * sprite's tweens and then moves the selected animation one tick on, but only while it is running
 * and visible. drawFrame draws the base bitmap first, then the animation's current picture at the
 * sprite's top-left. Both methods choose the animation through current(), so an out-of-range
 * frameIndex leaves only the base bitmap.
 */
package app.engine.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.animation.AnimatedTexture;
import app.animation.AnimationFrame;
import es7xa.render.gl.TextureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture slot that plays frame animations: its bitmap is the base, and while running, the
 * current frame of the selected animation (frameIndex) is drawn over it and advanced each frame.
 * textures and animations name the same list.
 */
public class ArchiveScene extends Sprite {

    public final List<AnimatedTexture> animations = new ArrayList<>();
    /**
     * This is the same list object as animations, so adding through either name shows in both, and
     * reset empties both.
     */
    public final List<AnimatedTexture> textures = animations;
    public int frameIndex;
    public String path = "";
    public String name = "";
    /**
     * Only updateActions reads this flag; a stopped animation keeps drawing its current frame.
     */
    private boolean running = true;
    private boolean disposed;

    public ArchiveScene(Bitmap bitmap, ScrollArea area) {
        super(bitmap, area);
    }

    public void setIndex(int index) {
        frameIndex = index;
    }

    public void setImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** True while the slot has no animation. */
    public boolean isEmpty() {
        return animations.isEmpty();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setAlpha(float opacity, int frames) {
        fadeTo(opacity, frames);
    }

    public boolean hasAnimatedOpacity() {
        return isFading();
    }

    public float getAnimatedOpacity() {
        return getTargetOpacity();
    }

    public boolean hasAnimatedZoom() {
        return isZooming();
    }

    public float getAnimatedZoomX() {
        return getTargetZoomX();
    }

    public float getAnimatedZoomY() {
        return getTargetZoomY();
    }

    public void start(String owner) {
        running = true;
    }

    public void stop(String owner) {
        running = false;
    }

    public void stop() {
        running = false;
    }

    /** Drops the animations and shows the slot's first frame again. */
    public void reset() {
        animations.clear();
        frameIndex = 0;
        running = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    private AnimatedTexture current() {
        // Returns null for a negative index or one past the end (frameIndex 2 with two
        // animations), so neither method touches the list out of range.
        return frameIndex >= 0 && frameIndex < animations.size() ? animations.get(frameIndex) : null;
    }

    @Override
    public void updateActions() {
        // The tweens run first, so this frame's opacity, zoom and position are set before the
        // animation ticks.
        super.updateActions();
        AnimatedTexture animation = current();
        if (running && visible && animation != null) {
            animation.advance();
        }
    }

    @Override
    public void drawFrame() {
        super.drawFrame();
        AnimatedTexture animation = current();
        AnimationFrame frame = animation == null ? null : animation.getCurrentFrame();
        Canvas c = getCanvas();
        if (c == null || frame == null || !visible || opacity <= 0f) {
            return;
        }
        // The frame keeps only a texture id, so its bitmap is fetched back here; if that bitmap is
        // missing or recycled, the overlay is skipped.
        Bitmap image = TextureManager.getInstance().getBitmap(frame.texture.id);
        if (image == null || image.isRecycled()) {
            return;
        }
        Rect r = getRect();
        int saved = c.save();
        if (angle % 360 != 0) {
            c.rotate(angle, centerX, centerY);
        }
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha((int) (Math.min(1f, opacity) * 255));
        // The whole image is scaled by scaleX*zoomX and scaleY*zoomY; for example, a
        // 100-pixel-wide image with zoomX 0.5 covers 50 pixels.
        c.drawBitmap(image, null, new Rect(r.left, r.top, r.left + (int) (image.getWidth() * scaleX * zoomX),
                r.top + (int) (image.getHeight() * scaleY * zoomY)), p);
        // Undoes the rotation so the drawables after it are not turned.
        c.restoreToCount(saved);
    }

    @Override
    public void release() {
        super.release();
        disposed = true;
    }
}
