/*
 * Builds a pressable widget from a main Sprite, an optional reflection Sprite and a TextLayer
 * caption, all placed in one ScrollArea, and forwards position, depth, visibility, opacity, scale,
 * tint and motion calls to every part that exists. Two bitmaps back the main sprite: updateFrame
 * shows the second while the alpha flag is set or the pointer is pressed over the sprite, and the
 * first otherwise. checkVisible reports a tap on the sprite and runs listener, and isClicked adds
 * the enabled check on top of it. release recycles both bitmaps, while dispose keeps them.
 */
package app.engine.core;

import android.graphics.Bitmap;

import app.animation.TextLabel;

import java.util.List;

public class SpriteFrame {

    /**
     * Slot 0 holds the normal image and slot 1 the pressed one; slot 1 falls back to slot 0, so
     * both may hold the same bitmap.
     */
    private Bitmap[] bitmaps;
    /**
     * Set from hasOverlay; it makes isLoaded use isHoveredOpaque instead of isHovered.
     */
    private boolean secondary;
    /**
     * When true, the caption is centred on the main sprite; otherwise it is drawn at posX, posY.
     * The shorter constructor always centres.
     */
    private boolean fixedPosition;
    private int posX;
    private int posY;
    public Sprite mainTexture;
    public Sprite reflection;
    public TextLayer layer;
    public Runnable effect;
    public Object scaleX;
    /**
     * release treats this field as a List<Bitmap> and recycles every entry, so it must be null or
     * such a list when release runs.
     */
    public Object scaleY;
    /**
     * When true, updateFrame shows slot 1 regardless of input; swapBitmaps clears it.
     */
    public boolean alpha;
    public int angle;
    public Runnable listener;
    /**
     * Result of the last updateFrame check, stored even while the sprite is hidden.
     */
    public boolean dirty;

    public SpriteFrame(Bitmap a_image, Bitmap b_image, String caption, ScrollArea sprites, boolean hasReflection, boolean hasOverlay, int depth, Color2 labels) {
        fixedPosition = true;
        init(a_image, b_image, caption, sprites, hasReflection, hasOverlay, depth, labels);
    }

    public SpriteFrame(Bitmap a_image, Bitmap b_image, String caption, ScrollArea sprites, boolean hasReflection, boolean hasOverlay, int depth, Color2 labels, int labelX, int labelY, boolean fixedText) {
        posX = labelX;
        posY = labelY;
        fixedPosition = fixedText;
        init(a_image, b_image, caption, sprites, hasReflection, hasOverlay, depth, labels);
    }

    private void init(Bitmap a_image, Bitmap b_image, String caption, ScrollArea sprites, boolean hasReflection, boolean hasOverlay, int depth, Color2 labels) {
        secondary = hasOverlay;
        bitmaps = new Bitmap[2];
        // Null, or a bitmap at most 1 by 1, counts as no pressed image; a 1 by 50 bitmap is still
        // used, because both sides must be 1 or less.
        if (b_image == null || (b_image.getWidth() <= 1 && b_image.getHeight() <= 1)) {
            b_image = a_image;
        }
        bitmaps[0] = a_image;
        bitmaps[1] = b_image;
        mainTexture = new Sprite(bitmaps[0], sprites);
        // Hit tests use the normal image, even while the pressed one is shown.
        mainTexture.setHitBitmap(bitmaps[0]);
        if (hasReflection) {
            reflection = new Sprite(BitmapUtils.createEmpty(mainTexture.width, mainTexture.height), sprites);
        }
        layer = new TextLayer(sprites);
        layer.setStyle(depth, labels);
        // caption must not be null; an empty one adds no label.
        if (caption.length() > 0) {
            if (fixedPosition) {
                int textWidth = Game.textMetrics.measureWidth(caption);
                int textHeight = Game.textMetrics.getLineHeight();
                // Centring example: a sprite 200 by 50 with text 80 wide and 20 high gives x = 60
                // and y = 15.
                layer.addLabel(new TextLabel(caption, (mainTexture.width - textWidth) / 2, (mainTexture.height - textHeight) / 2, Game.textColor)); // Center text
            } else {
                layer.addLabel(new TextLabel(caption, posX, posY, Game.textColor));
            }
        }
        // Starts the stack at depth 0: main sprite at 0, reflection at 1, caption at 2.
        setLayer(0);
    }

    /**
     * The old bitmaps are recycled before the new ones are stored, and the main sprite keeps its
     * current bitmap until a later updateFrame, while visible, sets one of the new ones.
     */
    public void swapBitmaps(Bitmap a_image, Bitmap b_image) {
        if (bitmaps[0] != null) {
            if (!bitmaps[0].isRecycled()) {
                bitmaps[0].recycle();
            }
            bitmaps[0] = null;
        }
        // When both slots held the same bitmap, the isRecycled check stops slot 1 from being
        // recycled twice.
        if (bitmaps[1] != null) {
            if (!bitmaps[1].isRecycled()) {
                bitmaps[1].recycle();
            }
            bitmaps[1] = null;
        }
        // A null normal image is replaced by a 1 by 1 blank bitmap.
        if (a_image == null) {
            bitmaps[0] = BitmapUtils.createEmpty(1, 1);
        } else {
            bitmaps[0] = a_image;
        }
        if (b_image == null || (b_image.getWidth() <= 1 && b_image.getHeight() <= 1)) {
            b_image = bitmaps[0];
        }
        bitmaps[1] = b_image;
        alpha = false;
    }

    public Sprite getReflection() {
        return reflection;
    }

    /**
     * Frees every part and both bitmaps; the shared-bitmap case is handled by the same isRecycled
     * checks as in swapBitmaps.
     */
    public void release() {
        if (layer != null) {
            layer.release();
        }
        if (reflection != null) {
            reflection.release();
        }
        if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
            bitmaps[0].recycle();
            bitmaps[0] = null;
        }
        if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
            bitmaps[1].recycle();
            bitmaps[1] = null;
        }
        if (mainTexture != null) {
            mainTexture.release();
        }
        if (scaleY != null) {
            for (Bitmap image : (List<Bitmap>)scaleY) {
                if (image != null && !image.isRecycled()) {
                    image.recycle();
                }
            }
        }
        scaleY = null;
    }

    /**
     * Releases the caption layer and clears the sprites' textures, but keeps the bitmaps.
     */
    public void refresh() {
        if (layer != null) {
            layer.release();
        }
        if (reflection != null) {
            reflection.clearTexture();
        }
        if (mainTexture != null) {
            mainTexture.clearTexture();
        }
    }

    /**
     * True only while the sprite is hovered (see isLoaded) and isTapped reports a tap; listener
     * runs on each true result.
     */
    public boolean checkVisible() {
        boolean loaded = isLoaded();
        boolean visible = loaded && mainTexture.isTapped();
        if (visible && listener != null) {
            listener.run();
        }
        return visible;
    }

    /**
     * Counts as pressed while the sprite is hovered and Input.pressed is set.
     */
    public boolean isOpaque() {
        return isLoaded() && Input.pressed;
    }

    public int getX() {
        return mainTexture.x;
    }

    public int getY() {
        return mainTexture.y;
    }

    public void setX(int x) {
        if (mainTexture != null) {
            mainTexture.x = x;
        }
        if (layer != null) {
            layer.x = x;
        }
        if (reflection != null) {
            reflection.x = x;
        }
    }

    public void setY(int y) {
        if (mainTexture != null) {
            mainTexture.y = y;
        }
        if (layer != null) {
            layer.y = y;
        }
        if (reflection != null) {
            reflection.y = y;
        }
    }

    public void setLayer(int depth) {
        if (mainTexture != null) {
            mainTexture.setZ(depth);
        }
        if (layer != null) {
            // The caption sits two above the main sprite and the reflection one above, so the
            // caption draws over both.
            layer.setZ(depth + 2);
        }
        if (reflection != null) {
            reflection.setZ(depth + 1);
        }
    }

    public void setVisible(boolean visible) {
        if (mainTexture != null) {
            mainTexture.visible = visible;
        }
        if (layer != null) {
            layer.visible = visible;
        }
        if (reflection != null) {
            reflection.visible = visible;
        }
    }

    public void fadeTo(float opacity, int frames) {
        if (mainTexture != null) {
            mainTexture.fadeTo(opacity, frames);
        }
        if (layer != null) {
            layer.fadeTo(opacity, frames);
        }
        if (reflection != null) {
            reflection.fadeTo(opacity, frames);
        }
    }

    public int getBitmapWidth() {
        return mainTexture.width;
    }

    public int getBitmapHeight() {
        return mainTexture.height;
    }

    public void setAlpha(float alpha) {
        if (mainTexture != null) {
            mainTexture.opacity = alpha;
        }
        if (layer != null) {
            layer.opacity = alpha;
        }
        if (reflection != null) {
            reflection.opacity = alpha;
        }
    }

    public void setScale(float scaleX, float scaleY, int mirror) {
        if (mainTexture != null) {
            mainTexture.setScale(scaleX, scaleY, mirror);
        }
        if (layer != null) {
            layer.setScale(scaleX, scaleY, mirror);
        }
        if (reflection != null) {
            reflection.setScale(scaleX, scaleY, mirror);
        }
    }

    public void setTint(int r, int g, int b) {
        if (mainTexture != null) {
            mainTexture.setTint(r, g, b);
        }
        if (layer != null) {
            layer.setTint(r, g, b);
        }
        if (reflection != null) {
            reflection.setTint(r, g, b);
        }
    }

    /**
     * dirty picks the bitmap: slot 1 when alpha is set or the sprite is pressed. The bitmap is
     * set, and effect run, only when it differs from the one shown, so effect fires once per
     * change rather than on every call. Hidden sprites return false.
     */
    public boolean updateFrame() {
        boolean result = false;
        if (mainTexture != null) {
            dirty = alpha || isOpaque();
            if (mainTexture.visible) {
                Bitmap newFrame = bitmaps[!dirty ? 0 : 1];
                if (newFrame != mainTexture.getBitmap()) {
                    mainTexture.setBitmap(newFrame, false);
                    if (effect != null) {
                        effect.run();
                    }
                }
                result = dirty;
            }
        }
        return result;
    }

    private boolean isLoaded() {
        return !secondary ? mainTexture.isHovered() : mainTexture.isHoveredOpaque();
    }

    // The names the scenes use for the members above.
    public Object tag;
    public String command;
    /**
     * Gates only isClicked; updateFrame still swaps to the pressed image while disabled.
     */
    public boolean enabled = true;

    public int getWidth() {
        return getBitmapWidth();
    }

    public int getHeight() {
        return getBitmapHeight();
    }

    public void setZ(int depth) {
        setLayer(depth);
    }

    public void setOpacity(float opacity) {
        setAlpha(opacity);
    }

    /**
     * Short-circuits, so when disabled, checkVisible and its listener do not run.
     */
    public boolean isClicked() {
        return enabled && checkVisible();
    }

    public boolean update() {
        return updateFrame();
    }

    /** Takes the frame off the screen and keeps the bitmaps: a choice window's buttons share the window's (its release recycles them). */
    public void dispose() {
        if (layer != null) {
            layer.release();
        }
        if (reflection != null) {
            reflection.release();
        }
        if (mainTexture != null) {
            mainTexture.release();
        }
    }

    /** The frame's own layer over the main sprite (with hasReflection), which CgGallery draws its thumbnail on. */
    public Sprite getSprite() {
        return reflection;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each part gets the same target and frame count, so they move together.
     */
    public void moveTo(int x, int y, int frames) {
        if (mainTexture != null) {
            mainTexture.moveTo(x, y, frames);
        }
        if (layer != null) {
            layer.moveTo(x, y, frames);
        }
        if (reflection != null) {
            reflection.moveTo(x, y, frames);
        }
    }

    public void zoomTo(float zoomX, float zoomY, int frames) {
        setScale(zoomX, zoomY, frames);
    }
}
