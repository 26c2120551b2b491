/*
 * A menu page built from a PageData layout picked by index. It creates buttons, pictures, text or
 * value labels and sliders, and re-reads their images, text, values and positions from save-data
 * variables and strings on every frame. Activating a button runs its command list. setArgument
 * must supply the index before init, which loads the layout, starts the pre and post command
 * processors and builds the elements. update drains the pre commands on the first frame; later
 * frames refresh elements, handle back, and process clicks and keys only while no button's
 * commands are running. Selection lives in each button's alpha flag, and the background sprite is
 * stretched over the selected button as a highlight.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.animation.DigitGlyph;
import app.animation.TextLabel;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Slider;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.engine.core.TextSprite;
import app.scene.Scene;
import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.data.GraphicData;
import com.fenmedex.opalyer.engine.data.PageData;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.ClipSorter;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Splash.data.DtateOrder;
import es7xa.graphics.texture.FontTexture;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SelectScene extends Scene {

    /**
     * Index into systemData.events; setArgument also mirrors it into GameState.saveSlot.
     */
    private int sceneIndex;
    private List<SpriteFrame> buttons;
    private List<Sprite> pictures;
    private List<Slider> gauges;
    private List<TextSprite> texts;
    /**
     * Runs layout.preCommands; update drives it to completion in one go on the first frame.
     */
    private LogicProcessor primarySprite;
    /**
     * Runs layout.postCommands one run call per frame from the second frame on.
     */
    private LogicProcessor secondarySprite;
    /**
     * Holds the command list of the last activated button; while it is not stopped, update returns
     * early and input, clicks and the cursor are frozen.
     */
    private LogicProcessor pendingSprite;
    private PageData layout;
    /**
     * Highlight sprite loaded from select_b.png; it stays invisible until selectFirstButton finds
     * a button larger than 1x1, then updateCursor scales it over the selected button.
     */
    private Sprite background;
    /**
     * buildElements creates elements only while this is true, so a second call after the first
     * build only reruns the reorders and the initial selection.
     */
    public boolean needsInit;
    private int fontSize;
    private Color2 style;
    /**
     * Layer for the next element: it starts at 10000 and grows by 10 per layout graphic, so with
     * three graphics they get 10000, 10010 and 10020, while the background was set to 11000.
     */
    private int depth;
    private boolean firstFrame;
    /**
     * Set from isIntercepted on each button activation; when true, the button's commands are not
     * started and dispose leaves pendingSprite alone.
     */
    private boolean blocked;
    /**
     * Frames since init, compared against clickDelayFrames; on reaching 100 it is set to
     * Game.frameResetValue.
     */
    private int frameCount;
    private String logTag = "XSCUI";
    private boolean purchased;
    private boolean hasOrder;
    private DtateOrder currentOrder;
    /**
     * Clicks in updateButtons are ignored until frameCount reaches this many frames, which keeps a
     * tap that opened the page from also pressing a button.
     */
    private final int clickDelayFrames = 15;

    public SelectScene(int index) {
        super(index);
    }

    @Override
    public void setArgument(Object state) {
        // The argument must be an Integer; any other type throws ClassCastException, and null
        // fails on unboxing.
        sceneIndex = (Integer) state;
        GameState.saveSlot = sceneIndex;
    }

    @Override
    public void init() {
        // An out-of-range page index disposes at once and leaves the lists and background null.
        // This is why dispose null-checks them, and why update then goes back to the game.
        if (sceneIndex < 0 || sceneIndex >= GameState.gameProject.systemData.events.length) {
            dispose();
            return;
        }
        com.fenmedex.opalyer.weijing.Root.log.Logger2.debug(logTag, "come in scui");
        // purchased stays false unless an order exists and its CUI id equals this page, and
        // hasOrder is set only in that case. dispose uses the pair to turn auto-play off.
        currentOrder = MyApplication.orders.get(GameState.iconIndex);
        // With no order for this icon, purchased is false and hasOrder stays false; an order for
        // another page leaves both flags untouched.
        if (currentOrder == null) {
            this.purchased = false;
        } else {
            if(currentOrder.getOrderCUIId() == sceneIndex){
                this.hasOrder = true;
                purchased = currentOrder.isBuy();
            }
        }
        blocked = false;
        GameState.scriptData.inScene = true;
        GameState.gameProject.systemData.clickSound.play(1);
        GameState.needsReload = true;
        fontSize = GameState.baseFontSize;
        style = GameState.gameProject.systemData.colorA;
        layout = GameState.gameProject.systemData.events[sceneIndex];
        needsInit = true;
        depth = 10000;
        // The asset is copied into a mutable ARGB_8888 bitmap before being wrapped in a Sprite.
        Bitmap bgBitmap = ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select_b.png").copy(Bitmap.Config.ARGB_8888, true);
        background = new Sprite(bgBitmap);
        background.x = 0;
        background.y = 0;
        background.visible = false;
        background.setDepth(depth + 1000);
        // Pre commands are only queued here; update runs them on the first frame, before any
        // element is refreshed or any input is read.
        primarySprite = new LogicProcessor();
        primarySprite.startEvents(layout.preCommands);
        primarySprite.keepRunning = true;
        secondarySprite = new LogicProcessor();
        secondarySprite.startEvents(layout.postCommands);
        secondarySprite.keepRunning = true;
        pictures = new ArrayList<>();
        buttons = new ArrayList<>();
        gauges = new ArrayList<>();
        texts = new ArrayList<>();
        firstFrame = true;
        frameCount = 0;

        //增加特殊处理
        if (GameState.iconIndex == 495223 && sceneIndex == 20) {
            // Copies switch 974 into variable 974 for one icon and page pair only, before the
            // elements that may read that variable are built.
            GameState.saveData.variableTable.set(974, GameState.saveData.switchTable.get(974));
        }

        buildElements();
    }

    /**
     * Builds one element per layout graphic in layout order, then reorders the button list for
     * specific icon and page pairs. The order matters because keyboard movement, confirm and
     * getSelectedRect all work by list index, not by screen position.
     */
    public void buildElements() {
        if (needsInit) {
            for (GraphicData slot : layout.graphics) {
                createElement(slot);
                depth += 10;
            }
            needsInit = false;
        }
        // These reorders run after every element exists, so they see the full button list;
        // ClipSorter decides the resulting order.
        if (GameState.iconIndex == 50116 && sceneIndex == 13) {
            ClipSorter.sortByPosition(buttons);
        } else if (sceneIndex == 1 && GameState.iconIndex == 723952) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);
        }
        if (GameState.iconIndex == 536332 && sceneIndex == 5) {
            // Moves the button eighth from the end to just before the last one: with ten buttons
            // [0..9], index 2 is removed and reinserted at index 8, giving [0,1,3,4,5,6,7,8,2,9].
            // Fewer than eight buttons throws IndexOutOfBoundsException.
            SpriteFrame slot = buttons.get(buttons.size() - 8);
            buttons.remove(buttons.size() - 8);
            buttons.add(buttons.size() - 1, slot);
        }
        if (GameState.iconIndex == 321028) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);
        }
        if (GameState.iconIndex == 167836) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);
        }
        if (GameState.iconIndex == 325369) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);

        }
        if (GameState.iconIndex == 433668) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);
        }
        if (GameState.iconIndex == 748794) {
            ClipSorter.partialSortFrom(buttons, 4, 508);
            ClipSorter.sortByEndThenStart(buttons);
        }
        // An initial selection is made only when Game.enabled is set, so keyboard navigation has a
        // starting button.
        if (Game.enabled && buttons.size() >= 0) {
            selectFirstButton();
        }
    }

    /**
     * Turns one layout graphic into a sprite according to data.index: 0 button, 3 picture, 4
     * slider, 1 text, 2 value. Other indices create nothing, but buildElements still advances
     * depth for them.
     */
    private void createElement(GraphicData data) {
        int pos[] = getPosition(data);
        int width = 0;
        switch (data.index) {
            case 0: //项目选项
                // The width field is a graphics index; when transparent it comes from a variable
                // minus one, so variable value 3 selects graphics[2], and 0 gives -1, which
                // applyButtonState turns into an empty 1x1 bitmap.
                width = data.transparent ? (GameState.saveData.variableTable.get(data.width) - 1) : data.width;
                Bitmap bitmap = BitmapUtils.createEmpty(1, 1);
                SpriteFrame buttonSprite = new SpriteFrame(bitmap, bitmap, "", null, false, true, fontSize, style);
                // scaleX carries the GraphicData for this button; refreshElements, updateButtons
                // and handleInput cast it back, so nothing else may be stored there.
                buttonSprite.scaleX = data;
                buttonSprite.setLayer(depth);
                applyButtonState(buttonSprite, width, pos[0], pos[1]);
                buttons.add(buttonSprite);
                break;
            case 3: //图片显示
                // When hasImage is set, the file name comes from the string table at index kind;
                // otherwise the literal imageName is used.
                String filename = "Graphics/Other/" + (data.hasImage ? GameState.saveData.strings.getString(data.kind) : data.imageName);
                // Normalises separators, e.g. "Graphics/Other/" + "ui\\a.png" becomes
                // "Graphics/Other/ui/a.png".
                filename = filename.replace("\\\\", "/").replace("\\", "/").replace("//", "/");
                Bitmap picBitmap = ImageUtils.loadBitmap(filename);
                // A missing image becomes a 1x1 bitmap so the sprite can still be created and
                // positioned.
                if (picBitmap == null) {
                    picBitmap = BitmapUtils.createEmpty(1, 1);
                }
                Sprite sprite = new Sprite(picBitmap);
                sprite.x = pos[0];
                sprite.y = pos[1];
                // The tag map keeps the GraphicData and the loaded path; refreshElements compares
                // the path to reload only when the string-table value changes.
                sprite.tags = new Hashtable();
                ((Hashtable) sprite.tags).put("tag", data);
                ((Hashtable) sprite.tags).put("text", filename);
                sprite.setDepth(depth);
                pictures.add(sprite);
                break;
            case 4: //滑动条
                // For this icon, page 1 gets no slider at all, so gauges stays empty for it.
                if (GameState.iconIndex == 433668 && sceneIndex == 1) {
                    break;
                }
                Bitmap bar = ImageUtils.loadBitmap("Graphics/Other/" + data.imageName);
                Bitmap handler = ImageUtils.loadBitmap("Graphics/Other/" + data.soundName);
                // Both slider values are read from variables indexed by data.width and
                // data.height; refreshElements and refreshGauges re-read them every frame.
                Slider slider = new Slider(bar, handler, GameState.saveData.variableTable.get(data.width), GameState.saveData.variableTable.get(data.height));
                slider.setX(pos[0]);
                slider.setY(pos[1]);
                slider.setVisible(true);
                slider.setLayer(depth);
                slider.tag = data;
                gauges.add(slider);
                break;
            case 1: //文本
            case 2: //值显示
                TextSprite textSprite = new TextSprite();
                textSprite.init(fontSize, style);
                textSprite.x = pos[0];
                textSprite.y = pos[1];
                textSprite.setDepth(depth);
                textSprite.tags = new Hashtable();
                ((Hashtable) textSprite.tags).put("tag", data);
                String text;
                if (data.index == 1) {
                    // Text labels keep the shown String in tags, value labels the Integer;
                    // refreshElements compares against these to skip rewriting unchanged labels.
                    text = GameState.saveData.strings.getString(data.width);
                    ((Hashtable) textSprite.tags).put("text", text);
                } else {
                    int value = GameState.saveData.variableTable.get(data.width);
                    ((Hashtable) textSprite.tags).put("text", value);
                    text = String.valueOf(value);
                    // A transparent value label with an image name draws its digits from that
                    // image instead of the normal font.
                    if (data.transparent && data.imageName.length() > 0) {
                        textSprite.setFont(loadDigitSprites(data.imageName));
                    }
                }
                // The tint is used only when isEmpty returns false at this point; otherwise the
                // text is written with a null colour.
                writeText(textSprite, text, textSprite.isEmpty() ? null : data.tint);
                texts.add(textSprite);
                break;
            default:
                break;
        }
    }

    /**
     * When flipped, offsetX and offsetY are variable indexes and the position follows those
     * variables; e.g. offsetX 12 places the element at the value of variable 12. Otherwise they
     * are literal coordinates.
     */
    public int[] getPosition(GraphicData data) {
        return new int[]{
                data.flipped ? GameState.saveData.variableTable.get(data.offsetX) : data.offsetX,
                data.flipped ? GameState.saveData.variableTable.get(data.offsetY) : data.offsetY
        };
    }

    @Override
    public void update() {
        // Any exception is printed and ends only the current frame; the scene stays active and
        // tries again next frame.
        try {
            if (primarySprite == null) {
                Game.scene = new GameRunState();
                return;
            }
            GameState.applyPendingReload();
            if (Game.debugEnabled) {
                OrgPlayerActivity.logMemoryInfo(Game.context);
            }

            // The first frame only runs the pre commands, looping until the processor reports
            // stopped, so they all finish before any element is refreshed or any input is handled.
            if (firstFrame) {
                firstFrame = false;
                while (!primarySprite.isStopped()) {
                    primarySprite.run(false);
                }
            } else {
                // Post commands advance by one run call per frame and keep running even while a
                // button's commands are pending.
                if (!secondarySprite.isStopped()) {
                    secondarySprite.run(false);
                }
                // Elements are refreshed before the back check and the pending-command check, so
                // variable changes made by commands show up on the same frame.
                refreshElements();
                checkBack();
                // A running button command list suspends clicks, keys and cursor updates; once it
                // stops, it is dropped and input resumes on that same frame.
                if (pendingSprite != null) {
                    if (!pendingSprite.isStopped()) {
                        pendingSprite.run(true);
                        return;
                    } else {
                        pendingSprite = null;
                    }
                }
                updateButtons();
                refreshGauges();
                handleInput();
                updateCursor();
            }
            // The reset value decides when clicks are allowed again after the wrap, because
            // updateButtons compares frameCount against clickDelayFrames.
            frameCount++;
            if (frameCount >= 100) {
                frameCount = Game.frameResetValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the selection off a button whose bitmap is 1 px wide or high, 960 wide or 540 high,
     * and onto the nearest earlier button without those sizes, wrapping from index 0 to the end of
     * the list.
     */
    public void fixSelection() {
        boolean defaultIt = true;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i) != null) {
                try {
                    if (buttons.get(i).alpha) {
                        // These sizes mark buttons treated as not selectable: 1 px is the empty
                        // placeholder from createElement and applyButtonState.
                        if (buttons.get(i).getBitmapWidth() == 1 || buttons.get(i).getBitmapHeight() == 1 || buttons.get(i).getBitmapWidth() == 960 || buttons.get(i).getBitmapHeight() == 540) {
                            int j = i - 1;
                            while (true) {
                                if (j >= 0 && j < buttons.size()) {
                                    if (buttons.get(j) != null && buttons.get(j).getBitmapWidth() != 1 && buttons.get(j).getBitmapHeight() != 1 && buttons.get(j).getBitmapWidth() != 960 && buttons.get(j).getBitmapHeight() != 540) {
                                        defaultIt = false;
                                        buttons.get(j).alpha = true;
                                        buttons.get(i).alpha = false;
                                        break;
                                    }
                                    j--;
                                    if (j < 0) {
                                        j = buttons.size() - 1;
                                    }
                                } else {
                                    j = buttons.size() - 1;
                                }
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (defaultIt) {
                for (int j = 0; j < buttons.size(); j++) {
                    if (buttons.get(j) != null && buttons.get(j).getBitmapWidth() != 1 && buttons.get(j).getBitmapHeight() != 1
                            && buttons.get(j).getBitmapWidth() != 960 && buttons.get(j).getBitmapHeight() != 540) {
                        buttons.get(j).alpha = true;
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Runs every frame after the first. It re-applies each button's graphics index and position,
     * reloads a picture only when its computed path changes, rewrites text or value labels only
     * when the string or number differs from the one cached in tags, and resizes and moves
     * sliders.
     */
    public void refreshElements() {
        for (SpriteFrame button : buttons) {
            GraphicData data = (GraphicData) button.scaleX;
            // Uses the same graphics-index rule as createElement; applyButtonState reloads images
            // only if the index differs from the cached one.
            int buttonWidth = data.transparent ? GameState.saveData.variableTable.get(data.width) - 1 : data.width;
            int[] buttonPos = getPosition(data);
            applyButtonState(button, buttonWidth, buttonPos[0], buttonPos[1]);
        }

        for (Sprite sprite : pictures) {
            GraphicData data = (GraphicData) ((Hashtable) sprite.tags).get("tag");
            if (data.index == 3) {
                String filename = "Graphics/Other/" + (data.hasImage ? GameState.saveData.strings.getString(data.kind) : data.imageName);
                filename = filename.replace("\\\\", "/").replace("\\", "/").replace("//", "/");
                if (!filename.equals(((Hashtable) sprite.tags).get("text"))) {
                    Bitmap picBitmap = ImageUtils.loadBitmap(filename);
                    sprite.setBitmap(picBitmap);
                    ((Hashtable) sprite.tags).put("text", filename);
                }
            }
            int pos[] = getPosition(data);
            sprite.x = pos[0];
            sprite.y = pos[1];
        }

        for (TextSprite textSprite : texts) {
            GraphicData data = (GraphicData) ((Hashtable) textSprite.tags).get("tag");
            if (data.index == 1) {
                String text = GameState.saveData.strings.getString(data.width);
                if (!text.equals(((Hashtable) textSprite.tags).get("text"))) {
                    writeText(textSprite, text, data.tint);
                    ((Hashtable) textSprite.tags).put("text", text);
                }
            } else if (data.index == 2) {
                int value = GameState.saveData.variableTable.get(data.width);
                // The cached Integer is unboxed and compared by value, so a changed variable, e.g.
                // 5 to 6, triggers one rewrite and updates the cache.
                if (value != (Integer) ((Hashtable) textSprite.tags).get("text")) {
                    writeText(textSprite, String.valueOf(value), data.tint);
                    ((Hashtable) textSprite.tags).put("text", value);
                }
            }
            int pos[] = getPosition(data);
            textSprite.x = pos[0];
            textSprite.y = pos[1];
        }

        for (Slider gauge : gauges) {
            GraphicData data = (GraphicData) gauge.tag;
            int pos[] = getPosition(data);
            gauge.setSize(GameState.saveData.variableTable.get(data.width), GameState.saveData.variableTable.get(data.height));
            gauge.refresh();
            gauge.setX(pos[0]);
            gauge.setY(pos[1]);
        }
    }

    /**
     * Re-reads both slider values from the variables and redraws, without touching position;
     * update calls it after updateButtons on frames with no pending commands.
     */
    public void refreshGauges() {
        for (Slider gauge : gauges) {
            if (gauge != null) {
                GraphicData data = (GraphicData) gauge.tag;
                gauge.setSize(GameState.saveData.variableTable.get(data.width), GameState.saveData.variableTable.get(data.height));
                gauge.refresh();
            }
        }
    }

    /**
     * Replaces any previous processor, so only the latest activated button's commands are tracked;
     * update then runs it each frame until it stops.
     */
    public void runCommands(GraphicData data) {
        pendingSprite = new LogicProcessor();
        pendingSprite.keepRunning = true;
        blocked = isIntercepted(data.commands);
        if (!blocked) {
            pendingSprite.startEvents(data.commands);
        }
    }

    public void hideMenu() {
        dispose();
    }

    public void resumeGame() {
        Game.scene = new GameRunState();
    }

    public boolean isIntercepted(Command[] commands) {
        boolean needsReload = false;
        return needsReload;
    }

    /**
     * Releases every sprite list and the background and clears them, so a second call releases
     * nothing; the lists may be null if init left early. Message windows are saved and hidden
     * before the release and restored at the end.
     */
    @Override
    public void dispose() {
        // Applies only when an order exists for this page and is not bought; handleInput can clear
        // hasOrder first, which skips this.
        if (hasOrder && !purchased) {
            GameState.saveData.flagA = false;
        }

        for (MessageWindow2 window : GameState.engineCore.messageWindows) {
            window.saveAndHide();
        }
        if (buttons != null) {
            for (SpriteFrame button : buttons) {
                if (button != null) {
                    button.release();
                }
            }
            buttons.clear();
        }
        if (pictures != null) {
            for (Sprite sprite : pictures) {
                if (sprite != null) {
                    sprite.release();
                }
            }
            pictures.clear();
        }
        if (gauges != null) {
            for (Slider gauge : gauges) {
                if (gauge != null) {
                    gauge.release();
                }
            }
            gauges.clear();
        }
        if (texts != null) {
            for (TextSprite textSprite : texts) {
                if (textSprite != null) {
                    textSprite.release();
                }
            }
            texts.clear();
        }

        if (background != null) {
            background.release();
            background = null;
        }

        // Clears the in-scene flags set by init so the game loop no longer treats a menu as open.
        GameState.needsReload = false;
        GameState.scriptData.inScene = false;
        needsInit = false;
        // Stops a still-running button command list so it does not continue after the page is
        // gone.
        if (!blocked && pendingSprite != null) {
            pendingSprite.stopped = true;
        }
        for (MessageWindow2 window : GameState.engineCore.messageWindows) {
            window.restoreVisibility();
        }
        // Only a hint to the VM after releasing the bitmaps.
        System.gc();
    }

    /**
     * On back, input is disabled, the page is disposed and the game scene takes over; the flag is
     * cleared again after the switch so it stays false whatever dispose or the new scene did.
     */
    public void checkBack() {
        if (Input.backPressed) {
            Input.backPressed = false;
            Input.enabled = false;
            dispose();
            GameTimeStats.getInstance().resetCountdown(getClass().getName() + ".close");
            Game.scene = new GameRunState();
            Input.backPressed = false;
        }
    }

    /**
     * Walks from the last button to the first, letting only the first one whose checkVisible
     * returns true fire, and only once frameCount has reached clickDelayFrames. Returning at once
     * means one click per frame.
     */
    public void updateButtons() {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (buttons.get(i) != null) {
                buttons.get(i).updateFrame();
                if (buttons.get(i).checkVisible()) {
                    if (frameCount >= clickDelayFrames) {
                        GameTimeStats.getInstance().resetCountdown(getClass().getName() + ".click");
                        runCommands((GraphicData) buttons.get(i).scaleX);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Confirm runs the selected button's commands and returns true. With no selected button it
     * falls through to the arrow keys: up or down moves back one, left or right moves forward one.
     * Input is handled only when Game.enabled is set.
     */
    public boolean handleInput() {
        boolean handled = false;
        if (Game.enabled) {
            if (Input.confirmPressed) {
                Input.consume();
                GameState.gameProject.systemData.clickSound.play(1);
                for (int i = 0; i < buttons.size(); i++) {
                    SpriteFrame btn = buttons.get(i);
                    if (btn != null) {
                        try {
                            if (btn.alpha) {
                                runCommands((GraphicData) btn.scaleX);
                                // Confirming the first button for this icon clears hasOrder, which
                                // turns off the fixed highlight rectangles in getSelectedRect and
                                // the flag reset in dispose.
                                if (GameState.iconIndex == 723952 && this.hasOrder && i == 0) {
                                    this.hasOrder = false;
                                }
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (Input.upPressed || Input.downPressed) {
                moveSelection(-1);
                handled = true;
            } else if (Input.leftPressed || Input.rightPressed) {
                moveSelection(1);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Stretches the highlight to the selected rectangle; the float multiply keeps the ratio
     * fractional, e.g. a 100x50 background over a 200x54 button gives scales 2.0 and 1.08.
     */
    private void updateCursor() {
        if (Game.enabled) {
            if (background != null) {
                Rect2 size = getSelectedRect();
                if (size != null) {
                    float scaleX = size.width * 1f / (background.width * 1f);
                    float scaleY = size.height * 1f / (background.height * 1f);
                    background.setScale(scaleX, scaleY, 1);
                    background.setPosition(size.posX, size.posY, 1);
                }
            }
        }
    }


    /**
     * Needs a positive bitmap size, then counts the button as visible if the main texture has a
     * bitmap. A layer, when present, replaces that result with "already visible or layer not
     * empty". A reflection with a bitmap makes it visible in any case.
     */
    private boolean isButtonVisible(SpriteFrame frame)
    {
        boolean imageVisible = false;
        if(frame.getBitmapWidth() > 0 && frame.getBitmapHeight() > 0) {
            boolean imageLoaded = false;
            if(frame.mainTexture != null) {
                imageLoaded = frame.mainTexture.getBitmap() != null;
            }
            if(frame.layer != null) {
                if(imageLoaded || !frame.layer.isEmpty()) {
                    imageLoaded = true;
                } else {
                    imageLoaded = false;
                }
            }

            if (frame.reflection != null) {
                if (!imageLoaded && frame.reflection.getBitmap() == null) {
                    imageLoaded = false;
                }
                else {
                    imageLoaded = true;
                }
            }
            imageVisible = imageLoaded;
        }
        return imageVisible;
    }

    /**
     * Seeds a selection if none exists, then returns the first selected button's position and
     * bitmap size, or null when nothing is selected.
     */
    private Rect2 getSelectedRect() {
        Rect2 size = null;
        if (buttons != null) {
            if (hasNoSelection()) {
                selectFirstButton();
            }
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).alpha) {
                    // With an order on this icon, buttons 6 and 7 get fixed 200x54 rectangles at y
                    // 350 and x 280 and 480, instead of their bitmap bounds.
                    if (GameState.iconIndex == 723952 && this.hasOrder) {
                        if (i == 7) {
                            return new Rect2(480, 350, 200, 54);
                        } else if (i == 6) {
                            return new Rect2(280, 350, 200, 54);
                        } else {
                            int x = buttons.get(i).getX();
                            int y = buttons.get(i).getY();
                            int w = buttons.get(i).getBitmapWidth();
                            int h = buttons.get(i).getBitmapHeight();
                            return new Rect2(x, y, w, h);
                        }
                    }

                    int x = buttons.get(i).getX();
                    int y = buttons.get(i).getY();
                    int w = buttons.get(i).getBitmapWidth();
                    int h = buttons.get(i).getBitmapHeight();
                    return new Rect2(x, y, w, h);
                }
            }
        }
        return size;
    }

    /**
     * Plain position and size holder for the highlight; it is an inner class, so each instance
     * keeps a reference to its SelectScene.
     */
    public class Rect2 {
        public int posX;
        public int posY;
        public int width;
        public int height;

        public Rect2(int x, int y, int w, int h) {
            posX = x;
            posY = y;
            width = w;
            height = h;
        }
    }


    /**
     * The state is a graphics index; angle caches the last applied one, so images are swapped only
     * when it changes and position is set every call. An out-of-range index, such as -1, gives
     * both states the same empty 1x1 bitmap.
     */
    private void applyButtonState(SpriteFrame sprite, int state, int x, int y) {
        if (state != sprite.angle) {
            if (state < 0 || state >= GameState.gameProject.systemData.graphics.length) {
                Bitmap bitmap = BitmapUtils.createEmpty(1, 1);
                sprite.swapBitmaps(bitmap, bitmap);
            } else {
                PictureEntry g = GameState.gameProject.systemData.graphics[state];
                // The origin image is passed as the first bitmap and the target image as the
                // second.
                sprite.swapBitmaps(
                        ImageUtils.loadBitmap("Graphics/Button/" + g.origin),
                        ImageUtils.loadBitmap("Graphics/Button/" + g.target));
            }
            sprite.angle = state;
            sprite.setVisible(true);
        }
        sprite.setX(x);
        sprite.setY(y);
    }

    /**
     * Rebuilds the label from scratch one character at a time after escape conversion. Ordinary
     * characters are appended, with a new label before each one only in auto-wrap mode. A line
     * break resets x and moves y by the glyph height or the text width, depending on the wrap
     * mode.
     */
    private void writeText(TextSprite target, String text, Color2 color) {
        target.clear();
        text = MessageWindow2.convertEscapes(text);
        int offsetX = 0;
        int offsetY = 0;
        while (text.length() > 0) {
            String part = text.substring(0, 1);
            text = text.substring(1, text.length());
            char ch = part.toCharArray()[0];
            // 200 starts a new line, 202 introduces a colour in brackets
            if (ch == 200) {
                if (target.isAutoWrap()) {
                    offsetY += Game.glyphMetrics.measure();
                } else {
                    offsetY += target.getTextWidth();
                }
                target.addLabel(new TextLabel("", 0, offsetY, color));
                offsetX = 0;
            } else if (ch == 202) {
                // The bracketed part, three comma-separated numbers, becomes the new colour from
                // parts[0], and processing continues on parts[1]; x shifts by the line spacing for
                // the coloured label.
                String[] parts = MessageWindow2.splitAround(text, "[", "]", "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                text = parts[1];
                color = new Color2(parts[0]);
                offsetX += target.getLineSpacing();
                target.addLabel(new TextLabel("", offsetX, offsetY, color));
            } else {
                if (target.isAutoWrap()) {
                    target.addLabel(new TextLabel("", offsetX, offsetY, color));
                }
                target.appendText(part);
            }
        }
    }

    /**
     * Treats the image as ten equal-width digit cells side by side: a 200x24 strip gives 20x24
     * glyphs for "0" to "9". Returns null when the image is missing or at most 1 px wide.
     */
    private FontTexture loadDigitSprites(String name) {
        Bitmap srcBitmap = ImageUtils.loadBitmap("Graphics/Other/" + name);
        FontTexture font = null;
        if (srcBitmap != null && srcBitmap.getWidth() > 1) {
            // Glyph sizes are stored as bytes, so widths or heights of 128 or more do not keep
            // their value.
            byte eachWidth = (byte) (srcBitmap.getWidth() / 10 & 0xFF);
            byte eachHeight = (byte) (srcBitmap.getHeight() & 0xFF);
            Hashtable<String, DigitGlyph> digitData = new Hashtable<>();
            for (byte i = 0; i < 10; i = (byte) (i + 1)) {
                digitData.put("" + i, new DigitGlyph((short) i, (byte) 0, eachWidth, eachHeight));
            }
            font = new FontTexture(digitData);
            font.setPages(new Bitmap[]{srcBitmap}, eachWidth, eachHeight);
        }
        return font;
    }

    /**
     * Starts from the first selected button and steps in the given direction, wrapping past either
     * end, skipping null, invisible and 1 px buttons, then moves the selection there. E.g. with
     * four buttons and button 3 selected, +1 wraps to 0. With no button selected it only plays the
     * sound.
     */
    private void moveSelection(int direction) {
        Input.consume();
        GameState.gameProject.systemData.clickSound.play(1);
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i) != null && buttons.get(i).alpha) {
                int find = i + (direction < 0 ? -1 : 1);
                while (true) {
                    if (find < 0 || find >= buttons.size() || buttons.get(find) == null || !isButtonVisible(buttons.get(find)) || buttons.get(find).getBitmapWidth() == 1 || buttons.get(find).getBitmapHeight() == 1) {
                        find = find + (direction < 0 ? -1 : 1);
                        if (find < 0) {
                            find = buttons.size() - 1;
                        } else if (find >= buttons.size()) {
                            find = 0;
                        }
                    } else {
                        break;
                    }
                }
                buttons.get(i).alpha = false;
                buttons.get(find).alpha = true;
                return;
            }
        }
    }

    private boolean hasNoSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).alpha) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the first button larger than 1x1 in both dimensions and shows the highlight; if no
     * button qualifies, nothing is selected and the highlight stays hidden.
     */
    private void selectFirstButton() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getBitmapWidth() > 1 && buttons.get(i).getBitmapHeight() > 1) {
                buttons.get(i).alpha = true;
                background.visible = true;
                break;
            }
        }
    }
}
