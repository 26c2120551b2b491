/*
 * Draws an animated sprite built from named GL textures, a list of Animator2 frames and an
 * optional background Sprite. The constructor registers the object with its ScrollArea, or with
 * Game.root when there is none, and release removes it from that same list and deletes its
 * textures. Callers upload bitmaps with addTexture, append animators with addFrames and push frame
 * indices with queueFrame. drawFrame then either draws the queued frames on every call when
 * showAll is set, or plays only the head of the queue until it finishes. For each item of a
 * frame's current FrameSequence, drawLayer looks up the item's texture, and buildVertices turns
 * the item's offset, scale, mirror and rotations into a screen quad for TextureManager.
 */
package app.engine.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.animation.Animator2;
import app.animation.FrameSequence;
import app.animation.ItemRecord;
import es7xa.render.gl.CoordinateMapper;
import es7xa.render.gl.RenderObject;
import es7xa.render.gl.TextureInfo;
import es7xa.render.gl.TextureManager;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AnimatedSprite extends RenderObject {

    /**
     * Background drawn beneath the frame layers; only setBackground sets it, and applyTransform
     * repositions it from this object's state before every draw.
     */
    private Sprite texture;
    /**
     * Animators indexed by the entries of queue; new ones go at the end, so an existing index
     * stays valid as more frames are added.
     */
    private List<Animator2> frames;
    /**
     * Indices into frames; queueFrame adds each index at most once, drawAll leaves the list as it
     * is, and drawSequential removes the head when it is done.
     */
    public List<Integer> queue = new ArrayList<>();
    /**
     * Keyed by the texture name that ItemRecord entries refer to; release deletes the GL ids in it
     * and then sets the map to null.
     */
    private HashMap<String, TextureInfo> textures = new HashMap<>();
    /**
     * True when the constructor got inSequence false; it picks drawAll over drawSequential.
     */
    private boolean showAll;
    /**
     * Set from setBackground's scale argument, but applyTransform multiplies it into the
     * background's opacity: opacity 0.8 with 0.5 gives 0.4.
     */
    private float textureScale;
    /**
     * Background offset from this object's position; applyTransform adds it to x and y and
     * subtracts it from the anchor.
     */
    public int offsetX;
    public int offsetY;

    public AnimatedSprite(int w, int h, ScrollArea layer, boolean inSequence) {
        showAll = !inSequence;
        this.width = w;
        this.height = h;
        this.viewport = layer;
        // Needs viewport assigned just above, because registerSelf picks the drawable list from
        // it.
        registerSelf();
        frames = new ArrayList<>();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.opacity = 1.0f;
        this.mirror = 0;
    }

    /**
     * A null bitmap is ignored and leaves the previous background and its offsets in place.
     */
    public void setBackground(Bitmap bitmap, int offsetX, int offsetY, float scale) {
        if (bitmap != null) {
            texture = new Sprite(bitmap, false);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.textureScale = scale;
        }
    }

    /**
     * A null argument adds nothing. Each animator is passed through copy(), rewound and has both
     * ping-pong flags cleared before it is appended.
     */
    public void addFrames(List<Animator2> frames) {
        if (this.frames != null) {
            int n = frames == null ? 0 : frames.size();
            for (int i = 0; i < n; i++) {
                Animator2 animator = frames.get(i).copy();
                animator.rewind();
                animator.setPingPongStart(false);
                animator.setPingPongEnd(false);
                this.frames.add(animator);
            }
        }
    }

    public boolean hasTexture(String name) {
        return textures.containsKey(name);
    }

    /**
     * When the name is already present, the call does nothing and the bitmap stays with the
     * caller. Otherwise the bitmap is recycled after the upload, even if loadTexture returned a
     * negative id and nothing was stored.
     */
    public void addTexture(String name, Bitmap bitmap) {
        if (bitmap != null) {
            if (!hasTexture(name)) {
                int id = TextureManager.getInstance().loadTexture(bitmap);
                if (id >= 0) {
                    textures.put(name, new TextureInfo(id, bitmap.getWidth(), bitmap.getHeight()));
                }
                bitmap.recycle();
            }
        }
    }

    /**
     * frame must be a valid index into frames; the direction is applied on every call, even when
     * the index was already queued.
     */
    public void queueFrame(int frame, int direction) {
        if (queue != null) {
            if (!queue.contains(frame)) {
                queue.add(frame);
            }
            frames.get(frame).setMode(direction);
        }
    }

    /**
     * Returns null for an index at or past the end of frames.
     */
    public List<String> getFrameNames(int frame) {
        return frames == null || frames.size() <= frame ? null : frames.get(frame).getTextureNames();
    }

    @Override
    public void drawFrame() {
        if (queue != null && visible) {
            super.drawFrame();
            drawCurrent();
        }
    }

    @Override
    public void drawCurrent() {
        if (showAll) {
            drawAll();
        } else {
            drawSequential();
        }
    }

    /**
     * opaque is not used. The rotation and pivot are stored as both the current and the start
     * values, and layer, scale and scaleY go to setAnchor.
     */
    @Override
    public void setState(int state, float rotation, int pivot, int layer, float scale, float scaleY, boolean opaque) {
        actionState = state;
        actionRotation = rotation;
        actionPivot = pivot;
        actionPivotStart = pivot;
        actionRotationStart = rotation;
        setAnchor(layer, scale, scaleY);
    }

    @Override
    public void release() {
        // Leaves the same drawable list that registerSelf joined.
        if (viewport == null) {
            Game.root.removeDrawable(this);
        } else {
            viewport.removeDrawable(this);
        }
        if (textures != null) {
            // i counts only non-null entries, so glDeleteTextures gets the number of ids actually
            // filled in rather than the array length.
            int i = 0;
            int[] textureIds = new int[textures.size()];
            Set<String> names = textures.keySet();
            for (String name : names) {
                TextureInfo tex = textures.get(name);
                if (tex != null) {
                    textureIds[i++] = tex.textureId;
                }
            }
            if (i > 0) {
                GLES20.glDeleteTextures(i, textureIds, 0);
            }
            textures.clear();
            textures = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public void setMirrored(boolean mirrored) {
        // Selects only horizontal mirroring (mode 2 in buildVertices) or none; this setter never
        // picks modes 1 or 3.
        mirror = mirrored ? 2 : 0;
    }

    /**
     * Sets ping-pong start and clears ping-pong end on every frame; showFrames later sets the end
     * flag.
     */
    public void resetFrames() {
        for (int i = 0; i < frames.size(); i++) {
            Animator2 animator = frames.get(i);
            animator.setPingPongStart(true);
            animator.setPingPongEnd(false);
        }
    }

    public void showFrames() {
        for (int i = 0; i < frames.size(); i++) {
            Animator2 animator = frames.get(i);
            animator.setPingPongEnd(true);
        }
    }

    private void registerSelf() {
        if (viewport == null) {
            Game.root.addDrawable(this);
        } else {
            viewport.addDrawable(this);
        }
    }

    /**
     * Re-sorts the list this object is registered in, so the new z takes effect in draw order.
     */
    public void setDepth(int depth) {
        this.z = depth;
        if (viewport == null) {
            Game.root.sortDrawables();
        } else {
            viewport.sortDrawables();
        }
    }

    /**
     * Draws the background first so frames paint over it; every queued frame is drawn and advanced
     * on each call and stays queued.
     */
    private void drawAll() {
        if (texture != null) {
            applyTransform();
            texture.drawFrame();
        }
        for (int i = 0; i < queue.size(); i++) {
            int frame = queue.get(i);
            Animator2 df = frames.get(frame);
            // While the sprite is partly transparent, frames whose isStopAtEnd is false are
            // neither drawn nor advanced.
            if (opacity < 1.0f && !df.isStopAtEnd()) {
                continue;
            }
            drawLayer(df.getCurrent());
            df.advance();
        }
    }

    /**
     * Only the head of the queue plays, and the background is drawn only while something is
     * queued.
     */
    private void drawSequential() {
        if (queue.size() > 0) {
            if (texture != null) {
                applyTransform();
                texture.drawFrame();
            }
            int frame = queue.get(0);
            Animator2 df = frames.get(frame);
            // Under partial opacity, a head that does not stop at its end is dropped without being
            // drawn, and the next queued frame plays from the next call.
            if (opacity < 1.0f && !df.isStopAtEnd()) {
                queue.remove(0);
            } else {
                drawLayer(df.getCurrent());
                df.advance();
                // Once the head reports finished it is removed, so the next entry starts on the
                // following call.
                if (df.isFinished()) {
                    queue.remove(0);
                }
            }
        }
    }

    private void applyTransform() {
        if (texture != null) {
            // Clearing actions and the transform first keeps anything set on the background itself
            // from adding to the state copied below.
            texture.clearActions();
            texture.resetTransform();
            texture.x = this.x + this.offsetX;
            texture.y = this.y + this.offsetY;
            texture.scaleX = this.scaleX;
            texture.scaleY = this.scaleY;
            texture.opacity = this.opacity * this.textureScale;
            texture.mirror = this.mirror;
            // The anchor is given relative to the background, so subtracting the offset keeps it
            // on the same screen point as this object's anchor.
            texture.setState((int)this.angle, this.angle, 1, anchorMode, this.anchorX - this.offsetX, this.anchorY - this.offsetY, false);
        }
    }

    /**
     * Builds the screen quad for one item: its position is this.x + item.x plus the viewport's
     * position and scroll. For example, with x 10, item.x 5, width 40, combined scaleX 1 and no
     * viewport, left is 15 and right is 55. With mirror 2 and this.width 100, left = 100 - 5 + 10
     * - 40 = 65 and right = 105.
     */
    private FloatBuffer buildVertices(TextureInfo tex, ItemRecord item) {
        int left = this.x + item.x;
        int top = this.y + item.y;
        if (viewport != null) {
            left += viewport.x + viewport.scrollX;
            top += viewport.y + viewport.scrollY;
        }
        float scaleX = item.scaleX * this.scaleX;
        float scaleY = item.scaleY * this.scaleY;
        // The scaled size is truncated to whole pixels here and again in the mirrored branches.
        int right = (int)(left + tex.width * scaleX);
        int bottom = (int)(top + tex.height * scaleY);
        // Mirroring reflects the item's offset inside this object's width or height; codes 1, 2
        // and 3 flip vertically, horizontally or both.
        if (this.mirror == 1) { // flip vertical
            top = this.height - item.y + this.y - (int)(tex.height * scaleY);
            bottom = this.height - item.y + this.y;
        } else if (this.mirror == 2) { // flip horizontal
            left = this.width - item.x + this.x - (int)(tex.width * scaleX);
            right = this.width - item.x + this.x;
        } else if (this.mirror == 3) { // flip both
            left = this.width - item.x + this.x - (int)(tex.width * scaleX);
            right = this.width - item.x + this.x;
            top = this.height - item.y + this.y - (int)(tex.height * scaleY);
            bottom = this.height - item.y + this.y;
        }
        // mirrored coordinates were recomputed without the viewport offset
        if (this.mirror != 0 && viewport != null) {
            if (this.mirror == 2 || this.mirror == 3) {
                left += viewport.x + viewport.scrollX;
                right += viewport.x + viewport.scrollX;
            }
            if (this.mirror == 1 || this.mirror == 3) {
                top += viewport.y + viewport.scrollY;
                bottom += viewport.y + viewport.scrollY;
            }
        }
        float l = CoordinateMapper.getInstance().toGlX(left);
        float r = CoordinateMapper.getInstance().toGlX(right);
        float t = CoordinateMapper.getInstance().toGlY(top);
        float b = CoordinateMapper.getInstance().toGlY(bottom);
        // Unrotated corners in GL space; they are replaced below when either angle is not a
        // multiple of 360.
        float[] coords = new float[]{l, t, r, t, r, b, l, b};
        int rotation = (int)this.angle;
        // Both tests use whole degrees: the item angle is an int and this.angle is truncated, so
        // 359.5 counts as rotated but 0.5 does not.
        if (item.angle % 360 != 0 || rotation % 360 != 0) {
            // corners: top-left (left, top), top-right, bottom-right, bottom-left (bottomLeftX, bottom)
            int bottomRightY;
            int bottomLeftX;
            int bottomRightX;
            int topRightY;
            int topRightX;
            // Item rotation turns the four corners about the item's own centre, and the results
            // reuse left, top and bottom for the top-left and bottom-left corners.
            if (item.angle % 360 != 0) {
                int cx = (left + right) / 2;
                int cy = (top + bottom) / 2;
                int angle = item.angle;
                // A single-axis flip reverses the turning direction, so the angle is negated;
                // flipping both axes keeps it.
                if (this.mirror == 1 || this.mirror == 2) {
                    angle = -angle;
                }
                int topLeftX = CoordinateMapper.getInstance().rotateX(left, top, cx, cy, angle);
                int topLeftY = CoordinateMapper.getInstance().rotateY(left, top, cx, cy, angle);
                topRightX = CoordinateMapper.getInstance().rotateX(right, top, cx, cy, angle);
                topRightY = CoordinateMapper.getInstance().rotateY(right, top, cx, cy, angle);
                bottomRightX = CoordinateMapper.getInstance().rotateX(right, bottom, cx, cy, angle);
                bottomRightY = CoordinateMapper.getInstance().rotateY(right, bottom, cx, cy, angle);
                bottomLeftX = CoordinateMapper.getInstance().rotateX(left, bottom, cx, cy, angle);
                bottom = CoordinateMapper.getInstance().rotateY(left, bottom, cx, cy, angle);
                top = topLeftY;
                left = topLeftX;
            } else {
                bottomRightY = bottom;
                bottomRightX = right;
                topRightY = top;
                topRightX = right;
                bottomLeftX = left;
            }
            // The whole item is then turned about this object's centre by the unrounded angle.
            if (rotation % 360 != 0) {
                int topLeftX = CoordinateMapper.getInstance().rotateX(left, top, this.centerX, this.centerY, this.angle);
                top = CoordinateMapper.getInstance().rotateY(left, top, this.centerX, this.centerY, this.angle);
                // New X values go to temporaries because rotateY for the same corner still needs
                // the old X.
                int newTopRightX = CoordinateMapper.getInstance().rotateX(topRightX, topRightY, this.centerX, this.centerY, this.angle);
                topRightY = CoordinateMapper.getInstance().rotateY(topRightX, topRightY, this.centerX, this.centerY, this.angle);
                int newBottomRightX = CoordinateMapper.getInstance().rotateX(bottomRightX, bottomRightY, this.centerX, this.centerY, this.angle);
                bottomRightY = CoordinateMapper.getInstance().rotateY(bottomRightX, bottomRightY, this.centerX, this.centerY, this.angle);
                int newBottomLeftX = CoordinateMapper.getInstance().rotateX(bottomLeftX, bottom, this.centerX, this.centerY, this.angle);
                bottom = CoordinateMapper.getInstance().rotateY(bottomLeftX, bottom, this.centerX, this.centerY, this.angle);
                bottomLeftX = newBottomLeftX;
                left = topLeftX;
                bottomRightX = newBottomRightX;
                topRightX = newTopRightX;
            }
            float[] rotatedCoords = new float[]{
                CoordinateMapper.getInstance().toGlX(left), CoordinateMapper.getInstance().toGlY(top),
                CoordinateMapper.getInstance().toGlX(topRightX), CoordinateMapper.getInstance().toGlY(topRightY),
                CoordinateMapper.getInstance().toGlX(bottomRightX), CoordinateMapper.getInstance().toGlY(bottomRightY),
                CoordinateMapper.getInstance().toGlX(bottomLeftX), CoordinateMapper.getInstance().toGlY(bottom)
            };
            System.arraycopy(rotatedCoords, 0, coords, 0, 8);
        }
        return CoordinateMapper.getInstance().createBuffer(coords, true);
    }

    /**
     * Items naming a texture not in the map are skipped. Item alpha is on a 0 to 255 scale: alpha
     * 255 with opacity 0.5 gives 255 * 0.5 / 255 = 0.5.
     */
    private void drawLayer(FrameSequence layer) {
        if (layer != null && layer.getItems() != null) {
            for (int i = 0; i < layer.getItems().size(); i++) {
                ItemRecord item = (ItemRecord) layer.getItems().get(i);
                if (textures.containsKey(item.textureName)) {
                    TextureInfo tex = textures.get(item.textureName);
                    FloatBuffer vb = buildVertices(tex, item);
                    TextureManager.getInstance().drawTexture(tex.textureId, vb, item.texCoords, item.alpha * this.opacity / 255f);
                }
            }
        }
    }
}
