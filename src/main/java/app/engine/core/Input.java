package app.engine.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Key and touch state of the current frame. A key press sets every flag that names it (the
 * scenes test the press under several names) and the flags stay up for one frame; a scene that
 * handles a press may clear it earlier with one of the reset calls. Touch positions are in device
 * pixels (getX/getY, touchX/touchY) and in game pixels (pointerX/pointerY).
 */
public class Input {

    /** Kinds of the last input event (current().getType()). */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_KEY = 1;
    public static final int TYPE_TOUCH = 2;
    public static final int TYPE_CONFIRM = 3;

    // confirm (OK / center / enter)
    public static boolean confirmPressed, confirm, okKey, okPad, keyConfirm, keyEnter, enterPressed, selectKey,
            touchPending, confirmTapped, confirmDown, confirmed, ok;
    // back
    public static boolean backPressed, backKey, back, cancelPressed, backRequested, cancelKey, cancelPad,
            closePressed, cancel;
    // directions
    public static boolean up, upPressed, upKey, altUpKey, keyUp, upHeld, upConsumed;
    public static boolean down, downPressed, downKey, altDownKey, keyDown, downHeld;
    public static boolean left, leftPressed, leftKey, keyLeft, leftHeld;
    public static boolean right, rightPressed, rightKey, keyRight, rightHeld;
    /** prevKey is up, nextKey down: the settings move with them and change a value with left and right. */
    public static boolean prevKey, nextKey;
    public static boolean pageUpPressed, pageDownPressed;
    // game keys
    public static boolean menuPressed, menuKey, menu, menuTouch, homePressed, systemKey, titleKey, skipKey, skip,
            speedUpKey, speedDownKey;
    // touch
    public static boolean pressed, released, tapped, touched, clicked, tap, touchDown, dragging, touching, touchActive;
    public static int touchX, touchY, touchStartY, dragStartY, lastTouchY, pointerX, pointerY;
    /** Touch Y of this and of the previous move event. */
    public static int currentTime, lastTime;
    // play state
    public static boolean skipMode, skipping, fastForward, autoOn = true, enabled = true;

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
        return pressed || confirmPressed || backPressed || up || down || left || right || menuPressed;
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
                confirmPressed = confirm = okKey = okPad = keyConfirm = keyEnter = enterPressed = selectKey = true;
                touchPending = confirmTapped = confirmDown = confirmed = ok = true;
                current.type = TYPE_CONFIRM;
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
                backPressed = backKey = back = cancelPressed = backRequested = cancelKey = cancelPad = closePressed = true;
                cancel = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                up = upPressed = upKey = altUpKey = keyUp = upHeld = prevKey = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                down = downPressed = downKey = altDownKey = keyDown = downHeld = nextKey = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                left = leftPressed = leftKey = keyLeft = leftHeld = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                right = rightPressed = rightKey = keyRight = rightHeld = true;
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
                menuPressed = menuKey = menu = true;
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
                skipKey = skip = true;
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
        lastTime = currentTime;
        touchX = x;
        touchY = y;
        currentTime = y;
        pointerX = Game.scale > 0 ? (int) (x / Game.scale) : x;
        pointerY = Game.scale > 0 ? (int) (y / Game.scale) : y;
        current.type = TYPE_TOUCH;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = touching = touchActive = touchDown = true;
                released = dragging = false;
                startX = x;
                startY = y;
                touchStartY = dragStartY = lastTouchY = lastTime = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - startX) > 10 || Math.abs(y - startY) > 10) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = touching = touchActive = false;
                released = true;
                if (!dragging) {
                    tapped = touched = clicked = tap = true;
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = touching = touchActive = dragging = false;
                break;
            default:
                break;
        }
    }

    public static void clearClick() {
        clicked = false;
    }

    public static void clearTap() {
        tapped = touched = tap = false;
    }

    /** Swallows the confirm press. */
    public static void consumeConfirm() {
        confirmPressed = confirm = okKey = okPad = keyConfirm = keyEnter = enterPressed = selectKey = false;
        touchPending = confirmTapped = confirmDown = confirmed = ok = false;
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
        backPressed = backKey = back = cancelPressed = backRequested = cancelKey = cancelPad = closePressed = cancel = false;
        up = upPressed = upKey = altUpKey = keyUp = upHeld = upConsumed = false;
        down = downPressed = downKey = altDownKey = keyDown = downHeld = false;
        left = leftPressed = leftKey = keyLeft = leftHeld = false;
        right = rightPressed = rightKey = keyRight = rightHeld = false;
        prevKey = nextKey = pageUpPressed = pageDownPressed = false;
        menuPressed = menuKey = menu = menuTouch = homePressed = systemKey = titleKey = skipKey = skip = false;
        speedUpKey = speedDownKey = false;
        current.type = TYPE_NONE;
    }

    /** Swallows every key press and tap of this frame; a finger that is down stays down. */
    public static void clear() {
        clearKeys();
        clearClick();
        clearTap();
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
