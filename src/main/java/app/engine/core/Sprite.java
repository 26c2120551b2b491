package app.engine.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import es7xa.render.gl.RenderObject;

import java.util.Hashtable;

/**
 * A bitmap on the screen. It draws in z order among the drawables of its scroll area (or of the
 * screen), at its position, zoom, mirror, angle and opacity; text and bitmaps can be drawn onto
 * its bitmap. The tweens of RenderObject move, fade, zoom and turn it over frames. Hit tests take
 * the touch point in device pixels and the sprite's rectangle in game pixels.
 */
public class Sprite extends RenderObject {

    public Object tag;
    public Object userData;
    public Hashtable tags;
    public String text;
    public int visibleState;
    public int blendMode;
    public boolean blocking;
    public boolean active;
    /** Drawn this far from x, y. */
    public int offsetX;
    public int offsetY;

    private Bitmap bitmap;
    private Bitmap hitBitmap;
    private boolean registered;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Sprite(Bitmap bitmap) {
        this(bitmap, (ScrollArea) null);
    }

    public Sprite(Bitmap bitmap, ScrollArea area) {
        this.viewport = area;
        setBitmap(bitmap);
        register();
    }

    /** A sprite that its owner draws itself (register false) or that the screen draws. */
    public Sprite(Bitmap bitmap, boolean register) {
        setBitmap(bitmap);
        if (register) {
            register();
        }
    }

    /** A rectangle filled with one colour. */
    public Sprite(int width, int height, Color2 color) {
        this(BitmapUtils.createEmpty(width, height));
        if (bitmap != null && color != null) {
            bitmap.eraseColor(color.toArgb());
        }
    }

    private void register() {
        (viewport == null ? Game.root : viewport).addDrawable(this);
        registered = true;
    }

    @Override
    public int screenX() {
        return super.screenX() + offsetX;
    }

    @Override
    public int screenY() {
        return super.screenY() + offsetY;
    }

    // --- bitmap ---

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap == null ? 0 : bitmap.getWidth();
        height = bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Replaces the bitmap; with recycleOld the previous one is freed. */
    public void setBitmap(Bitmap bitmap, boolean recycleOld) {
        Bitmap old = this.bitmap;
        setBitmap(bitmap);
        if (recycleOld && old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    public void loadImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setHitBitmap(Bitmap bitmap) {
        hitBitmap = bitmap;
    }

    /** Frees the bitmap; the sprite stays on the screen, empty. */
    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void disposeBitmap() {
        releaseBitmap();
    }

    public void clearBitmap() {
        releaseBitmap();
    }

    /** Drops the uploaded copy; the Canvas draws the bitmap itself, so nothing is kept. */
    public void clearTexture() {
    }

    /** Makes the bitmap fully transparent. */
    public void clear() {
        if (bitmap != null && bitmap.isMutable()) {
            bitmap.eraseColor(0);
        }
    }

    // --- drawing onto the bitmap ---

    /**
     * Draws text at (x, y) (the top of the line) in the given size; with outline of 1 or more the
     * text gets an outline of outlineColor that many pixels wide.
     */
    public void drawText(String text, int x, int y, Color2 color, float size, int outline, Color2 outlineColor) {
        Canvas c = editableCanvas();
        if (c == null || text == null) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(size);
        float baseline = y - p.getFontMetrics().ascent;
        if (outline > 0 && outlineColor != null) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(outline * 2);
            p.setColor(outlineColor.toArgb());
            c.drawText(text, x, baseline, p);
            p.setStyle(Paint.Style.FILL);
        }
        p.setColor(color == null ? Game.textColor.toArgb() : color.toArgb());
        c.drawText(text, x, baseline, p);
    }

    public void setText(String text, int x, int y, Color2 color, float size, int outline, Color2 outlineColor) {
        drawText(text, x, y, color, size, outline, outlineColor);
    }

    public void drawBitmap(Bitmap image, int x, int y) {
        Canvas c = editableCanvas();
        if (c != null && image != null && !image.isRecycled()) {
            c.drawBitmap(image, x, y, null);
        }
    }

    public void overlay(Bitmap image, int x, int y) {
        drawBitmap(image, x, y);
    }

    /** Shows what was drawn onto the bitmap; the Canvas renderer draws the bitmap as it is. */
    public void commit() {
    }

    public void refresh() {
    }

    public void updateBitmap() {
    }

    private Canvas editableCanvas() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return new Canvas(bitmap);
    }

    // --- state ---

    public void setZ(int z) {
        this.z = z;
        (viewport == null ? Game.root : viewport).sortDrawables();
    }

    public void setLayer(int z) {
        setZ(z);
    }

    public void setDepth(int z) {
        setZ(z);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /** Adds r, g, b (-255..255) to every pixel's colour when drawn. */
    public void setTint(int r, int g, int b) {
        if (r == 0 && g == 0 && b == 0) {
            paint.setColorFilter(null);
        } else {
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b, 0, 0, 0, 1, 0})));
        }
    }

    // --- tweens under the callers' names ---

    public void fade(float target, int frames) {
        fadeTo(target, frames);
    }

    public void setPosition(int x, int y, int frames) {
        moveTo(x, y, frames);
    }

    public void scaleTo(float zx, float zy, int frames) {
        zoomTo(zx, zy, frames);
    }

    public void setScale(float zx, float zy, int frames) {
        zoomTo(zx, zy, frames);
    }

    public void setZoomXY(float zx, float zy, int frames) {
        zoomTo(zx, zy, frames);
    }

    public void setZoom(float zoom, int frames) {
        zoomTo(zoom, zoom, frames);
    }

    /** Zooms from start to target over frames frames about the anchor (mode, ax, ay). */
    public void scaleTo(int start, float target, int frames, int mode, float ax, float ay, boolean loop) {
        setAnchor(mode, ax, ay);
        zoomX = zoomY = start;
        zoomTo(target, target, frames);
    }

    // --- hit tests ---

    /** The sprite's rectangle on the screen in game pixels. */
    public Rect getRect() {
        int sx = screenX();
        int sy = screenY();
        return new Rect(sx, sy, sx + (int) (width * scaleX * zoomX), sy + (int) (height * scaleY * zoomY));
    }

    private boolean contains(int deviceX, int deviceY, boolean opaqueOnly) {
        if (!visible || Game.scale <= 0) {
            return false;
        }
        int px = (int) (deviceX / Game.scale);
        int py = (int) (deviceY / Game.scale);
        Rect r = getRect();
        if (!r.contains(px, py)) {
            return false;
        }
        Bitmap hit = hitBitmap != null ? hitBitmap : bitmap;
        if (!opaqueOnly || hit == null || hit.isRecycled()) {
            return true;
        }
        int bx = (int) ((px - r.left) / (scaleX * zoomX));
        int by = (int) ((py - r.top) / (scaleY * zoomY));
        if (mirror == 2 || mirror == 3) {
            bx = width - 1 - bx;
        }
        if (mirror == 1 || mirror == 3) {
            by = height - 1 - by;
        }
        return bx >= 0 && by >= 0 && bx < hit.getWidth() && by < hit.getHeight() && (hit.getPixel(bx, by) >>> 24) != 0;
    }

    /** The touch point is over the sprite. */
    public boolean isHovered() {
        return contains(Input.touchX, Input.touchY, false);
    }

    /** The touch point is over a pixel of the sprite that is not transparent. */
    public boolean isHoveredOpaque() {
        return contains(Input.touchX, Input.touchY, true);
    }

    /** A tap landed on the sprite in this frame. */
    public boolean isTapped() {
        return Input.clicked && isHovered();
    }

    public boolean isClicked() {
        return Input.clicked && isHovered();
    }

    public boolean isPressed() {
        return Input.pressed && isHovered();
    }

    public boolean isTouched() {
        return Input.clicked && isHovered();
    }

    /** The hit tests read the input of the frame directly, so there is no hit state to refresh. */
    public void update() {
    }

    public boolean isReady() {
        return isTapped();
    }

    /** A tap landed on a pixel of the sprite that is not transparent. */
    public boolean isComplete() {
        return Input.clicked && isHoveredOpaque();
    }

    // --- drawing ---

    @Override
    public void drawFrame() {
        Canvas c = getCanvas();
        if (c == null || !visible || opacity <= 0f || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int saved = c.save();
        if (angle % 360 != 0) {
            c.rotate(angle, centerX, centerY);
        }
        c.translate(screenX(), screenY());
        float sx = scaleX * zoomX;
        float sy = scaleY * zoomY;
        if (mirror == 1 || mirror == 3) {
            c.translate(0, height * sy);
            sy = -sy;
        }
        if (mirror == 2 || mirror == 3) {
            c.translate(width * sx, 0);
            sx = -sx;
        }
        c.scale(sx, sy);
        paint.setAlpha((int) (Math.min(1f, opacity) * 255));
        c.drawBitmap(bitmap, 0, 0, paint);
        c.restoreToCount(saved);
    }

    /** Takes the sprite off the screen. The bitmap is left to its owner. */
    @Override
    public void release() {
        if (registered) {
            (viewport == null ? Game.root : viewport).removeDrawable(this);
            registered = false;
        }
        bitmap = null;
        hitBitmap = null;
    }

    public void dispose() {
        release();
    }

    public void recycle() {
        release();
    }
}
