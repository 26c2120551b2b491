package app.engine.core;

import android.graphics.Canvas;

import es7xa.render.gl.RenderObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A rectangle of the screen that holds drawables, clips them to itself and scrolls them by
 * scrollX/scrollY (added to each child's position). Children draw in z order. The area with no
 * size (Game.root) is the whole screen and does not clip.
 */
public class ScrollArea extends RenderObject {

    public int scrollX;
    public int scrollY;
    public final List<RenderObject> children = new ArrayList<>();
    private boolean unsorted;
    private int scrollFrames;
    private int scrollFromX, scrollFromY, scrollToX, scrollToY, scrollTotal;

    private static final Comparator<RenderObject> BY_Z = new Comparator<RenderObject>() {
        @Override
        public int compare(RenderObject a, RenderObject b) {
            return a.z < b.z ? -1 : (a.z == b.z ? 0 : 1);
        }
    };

    /** The whole screen (Game.root). */
    ScrollArea() {
    }

    public ScrollArea(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        Game.root.addDrawable(this);
    }

    public void addDrawable(RenderObject child) {
        if (!children.contains(child)) {
            children.add(child);
            unsorted = true;
        }
    }

    public void removeDrawable(RenderObject child) {
        children.remove(child);
    }

    public void removeChild(RenderObject child) {
        removeDrawable(child);
    }

    public void sortDrawables() {
        unsorted = true;
    }

    public void setZ(int z) {
        this.z = z;
        Game.root.sortDrawables();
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

    /** Scrolls to (x, y) over frames frames (at once for 0 or less). */
    public void scrollTo(int sx, int sy, int frames) {
        if (frames <= 0) {
            scrollX = sx;
            scrollY = sy;
            scrollFrames = 0;
            return;
        }
        scrollFromX = scrollX;
        scrollFromY = scrollY;
        scrollToX = sx;
        scrollToY = sy;
        scrollTotal = scrollFrames = frames;
    }

    public boolean isScrolling() {
        return scrollFrames > 0;
    }

    /** Height of the content below the top of the area. */
    public int contentHeight() {
        int bottom = 0;
        for (RenderObject child : children) {
            bottom = Math.max(bottom, child.y + (int) (child.height * child.scaleY * child.zoomY));
        }
        return bottom;
    }

    /** True when the content is taller than the area. */
    public boolean canScroll() {
        return contentHeight() > height;
    }

    public boolean isScrollable() {
        return canScroll();
    }

    /** True while a finger is down inside the area. */
    public boolean isTouched() {
        if (!Input.pressed || Game.scale <= 0) {
            return false;
        }
        int px = (int) (Input.getX() / Game.scale);
        int py = (int) (Input.getY() / Game.scale);
        int sx = screenX();
        int sy = screenY();
        return px >= sx && py >= sy && px < sx + width && py < sy + height;
    }

    @Override
    public void updateActions() {
        super.updateActions();
        if (scrollFrames > 0) {
            scrollFrames--;
            float t = 1f - scrollFrames / (float) scrollTotal;
            scrollX = Math.round(scrollFromX + (scrollToX - scrollFromX) * t);
            scrollY = Math.round(scrollFromY + (scrollToY - scrollFromY) * t);
        }
        for (RenderObject child : children.toArray(new RenderObject[0])) {
            child.updateActions();
        }
    }

    @Override
    public void drawFrame() {
        Canvas c = getCanvas();
        if (c == null || !visible || opacity <= 0f) {
            return;
        }
        if (unsorted) {
            Collections.sort(children, BY_Z);
            unsorted = false;
        }
        int saved = c.save();
        if (width > 0 && height > 0) {
            c.clipRect(screenX(), screenY(), screenX() + width, screenY() + height);
        }
        if (opacity < 1f) {
            c.saveLayerAlpha(null, (int) (opacity * 255));
        }
        for (RenderObject child : children.toArray(new RenderObject[0])) {
            if (child.visible) {
                child.drawFrame();
            }
        }
        c.restoreToCount(saved);
    }

    /** Takes the area off the screen; its children go with it. */
    @Override
    public void release() {
        Game.root.removeDrawable(this);
        children.clear();
    }

    public void dispose() {
        release();
    }
}
