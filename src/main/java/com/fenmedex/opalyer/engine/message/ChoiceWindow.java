/*
 * Builds a vertical list of choice buttons as SpriteFrame objects, places and fades them in, and
 * can add an overlay image and a countdown bar. The constructor loads the shared normal and
 * pressed button bitmaps that all the sizing math uses. A show overload then fills the inherited
 * spriteList and the parallel buttonIds list and sets ready, persistent and selectedIndex.
 * setTimer starts a java.util.Timer whose ticks update reads each frame, closing the window with
 * no selection when they run out. close and release then dispose sprites and bitmaps, unless the
 * window was marked persistent.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.ScrollArea;
import app.engine.core.Slider;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A SelectWindow whose buttons share one pair of system bitmaps, unless addButton gives a button
 * its own style.
 */
public class ChoiceWindow extends SelectWindow {
    private int normalColor;
    private Color2 textFont;
    /**
     * One entry is added for each button, in the same order as spriteList: the system mode for
     * standard buttons, or the style index for custom ones.
     */
    public List<Integer> buttonIds;
    public Sprite overlay;
    public String overlayName;
    /**
     * Top of the vertically centred block, kept from the last standard layout.
     */
    public int startY;
    /**
     * Height of all buttons plus the gaps between them; for example 3 buttons of 60 px with
     * spacing 15 give 3*60 + 2*15 = 210.
     */
    public int totalHeight;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private int spacing;
    private Slider animation;
    private Timer timer;
    /**
     * Volatile because the Timer thread decrements it while update reads it on the caller's
     * thread.
     */
    private volatile int remainingTicks;
    /**
     * The starting tick count, so the slider can show remaining as a fraction of the total.
     */
    private int totalTicks;

    public ChoiceWindow() {
        this.buttonIds = new ArrayList<>();
        // The value is handed unchanged to each SpriteFrame as the normal colour argument.
        this.normalColor = GameState.baseFontSize;
        this.textFont = GameState.gameProject.system.colorA;
        int systemIndex = GameState.gameProject.system.mode;
        PictureEntry e = GameState.gameProject.system.pictures[systemIndex];
        // An empty or missing picture name falls back to a blank 200x100 bitmap, so the width and
        // height math later always has a size to use.
        if (e.normal.name != null && e.normal.name.length() > 0)
            this.normalBitmap = ImageUtils.loadBitmap("Graphics/Button/" + e.normal.name);
        else
            this.normalBitmap = BitmapUtils.createEmpty(200, 100);

        if (e.pressed.name != null && e.pressed.name.length() > 0)
            this.pressedBitmap = ImageUtils.loadBitmap("Graphics/Button/" + e.pressed.name);
        else
            this.pressedBitmap = BitmapUtils.createEmpty(200, 100);

        // The gap between buttons is a quarter of the normal button height, for example 100 px
        // gives 25; otherwise spacing stays 0.
        if (this.normalBitmap != null) {
            this.spacing = this.normalBitmap.getHeight() / 4;
        }

        this.animation = null;
        this.timer = null;
    }

    @Override
    public void show(String[] labels, int x, int y, ScrollArea scrollArea) {
        // -1 means nothing is chosen; update also sets it on timeout.
        this.selectedIndex = -1;
        if (labels != null && labels.length > 0) {
            this.totalHeight = labels.length * this.normalBitmap.getHeight() + (labels.length - 1) * this.spacing;
            int screenHeight = Game.height;
            // The height of the first panel's frame is removed from the screen height, so the
            // centring only uses the remaining space.
            if (GameState.engineCore.panels[0].hasVisibleContent()) {
                screenHeight -= GameState.engineCore.panels[0].getFrameHeight();
            }

            // With a 720 px area and a totalHeight of 210, startY = (720 - 210) / 2 = 255 and the
            // rows sit at 255, 330 and 405 when the spacing is 15.
            int startY = (screenHeight - this.totalHeight) / 2;
            this.startY = startY;
            int i = 0;

            // The header increments i and the body increments index, so both advance together once
            // per label.
            for (int index = 0; index < labels.length; ++i) {
                String text = this.formatText(labels[index]);
                SpriteFrame sf = new SpriteFrame(this.normalBitmap, this.pressedBitmap, text, scrollArea, false, false, this.normalColor, this.textFont);
                sf.angle = i;
                // A negative x starts each button 20 px left of centre; the moveTo below slides it
                // to centre, but only when y is also negative.
                if (x < 0) {
                    sf.setX((Game.width - this.normalBitmap.getWidth()) / 2 - 20);
                } else {
                    sf.setX(x);
                }

                if (y < 0) {
                    // Auto-centred windows are not persistent, so close disposes their sprites; an
                    // explicit y makes the window persistent, and close then leaves its sprites in
                    // place.
                    this.persistent = false;
                    sf.setY(startY + i * (this.normalBitmap.getHeight() + this.spacing));
                } else {
                    this.persistent = true;
                    sf.setY(y + i * (this.normalBitmap.getHeight() + this.spacing));
                }

                // Each later button sits 10 z-units above the one before, starting above the
                // overlay's 5200.
                sf.setZ(5500 + i * 10);
                sf.setVisible(true);
                if (y < 0) {
                    // The duration grows with index (10, 11, 12...), so each later button takes
                    // one unit longer to arrive.
                    sf.moveTo((Game.width - this.normalBitmap.getWidth()) / 2, startY + i * (this.normalBitmap.getHeight() + this.spacing), 10 + index);
                }

                // Buttons start fully transparent and fade in; here the fade length is staggered
                // the same way as the slide.
                sf.setOpacity(0.0F);
                sf.fadeTo(1.0F, 10 + index);
                this.spriteList.add(sf);
                this.buttonIds.add(GameState.gameProject.system.mode);
                ++index;
            }

            this.ready = true;
            // In keyboard mode the first button is preselected and its alpha flag set, so a choice
            // exists without touch input.
            if (Game.keyboardMode && this.spriteList.size() > 0) {
                this.selectedIndex = 0;
                this.spriteList.get(0).alpha = true;
            }
        }

    }

    // A position of -2001 centres the buttons on that axis.
    public void show(List<String> labels, List<Integer> angles, int buttonPositionX, int buttonPositionY, int absoluteX, int absoluteY, ScrollArea scrollArea) {
        this.selectedIndex = -1;
        if (labels != null && labels.size() > 0) {
            this.totalHeight = labels.size() * this.normalBitmap.getHeight() + (labels.size() - 1) * this.spacing;
            int screenHeight = Game.height;
            if (GameState.engineCore.panels[0].hasVisibleContent()) {
                screenHeight -= GameState.engineCore.panels[0].getFrameHeight();
            }

            int startY = (screenHeight - this.totalHeight) / 2;
            this.startY = startY;
            int i = 0;
            Iterator<String> labelIterator = labels.iterator();

            while (labelIterator.hasNext()) {
                String text = labelIterator.next();
                text = this.formatText(text);
                SpriteFrame sf = new SpriteFrame(this.normalBitmap, this.pressedBitmap, text, scrollArea, false, false, this.normalColor, this.textFont);
                sf.angle = angles.get(i);
                if (absoluteX >= 0) {
                    sf.setX(absoluteX);
                } else {
                    if (buttonPositionX == -2001) {
                        sf.setX((Game.width - this.normalBitmap.getWidth()) / 2);
                    } else {
                        sf.setX(buttonPositionX);
                    }
                }

                // Only absoluteY decides persistence; absoluteX has no effect on it.
                if (absoluteY >= 0) {
                    this.persistent = true;
                    sf.setY(absoluteY + i * (this.normalBitmap.getHeight() + this.spacing));
                } else {
                    this.persistent = false;
                    if (buttonPositionY == -2001) {
                        sf.setY(startY + i * (this.normalBitmap.getHeight() + this.spacing));
                    } else {
                        sf.setY(buttonPositionY + i * (this.normalBitmap.getHeight() + this.spacing));
                    }
                }

                sf.setZ(5500 + i * 10);
                sf.setOpacity(0.0F);
                sf.fadeTo(1.0F, 10);
                this.spriteList.add(sf);
                this.buttonIds.add(GameState.gameProject.system.mode);
                ++i;
            }

            this.ready = true;
            if (Game.keyboardMode && this.spriteList.size() > 0) {
                this.selectedIndex = 0;
                this.spriteList.get(0).alpha = true;
            }

        }
    }

    /**
     * The buttonIds parameter holds style strings and hides the field of the same name inside this
     * method.
     */
    public void show(List<String> labels, List<Integer> angles, List<String> buttonIds, int buttonPositionX, int buttonPositionY, boolean overlayShow, String overlayName, int overlayX, int overlayY, boolean customButtons, int absoluteX, int absoluteY, ScrollArea scrollArea) {
        this.selectedIndex = -1;
        if (overlayShow) {
            // An overlay that already exists (a persistent window keeps it) is disposed and the
            // requested one loaded in its place.
            if (this.overlay != null) {
                this.overlay.dispose();
            }
            // The overlay is drawn at z 5200, below every button.
            this.overlay = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + overlayName), scrollArea);
            this.overlayName = overlayName;

            if (this.overlay != null) {
                this.overlay.x = overlayX;
                this.overlay.y = overlayY;
                this.overlay.z = 5200;
            }
        }

        // Standard buttons share the constructor bitmaps and are laid out as in the other
        // overloads; custom buttons get their bitmaps and positions from addButton.
        if (!customButtons) {
            if (labels == null || labels.size() <= 0) {
                return;
            }

            this.totalHeight = labels.size() * this.normalBitmap.getHeight() + (labels.size() - 1) * this.spacing;
            int screenHeight = Game.height;
            if (GameState.engineCore.panels[0].hasVisibleContent()) {
                screenHeight -= GameState.engineCore.panels[0].getFrameHeight();
            }

            int startY = (screenHeight - this.totalHeight) / 2;
            this.startY = startY;
            int i = 0;
            Iterator<String> labelIterator = labels.iterator();

            while (labelIterator.hasNext()) {
                String text = labelIterator.next();
                text = this.formatText(text);
                SpriteFrame sf = new SpriteFrame(this.normalBitmap, this.pressedBitmap, text, scrollArea, false, false, this.normalColor, this.textFont);
                sf.angle = angles.get(i);
                if (absoluteX >= 0) {
                    sf.setX(absoluteX);
                } else {
                    if (buttonPositionX == -2001) {
                        sf.setX((Game.width - this.normalBitmap.getWidth()) / 2);
                    } else {
                        sf.setX(buttonPositionX);
                    }
                }

                if (absoluteY >= 0) {
                    this.persistent = true;
                    sf.setY(absoluteY + i * (this.normalBitmap.getHeight() + this.spacing));
                } else {
                    this.persistent = false;
                    if (buttonPositionY == -2001) {
                        sf.setY(startY + i * (this.normalBitmap.getHeight() + this.spacing));
                    } else {
                        sf.setY(buttonPositionY + i * (this.normalBitmap.getHeight() + this.spacing));
                    }
                }

                // This overload spaces z by 20 instead of 10; the relative order of the buttons is
                // the same.
                sf.setZ(5500 + i * 20);
                sf.setOpacity(0.0F);
                sf.fadeTo(1.0F, 10);
                this.spriteList.add(sf);
                this.buttonIds.add(GameState.gameProject.system.mode);
                ++i;
            }

            this.ready = true;
        } else {
            if (labels == null || labels.size() <= 0) {
                return;
            }

            // Only totalHeight is set here; startY keeps its earlier value, because custom buttons
            // carry their own positions.
            this.totalHeight = labels.size() * this.normalBitmap.getHeight() + (labels.size() - 1) * this.spacing;
            int size = labels.size();

            for (int i = 0; i < size; ++i) {
                String text = labels.get(i);
                // buttonIds must have one style string per label, at the same index.
                String buttonStyle = buttonIds.get(i);
                this.addButton(buttonStyle, angles, i, text, absoluteY, scrollArea);
            }

            this.ready = true;
        }

        // Keyboard preselection runs after both branches; empty labels return before it, so
        // selectedIndex stays -1.
        if (Game.keyboardMode && this.spriteList.size() > 0) {
            this.selectedIndex = 0;
            this.spriteList.get(0).alpha = true;
        }

    }

    // buttonStyle is "styleIndex,x,y,flag[,a,b]"; a flag of "1" uses the default frame constructor.
    private void addButton(String buttonStyle, List<Integer> angles, int count, String label, int absoluteY, ScrollArea scrollArea) {
        String textContent = this.formatText(label);
        String[] normalButtonSplit = buttonStyle.split(",");
        int spriteNO = Integer.valueOf(normalButtonSplit[0]);
        // The style index selects an entry in the system pictures table; an index outside the
        // table throws.
        String normalPics = "Graphics/Button/" + GameState.gameProject.system.pictures[spriteNO].normal.name;
        String pressedPics = "Graphics/Button/" + GameState.gameProject.system.pictures[spriteNO].pressed.name;
        Bitmap normalB = ImageUtils.loadBitmap(normalPics);
        Bitmap pressedB = ImageUtils.loadBitmap(pressedPics);
        int widthPos = Integer.valueOf(normalButtonSplit[1]);
        int heightPos = Integer.valueOf(normalButtonSplit[2]);
        SpriteFrame sf;
        if (normalButtonSplit[3].equals("1")) {
            sf = new SpriteFrame(normalB, pressedB, textContent, scrollArea, false, false, this.normalColor, this.textFont);
        } else {
            // Fields 4 and 5 are read only in this branch, so a style string with the "1" flag can
            // omit them.
            sf = new SpriteFrame(normalB, pressedB, textContent, scrollArea, false, false, this.normalColor, this.textFont, Integer.valueOf(normalButtonSplit[4]), Integer.valueOf(normalButtonSplit[5]), false);
        }

        sf.angle = angles.get(count);
        sf.setX(widthPos);
        if (absoluteY >= 0) {
            this.persistent = true;
            // With absoluteY the per-style y is ignored and the rows are stacked using the shared
            // normal bitmap's height, not this style's bitmap.
            sf.setY(absoluteY + count * (this.normalBitmap.getHeight() + this.spacing));
        } else {
            this.persistent = false;
            sf.setY(heightPos);
        }

        sf.setZ(5500 + count * 10);
        sf.setOpacity(0.0F);
        sf.fadeTo(1.0F, 10);
        this.spriteList.add(sf);
        // Records the style index, not the system mode, for this button.
        this.buttonIds.add(spriteNO);
    }

    // Expands the control characters left by MessageWindow2.convertCommands into display text.
    private String formatText(String source) {
        String returnText = "";
        // Java's replacement string "\\\\" yields one literal backslash, so "a/b" becomes "a\b"
        // before MessageWindow2.convertCommands runs.
        String remaining = MessageWindow2.convertCommands(source.replaceAll("/", "\\\\"));
        // Consumes one character per pass; the codes 200, 202, 208, 209 and 210 mark commands, and
        // any other character is copied as it is.
        while (remaining.length() > 0) {
            String current = remaining.substring(0, 1);
            remaining = remaining.substring(1, remaining.length());
            char charAt = current.toCharArray()[0];
            if (charAt == 200) {
                // Code 200 becomes the two-character text "|n".
                returnText = returnText + "|n";
            } else if (charAt == 202) {
                // For codes 202 to 210, element 1 of the split becomes the rest of the text and
                // element 0 is the bracketed content that gets used.
                String[] splitedStr = MessageWindow2.splitAround(remaining, "[", "]", "\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]");
                remaining = splitedStr[1];
                returnText = returnText + splitedStr[0];
            } else if (charAt == 208) {
                String[] splitedStr = MessageWindow2.splitAround(remaining, "[", "]", "\\[([0-9| ]+)]");
                remaining = splitedStr[1];
                // The bracketed number is 1-based, so "[3]" reads entry 2 of the variable table; a
                // non-numeric value throws NumberFormatException.
                int index = Integer.valueOf(splitedStr[0]);
                returnText = returnText + GameState.saveData.variableTable.get(index - 1);
            } else if (charAt == 209) {
                String[] splitedStr = MessageWindow2.splitAround(remaining, "[", "]", "\\[([0-9| ]+)]");
                remaining = splitedStr[1];
                int index = Integer.valueOf(splitedStr[0]);
                returnText = returnText + GameState.saveData.strings.getString(index - 1);
            } else if (charAt == 210) {
                String[] splitedStr = MessageWindow2.splitAround(remaining, "[", "]", "\\[([0-9| ]+)]");
                remaining = splitedStr[1];
                int index = Integer.valueOf(splitedStr[0]);
                // Like code 209, but the stored string is first passed through parseEscapes before
                // it is appended.
                returnText = returnText + MessageWindow2.parseEscapes(GameState.saveData.strings.getString(index - 1), 0, 210);
            } else {
                returnText = returnText + current;
            }
        }

        return returnText;
    }

    public void setTimer(String backName, String barName, int mode, int seconds, int x, int y) {
        // Slashes are removed so each name resolves directly under Graphics/Other.
        backName = backName.replaceAll("/", "");
        barName = barName.replaceAll("/", "");
        Bitmap back = ImageUtils.loadBitmap("Graphics/Other/" + backName);
        Bitmap bar = ImageUtils.loadBitmap("Graphics/Other/" + barName);
        this.animation = new Slider(back, bar, mode, seconds);
        this.animation.setX(x);
        this.animation.setY(y);
        this.animation.setZ(5500);
        // One tick per 25 ms, so 5 seconds gives 5 * 1000 / 25 = 200 ticks.
        this.remainingTicks = seconds * 1000 / 25;
        this.totalTicks = this.remainingTicks;
        // Counts down one tick every 25 ms.
        this.timer = new Timer();
        // The initial delay is 0, so the first decrement happens at once; the task keeps running
        // until stopAnimation cancels the timer.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ChoiceWindow.this.remainingTicks = ChoiceWindow.this.remainingTicks - 1;
            }
        }, 0L, 25);
    }

    @Override
    public void update() {
        // Without a prior setTimer there is no bar and no timeout, so update does nothing.
        if (this.animation != null) {
            this.animation.setValue(this.remainingTicks, this.totalTicks);
            this.animation.update();
            // The timer can push the count below zero between frames, so the test is <= 0; on
            // timeout the window closes with no choice selected.
            if (this.remainingTicks <= 0) {
                this.selectedIndex = -1;
                this.stopAnimation();
                this.close();
            }
        }

    }

    /**
     * Each part is nulled after it is stopped, so repeated calls from update, close and release do
     * nothing further.
     */
    public void stopAnimation() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.animation != null) {
            this.animation.dispose();
            this.animation = null;
        }

    }

    @Override
    public void close() {
        try {
            this.ready = false;
            // A persistent window keeps its sprites, its overlay and any running timer; only the
            // countdown keyed by the class name is reset.
            if (this.persistent) {
                String timerKey = this.getClass().getName();
                GameTimeStats.getInstance().resetCountdown(timerKey);
            } else {
                // Sprites are hidden before they are disposed, and the list is cleared so a later
                // show starts empty.
                for (SpriteFrame sf : this.spriteList) {
                    sf.setVisible(false);
                    sf.dispose();
                }

                this.spriteList.clear();
                if (this.overlay != null) {
                    this.overlay.dispose();
                    this.overlay = null;
                }

                this.stopAnimation();
                String timerKey = this.getClass().getName();
                GameTimeStats.getInstance().resetCountdown(timerKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        // The superclass release runs first, before this class frees its own resources.
        super.release();
        if (!this.persistent) {
            // The shared bitmaps are recycled only for a non-persistent window, and the isRecycled
            // check avoids recycling twice.
            if (this.normalBitmap != null && !this.normalBitmap.isRecycled()) {
                this.normalBitmap.recycle();
                this.normalBitmap = null;
            }

            if (this.pressedBitmap != null && !this.pressedBitmap.isRecycled()) {
                this.pressedBitmap.recycle();
                this.pressedBitmap = null;
            }

            if (this.overlay != null) {
                this.overlay.dispose();
                this.overlay = null;
            }
        }

        // The countdown is stopped even for a persistent window, so its timer thread does not
        // outlive the release.
        this.stopAnimation();
    }
}
