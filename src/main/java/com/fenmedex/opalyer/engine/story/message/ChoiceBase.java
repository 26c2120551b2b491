/*
 * Holds the shared state of an on-screen choice: a list of sprite frames, an active flag and the
 * value picked. While active, update refreshes each frame and picks the first one whose
 * checkVisible returns true, copying its angle into selectedIndex. handleInput does the same for
 * key mode, moving a highlight kept in each frame's alpha flag. finish ends the choice by clearing
 * active, resetting a countdown keyed by class name and releasing the frames. Subclasses fill
 * frames and set active; callers poll isSelected.
 */
package com.fenmedex.opalyer.engine.story.message;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.SpriteFrame;
import com.fenmedex.opalyer.engine.data.Position;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceBase {
    /**
     * May hold null entries; every loop over it skips them.
     */
    public List<SpriteFrame> frames = new ArrayList<>();
    /**
     * Stays false until a subclass fills frames, so isSelected already reports true before any
     * choice is shown.
     */
    public boolean active = false;
    public boolean ready;
    /**
     * Holds -1 until a pick, then the chosen frame's angle, not its list position; only the
     * single-frame key path stores 0.
     */
    public int selectedIndex = -1;
    /**
     * Set when a frame is touched while dragging, so a drag that ends over a button is not taken
     * as a pick.
     */
    public boolean pendingPause = false;
    // set by the script when a touch area was hit while the choice is shown
    public boolean triggered;

    public ChoiceBase() {
    }


    public boolean isSelected() {
        return !this.active;
    }

    public void beforeUpdate() {
    }

    public void build(String[] texts, int x, int y, ScrollArea area) {
    }

    public void setTargets(Position[] positions) {
    }

    /**
     * Releases each frame before emptying the list, so no sprite stays alive after finish.
     */
    public void clear() {
        for (SpriteFrame frame : this.frames) {
            frame.release();
        }

        this.frames.clear();
    }

    public void update() {
        if (this.active) {
            this.beforeUpdate();
            for (SpriteFrame frame : this.frames) {
                if (frame == null) {
                    continue;
                }

                frame.updateFrame();
                // Every frame is checked for a drag, even ones that will not be picked.
                if (frame.mainTexture.isTouched() && Input.dragging) {
                    this.pendingPause = true;
                }

                if (!frame.checkVisible()) {
                    continue;
                }

                // The pending pause swallows exactly one pick and skips handleInput for this tick.
                if (this.pendingPause) {
                    this.pendingPause = false;
                    return;
                }

                GameState.gameProject.systemConfig.middleData.play();
                // The angle carries the choice value the subclass stored when building the frame.
                this.selectedIndex = frame.angle;
                this.finish();
                break;
            }

            // Also runs after a touch pick, when finish has already emptied the list, so its loops
            // find nothing.
            if (this.handleInput()) {
                return;
            }

            return;
        }

    }

    /**
     * Clearing active first makes isSelected true; clear runs last so later loops see an empty
     * list.
     */
    public void finish() {
        this.active = false;
        GameTimeStats.getInstance().resetCountdown(this.getClass().getName());
        this.clear();
    }

    /**
     * Returns true for a single-frame arrow press or a confirm; moving the highlight leaves the
     * result false.
     */
    public boolean handleInput() {
        boolean result = false;
        if (Game.keyMode) {
            // With one frame any arrow highlights it and sets selectedIndex 0 without finishing; a
            // confirm then picks it.
            if (this.frames != null && this.frames.size() == 1 && (Input.leftPressed || Input.rightPressed || Input.upPressed || Input.downPressed)) {
                Input.clear();
                Logger2.debug("KEY", "OnTouchEnterKey");
                this.selectedIndex = 0;
                this.frames.get(0).alpha = true;
                result = true;
            } else {
                // Picks the first highlighted frame, using its angle as the value.
                if (Input.confirmPressed) {
                    Logger2.debug("KEY", "OnTouchEnterKey");
                    Input.clear();

                    for (SpriteFrame frame : this.frames) {
                        if (frame != null) {
                            try {
                                if (frame.alpha) {
                                    GameState.gameProject.systemConfig.middleData.play();
                                    this.selectedIndex = frame.angle;
                                    this.finish();
                                    return true;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }

                if (Input.leftPressed || Input.upPressed) {
                    Input.clear();
                    Logger2.debug("KEY", "OnTouchLeftKey");

                    for (int offset = 0; offset < this.frames.size(); ++offset) {
                        if (this.frames.get(offset) != null) {
                            try {
                                if (this.frames.get(offset).alpha) {
                                    // Example with three frames highlighted at 0: target becomes
                                    // -1, the loop decrements to -2 and wraps to 2. With frames[1]
                                    // null and highlight at 2, target goes 1, then 0.
                                    int target = offset - 1;
                                    // Step backwards, wrapping to the last entry, until a frame is found
                                    while (target < 0 || target >= this.frames.size() || this.frames.get(target) == null) {
                                        if (--target < 0) {
                                            target = this.frames.size() - 1;
                                        }
                                    }

                                    this.frames.get(target).alpha = true;
                                    this.frames.get(offset).alpha = false;
                                    // Stops after the first highlighted frame, so the highlight
                                    // moves one step per press.
                                    break;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }

                if (Input.rightPressed || Input.downPressed) {
                    Input.clear();
                    Logger2.debug("KEY", "OnTouchRightKey");

                    for (int offset = 0; offset < this.frames.size(); ++offset) {
                        if (this.frames.get(offset) != null) {
                            try {
                                if (this.frames.get(offset).alpha) {
                                    // Example with three frames highlighted at 2: target is 3, the
                                    // loop steps to 4 and wraps to 0.
                                    int target = offset + 1;
                                    // Step forwards, wrapping to the first entry, until a frame is found
                                    while (target < 0 || target >= this.frames.size() || this.frames.get(target) == null) {
                                        target++;
                                        if (target >= this.frames.size()) {
                                            target = 0;
                                        }
                                    }

                                    this.frames.get(target).alpha = true;
                                    this.frames.get(offset).alpha = false;
                                    // Returns right after moving, with the result still false.
                                    return result;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
