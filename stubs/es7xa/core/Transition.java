/*
 * Stand-in for the screen transition of the es7xa engine library (GL effect, not available): it
 * only counts the frames of a transition of the given type, so callers can wait for it to end.
 */
package es7xa.core;

public class Transition {

    private int type;
    private int framesLeft;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void start(int frames) {
        framesLeft = Math.max(0, frames);
    }

    public void update() {
        if (framesLeft > 0) {
            framesLeft--;
        }
    }

    public boolean isDone() {
        return framesLeft <= 0;
    }
}
