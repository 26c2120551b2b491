package app.engine.core;

import android.graphics.Bitmap;

/**
 * A bar with a value between 0 and max: the second bitmap fills the first from the left in
 * proportion to the value. Dragging a finger along the bar sets the value (update); refresh shows
 * a value set from outside.
 */
public class Slider {

    public int value;
    public Object tag;
    public String command;
    private int min;
    private int max;
    private final Sprite bar;
    private final Sprite fill;

    public Slider(Bitmap barImage, Bitmap fillImage, int value, int max) {
        bar = new Sprite(barImage);
        fill = new Sprite(fillImage);
        this.value = value;
        this.max = max;
        refresh();
    }

    /** Shows value in the bar: the fill spans that part of the bar's width. */
    public void refresh() {
        value = Math.max(min, Math.min(max, value));
        float part = max > min ? (value - min) / (float) (max - min) : 0f;
        fill.scaleX = fill.width > 0 ? part * getWidth() / fill.width : part;
        fill.x = bar.x;
        fill.y = bar.y;
    }

    /** Follows a finger held on the bar; returns true when the value changed. */
    public boolean update() {
        if (!bar.visible || !bar.isPressed() || Game.scale <= 0) {
            return false;
        }
        int px = (int) (Input.getX() / Game.scale) - bar.screenX();
        int old = value;
        int w = Math.max(1, getWidth());
        value = min + Math.round((max - min) * Math.max(0, Math.min(w, px)) / (float) w);
        refresh();
        return value != old;
    }

    public void setRange(int value, int max) {
        this.value = value;
        this.max = max;
        refresh();
    }

    public void setValue(int value, int max) {
        setRange(value, max);
    }

    /** Stretches the bar and its fill to width x height. */
    public void setSize(int width, int height) {
        if (bar.width > 0 && bar.height > 0) {
            bar.scaleY = height / (float) bar.height;
            bar.scaleX = width / (float) bar.width;
        }
        if (fill.width > 0 && fill.height > 0) {
            fill.scaleY = height / (float) fill.height;
        }
        refresh();
    }

    public void setX(int x) {
        bar.x = x;
        refresh();
    }

    public void setY(int y) {
        bar.y = y;
        refresh();
    }

    public int getX() {
        return bar.x;
    }

    public int getY() {
        return bar.y;
    }

    public int getWidth() {
        return (int) (bar.width * bar.scaleX);
    }

    public int getHeight() {
        return (int) (bar.height * bar.scaleY);
    }

    public void setVisible(boolean visible) {
        bar.visible = visible;
        fill.visible = visible;
    }

    public void setZ(int z) {
        bar.setZ(z);
        fill.setZ(z + 1);
    }

    public void setLayer(int z) {
        setZ(z);
    }

    public void setDepth(int z) {
        setZ(z);
    }

    public void dispose() {
        bar.release();
        fill.release();
    }

    public void release() {
        dispose();
    }
}
