package com.fenmedex.opalyer.engine.message;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.SpriteFrame;
import com.fenmedex.opalyer.engine.util.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the choice windows: holds the choice buttons and picks one by a tap or by the keys.
 * A choice sets selectedIndex to the button's angle and closes the window; isSelected is true
 * once the window is no longer waiting (picked, timed out or closed).
 */
public class SelectWindow {
    public final List<SpriteFrame> spriteList = new ArrayList<>();
    // the same list under the names the message window and the script use
    public final List<SpriteFrame> buttons = spriteList, options = spriteList;
    public boolean persistent;
    public boolean ready;
    public int selectedIndex = -1;

    public void show(String[] labels, int x, int y, ScrollArea scrollArea) {
    }

    /**
     * Per-frame work of the subclass (the countdown bar), run while the window waits.
     */
    public void update() {
    }

    public boolean isSelected() {
        return !ready;
    }

    /**
     * Called once per frame: runs update, then takes a tap on a button or the keys.
     */
    public void refresh() {
        if (!ready) return;
        update();
        if (!ready) return;
        for (SpriteFrame sf : spriteList) {
            sf.updateFrame();
            if (sf.checkVisible()) {
                choose(sf);
                return;
            }
        }
        if (Game.keyboardMode && spriteList.size() > 0) handleKeys();
    }

    public void finish() {
        refresh();
    }

    private void handleKeys() {
        int current = -1;
        for (int i = 0; i < spriteList.size(); i++) {
            if (spriteList.get(i).alpha) current = i;
        }
        if (Input.confirmPressed) {
            Input.clear();
            if (current >= 0) choose(spriteList.get(current));
            return;
        }
        int step = (Input.upPressed || Input.leftPressed) ? -1 : (Input.downPressed || Input.rightPressed) ? 1 : 0;
        if (step == 0) return;
        Input.clear();
        if (current >= 0) spriteList.get(current).alpha = false;
        // wraps around: from the first button up goes to the last
        int next = current < 0 ? 0 : (current + step + spriteList.size()) % spriteList.size();
        spriteList.get(next).alpha = true;
        selectedIndex = next;
    }

    private void choose(SpriteFrame sf) {
        GameState.gameProject.systemConfig.middleData.play();
        selectedIndex = sf.angle;
        stopAnimation();
        close();
    }

    public void stopAnimation() {
    }

    public void close() {
        release();
    }

    /** Drops the buttons, also those a persistent window keeps on close. */
    public void release() {
        ready = false;
        for (SpriteFrame sf : spriteList) {
            sf.dispose();
        }
        spriteList.clear();
    }
}
