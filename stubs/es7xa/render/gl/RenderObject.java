/*
 * Stand-in for the render object of the es7xa engine library (a GL renderer that cannot be had).
 * It keeps what every drawable shares: position, size, z, opacity, scale, zoom, mirror, rotation,
 * and the tweens that change them over frames. Drawing goes to an android Canvas that the game
 * view hands over for each frame (see MySurfaceView).
 */
package es7xa.render.gl;

import android.graphics.Canvas;

import app.engine.core.ScrollArea;

public abstract class RenderObject {

    /** The canvas of the frame being drawn, or null outside drawing. */
    protected static Canvas canvas;

    public int x;
    public int y;
    public int z;
    public int width;
    public int height;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float zoomX = 1f;
    public float zoomY = 1f;
    public float opacity = 1f;
    /** 0 none, 1 vertical flip, 2 horizontal flip, 3 both. */
    public int mirror;
    public boolean visible = true;
    public float angle;
    /** Rotation pivot in screen pixels. */
    public int centerX;
    public int centerY;
    public float anchorX;
    public float anchorY;
    /** 0 turns about the object's center, any other mode about (x + anchorX, y + anchorY). */
    public int anchorMode;
    public ScrollArea viewport;

    /** Rotation action: total angle, step per frame, frames left, frames at start, step at start. */
    public int actionState;
    public float actionRotation;
    public int actionPivot;
    public int actionPivotStart;
    public float actionRotationStart;
    public boolean actionLoop;

    private int moveFrames;
    private float moveFromX, moveFromY;
    private int moveToX, moveToY;
    private int moveTotal;
    private int fadeFrames;
    private float fadeFrom, fadeTo;
    private int fadeTotal;
    private int zoomFrames;
    private float zoomFromX, zoomFromY, zoomToX, zoomToY;
    private int zoomTotal;

    public static void beginDraw(Canvas c) {
        canvas = c;
    }

    public static Canvas getCanvas() {
        return canvas;
    }

    /** Draws the object onto the canvas of the current frame. */
    public void drawFrame() {
    }

    public void drawCurrent() {
    }

    public void release() {
    }

    /** Screen position of the object's left edge (its scroll area's offset included). */
    public int screenX() {
        return viewport == null ? x : viewport.screenX() + viewport.scrollX + x;
    }

    public int screenY() {
        return viewport == null ? y : viewport.screenY() + viewport.scrollY + y;
    }

    public void setAnchor(int mode, float ax, float ay) {
        anchorMode = mode;
        anchorX = ax;
        anchorY = ay;
        updatePivot();
    }

    private void updatePivot() {
        if (anchorMode == 0) {
            centerX = screenX() + (int) (width * scaleX * zoomX / 2);
            centerY = screenY() + (int) (height * scaleY * zoomY / 2);
        } else {
            centerX = screenX() + (int) anchorX;
            centerY = screenY() + (int) anchorY;
        }
    }

    /**
     * Turns the object by total degrees in steps of step per frame over frames frames, about the
     * anchor (mode, ax, ay); with frames of 1 or less the angle is set at once. loop repeats it.
     */
    public void setState(int total, float step, int frames, int mode, float ax, float ay, boolean loop) {
        actionState = total;
        actionRotation = step;
        actionRotationStart = step;
        actionPivot = frames;
        actionPivotStart = frames;
        actionLoop = loop;
        setAnchor(mode, ax, ay);
        if (frames <= 1) {
            angle = total;
            actionPivot = 0;
        }
    }

    public void rotate(int total, float step, int frames, int mode, int ax, int ay, boolean loop) {
        setState(total, step, frames, mode, ax, ay, loop);
    }

    public void fadeTo(float target, int frames) {
        if (frames <= 0) {
            opacity = target;
            fadeFrames = 0;
            return;
        }
        fadeFrom = opacity;
        fadeTo = target;
        fadeTotal = fadeFrames = frames;
    }

    public void moveTo(int tx, int ty, int frames) {
        if (frames <= 0) {
            x = tx;
            y = ty;
            moveFrames = 0;
            return;
        }
        moveFromX = x;
        moveFromY = y;
        moveToX = tx;
        moveToY = ty;
        moveTotal = moveFrames = frames;
    }

    public void zoomTo(float zx, float zy, int frames) {
        if (frames <= 0) {
            zoomX = zx;
            zoomY = zy;
            zoomFrames = 0;
            return;
        }
        zoomFromX = zoomX;
        zoomFromY = zoomY;
        zoomToX = zx;
        zoomToY = zy;
        zoomTotal = zoomFrames = frames;
    }

    public void setMirror(boolean mirrored) {
        mirror = mirrored ? 2 : 0;
    }

    public boolean isMoving() {
        return moveFrames > 0;
    }

    public int getTargetX() {
        return moveFrames > 0 ? moveToX : x;
    }

    public int getTargetY() {
        return moveFrames > 0 ? moveToY : y;
    }

    public boolean isFading() {
        return fadeFrames > 0;
    }

    public float getTargetOpacity() {
        return fadeFrames > 0 ? fadeTo : opacity;
    }

    public boolean isZooming() {
        return zoomFrames > 0;
    }

    public float getTargetZoomX() {
        return zoomFrames > 0 ? zoomToX : zoomX;
    }

    public float getTargetZoomY() {
        return zoomFrames > 0 ? zoomToY : zoomY;
    }

    /** Stops moving, fading and zooming where the object stands. */
    public void stopTweens() {
        moveFrames = fadeFrames = zoomFrames = 0;
    }

    /** Stops every action, the rotation included. */
    public void clearActions() {
        stopTweens();
        actionPivot = 0;
        actionLoop = false;
    }

    public void resetRotation() {
        actionPivot = 0;
        actionLoop = false;
        angle = 0;
    }

    public void resetTransform() {
        resetRotation();
        anchorMode = 0;
        anchorX = anchorY = 0;
    }

    /** Advances the tweens by one frame. */
    public void updateActions() {
        if (moveFrames > 0) {
            moveFrames--;
            float t = 1f - moveFrames / (float) moveTotal;
            x = Math.round(moveFromX + (moveToX - moveFromX) * t);
            y = Math.round(moveFromY + (moveToY - moveFromY) * t);
        }
        if (fadeFrames > 0) {
            fadeFrames--;
            float t = 1f - fadeFrames / (float) fadeTotal;
            opacity = fadeFrom + (fadeTo - fadeFrom) * t;
        }
        if (zoomFrames > 0) {
            zoomFrames--;
            float t = 1f - zoomFrames / (float) zoomTotal;
            zoomX = zoomFromX + (zoomToX - zoomFromX) * t;
            zoomY = zoomFromY + (zoomToY - zoomFromY) * t;
        }
        if (actionPivot > 0) {
            angle += actionRotation;
            actionPivot--;
            if (actionPivot == 0 && actionLoop) {
                actionPivot = actionPivotStart;
                actionRotation = actionRotationStart;
            }
        }
        updatePivot();
    }
}
