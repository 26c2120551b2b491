/*
 * Holds and runs a story screen: a 50-slot picture layer inside a scrolling viewport, three
 * message panels, a choice window, a text layer, menu icons, animated oaf entries keyed by id,
 * plus screen shake and a full-screen flash. The constructor builds everything, update() is called
 * once per frame to step the windows, shake, fade and frame layer, and its return value reports
 * whether the message window is still active. reset() empties the screen before a load.
 * writeState/readState use a keyless binary stream in a fixed order, while exportSave/applySave
 * fill and read the CanvasData/MusicData/SaveData models with JSON and pipe-separated strings.
 * shutdown() nulls most fields, so nothing else may be called after it.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenmedex.opalyer.engine.cloud.model.CanvasData;
import com.fenmedex.opalyer.engine.cloud.model.MusicData;
import com.fenmedex.opalyer.engine.cloud.model.SaveData;
import com.fenmedex.opalyer.engine.data.ChapterFile;
import com.fenmedex.opalyer.engine.menu.BaseWindow;
import com.fenmedex.opalyer.engine.menu.ChoiceMenuScene;
import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.HpTipOverlay;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

import es7xa.render.gl.RenderObject;
import es7xa.base.display.LayerManager;
import app.engine.core.AnimatedSprite;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import es7xa.core.RenderBatch;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.engine.core.TextLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several field pairs and triples here are always assigned the same object, so a change made
 * through one name is seen through the others; reset() replaces some of these shared objects.
 */
public class OafScene {
    /**
     * One array of 50 slots under two names; a slot's index is also its z order and the key used
     * by pictureArchive and, as a decimal string, by oafSprites.
     */
    public Sprite[] sprites, pictures;
    /**
     * Both names refer to the same MovePicManager, which reset() rebuilds on the same viewport.
     */
    public MovePicManager pictureArchive, fileCache;
    public SpriteFrame menuButton;
    public SpriteFrame orgMenuIcon;
    public RenderBatch renderBatch, animationController;
    public ScrollArea viewport;
    public TextLayer textLayer;
    public ChoiceWindow choiceWindow;
    /**
     * panels, messageWindows and windows share one three-element array; panel 0 is the only one
     * whose text is saved and restored.
     */
    public MessageWindow2[] panels;
    public MessageWindow2[] messageWindows, windows;
    /**
     * Null unless loadLifeline builds it; while set it decides active under GameRunState and, in
     * fullMode, hides frameLayer.
     */
    public MessageWindow messageWindow;
    public MovePicSprite frameLayer;
    public HpTipOverlay pendingLoader;
    /** The stamina commands show their result banner (pendingLoader). */
    public boolean showTips = true;
    /**
     * All three names refer to one MouseMoveSelector; update() drives it and reset() resets it
     * only for two iconIndex values.
     */
    public MouseMoveSelector ticker, touchTracker, timer;
    public com.fenmedex.opalyer.engine.story.message.ChoiceWindow hotspotChooser = new com.fenmedex.opalyer.engine.story.message.ChoiceWindow();
    /**
     * Both names share one map whose keys are the decimal string of each entry's id, the same key
     * space as slot indexes during selection and rotation save/load.
     */
    public HashMap<String, OafEntry> oafSprites, animatedSprites;
    public BaseWindow shopDialog;
    public ChoiceMenuScene choiceMenu;
    public es7xa.core.Transition transition = new es7xa.core.Transition();
    /**
     * Frames left in the backdrop flash fade; 0 means no fade is running.
     */
    private int fadeFrames;
    public boolean active;
    /**
     * Multiplied by shakeAmplitude to give the offset change per frame.
     */
    private int shakePeriod;
    /**
     * Sign of the per-frame step, changed by one at the ±2×amplitude bounds, so it passes through
     * 0 on the way between +1 and -1.
     */
    private int shakeDirection;
    /**
     * Current shake displacement; shakeSprites turns its square root into the viewport jitter.
     */
    private int shakeOffset;
    private int shakeAmplitude;
    /**
     * Frames of shake left; -1 means endless until resetTransition.
     */
    private int shakeSteps;
    /**
     * Full-screen flash sprite at z 4999, under the panels at 5000 and above.
     */
    private Sprite backdrop;
    public SlotManager pendingQueue, pictureRecorder;
    public boolean ready;
    /**
     * Flipped on every shakeSprites call so the viewport is moved only on alternate frames.
     */
    private boolean shakeTick;
    private Random random;

    /**
     * The order of construction matters: initOrgMenu reads menuButton's width, so the menu button
     * must be built first.
     */
    public OafScene() {
        this.random = new Random();
        this.viewport = new ScrollArea(0, 0, Game.width, Game.height);
        this.viewport.setZ(1000);
        this.backdrop = new Sprite(BitmapUtils.createEmpty(1, 1));
        this.backdrop.setZ(4999);
        // Each slot starts as a visible, fully opaque 1×1 empty bitmap whose z equals its index,
        // so higher slots draw above lower ones.
        this.sprites = this.pictures = new Sprite[50];
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = new Sprite(BitmapUtils.createEmpty(1, 1), this.viewport);
            this.sprites[i].opacity = 1.0f;
            this.sprites[i].setZ(i);
            this.sprites[i].visible = true;
        }
        this.pictureArchive = this.fileCache = new MovePicManager(this.viewport);
        this.oafSprites = this.animatedSprites = new HashMap<String, OafEntry>();
        this.pendingQueue = this.pictureRecorder = new SlotManager();
        this.panels = this.messageWindows = this.windows = new MessageWindow2[3];
        for (int j = 0; j < this.panels.length; ++j) {
            // If a panel cannot be built, the game is exited with code 1 through the activity.
            try {
                this.panels[j] = new MessageWindow2(j);
            } catch (Exception e) {
                e.printStackTrace();
                ((OrgPlayerActivity) Game.context).exitGame(1);
            }
            // Depths 5000, 5020 and 5040 put the three panels above the backdrop at 4999 and below
            // the menu icons at 5800.
            this.panels[j].setDepth(j * 20 + 5000);
        }
        this.textLayer = new TextLayer();
        this.choiceWindow = new ChoiceWindow();
        this.menuButton = new SpriteFrame(BitmapUtils.loadAsset("system/menu_normal.png"), BitmapUtils.loadAsset("system/menu_select.png"), "", null, false, false, GameState.baseFontSize, GameState.gameProject.systemData.colorA);
        this.menuButton.setZ(5800);
        // With flagM set, the menu button starts just above the top-right corner and over 60
        // frames slides to x = width − 1.3 × its width and y = 0.3 × its height while fading in;
        // for example, with a 1280-wide screen and a 100×100 button it ends at (1150, 30).
        if (GameState.gameProject.systemData.flagM) {
            this.menuButton.setOpacity(0.0f);
            this.menuButton.setX(Game.width - this.menuButton.getWidth());
            this.menuButton.setY(0 - this.menuButton.getHeight());
            this.menuButton.moveTo((int) (Game.width - this.menuButton.getWidth() * 1.3), (int) (this.menuButton.getHeight() * 0.3), 60);
            this.menuButton.fadeTo(1.0f, 60);
            this.menuButton.zoomTo(1.0f, 1.0f, 60);
        } else {
            this.menuButton.setVisible(false);
        }
        this.renderBatch = this.animationController = new RenderBatch();
        this.renderBatch.setDepth(4999);
        this.initOrgMenu();
        this.resetTransition();
        this.resetFade();
        this.initFrameLayer();
        this.active = true;

        ticker = touchTracker = timer = new MouseMoveSelector();

        shakeTick = true;
        this.ready = true;
        // The layer manager goes to 5900, above both menu icons at 5800.
        LayerManager.getInstance().setZ(5900);
    }

    /**
     * Steps every part once per frame and returns active, which the message window sets while the
     * game scene is running.
     */
    public boolean update() {
        if (this.messageWindow != null) {
            // messageWindow decides active only while the running scene is GameRunState; otherwise
            // the last value is kept.
            if (Game.scene instanceof GameRunState) {
                this.active = this.messageWindow.update();
            }
        } else {
            this.active = true;
        }
        if (this.panels != null) {
            for (int i = 0; i < this.panels.length; ++i) {
                final MessageWindow2 panel = this.panels[i];
                if (panel != null) {
                    panel.update();
                }
            }
        }
        if (this.textLayer != null) {
            this.textLayer.update();
        }

        if (this.choiceWindow != null) {
            this.choiceWindow.refresh();
        }
        // Shake is updated before shakeSprites so the jitter uses this frame's offset; the flash
        // fade runs independently.
        this.updateShake();
        this.updateFade();
        this.shakeSprites();
        if (this.frameLayer != null) {
            // In fullMode the frame layer is not stepped and its sprite is hidden again every
            // frame.
            if (this.messageWindow == null || !this.messageWindow.fullMode) {
                this.frameLayer.onStep();
            } else {
                this.frameLayer.sprite.visible = false;
            }
        }
        if (this.ticker != null) {
            this.ticker.updateSelection();
        }
        // hotspotChooser is built with the field and never nulled, so it is stepped without a
        // check.
        this.hotspotChooser.update();
        if (this.shopDialog != null) {
            this.shopDialog.update();
        }
        return this.active;
    }

    public void clear() {
        shutdown();
    }

    /**
     * Disposes every owned object and nulls most fields; update and reset depend on these fields,
     * so this must be the last call on the object.
     */
    public void shutdown() {
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i].dispose();
            this.sprites[i] = null;
        }
        this.pictureArchive.updateAll();
        if (this.oafSprites != null) {
            // Only oafSprites is nulled; animatedSprites still points at the same map, now
            // emptied.
            this.clearOafSprites();
            this.oafSprites = null;
        }
        this.sprites = null;
        this.backdrop.dispose();
        this.backdrop = null;
        for (MessageWindow2 panel : this.panels) {
            if (panel != null) {
                panel.dispose();
            }
        }
        this.panels = null;
        this.choiceWindow.release();
        this.choiceWindow = null;
        this.textLayer.release();
        this.textLayer = null;
        this.renderBatch.release();
        this.renderBatch = null;
        this.viewport.dispose();
        this.viewport = null;
        this.menuButton.release();
        this.menuButton = null;
        this.orgMenuIcon.release();
        this.orgMenuIcon = null;
        this.frameLayer.sprite.dispose();
        this.frameLayer = null;
        if (this.messageWindow != null) {
            this.messageWindow.dispose();
            this.messageWindow = null;
        }
        if (ticker != null) {
            ticker.release();
        }
        if (this.shopDialog != null) {
            this.shopDialog.release();
            this.shopDialog = null;
        }
        if (this.choiceMenu != null) {
            this.choiceMenu.dispose();
            this.choiceMenu = null;
        }
        if (pendingLoader != null) {
            pendingLoader.onDispose();
            pendingLoader = null;
        }
    }

    /**
     * Starts at the same point as the menu button, using menuButton's width for x, then moves to y
     * = 1.6 × its own height; its fade target is 0 and it stays hidden until shown elsewhere.
     */
    private void initOrgMenu() {
        this.orgMenuIcon = new SpriteFrame(BitmapUtils.loadAsset("system/orgmenu/org_menu_icon_normal.png"), BitmapUtils.loadAsset("system/orgmenu/org_menu_icon_select.png"), "", null, false, false, GameState.baseFontSize, GameState.gameProject.systemData.colorA);
        this.orgMenuIcon.setZ(5800);
        orgMenuIcon.setOpacity(0.0f);
        orgMenuIcon.setX(Game.width - this.menuButton.getWidth());
        orgMenuIcon.setY(0 - orgMenuIcon.getHeight());
        orgMenuIcon.moveTo((int) (Game.width - orgMenuIcon.getWidth() * 1.3), (int) (orgMenuIcon.getHeight() * 1.6), 60);
        orgMenuIcon.fadeTo(0.0f, 60);
        orgMenuIcon.zoomTo(1.0f, 1.0f, 60);
        orgMenuIcon.setVisible(false);
    }

    /**
     * Returns the screen to an empty state before a load: slots hidden with no bitmap, oaf entries
     * released, shake and flash stopped, weather off, and the choice window, text layer,
     * pictureArchive, pendingQueue and frame layer replaced with fresh objects.
     */
    public void reset() {
        if (GameState.iconIndex == 50116 || GameState.iconIndex == 723952) {
            this.ticker.reset();
        }
        for (final Sprite sp : this.sprites) {
            sp.opacity = 0.0f;
            sp.visible = false;
            // A null bitmap makes saveSprites and buildSpriteStrings write an empty path for the
            // slot until a load gives it a bitmap again.
            sp.setBitmap(null);
        }
        this.pictureArchive.updateAll();
        this.clearOafSprites();
        this.resetTransition();
        this.resetFade();
        this.renderBatch.setWeatherType(0);
        this.choiceWindow.release();
        this.textLayer.release();
        this.hotspotChooser.clear();
        this.hotspotChooser.active = false;
        // The old frame sprite is disposed here, and initFrameLayer below gives frameLayer a new
        // one.
        this.frameLayer.sprite.dispose();
        this.choiceWindow = new ChoiceWindow();
        this.textLayer = new TextLayer();
        this.pictureArchive = this.fileCache = new MovePicManager(this.viewport);
        this.pendingQueue = this.pictureRecorder = new SlotManager();
        this.backdrop.opacity = 0.0f;
        // Each panel is hidden, reset and made non-persistent; loadLifeline may make them
        // persistent again.
        for (MessageWindow2 messageWindow2 : panels) {
            if (messageWindow2 != null) {
                messageWindow2.setVisible(false);
                messageWindow2.reset();
                messageWindow2.resetState();
                messageWindow2.persistent = false;
            }
        }
        this.menuButton.setVisible(false);
        this.orgMenuIcon.setVisible(false);
        this.initFrameLayer();
        if (this.shopDialog != null) {
            this.shopDialog.release();
            this.shopDialog = null;
        }
        if (this.choiceMenu != null) {
            this.choiceMenu.dispose();
            this.choiceMenu = null;
        }
        if (pendingLoader != null) {
            pendingLoader.onDispose();
            pendingLoader = null;
        }
        if (this.messageWindow != null) {
            this.messageWindow.dispose();
            this.messageWindow = null;
        }
        // active stays false until update finds messageWindow null or gets true from it.
        this.active = false;
    }

    /**
     * Unlike reset, this keeps every object and map entry in place and only fades them out and
     * closes the two windows.
     */
    public void clearScreen() {
        // Every slot, pictureArchive entry and oaf sprite goes to opacity 0 over a single frame.
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i].fadeTo(0.0f, 1);
            this.pictureArchive.fadeTo(0.0f, 1, i);
        }
        if (this.oafSprites != null) {
            for (String key : oafSprites.keySet()) {
                final OafEntry entry = oafSprites.get(key);
                entry.animated.fadeTo(0.0f, 1);
            }
        }
        this.choiceWindow.close();
        this.textLayer.close();
    }

    /**
     * Returns the shake to rest with direction +1; updateShake then does nothing until
     * startTransition sets steps.
     */
    public void resetTransition() {
        this.shakeAmplitude = 0;
        this.shakePeriod = 0;
        this.shakeSteps = 0;
        this.shakeDirection = 1;
        this.shakeOffset = 0;
    }

    public void resetFade() {
        this.fadeFrames = 0;
    }

    public void initFrameLayer() {
        this.frameLayer = new MovePicSprite();
    }

    /**
     * A duration of -1 shakes until resetTransition; direction and offset carry over from any running
     * shake.
     */
    public void startTransition(final int power, final int speed, final int duration) {
        this.shakeAmplitude = power;
        this.shakePeriod = speed;
        this.shakeSteps = duration;
    }

    /**
     * Replaces the backdrop with a 1×1 sprite of the colour, scaled to cover the screen at full
     * opacity; updateFade then fades it over frame frames. With frame 0 no fade runs and the flash
     * stays fully opaque.
     */
    public void flashScreen(final Color2 color, final int frame) {
        if (this.backdrop != null) {
            this.backdrop.dispose();
            this.backdrop = null;
        }
        this.backdrop = new Sprite(1, 1, color);
        this.backdrop.setZ(4999);
        this.backdrop.zoomX = Game.width * 1.0f;
        this.backdrop.zoomY = Game.height * 1.0f;
        this.backdrop.opacity = 1.0f;
        this.backdrop.visible = true;
        this.fadeFrames = frame;
    }

    /**
     * Worked case for power 5, speed 1, duration 3: the offset goes 5, then 10 (direction drops to
     * 0), then stays at 10 (direction drops to -1), and steps reaches 0. The next call moves to 5
     * and then resets everything, leaving the offset at 0.
     */
    public void updateShake() {
        if (this.shakeSteps >= 1 || this.shakeOffset != 0 || this.shakeSteps == -1) {
            final int delta = this.shakeAmplitude * this.shakePeriod * this.shakeDirection;
            // On the last step (steps 0 or 1), a move that would carry the offset across zero
            // snaps it to 0 instead.
            if (this.shakeSteps == -1 || this.shakeSteps > 1 || this.shakeOffset * (this.shakeOffset + delta) >= 0) {
                this.shakeOffset += delta;
            } else {
                this.shakeOffset = 0;
            }
            if (this.shakeOffset >= this.shakeAmplitude * 2) {
                --this.shakeDirection;
            }
            if (this.shakeOffset < -this.shakeAmplitude * 2) {
                ++this.shakeDirection;
            }
            if (this.shakeSteps >= 1) {
                --this.shakeSteps;
            } else if (this.shakeSteps == -1) {
                // An endless shake pins the offset at amplitude × period after each move, e.g. 5 ×
                // 1 = 5, so the viewport jitters by a constant amount.
                this.shakeOffset = this.shakeAmplitude * this.shakePeriod;
            } else {
                this.resetTransition();
            }
        }
    }

    /**
     * Releases each entry before clearing the map, so every released sprite also leaves the map.
     */
    private void clearOafSprites() {
        if (this.oafSprites != null) {
            for (String key : oafSprites.keySet()) {
                final OafEntry entry = oafSprites.get(key);
                entry.release();
            }
            this.oafSprites.clear();
        }
    }

    /**
     * Multiplying by (n−1)/n each frame gives a linear fade: with 4 frames the opacity goes 1 →
     * 0.75 → 0.5 → 0.25 → 0, ending exactly at 0.
     */
    public void updateFade() {
        if (this.fadeFrames >= 1) {
            final Sprite backdrop = this.backdrop;
            backdrop.opacity = backdrop.opacity * (this.fadeFrames - 1) / this.fadeFrames;
            --this.fadeFrames;
        }
    }

    /**
     * Moves the viewport by the square root of shakeOffset with a random sign on each axis, e.g.
     * an offset of 10 gives ±3 pixels. A negative offset gives NaN, which the int cast turns into
     * 0, and an offset of 0 puts the viewport back at 0.
     */
    public void shakeSprites() {
        shakeTick = !shakeTick;
        // the viewport is moved on every second frame only
        if (shakeTick) {
            return;
        }
        int num = random.nextInt(10);
        int shakeNum = (int) Math.sqrt(shakeOffset);
        viewport.scrollX = num % 2 == 0 ? shakeNum : shakeNum * -1;
        num = random.nextInt(10);
        viewport.scrollY = num % 2 == 0 ? shakeNum : shakeNum * -1;
    }

    public void writeState(final List<Byte> data) {
        // The order must match readState exactly (sprites, config, window text), since the stream
        // carries no keys.
        this.saveSprites(data);
        this.saveConfig(data);
        this.saveWindowText(data);
    }

    /**
     * Adds one JSON object per slot, in slot order, so loadRotations can match them by array
     * index. The angle is stored × 100 as an int. Any exception ends the loop and leaves the
     * entries written so far.
     */
    private void saveRotations(JSONArray rotatArray) {
        try {
            for (int i = 0; i < this.sprites.length; ++i) {
                String tmp = "" + i;
                RenderObject sprite;
                // A slot is read from the first live source: the plain sprite with an unrecycled
                // bitmap, then the pictureArchive sprite, then the oaf entry keyed by the index as a
                // string.
                if (this.sprites[i] != null && this.sprites[i].getBitmap() != null && !this.sprites[i].getBitmap().isRecycled()) {
                    sprite = this.sprites[i];
                } else if (this.pictureArchive != null && this.pictureArchive.getSprite(i) != null && !this.pictureArchive.getSprite(i).isDisposed()) {
                    sprite = this.pictureArchive.getSprite(i);
                } else if (this.oafSprites.containsKey(tmp)) {
                    sprite = oafSprites.get(tmp).animated;
                } else {
                    sprite = null;
                }
                // Only a non-zero angle counts as a rotation; haveRotate is written as the string
                // "1" or "0" and read back with optInt.
                boolean haveRotate = sprite != null && (sprite.angle > 0 || sprite.angle < 0);
                JSONObject obj = new JSONObject();
                if (haveRotate) {
                    obj.put("haveRotate", "1");
                    obj.put("totalFrams", sprite.actionPivotStart);
                    obj.put("currentFrams", sprite.actionPivot);
                    obj.put("RotateX", (int) sprite.anchorX);
                    obj.put("RotateY", (int) sprite.anchorY);
                    obj.put("type", sprite.anchorMode);
                    obj.put("totalAngle", sprite.actionState);
                    obj.put("currentAngle", (int) (sprite.angle * 100));
                } else {
                    obj.put("haveRotate", "0");
                }
                rotatArray.put(obj);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Writes a true value under the slot index only for a slot whose first live source has mirror
     * 2. Absent keys are read back as false, so unselected and empty slots are left out.
     */
    private void saveSelected(JSONObject selectedObj) {
        try {
            for (int i = 0; i < this.sprites.length; ++i) {
                String tmp = "" + i;
                boolean selected = false;
                if (this.sprites[i] != null && this.sprites[i].getBitmap() != null && !this.sprites[i].getBitmap().isRecycled()) {
                    selected = this.sprites[i].mirror == 2 ? true : false;
                } else if (this.pictureArchive != null && this.pictureArchive.getSprite(i) != null && !this.pictureArchive.getSprite(i).isDisposed()) {
                    selected = this.pictureArchive.getSprite(i).mirror == 2 ? true : false;
                } else if (this.oafSprites.containsKey(tmp)) {
                    selected = this.oafSprites.get(tmp).animated.mirror == 2 ? true : false;
                } else {
                    selected = false;
                    continue;
                }

                if (selected) {
                    selectedObj.put(tmp, selected);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the cloud model in the order applySave reads it back: layer strings, rotations,
     * selection, message window, weather, then sound state.
     */
    public void exportSave(final CanvasData c, final MusicData m) {
        buildSpriteStrings(c);
        saveRotations(c.spriteList);
        saveSelected(c.spriteLayer);
        saveLifeline(c.effects);
        c.weatherType = this.renderBatch.getWeatherType();
        this.saveEvents(m);
    }

    /**
     * Writes a 0/1 flag, then, if panel 0 has text, its line count and each line; loadWindowText
     * reads the same layout.
     */
    public void saveWindowText(final List<Byte> data) {
        if (this.panels[0].rawFields == null) {
            DataReader.writeInt(0, data);
        } else {
            DataReader.writeInt(1, data);
            DataReader.writeInt(this.panels[0].rawFields.length, data);
            for (int i = 0; i < this.panels[0].rawFields.length; ++i) {
                DataReader.writeString(this.panels[0].rawFields[i], data);
            }
        }
    }

    /**
     * Two path/volume pairs, bgm then voice, in the order loadConfig reads them.
     */
    public void saveConfig(final List<Byte> data) {
        DataReader.writeString(GameState.saveData.bgmPath, data);
        DataReader.writeInt(SoundPlayer.bgmVolume, data);
        DataReader.writeString(GameState.saveData.voicePath, data);
        DataReader.writeInt(SoundPlayer.voiceVolume, data);
    }

    public void saveEvents(final MusicData e) {
        SoundPlayer.saveState(e);
    }

    /**
     * For each of the 50 slots writes seven values: the path string, then x, y, opacity × 255, the
     * visible flag, and zoomX and zoomY × 100, all as ints. Where a move, fade or zoom is running,
     * its target is saved, so a load lands on the end state. For example, opacity 0.5 is saved as
     * 127.
     */
    public void saveSprites(final List<Byte> data) {
        for (int i = 0; i < this.sprites.length; ++i) {
            final Sprite sp = this.sprites[i];
            String path = "";
            if (sp.userData != null) {
                path = (String) ((Hashtable) sp.userData).get("path");
            }
            // A slot without a live bitmap saves an empty path, which also forces its visible flag
            // to 0 below.
            if (sp.getBitmap() == null || sp.getBitmap().isRecycled()) {
                path = "";
            }
            if (path == null) {
                path = "";
            }
            DataReader.writeString(path, data);
            if (sp.isMoving()) {
                DataReader.writeInt(sp.getTargetX(), data);
                DataReader.writeInt(sp.getTargetY(), data);
            } else {
                DataReader.writeInt(sp.x, data);
                DataReader.writeInt(sp.y, data);
            }
            if (sp.isFading()) {
                DataReader.writeInt((int) (sp.getTargetOpacity() * 255.0f), data);
            } else {
                DataReader.writeInt((int) (sp.opacity * 255.0f), data);
            }
            DataReader.writeInt(sp.visible && path.length() > 0 ? 1 : 0, data);
            if (sp.isZooming()) {
                DataReader.writeInt((int) (sp.getTargetZoomX() * 100.0f), data);
                DataReader.writeInt((int) (sp.getTargetZoomY() * 100.0f), data);
            } else {
                DataReader.writeInt((int) (sp.zoomX * 100.0f), data);
                DataReader.writeInt((int) (sp.zoomY * 100.0f), data);
            }
        }
    }

    /**
     * Builds the same seven values as saveSprites for each slot, joined with '|', e.g.
     * "bg/a.png|100|200|255|1|100|100"; unlike saveSprites, the path is lower-cased with the
     * default locale.
     */
    public void buildSpriteStrings(final CanvasData c) {
        final List<String> spriteStrings = new ArrayList<String>();
        for (int i = 0; i < this.sprites.length; ++i) {
            final Sprite sp = this.sprites[i];
            String path = "";
            if (sp.userData != null) {
                path = (String) ((Hashtable) sp.userData).get("path");
            }

            if (path != null && !"".equals(path)) {
                path = path.toLowerCase(Locale.getDefault());
            }
            if (sp.getBitmap() == null || sp.getBitmap().isRecycled()) {
                path = "";
            }
            if (path == null) {
                path = "";
            }
            final boolean shake = sp.visible && path.length() > 0;
            String str = path + "|";
            if (sp.isMoving()) {
                str = str + sp.getTargetX() + "|";
                str = str + sp.getTargetY() + "|";
            } else {
                str = str + sp.x + "|";
                str = str + sp.y + "|";
            }
            if (sp.isFading()) {
                str = str + (int) (sp.getTargetOpacity() * 255.0f) + "|";
            } else {
                str = str + (int) (sp.opacity * 255.0f) + "|";
            }
            str = str + (shake ? 1 : 0) + "|";
            if (sp.isZooming()) {
                str = str + (int) (sp.getTargetZoomX() * 100.0f) + "|";
                str += (int) (sp.getTargetZoomY() * 100.0f);
            } else {
                str = str + (int) (sp.zoomX * 100.0f) + "|";
                str += (int) (sp.zoomY * 100.0f);
            }

            spriteStrings.add(str);
        }
        c.layers = new String[spriteStrings.size()];
        for (int i = 0; i < spriteStrings.size(); ++i) {
            c.layers[i] = spriteStrings.get(i);
        }
    }

    /**
     * Reset first so any slot not rewritten is empty, then reads the sections in the same order
     * writeState wrote them.
     */
    public void readState(final DataReader r) {
        this.reset();
        this.loadSprites(r);
        this.loadConfig(r);
        this.loadWindowText(r);
    }

    /**
     * Clears the screen with reset, then rebuilds it from the cloud save; loadLifeline creates the
     * message window only when the save holds one.
     */
    public void applySave(final SaveData s) {
        this.reset();
        // Oaf entries and the pictureArchive must be loaded before selection and rotation, since
        // those two walk all three sources by slot index.
        this.loadSpriteStrings(s.canvas.layers);
        this.loadOafList(s.extraJsonB);
        this.pictureArchive.loadFromJson(s);
        this.loadLifeline(s.canvas.effects);
        this.loadSelected(s.canvas.spriteLayer);
        this.loadRotations(s.canvas.spriteList);
        this.renderBatch.setWeatherType(s.canvas.weatherType);
        this.loadEvents(s.music);
    }

    /**
     * Reads the entry for each slot by array index. A missing or unparsable entry, or a null
     * array, throws inside the try, leaves obj null and resets rotation on all three sources for
     * that slot.
     */
    private void loadRotations(JSONArray rotatArray) {
        Sprite sprite = null;
        AnimatedSprite oaf = null;
        for (int i = 0; i < this.sprites.length; ++i) {
            String tmp = "" + i;
            JSONObject obj = null;
            try {
                obj = new JSONObject(rotatArray.optString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (obj == null || obj.optInt("haveRotate") == 0) {
                if (this.sprites[i] != null) {
                    this.sprites[i].resetRotation();
                }
                if (this.pictureArchive != null && this.pictureArchive.getSprite(i) != null) {
                    this.pictureArchive.getSprite(i).resetRotation();
                }
                if (this.oafSprites.containsKey(tmp) && this.oafSprites.get(tmp).animated != null) {
                    this.oafSprites.get(tmp).animated.resetRotation();
                }
                continue;
            }

            int totalFrams = obj.optInt("totalFrams");
            int currentFrams = obj.optInt("currentFrams");
            int RotateX = obj.optInt("RotateX");
            int RotateY = obj.optInt("RotateY");
            int type = obj.optInt("type");
            int totalAngle = obj.optInt("totalAngle");
            float currentAngle = obj.optInt("currentAngle") / 100.0f;
            // Saved rotation is applied to every source present at the index, not only the one it
            // was read from at save time. For example, a plain sprite at x 100 with RotateX 20 and
            // zoomX 1.5 gets a pivot x of 180.
            if (this.sprites[i] != null) {
                sprite = this.sprites[i];
                // Rotation is restored straight to totalAngle in one frame. Plain and oaf sprites
                // get their pivot as (x + RotateX) × zoom, while pictureArchive sprites take RotateX
                // and RotateY as saved.
                sprite.setState(totalAngle, totalAngle, 1, type, (int) ((sprite.x + RotateX) * sprite.zoomX), (int) ((sprite.y + RotateY) * sprite.zoomY), false);
            }
            if (this.pictureArchive != null && this.pictureArchive.getSprite(i) != null) {
                this.pictureArchive.getSprite(i).setState(totalAngle, totalAngle, 1, type, RotateX, RotateY, false);
            }
            if (this.oafSprites.containsKey(tmp) && this.oafSprites.get(tmp).animated != null) {
                oaf = this.oafSprites.get(tmp).animated;
                oaf.setState(totalAngle, totalAngle, 1, type, (int) ((oaf.x + RotateX) * oaf.zoomX), (int) ((oaf.y + RotateY) * oaf.zoomY), false);
            }
        }
    }

    /**
     * A null object clears selection everywhere; otherwise mirror is set to 2 for selected slots
     * and 0 for the rest on each source present at the index.
     */
    private void loadSelected(JSONObject selectedObj) {
        for (int i = 0; i < this.sprites.length; ++i) {
            String tmp = "" + i;
            boolean selected = (selectedObj == null) ? false : selectedObj.optBoolean(tmp, false);


            this.sprites[i].mirror = selected ? 2 : 0;
            if (this.pictureArchive != null) {
                this.pictureArchive.setMirror(selected ? 2 : 0, i);
            }
            if (this.oafSprites != null && this.oafSprites.containsKey(tmp)) {
                if (this.oafSprites.get(tmp).animated != null) {
                    final OafEntry entry = this.oafSprites.get(tmp);
                    entry.animated.setMirrored(selected);
                }
            }
        }
    }

    /**
     * A zero flag hides panel 0 through saveAndHide; otherwise the saved lines are shown in panel
     * 0.
     */
    public void loadWindowText(final DataReader r) {
        final int nums = r.readInt();
        final boolean hasText = nums != 0;
        if (hasText) {
            final int count = r.readInt();
            final String[] array = new String[count];
            for (int i = 0; i < array.length; ++i) {
                array[i] = r.readString();
            }
            this.panels[0].showMessage(array, true);
        } else {
            this.panels[0].saveAndHide();
        }
    }

    /**
     * Playback is stopped first, then the values are read in saveConfig order and playback
     * restarts with them.
     */
    public void loadConfig(final DataReader r) {
        SoundPlayer.stopClick();
        GameState.saveData.bgmPath = r.readString();
        SoundPlayer.bgmVolume = r.readInt();
        GameState.saveData.voicePath = r.readString();
        SoundPlayer.voiceVolume = r.readInt();
        SoundPlayer.playBgm(GameState.saveData.bgmPath, SoundPlayer.bgmVolume);
        SoundPlayer.playVoice(GameState.saveData.voicePath, SoundPlayer.voiceVolume);
    }

    public void loadEvents(final MusicData e) {
        SoundPlayer.stopClick();
        SoundPlayer.restoreState(e);
    }

    /**
     * Reads the seven values per slot that saveSprites wrote. An empty path gets a 1×1 empty
     * bitmap rather than null, and the path is stored in a new Hashtable userData so the next save
     * finds it. Opacity 127 comes back as about 0.498 and zoom 150 as 1.5. Each restored slot is
     * also passed to pictureRecorder.
     */
    public void loadSprites(final DataReader r) {
        for (int i = 0; i < this.sprites.length; ++i) {
            final Sprite sp = this.sprites[i];
            final String path = r.readString();
            if (!TextUtils.equals(path, "")) {
                sp.setBitmap(ImageUtils.loadBitmap(path));
            } else {
                sp.setBitmap(BitmapUtils.createEmpty(1, 1));
            }
            sp.userData = new Hashtable<String, String>();
            ((Hashtable) sp.userData).put("path", path);
            sp.x = r.readInt();
            sp.y = r.readInt();
            sp.opacity = r.readInt() * 1.0f / 255.0f;
            sp.visible = r.readInt() != 0;
            sp.zoomX = r.readInt() * 1.0f / 100.0f;
            sp.zoomY = r.readInt() * 1.0f / 100.0f;
            this.pictureRecorder.record(i, sp.x, sp.y, sp.opacity, sp.zoomX, sp.zoomY, sp.visible, sp.mirror == 2);
        }
    }

    /**
     * Needs one layer string for each of the 50 slots. The -1 split limit keeps empty fields, so
     * an empty path still yields seven parts. Numeric fields are parsed as Float and truncated,
     * except the visible flag, which must be an integer string.
     */
    public void loadSpriteStrings(final String[] layers) {
        for (int i = 0; i < this.sprites.length; ++i) {
            final Sprite sp = this.sprites[i];
            final String[] props = layers[i].split("\\|", -1);
            final String path = props[0];
            if (!TextUtils.equals(path, "")) {
                sp.setBitmap(ImageUtils.loadBitmap(path));
            } else {
                sp.setBitmap(BitmapUtils.createEmpty(1, 1));
            }
            sp.userData = new Hashtable<String, String>();
            ((Hashtable) sp.userData).put("path", path);
            sp.x = Float.valueOf(props[1]).intValue();
            sp.y = Float.valueOf(props[2]).intValue();
            sp.opacity = Float.valueOf(props[3]) * 1.0f / 255.0f;
            sp.visible = Integer.valueOf(props[4]).intValue() != 0;
            sp.zoomX = Float.valueOf(props[5]) * 1.0f / 100.0f;
            sp.zoomY = Float.valueOf(props[6]) * 1.0f / 100.0f;
            this.pictureRecorder.record(i, sp.x, sp.y, sp.opacity, sp.zoomX, sp.zoomY, sp.visible, sp.mirror == 2);
        }
    }

    /**
     * Writes nothing when there is no message window, so loadLifeline then finds no NewLifeline
     * key. Each key is read back by loadLifeline into the same field it came from.
     */
    private void saveLifeline(JSONObject lifelineC) {
        if (messageWindow != null) {
            try {
                lifelineC.put("NewLifeline", messageWindow.fullMode);
                lifelineC.put("frame", messageWindow.lineHeight);
                lifelineC.put("x", messageWindow.viewX);
                lifelineC.put("y", messageWindow.viewY);
                lifelineC.put("width", messageWindow.viewWidth);
                lifelineC.put("height", messageWindow.viewHeight);
                lifelineC.put("talkWinPath", messageWindow.speakerName);
                lifelineC.put("paddingTop", messageWindow.boxWidth);
                lifelineC.put("paddingBottom", messageWindow.textWidth);
                lifelineC.put("paddingLeft", messageWindow.lineWidth);
                lifelineC.put("paddingRight", messageWindow.textX);

                messageWindow.applyViewport();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every panel is switched to messageType 2 and made persistent only in fullMode; this needs
     * all three panels to be non-null.
     */
    private void loadLifeline(JSONObject lifeline) {
        // Only a saved object with the NewLifeline key creates a window; otherwise messageWindow
        // stays null after reset.
        if (lifeline != null && lifeline.has("NewLifeline")) {
            boolean fullMode = lifeline.optBoolean("NewLifeline");
            this.messageWindow = new MessageWindow(fullMode);
            for (MessageWindow2 messageWindow2 : panels) {
                messageWindow2.messageType = 2;
                messageWindow2.persistent = fullMode;
            }
            messageWindow.lineHeight = lifeline.optInt("frame");
            messageWindow.viewX = lifeline.optInt("x");
            messageWindow.viewY = lifeline.optInt("y");
            messageWindow.viewWidth = lifeline.optInt("width");
            messageWindow.viewHeight = lifeline.optInt("height");
            messageWindow.speakerName = lifeline.optString("talkWinPath");
            messageWindow.boxWidth = lifeline.optInt("paddingTop");
            messageWindow.textWidth = lifeline.optInt("paddingBottom");
            messageWindow.lineWidth = lifeline.optInt("paddingLeft");
            messageWindow.textX = lifeline.optInt("paddingRight");
            messageWindow.applyViewport();

        }
    }

    /**
     * Each OafDataList element is read through optString and parsed again, so it may be a nested
     * object or a JSON string. An entry is built only if the lower-cased oaf2Path is in the asset
     * map; otherwise it is skipped. A later entry with the same id replaces the earlier one in the
     * map, and a failure in one entry skips only that entry.
     */
    public void loadOafList(JSONObject extraJsonB) {
        if (extraJsonB != null) {
            JSONArray oafArray = extraJsonB.optJSONArray("OafDataList");
            int size = oafArray == null ? 0 : oafArray.length();
            for (int i = 0; i < size; ++i) {
                try {
                    JSONObject obj = new JSONObject(oafArray.optString(i));
                    String oaf2Path = obj.optString("oaf2Path");

                    final ChapterFile info = GameState.assetMap.get(oaf2Path.toLowerCase());
                    if (info != null) {
                        int id = obj.optInt("id");

                        JSONArray fileList = obj.optJSONArray("actionType");
                        // createAnimatedSprite may return null, so the entry can hold a null
                        // animated sprite; loadRotations and loadSelected check for this.
                        OafEntry oaf = new OafEntry(createAnimatedSprite(info, fileList, id), oaf2Path, obj.optString("errorPic"), obj.optString("actionTalkName"), id);
                        oaf.setX(obj.optInt("x"));
                        oaf.setY(obj.optInt("y"));
                        oaf.setZoomX((float) obj.optDouble("zoom_x"));
                        oaf.setZoomY((float) obj.optDouble("zoom_y"));
                        oaf.setOpacity((float) obj.optDouble("opacity"));
                        oaf.setMirrored(obj.optBoolean("mirror"));
                        this.oafSprites.put("" + id, oaf);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the sprite at depth id from the asset description, with an optional background taken
     * from Graphics/Oafs. columns and rows are divided by 100 before being passed to transform,
     * e.g. 150 becomes 1.5, and the result is then rotated by tileWidth. An exception keeps
     * whatever was built so far, which is null if it happened before construction.
     */
    public AnimatedSprite createAnimatedSprite(final ChapterFile info, JSONArray fileList, int id) {
        AnimatedSprite oaf = null;
        try {
            Bitmap bg = null;
            // Create background bitmap
            if (info.name != null && info.name.length() > 0) {
                String path = "Graphics/Oafs/" + info.name;
                Bitmap source = ImageUtils.loadBitmap(path);
                Bitmap scaled = BitmapUtils.transform(source, info.columns * 1f / 100f, info.rows * 1f / 100f, info.tileCount, true);
                bg = BitmapUtils.rotate(scaled, info.tileWidth);
            }

            oaf = new AnimatedSprite(info.version, info.flags, this.viewport, false);
            oaf.setDepth(id);
            if (bg != null) {
                oaf.setBackground(bg, info.width, info.height, info.tileHeight);
            }
            oaf.addFrames(info.sections);

            int size = fileList == null ? 0 : fileList.length();
            // For each requested action, loads only the frame textures the sprite does not yet
            // hold, so frames shared by several actions are loaded once, and then queues the
            // action with its type.
            for (int i = 0; i < size; i++) {
                JSONObject json = new JSONObject(fileList.optString(i));
                if (json != null) {
                    int actIndex = json.optInt("actIndex");
                    int actType = json.optInt("actType");

                    List<String> frameFileNames = oaf.getFrameNames(actIndex);
                    if (frameFileNames != null) {
                        for (int f = 0; f < frameFileNames.size(); f++) {
                            String frameName = frameFileNames.get(f);
                            if (!oaf.hasTexture(frameName)) {
                                String path = "Graphics/Oafs/" + frameName;
                                // Load individual OAF frame bitmap
                                Bitmap frameBitmap = ImageUtils.loadBitmap(path);
                                oaf.addTexture(frameName, frameBitmap);
                            }
                        }
                    }
                    oaf.queueFrame(actIndex, actType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // drop the sprite when less than 10 MB of heap is free
        if (((OrgPlayerActivity) Game.context).getHeapFree() < 10 * 1024 * 1024 && oaf != null) {
            oaf.release();
            oaf = null;
        }
        return oaf;
    }
}
