package app.engine.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Key and touch state of the current frame. A key press sets its one flag, which stays up for one
 * frame; a scene that handles a press clears it (or calls one of the reset calls), so no other
 * scene sees the same press. Touch positions are in device pixels (getX/getY, touchX/touchY) and
 * in game pixels (pointerX/pointerY).
 */
public class Input {

    /** Kinds of the last input event (current().getType()). */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_KEY = 1;
    public static final int TYPE_TOUCH = 2;
    public static final int TYPE_CONFIRM = 3;

    /** OK / center / enter. */
    public static boolean confirmPressed;
    /** Back / escape / gamepad B. */
    public static boolean backPressed;
    public static boolean upPressed, downPressed, leftPressed, rightPressed;
    /** Set by a selector that has taken the up press of this frame. */
    public static boolean upConsumed;
    /** prevKey is up, nextKey down: the settings move with them and change a value with left and right. */
    public static boolean prevKey, nextKey;
    public static boolean pageUpPressed, pageDownPressed;
    // game keys
    public static boolean menuPressed, menuTouch, homePressed, systemKey, titleKey, skipKey, speedUpKey, speedDownKey;
    // touch: pressed while a finger is down, touchDown on the frame it goes down, clicked on a release without a drag
    public static boolean pressed, released, clicked, touchDown, dragging;
    /** Touch Y of this and of the previous move event, and where the touch went down. */
    public static int touchX, touchY, touchStartY, lastTouchY, pointerX, pointerY;
    // play state: skipping is the skip mode that the skip key toggles
    public static boolean skipping, enabled = true;

    private static final Event current = new Event();
    private static int startX;
    private static int startY;

    /** The last input event of this frame. */
    public static class Event {
        private int type;

        public int getType() {
            return type;
        }
    }

    public static Event current() {
        return current;
    }

    public static int getX() {
        return touchX;
    }

    public static int getY() {
        return touchY;
    }

    /** True while any key flag or a touch is up. */
    public static boolean isPressed() {
        return pressed || confirmPressed || backPressed || upPressed || downPressed || leftPressed || rightPressed
                || menuPressed;
    }

    /**
     * Turns a key press into flags. Returns false for keys the game does not use.
     */
    public static boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                confirmPressed = true;
                current.type = TYPE_CONFIRM;
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
                backPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                upPressed = prevKey = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                downPressed = nextKey = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                leftPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rightPressed = true;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                pageUpPressed = true;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                pageDownPressed = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                menuPressed = true;
                break;
            case KeyEvent.KEYCODE_HOME:
                homePressed = true;
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                systemKey = true;
                break;
            case KeyEvent.KEYCODE_INFO:
                titleKey = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                skipKey = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                speedUpKey = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                speedDownKey = true;
                break;
            default:
                return false;
        }
        current.type = TYPE_KEY;
        return true;
    }

    /**
     * A touch in device pixels: down presses, a move of more than 10 pixels drags, and a release
     * without a drag is a tap.
     */
    public static void onTouch(int action, int x, int y) {
        lastTouchY = touchY;
        touchX = x;
        touchY = y;
        pointerX = Game.scale > 0 ? (int) (x / Game.scale) : x;
        pointerY = Game.scale > 0 ? (int) (y / Game.scale) : y;
        current.type = TYPE_TOUCH;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = touchDown = true;
                released = dragging = false;
                startX = x;
                startY = y;
                touchStartY = lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - startX) > 10 || Math.abs(y - startY) > 10) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                released = true;
                if (!dragging) {
                    clicked = true;
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = dragging = false;
                break;
            default:
                break;
        }
    }

    public static void clearClick() {
        clicked = false;
    }

    public static void clearTap() {
        clearClick();
    }

    /** Swallows the confirm press. */
    public static void consumeConfirm() {
        confirmPressed = false;
        if (current.type == TYPE_CONFIRM) {
            current.type = TYPE_NONE;
        }
    }

    public static void confirm() {
        consumeConfirm();
    }

    public static void cancel() {
        consumeConfirm();
    }

    /** Swallows every key press of this frame. */
    public static void clearKeys() {
        consumeConfirm();
        backPressed = upPressed = downPressed = leftPressed = rightPressed = upConsumed = false;
        prevKey = nextKey = pageUpPressed = pageDownPressed = false;
        menuPressed = menuTouch = homePressed = systemKey = titleKey = skipKey = false;
        speedUpKey = speedDownKey = false;
        current.type = TYPE_NONE;
    }

    /** Swallows every key press and tap of this frame; a finger that is down stays down. */
    public static void clear() {
        clearKeys();
        clearClick();
        touchDown = released = false;
    }

    public static void consume() {
        clear();
    }

    public static void reset() {
        clear();
    }

    /** End of a frame: the one-frame flags go down. */
    static void endFrame() {
        clear();
    }
}
