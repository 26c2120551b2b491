/*
 * Executes single script commands for the event interpreter. Each inner LogicTask subclass reads
 * the shared command and interpreter fields set by init, then changes global GameState: pictures
 * and animations, sound and video, choice windows, switch and variable tables, menus and purchase
 * dialogs. Control-flow tasks scan interpreter.events forward from the cursor, matching command
 * codes at a given indent to find branch starts and block ends. They push ArrayNode, SingleNode or
 * PairNode entries onto interpreter.nodes, and later tasks pop those nodes to move the cursor.
 * Waiting tasks override canSkip, which returns true once a choice, click, timer or dialog has
 * completed; some also count or react to interrupt calls.
 */
package com.fenmedex.opalyer.engine.event;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import app.animation.AnimatedTexture;
import app.animation.AnimationFrame;
import app.engine.core.AnimatedSprite;
import app.engine.core.ArchiveScene;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import es7xa.core.DeviceTime;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import es7xa.media.video.VideoPlayer;

import com.fenmedex.opalyer.engine.data.ChapterFile;
import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.data.EventCondition;
import com.fenmedex.opalyer.engine.data.MallItem;
import com.fenmedex.opalyer.engine.data.MallProduct;
import com.fenmedex.opalyer.engine.data.PackFile;
import com.fenmedex.opalyer.engine.data.Position;
import com.fenmedex.opalyer.engine.data.GameSettings;
import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.message.ChoiceWindow;
import com.fenmedex.opalyer.engine.message.MessageWindow;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.message.OafEntry;
import com.fenmedex.opalyer.engine.menu.BaseWindow;
import com.fenmedex.opalyer.engine.menu.CgGallery;
import com.fenmedex.opalyer.engine.menu.FlowerPanel;
import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.HpTipOverlay;
import com.fenmedex.opalyer.engine.menu.ItemShopPanel;
import com.fenmedex.opalyer.engine.menu.PageSelectScene;
import com.fenmedex.opalyer.engine.menu.SaveSlotScreen;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.menu.ShopMenu;
import com.fenmedex.opalyer.engine.menu.SystemMenuScene;
import com.fenmedex.opalyer.engine.menu.TextLogMenu;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.task.TaskCache;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.ServerTime;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCommandRunner {
    /**
     * The command being executed. Every inner task reads its args through this field, so it must
     * be set by init before a task's execute runs.
     */
    Command command;
    /**
     * The processor that owns the script. Its cursor, events array, nodes stack and scene id drive
     * every branching and loop task below.
     */
    LogicProcessor interpreter;

    /**
     * The inner classes are non-static and reach these fields through the enclosing runner. A
     * runner therefore carries one command at a time, and init must come before execute, canSkip
     * or interrupt on any of its tasks.
     */
    public void init(Command command, LogicProcessor interpreter) {
        this.command = command;
        this.interpreter = interpreter;
    }

    /**
     * Starts background music through SoundPlayer.playBgm, with the file taken from the Audio
     * folder and args[1] parsed as the numeric second argument. A non-numeric args[1] throws
     * before the path is stored.
     */
    public class PlayBgs extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.playBgm("Audio/" + command.args[0], Integer.valueOf(command.args[1]));
            // Records the music path in the save data. WaitScreen clears this same field when it
            // fades the music out.
            GameState.saveData.bgmPath = "Audio/" + command.args[0];
            return false;
        }
    }

    /**
     * Fades out the voice channel over a frame count taken from args[0] and scaled by
     * GameState.zoom, then forgets the stored voice path that PlayBgm sets.
     */
    public class WaitFrames extends LogicTask {
        @Override
        public boolean execute() {
            int duration = 1;
            try {
                // The quotient is truncated toward zero; for example, 60 with a zoom of 2 gives
                // 30. A parse failure is printed and the default of 1 is kept.
                duration = (int) (Integer.valueOf(command.args[0]) / GameState.zoom);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A result of 0, for example 1 divided by a zoom of 2, is raised to 1 so the fade
            // always lasts at least one frame.
            SoundPlayer.startVoiceFade(duration == 0 ? 1 : duration);
            GameState.saveData.voicePath = "";
            return false;
        }
    }

    /**
     * Removes the picture in slot args[0]. It frees its bitmap, clears the archive scene and any
     * animated entry for the slot, hides it and records it as gone.
     */
    public class ErasePicture extends LogicTask {
        @Override
        public boolean execute() {
            // args[0] indexes the engine's picture array directly. A non-numeric or out-of-range
            // index throws before any cleanup happens.
            Sprite sprite = GameState.engineCore.pictures[Integer.valueOf(command.args[0])];
            // clear data
            if (sprite.getBitmap() != null && !sprite.getBitmap().isRecycled()) {
                // Only a live bitmap is released. It is replaced by a 1×1 empty bitmap and the
                // position is reset to the origin, so the slot keeps a valid bitmap object.
                sprite.releaseBitmap();
                sprite.setBitmap(BitmapUtils.createEmpty(1, 1));
                sprite.x = 0;
                sprite.y = 0;
            }
            // Clearing the archive scene may fail. The exception is printed and execution goes on,
            // so the sprite is still hidden below.
            try {
                GameState.engineCore.pictureArchive.clear(Integer.valueOf(command.args[0]));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // The sprite is hidden even when it had no live bitmap, which makes repeated erases
            // harmless.
            sprite.visible = false;
            // userData is cast to Hashtable, the type ShowImageAt stores there. The "path" key is
            // dropped so the slot no longer reports an image file.
            if (sprite.userData != null) {
                if (((Hashtable) sprite.userData).get("path") != null)
                    ((Hashtable) sprite.userData).remove("path");
            }

            // The recorder receives -999, -999 as the position, scale and opacity 1, hidden and
            // not mirrored. These are the same fields MovePicture and ShowImageAt record for a
            // live picture.
            GameState.engineCore.pictureRecorder.record(Integer.valueOf(command.args[0]), -999, -999, 1f, 1f, 1f, false, false);
            // Animated entries are keyed by the slot number as a string, the same key ShowImage
            // uses. The entry is disposed before removal so its resources are freed while it is
            // still reachable.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                GameState.engineCore.animatedSprites.get(command.args[0]).dispose();
                GameState.engineCore.animatedSprites.remove(command.args[0]);
            }
            return false;
        }
    }

    /**
     * Shows or hides one slot group of the choice menu. args[0] equal to 1 means visible, and the
     * optional args[2] selects the group.
     */
    public class SetWindowVisible extends LogicTask {
        @Override
        public boolean execute() {
            try {
                // Any parse failure in the try block is printed and ignored, and the task finishes
                // without changing the menu.
                int param = Integer.valueOf(command.args[0]);
                int group = -1;
                // When args[2] is absent the group stays -1, which is passed unchanged to
                // setSlotVisible.
                if (command.args.length > 2) {
                    group = Integer.valueOf(command.args[2]);
                }
                // Nothing happens when no choice menu exists, so this command is a no-op outside a
                // menu scene.
                if (GameState.engineCore.choiceMenu != null) {
                    GameState.engineCore.choiceMenu.setSlotVisible(group, param == 1);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Loads a static image into picture slot args[0] and places it from literal or switch-table
     * coordinates. Scale, opacity and mirror come from args[5] to args[8], and the result is
     * recorded.
     */
    public class ShowImageAt extends LogicTask {
        @Override
        public boolean execute() {
            Integer.valueOf(command.args[0]);
            // The slot is looked up before cleanup. Everything below reuses the same Sprite object
            // instead of replacing it.
            Sprite sprite = GameState.engineCore.pictures[Integer.valueOf(command.args[0])];
            // An archive-clear failure is printed and ignored, so the image still loads.
            try {
                GameState.engineCore.pictureArchive.clear(Integer.valueOf(command.args[0]));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // clear
            if (sprite.getBitmap() != null && !sprite.getBitmap().isRecycled()) {
                sprite.releaseBitmap();
            }
            // Any animated entry for this slot is disposed, so only the new static image remains
            // visible in it.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                GameState.engineCore.animatedSprites.get(command.args[0]).dispose();
                GameState.engineCore.animatedSprites.remove(command.args[0]);
            }

            String path = "";
            // args[11] equal to "1" selects a path read from the string table. The length check
            // keeps shorter commands on the plain args[1] path.
            boolean translated = command.args.length > 11 ? command.args[11].equals("1") : false;
            // The string at index args[12] has its escapes expanded and is placed under
            // Graphics/Other/, while the plain path uses Graphics/ plus args[1].
            if (translated) {
                path = "Graphics/Other/" +
                        MessageWindow2.parseEscapes(GameState.saveData.strings.getString(Integer.valueOf(command.args[12])), 0, 215);
                sprite.setBitmap(ImageUtils.loadBitmap(path));
                sprite.userData = new Hashtable<String, Object>();
                ((Hashtable) sprite.userData).put("path", path);
            } else {
                path = "Graphics/" + command.args[1];
                // Any path containing Logo.png loads the bundled asset system/Logo.png instead.
                // The recorded path is still the Graphics one, so userData keeps the script's
                // name.
                if (path.contains("Logo.png")) {
                    sprite.setBitmap(BitmapUtils.loadAsset("system/Logo.png"));
                    sprite.userData = new Hashtable<String, Object>();
                    ((Hashtable) sprite.userData).put("path", path);
                } else {
                    sprite.setBitmap(ImageUtils.loadBitmap(path));
                    sprite.userData = new Hashtable<String, Object>();
                    ((Hashtable) sprite.userData).put("path", path);
                }
            }
            // args[2] equal to "1" makes args[3] and args[4] switch-table indices whose stored
            // values become x and y; otherwise they are literal coordinates.
            if (command.args[2].equals("1")) {
                sprite.x = GameState.saveData.switchTable.get(Integer.valueOf(command.args[3]));
                sprite.y = GameState.saveData.switchTable.get(Integer.valueOf(command.args[4]));
            } else {
                sprite.x = Integer.valueOf(command.args[3]);
                sprite.y = Integer.valueOf(command.args[4]);
            }
            // Running tweens are stopped and the transform reset before zoom is set. Without this,
            // a move started by MovePicture would keep changing the new image.
            sprite.stopTweens();
            sprite.resetTransform();
            // Scales are given in percent, so 150 becomes 1.5 and 50 becomes 0.5.
            sprite.zoomX = Float.valueOf(command.args[5]) / 100.0f;
            sprite.zoomY = Float.valueOf(command.args[6]) / 100.0f;
            // Opacity arrives on a 0–255 scale and is clamped at 1. For example, 128 becomes about
            // 0.502 and 300 becomes 1.0.
            float transparency = Float.valueOf(command.args[7]) / 255f;
            sprite.opacity = transparency > 1f ? 1f : transparency;
            // Mirror is stored as 2 when args[8] is "1" and as 0 otherwise. The recorder and other
            // tasks test for the value 2.
            sprite.mirror = command.args[8].equals("1") ? 2 : 0;
            sprite.visible = true;
            // The snapshot stores the final placement, with mirror passed as a boolean.
            GameState.engineCore.pictureRecorder.record(Integer.valueOf(command.args[0]), sprite.x, sprite.y, sprite.opacity, sprite.zoomX, sprite.zoomY, sprite.visible, sprite.mirror == 2);
            return false;
        }
    }

    /**
     * Loads a packed animation for picture slot args[0] into its archive scene. The slot's sprite
     * transform is copied onto the scene, and one AnimatedTexture per requested action is filled
     * with frames decoded from the resource bytes.
     */
    public class ShowAnimatedImage extends LogicTask {
        /**
         * The fields are set in execute and read by loadFrames. loadFrames must run after execute
         * has assigned archive, path, pack and tag.
         */
        private ArchiveScene archive;
        private Sprite sprite;
        private String tag = "";
        private String path, maskPath;
        private PackFile pack;

        @Override
        public boolean execute() {
            // The slot number is parsed once and used both as the picture index and as the archive
            // scene id.
            int spriteId = Integer.valueOf(command.args[0]);
            sprite = GameState.engineCore.pictures[spriteId];

            // userData is cleared only when a live bitmap was released, so a slot without one
            // keeps its old userData.
            if (sprite.getBitmap() != null && !sprite.getBitmap().isRecycled()) {
                sprite.releaseBitmap();
                sprite.userData = null;
            }
            // Animated entries are keyed by the raw args[0] string, not by the parsed number.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                GameState.engineCore.animatedSprites.get(command.args[0]).dispose();
                GameState.engineCore.animatedSprites.remove(command.args[0]);
            }
            // clean archive scene
            GameState.engineCore.pictureArchive.clear(spriteId);
            // The scene is fetched after it has been cleared, so the textures added below start
            // from an empty list.
            archive = GameState.engineCore.pictureArchive.getScene(spriteId);

            // A translated path comes from the string table entry args[12] after escape expansion
            // with the command's own code; otherwise args[1] is used. Both are placed under
            // Graphics/.
            boolean translated = command.args.length > 11 ? command.args[11].equals("1") : false;
            if (translated) {
                path = "Graphics/" +
                        MessageWindow2.parseEscapes(GameState.saveData.strings.getString(Integer.valueOf(command.args[12])), 0, command.code);
            } else {
                path = "Graphics/" + command.args[1];
            }
            maskPath = "Graphics/" + command.args[13];

            // Zoom is given in percent and opacity on a 0–255 scale, converted the same way as in
            // ShowImageAt.
            float factorX = Float.valueOf(command.args[5]) / 100f;
            float factorY = Float.valueOf(command.args[6]) / 100f;
            float transparency = Float.valueOf(command.args[7]) / 255f;
            if (command.args[2].equals("1")) {
                sprite.x = GameState.saveData.switchTable.get(Integer.valueOf(command.args[3]));
                sprite.y = GameState.saveData.switchTable.get(Integer.valueOf(command.args[4]));
            } else {
                sprite.x = Integer.valueOf(command.args[3]);
                sprite.y = Integer.valueOf(command.args[4]);
            }
            sprite.stopTweens();
            sprite.resetTransform();
            sprite.zoomX = factorX;
            sprite.zoomY = factorY;
            sprite.opacity = transparency > 1f ? 1f : transparency;
            sprite.mirror = command.args[8].equals("1") ? 2 : 0;

            // The archive scene copies the sprite's position, zoom, clamped opacity and mirror, so
            // both layers draw in the same place.
            archive.x = sprite.x;
            archive.y = sprite.y;
            archive.stopTweens();
            archive.zoomX = factorX;
            archive.zoomY = factorY;
            archive.opacity = transparency > 1f ? 1f : transparency;
            archive.mirror = sprite.mirror;
            archive.visible = true;
            // Copying the sprite's z keeps the archive scene in the sprite's layer order.
            archive.z = sprite.z;

            // args[14] lists actions as "actionId,actionType" pairs separated by pipes, for
            // example "0,1|2,0".
            String[] actions = command.args[14].split("\\|");

            // The tag in args[15] is optional. The field keeps its current value, initially "",
            // when the command has fewer than 16 args.
            if (command.args.length >= 16) {
                tag = command.args[15];
            }

            // The pack describes where the texture and each frame block sit in the resource bytes.
            // The code does not check for a missing entry.
            pack = GameState.resourceMap.get(path);
            int frameCount = 0;
            // The loop adds up the part counts of the requested actions and gives up once the
            // total exceeds 30. For example, actions with 12, 10 and 9 parts reach 31 at the
            // third, and the task returns with the slot already cleared and nothing loaded.
            for (int i = 0; i < actions.length; i++) {
                int actionId = Integer.valueOf(actions[i].split(",")[0]);
                frameCount += pack.entries.get(actionId).parts.size();
                if (frameCount > 30) {
                    return false;
                }
            }
            // The whole entry is read once, and both the texture and every frame are sliced from
            // this one array.
            byte[] bytes = GameState.resourceLoader.readEntry(path);
            // The texture spans dataStart up to dataEnd; copyRange receives the start offset and
            // the length dataEnd − dataStart.
            Bitmap texture = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.dataStart, pack.dataEnd - pack.dataStart));
            archive.setBitmap(texture);
            loadFrames(bytes, actions);
            // A collection is requested after decoding, since many bitmaps may have been allocated
            // at once.
            System.gc();
            return false;
        }

        /**
         * Builds one AnimatedTexture per action. The texture is added to the archive first and
         * then receives one AnimationFrame per part; each frame's bytes come from the pack block
         * named by the part's blockIndex, with the part's delay as its duration.
         */
        private void loadFrames(byte[] bytes, String[] actions) {
            int length = actions.length;
            // The archive scene's userData stores the image path, or "" when the path is null.
            archive.userData = path != null ? path : "";
            for (int i = 0; i < length; i++) {
                String[] action = actions[i].split(",");
                int actionId = Integer.valueOf(action[0]);
                int actionType = Integer.valueOf(action[1]);
                // The action type from the second field of the pair is passed to the texture
                // constructor, and the action id is stored as entryIndex.
                AnimatedTexture texture = new AnimatedTexture(actionType);
                texture.entryIndex = actionId;
                archive.textures.add(texture);
                // The part count comes from pack.entries, the same count the 30-frame check in
                // execute added up.
                int count = pack.entries.get(actionId).parts.size();
                for (int j = 0; j < count; j++) {
                    int resourceId = pack.entries.get(actionId).parts.get(j).blockIndex;
                    int duration = pack.entries.get(actionId).parts.get(j).delay;
                    // Each block is decoded separately from the shared byte array, using start and
                    // the length end − start.
                    Bitmap frame = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.blocks.get(resourceId).start, pack.blocks.get(resourceId).end - pack.blocks.get(resourceId).start));
                    texture.frames.add(new AnimationFrame(frame, duration));
                }
            }
            // The tag is set only after every frame is loaded.
            archive.tag = tag;
        }
    }

    /**
     * Tweens picture slot args[0] to a new position, zoom, opacity and mirror over a number of
     * frames. The same change is applied to the slot's archive scene and animated entry, and the
     * target values are recorded.
     */
    public class MovePicture extends LogicTask {
        @Override
        public boolean execute() {
            // The slot index is parsed twice. index feeds the archive calls, and the other calls
            // parse args[0] again or use the string as the animated-sprite key.
            Sprite sprite = GameState.engineCore.pictures[Integer.valueOf(command.args[0])];
            int index = Integer.valueOf(command.args[0]);
            int duration;
            try {
                // The frame count is args[9] divided by zoom and truncated, with 0 raised to 1. A
                // parse failure also gives 1, so later code always sees at least 1.
                duration = (int) (Integer.valueOf(command.args[9]) / GameState.zoom);
                if (duration == 0) duration = 1;
            } catch (Exception ignore) {
                ignore.printStackTrace();
                duration = 1;
            }
            // While skipping, moves finish in a single frame.
            if (Input.skipping) {
                duration = 1;
            }
            // Target coordinates are literal values or switch-table lookups, chosen by args[2] as
            // in ShowImageAt.
            int x = 0, y = 0;
            if (command.args[2].equals("1")) {
                x = GameState.saveData.switchTable.get(Integer.valueOf(command.args[3]));
                y = GameState.saveData.switchTable.get(Integer.valueOf(command.args[4]));
            } else {
                x = Integer.valueOf(command.args[3]);
                y = Integer.valueOf(command.args[4]);
            }
            // The current tween is stopped before the new one starts, so two moves never run on
            // the sprite at once.
            sprite.stopTweens();
            sprite.mirror = command.args[8].equals("1") ? 2 : 0;
            float factorX = Float.valueOf(command.args[5]) / 100.0f;
            float factorY = Float.valueOf(command.args[6]) / 100.0f;
            float transparency = Float.valueOf(command.args[7]) / 255f;
            transparency = transparency > 1f ? 1f : transparency;
            // The sprite, the archive scene and the recorder receive the same target values. The
            // recorder stores the destination, not where the picture is at this moment.
            if (duration > 0) {
                sprite.fadeTo(transparency, duration);
                sprite.moveTo(x, y, duration);
                sprite.zoomTo(factorX, factorY, duration);
                GameState.engineCore.pictureArchive.setMirror(sprite.mirror, index);
                GameState.engineCore.pictureArchive.fadeTo(transparency, duration, index);
                GameState.engineCore.pictureArchive.moveTo(x, y, duration, index);
                GameState.engineCore.pictureArchive.zoomTo(factorX, factorY, duration, index);
                // The visible flag is passed as it currently is, so moving a hidden picture does
                // not make it visible.
                GameState.engineCore.pictureRecorder.record(Integer.valueOf(command.args[0]), x, y, transparency, factorX, factorY, sprite.visible, sprite.mirror == 2);
            } else {
                sprite.opacity = transparency;
                sprite.x = x;
                sprite.y = y;
                sprite.zoomX = factorX;
                sprite.zoomY = factorY;
                GameState.engineCore.pictureArchive.setMirror(sprite.mirror, index);
                GameState.engineCore.pictureArchive.setOpacity(transparency, index);
                GameState.engineCore.pictureArchive.setPosition(x, y, index);
                GameState.engineCore.pictureArchive.setZoom(sprite.zoomX, sprite.zoomY, index);
                GameState.engineCore.pictureRecorder.record(Integer.valueOf(command.args[0]), x, y, sprite.opacity, sprite.zoomX, sprite.zoomY, sprite.visible, sprite.mirror == 2);
            }

            // An animated entry in the same slot receives the same fade, move and zoom over the
            // same duration. Its mirror is set as a boolean instead of the value 2.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                OafEntry entry = GameState.engineCore.animatedSprites.get(command.args[0]);
                entry.animated.fadeTo(transparency, duration);
                entry.animated.moveTo(x, y, duration);
                entry.animated.zoomTo(factorX, factorY, duration);
                entry.animated.setMirror(command.args[8].equals("1"));
            }
            return false;
        }
    }

    /**
     * Rotates picture slot args[0], and any animated entry in the same slot, through the sprite's
     * rotate call. The angle and frame count come from literals or switch-table lookups.
     */
    public class MoveSprite extends LogicTask {
        /**
         * These fields persist on the task object between runs; load overwrites them on each
         * execute.
         */
        private int spriteId;
        private boolean xRelative, yRelative;
        private int xValue, yValue, pathX, pathY, easing;

        @Override
        public boolean execute() {
            // load runs first, and its relative flags then replace xValue and yValue with the
            // switch-table values they index.
            load();
            // When the flag is set, xValue is read as a switch index; for example, xValue 12
            // becomes the value stored at switchTable index 12.
            if (xRelative) xValue = GameState.saveData.switchTable.get(xValue);
            if (yRelative) yValue = GameState.saveData.switchTable.get(yValue);
            Sprite sprite = GameState.engineCore.pictures[spriteId];
            // yValue is reduced by the current angle, so rotate receives the difference. For
            // example, a target of 90 with a current angle of 30 gives 60.
            if (sprite.angle != 0) {
                yValue -= sprite.angle;
            }
            // The second argument is yValue over xValue in float division. For example, 60 over 20
            // gives 3.0, and an xValue of 0 gives an infinite or NaN value instead of throwing.
            // The pivot adds pathX and pathY to the position and scales the sums by the zoom.
            sprite.rotate(yValue, 1f * yValue / xValue, xValue, easing, (int) (((pathX + sprite.x) * sprite.zoomX)), (int) (((pathY + sprite.y) * sprite.zoomY)), false);

            // The animated entry reuses the yValue already reduced by the picture's angle, but
            // takes its pivot from its own position and zoom.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                AnimatedSprite animatedSprite = GameState.engineCore.animatedSprites.get(command.args[0]).animated;
                animatedSprite.rotate(yValue, 1f * yValue / xValue, xValue, easing, (int) (((pathX + animatedSprite.x) * animatedSprite.zoomX)), (int) (((pathY + animatedSprite.y) * animatedSprite.zoomY)), false);
            }
            return false;
        }

        /**
         * A parse failure is printed and stops load at that field. Fields parsed before it keep
         * their new values and the rest keep their old ones.
         */
        private void load() {
            try {
                spriteId = Integer.valueOf(command.args[0]);
                xRelative = "1".equals(command.args[1]);
                xValue = Integer.valueOf(command.args[2]);
                yRelative = "1".equals(command.args[3]);
                yValue = Integer.valueOf(command.args[4]);
                easing = Integer.valueOf(command.args[6]);
                // Only easing 10 reads the "x,y" pair from args[7]. For other easings pathX and
                // pathY keep their field values, which are 0 for a new task object.
                if (easing == 10) {
                    String[] points = command.args[7].split(",");
                    pathX = Integer.valueOf(points[0]);
                    pathY = Integer.valueOf(points[1]);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Plays a video from the lowercase graphics folder at a position and size from the command.
     * The task stays pending through canSkip until the player reports it has finished.
     */
    public class PlayAnimation extends LogicTask {
        private int x, y, width, height, scale, delay;
        private boolean loop, reverse;
        private String path;

        @Override
        public boolean execute() {
            load();
            // Playback starts only when both width and height are positive. With a zero size the
            // task does nothing, and canSkip depends on the player's existing state.
            if (width > 0 && height > 0) {
                VideoPlayer.getInstance().play(path, x, y, width, height, scale, delay, loop, reverse);
                // The file descriptor is set on the player after play has been called, in this
                // order.
                VideoPlayer.getInstance().setSource(GameState.resourceLoader.openAsDescriptor(path));
            }
            return false;
        }

        /**
         * Each group of values has a flag that turns literal numbers into switch-table lookups,
         * resolved here before execute uses them.
         */
        private void load() {
            // The folder name is the lowercase "graphics/", unlike the "Graphics/" used by the
            // picture commands.
            path = "graphics/" + command.args[0];
            int posRelative = Integer.valueOf(command.args[1]);
            x = Integer.valueOf(command.args[2]);
            y = Integer.valueOf(command.args[3]);
            // A relative flag of 1 replaces both x and y with the switch-table values they index,
            // for example x = 4 becomes switchTable.get(4).
            if (posRelative == 1) {
                x = GameState.saveData.switchTable.get(x);
                y = GameState.saveData.switchTable.get(y);
            }
            int sizeRelative = Integer.valueOf(command.args[4]);
            width = Integer.valueOf(command.args[5]);
            height = Integer.valueOf(command.args[6]);
            if (sizeRelative == 1) {
                width = GameState.saveData.switchTable.get(width);
                height = GameState.saveData.switchTable.get(height);
            }
            int scaleRelative = Integer.valueOf(command.args[7]);
            scale = Integer.valueOf(command.args[8]);
            if (scaleRelative == 1) {
                scale = GameState.saveData.switchTable.get(scale);
            }
            // args[10] sets reverse playback, args[12] sets looping and args[13] is the delay.
            // args[9] and args[11] are not read.
            reverse = Integer.valueOf(command.args[10]) == 1;
            loop = Integer.valueOf(command.args[12]) == 1;
            delay = Integer.valueOf(command.args[13]);
        }

        /**
         * The interpreter waits on this task until the shared player reports it has finished.
         */
        @Override
        public boolean canSkip() {
            return VideoPlayer.getInstance().isFinished();
        }
    }

    /**
     * Creates an animated sprite entry for picture slot args[0] from a ChapterFile in
     * GameState.assetMap. Only the listed actions that exist in the file are used, and the entry
     * is placed with the command's position, zoom, opacity and mirror.
     */
    public class ShowImage extends LogicTask {
        @Override
        public boolean execute() {
            int spriteId = Integer.valueOf(command.args[0]);
            Sprite sprite = GameState.engineCore.pictures[spriteId];

            // resetTransform, releaseBitmap and the userData reset happen only when the slot holds
            // a live bitmap.
            if (sprite.getBitmap() != null && !sprite.getBitmap().isRecycled()) {
                sprite.resetTransform();
                sprite.releaseBitmap();
                sprite.userData = null;
            }
            // clean archive scene
            GameState.engineCore.pictureArchive.clear(spriteId);

            // A translated path is read from the string-table entry args[12]; otherwise args[1] is
            // used. Both go under Graphics/.
            String path = "";
            // Commands with 11 or fewer args never take the string-table path.
            boolean translated = command.args.length > 11 ? command.args[11].equals("1") : false;
            if (translated) {
                path = "Graphics/" +
                        MessageWindow2.parseEscapes(GameState.saveData.strings.getString(Integer.valueOf(command.args[12])), 0, command.code);
            } else {
                path = "Graphics/" + command.args[1];
            }
            String maskPath = "Graphics/" + command.args[13];

            // Zoom is a percent and opacity a 0–255 value, converted as in ShowImageAt. The
            // clamped opacity is computed a few lines below.
            final float factorX = Float.valueOf(command.args[5]) / 100f;
            final float factorY = Float.valueOf(command.args[6]) / 100f;
            final float transparency = Float.valueOf(command.args[7]) / 255f;
            int x = 0, y = 0;
            if (command.args[2].equals("1")) {
                x = GameState.saveData.switchTable.get(Integer.valueOf(command.args[3]));
                y = GameState.saveData.switchTable.get(Integer.valueOf(command.args[4]));
            } else {
                x = Integer.valueOf(command.args[3]);
                y = Integer.valueOf(command.args[4]);
            }
            float factor = transparency > 1f ? 1f : transparency;
            String[] actions = command.args[14].split("\\|");

            // Unlike ShowAnimatedImage, args[15] is read without a length check, so this command
            // needs at least 16 args.
            String tag = command.args[15];
            // Asset keys are lowercase, so "Graphics/Foo" and "graphics/foo" find the same entry.
            ChapterFile pack = GameState.assetMap.get(path.toLowerCase());
            // The previous animated entry is disposed before the new list is built, so it is gone
            // even if no action turns out to be valid.
            if (GameState.engineCore.animatedSprites.containsKey(command.args[0])) {
                GameState.engineCore.animatedSprites.get(command.args[0]).dispose();
                GameState.engineCore.animatedSprites.remove(command.args[0]);
            }
            // Each usable action becomes an object {actIndex, actType} in the array handed to
            // createAnimatedSprite.
            JSONArray arr = new JSONArray();
            for (int i = 0; i < actions.length; i++) {
                String[] action = actions[i].split(",");
                int actionId = Integer.valueOf(action[0]);
                // Action ids not below the file's section count are skipped. With 3 sections,
                // "1,0|5,1" keeps only actIndex 1.
                if (actionId < pack.sections.size()) {
                    int actionType = Integer.valueOf(action[1]);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("actIndex", actionId);
                        json.put("actType", actionType);
                        arr.put(json);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // With no valid actions no entry is created, and the slot is left without any
            // animation.
            if (arr.length() > 0) {
                // The engine builds the sprite. The OafEntry wraps it with the path, mask path,
                // tag and slot, and the setters place it.
                AnimatedSprite sprite1 = GameState.engineCore.createAnimatedSprite(pack, arr, spriteId);
                OafEntry entry = new OafEntry(sprite1, path, maskPath, tag, spriteId);
                entry.setX(x);
                entry.setY(y);
                entry.setZoomX(factorX);
                entry.setZoomY(factorY);
                entry.setOpacity(factor);
                entry.setMirror(command.args[8].equals("1"));
                // The entry is stored under the raw args[0] string, the key that ErasePicture,
                // MovePicture, MoveSprite and ShowText use to find it.
                GameState.engineCore.animatedSprites.put(command.args[0], entry);
            }
            return false;
        }
    }

    /**
     * Flashes the screen with the colour parsed from args[0] for a frame count taken from args[1]
     * and scaled by zoom.
     */
    public class ShowTransition extends LogicTask {
        @Override
        public boolean execute() {
            int duration = 1;
            try {
                // A parse failure is ignored silently and keeps the default of 1 frame; a
                // truncated zero is raised to 1.
                duration = (int) (Integer.valueOf(command.args[1]) / GameState.zoom);
                if (duration == 0) duration = 1;
            } catch (Exception ignore) {
            }
            GameState.engineCore.flashScreen(new Color2(command.args[0]), duration);
            return false;
        }
    }

    /**
     * Plays a sound through SoundPlayer.playClick, with args[1] as the numeric second argument.
     */
    public class PlaySe extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.playClick("Audio/" + command.args[0], Integer.valueOf(command.args[1]));
            return false;
        }
    }

    /**
     * Adds the id in args[0] to the save data's window settings and applies them. ResetCharacter
     * removes an id the same way.
     */
    public class ClearStage extends LogicTask {
        @Override
        public boolean execute() {
            GameState.saveData.windowSettings.add(Integer.valueOf(command.args[0]));
            GameState.saveData.windowSettings.apply();
            return false;
        }
    }

    /**
     * Plays a sound effect through SoundPlayer.playEffect from the Audio folder, with args[1] as
     * the numeric second argument.
     */
    public class StopSound extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.playEffect("Audio/" + command.args[0], Integer.valueOf(command.args[1]));
            return false;
        }
    }

    /**
     * Shows a choice menu. Each option's branch start is found by scanning the script, the
     * ArrayNode is pushed and the window is shown; canSkip then waits for a selection or a timeout
     * and moves the cursor into the chosen branch.
     */
    public class ShowChoiceOrg extends LogicTask {
        /**
         * optionCount and isOrgText are set in execute and read by loadOptions, so loadOptions
         * must run after them.
         */
        private int optionCount;
        private boolean isOrgText;
        private int timeLimit, timeBack;
        private int lastIndex = -1;
        Rect bounds;
        boolean matched = false, useRect = false, showAtOnce = false;
        /**
         * These condition fields are shared by parseOption and checkOption and are overwritten for
         * each option. A kind that does not set a field leaves the value from the previous option.
         */
        int value = -1, valueType = -1, compareOp = -1, kind = 0, varId = -1, spriteId = -1, button = -1;

        @Override
        public boolean execute() {
            List<Integer> choices = new ArrayList<>();
            int endIndex;
            // The "ORGTEXT|" marker in args[0] selects the structured layout. In it, the option
            // count follows the pipe and option i has its text at args[9 + 2i] and its condition
            // at args[10 + 2i]; without the marker every arg is option text.
            isOrgText = command.args[0].indexOf("ORGTEXT|") > -1;
            // In the plain layout the option count is simply the number of args.
            optionCount = isOrgText ? Integer.valueOf(command.args[0].split("\\|")[1]) : command.args.length;
            endIndex = interpreter.cursor;
            // The scan records the index after each code-108 command one level deeper than the
            // choice command, and stops past the code-102 command at the same level. For example,
            // with the choice at 10 on indent 0, 108s at 11 and 14 and the 102 at 17, the starts
            // are 12 and 15 and endIndex is 18. Running off the end of the script makes endIndex
            // 0.
            while (true) {
                if (endIndex >= interpreter.events.length) {
                    endIndex = 0;
                    break;
                }
                Command cmd = interpreter.events[endIndex];
                // Indents are compared against the choice command at the cursor, so choices nested
                // deeper are passed over.
                if (cmd.code == 108 && cmd.indent == interpreter.events[interpreter.cursor].indent + 1) {
                    choices.add(endIndex + 1);
                } else if (cmd.code == 102 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    endIndex += 1;
                    break;
                }
                endIndex++;
            }
            // The list is copied to an int array because ArrayNode takes one.
            int[] add = new int[choices.size()];
            for (int i = 0; i < choices.size(); i++) {
                add[i] = choices.get(i);
            }
            // The time limit in args[4] is read only for the structured layout. Plain choices keep
            // timeLimit at 0 and lastIndex at -1.
            if (isOrgText) {
                timeLimit = Integer.valueOf(command.args[4]);
                timeBack = timeLimit;
                // A limit of 0 stores -200 in both fields. Because the timer needs timeLimit above
                // 0, such a choice never gets a timer.
                if (timeLimit == 0) {
                    timeBack = -200;
                    timeLimit = -200;
                } else {
                    // With a timer, lastIndex points at the last branch, which canSkip uses when
                    // the window is finished without a selection.
                    lastIndex = add.length - 1;
                }
            }
            // The node is pushed before the window opens. canSkip reads the top of the stack and
            // relies on it still being this node.
            interpreter.nodes.add(interpreter.new ArrayNode(add, endIndex));
            loadOptions();
            return false;
        }


        /**
         * Returns false until the window reports a selection, then moves the cursor into the
         * chosen branch and returns true.
         */
        @Override
        public boolean canSkip() {
            // The window is chosen by the same rule as loadOptions: the message window's embedded
            // choice window when that window exists and is not in full mode, the global choice
            // window otherwise.
            ChoiceWindow current = GameState.engineCore.messageWindow != null && (GameState.engineCore.messageWindow == null || !GameState.engineCore.messageWindow.fullMode)
                    ? GameState.engineCore.messageWindow.getChoiceWindow() : GameState.engineCore.choiceWindow;
            if (!current.isSelected()) {
                return false;
            } else {
                // A negative selectedIndex falls back to lastIndex, the timeout branch. If both
                // are negative the cursor stays put, but the task still completes.
                int index = lastIndex;
                if (current.selectedIndex >= 0) {
                    index = current.selectedIndex;
                }
                // valueAt maps the chosen index to the branch start recorded by the scan in
                // execute.
                if (index >= 0) {
                    interpreter.setCursor(((LogicProcessor.ArrayNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).valueAt(index));
                }
                return true;
            }
        }

        /**
         * Only options whose condition passes are offered. values keeps each shown option's
         * original position i so it can be told apart from its place in the shown list.
         */
        private void loadOptions() {
            if (isOrgText) {
                ArrayList<String> add = new ArrayList<>();
                ArrayList<Integer> values = new ArrayList<>();

                // Option i reads its text from args[i*2 + 9] and its condition from args[i*2 +
                // 10].
                for (int i = 0; i < optionCount; i++) {
                    // An empty text slot is skipped but does not stop the loop.
                    if (command.args[i * 2 + 9].length() > 0) {
                        // The first text containing "ORGTIMEOVER|" ends the loop, so options after
                        // it are never shown.
                        if (command.args[i * 2 + 9].indexOf("ORGTIMEOVER|") > -1) {
                            break;
                        } else {
                            // checkOption parses the condition into the shared fields and
                            // evaluates it at once, before the next option overwrites them.
                            if (checkOption(command.args[i * 2 + 10])) {
                                add.add(command.args[i * 2 + 9]);
                                values.add(i);
                            }
                        }
                    }
                }
                // When args[1] is "1" both coordinates are passed as -2001; otherwise args[2] and
                // args[3] are parsed as the window position.
                boolean showWindow = command.args[1].equals("1");
                // The global window is used when there is no message window or it is in full mode,
                // the same rule canSkip applies when it reads the selection.
                if (GameState.engineCore.messageWindow == null || GameState.engineCore.messageWindow.fullMode) {
                    GameState.engineCore.choiceWindow.show(add, values, showWindow ? -2001 : Integer.valueOf(command.args[2]), showWindow ? -2001 : Integer.valueOf(command.args[3]), -1, -1, null);
                    // A timer is set only if at least one of args[5] and args[6] is non-empty and
                    // the limit is positive. args[7] and args[8] are parsed for the timer only in
                    // that case.
                    if ((command.args[5].length() > 0 || command.args[6].length() > 0) && timeLimit > 0) {
                        GameState.engineCore.choiceWindow.setTimer(command.args[5], command.args[6], timeBack, timeLimit, Integer.valueOf(command.args[7]), Integer.valueOf(command.args[8]));
                    }
                } else {
                    GameState.engineCore.messageWindow.showChoices(add, values, showWindow ? -2001 : Integer.valueOf(command.args[2]), showWindow ? -2001 : Integer.valueOf(command.args[3]));
                    if ((command.args[5].length() > 0 || command.args[6].length() > 0) && timeLimit > 0) {
                        GameState.engineCore.messageWindow.getChoiceWindow().setTimer(command.args[5], command.args[6], timeBack, timeLimit, Integer.valueOf(command.args[7]), Integer.valueOf(command.args[8]));
                    }
                }
                return;
            }
            // The plain layout passes all of the args as option texts without evaluating any
            // conditions.
            if (GameState.engineCore.messageWindow != null && !GameState.engineCore.messageWindow.fullMode) {
                GameState.engineCore.messageWindow.showChoices(command.args);
            } else {
                GameState.engineCore.choiceWindow.show(command.args, -1, -1, null);
            }
        }

        /**
         * Returns true for an empty or null condition. Otherwise the condition is parsed into the
         * shared fields and evaluated by kind.
         */
        public boolean checkOption(String command) {
            if (command != null && command.length() > 0) {
                parseOption(command);
            } else {
                return true;
            }
            // The local value shadows the field this.value, which holds the parsed operand; the
            // local holds the resolved comparison value.
            matched = false;
            int value = -1;
            // Kinds 0 and 1 compare a switch or variable with a literal (valueType 0), a switch
            // value (1) or a variable value (2). Any other valueType leaves the comparison value
            // at -1.
            if (kind <= 1) {
                // switch variable
                int arg0 = 0;
                arg0 = kind == 0 ? GameState.saveData.switchTable.get(varId) : GameState.saveData.variableTable.get(varId);
                if (valueType == 0) {
                    value = this.value;
                } else if (valueType == 1) {
                    value = GameState.saveData.switchTable.get(this.value);
                } else if (valueType == 2) {
                    value = GameState.saveData.variableTable.get(this.value);
                }
                // The compare ops are 0 equal, 1 at least, 2 at most, 3 greater, 4 less and 5 not
                // equal. For example, a switch holding 5 with op 1 against 3 gives 5 ≥ 3, which is
                // true.
                switch (compareOp) {
                    case 0:
                        matched = arg0 == value;
                        break;
                    case 1:
                        matched = !(arg0 < value);
                        break;
                    case 2:
                        matched = !(arg0 > value);
                        break;
                    case 3:
                        matched = !(arg0 <= value);
                        break;
                    case 4:
                        matched = !(arg0 >= value);
                        break;
                    case 5:
                        matched = !(arg0 == value);
                        break;
                    default:
                        matched = false;
                        break;
                }
            } else if (kind == 2) {
                // hit target
                if (Game.touchMode) {
                    // In touch mode any click matches and is cleared at once, whatever the target
                    // rectangle or sprite.
                    if (Input.clicked) {
                        matched = true;
                        Input.clearTap();
                    }
                } else {
                    // Without touch, the pointer must be strictly inside the rectangle. Button 0
                    // tests the pressed state and any other button tests a click.
                    if (useRect) {
                        matched = Input.getX() > bounds.left && Input.getX() < bounds.right &&
                                Input.getY() > bounds.top && Input.getY() < bounds.bottom &&
                                (button == 0 ? Input.pressed : Input.clicked);
                    } else {
                        if (GameState.engineCore.pictures[spriteId].getBitmap() != null) {
                            Rect bound = GameState.engineCore.pictures[spriteId].getRect();
                            matched = Input.getX() > bound.left && Input.getX() < bound.right &&
                                    Input.getY() > bound.top && Input.getY() < bound.bottom &&
                                    (button == 0 ? Input.pressed : Input.clicked);
                        } else {
                            matched = false;
                        }
                    }
                    // A match clears the click, so it cannot satisfy another click-based check
                    // later.
                    if (matched) {
                        Input.clearClick();
                    }
                }
            } else if (kind == 3) {
                // check flower num
                int arg0 = FlowerTask.getFlowerCount();

                // The flower count is compared like a switch. Here an unknown valueType falls back
                // to the literal operand instead of -1.
                if (valueType == 0) {
                    value = this.value;
                } else if (valueType == 1) {
                    value = GameState.saveData.switchTable.get(this.value);
                } else if (valueType == 2) {
                    value = GameState.saveData.variableTable.get(this.value);
                } else {
                    value = this.value;
                }
                switch (compareOp) {
                    case 0:
                        matched = arg0 == value;
                        break;
                    case 1:
                        matched = !(arg0 < value);
                        break;
                    case 2:
                        matched = !(arg0 > value);
                        break;
                    case 3:
                        matched = !(arg0 <= value);
                        break;
                    case 4:
                        matched = !(arg0 >= value);
                        break;
                    case 5:
                        matched = !(arg0 == value);
                        break;
                    default:
                        matched = false;
                        break;
                }
            } else if (kind == 4) {
                // check page mode
                if (this.value == 3) {
                    // The page-mode kind passes only when its operand is 3.
                    matched = true;
                } else {
                    matched = false;
                }
            } else if (kind == 8) {
                // The kind-8 check passes when the project's localItems maps varId to a count
                // above 0; optInt returns 0 for a missing key.
                if (GameState.gameProject.localItems.optInt("" + varId) > 0) {
                    matched = true;
                } else {
                    matched = false;
                }
            }
            return matched;
        }

        /**
         * The first field's marker chooses the kind: "EX" a variable, "MO" a click target, "FL"
         * the flower count, "PT" page mode, "ST" an owned item, otherwise a plain switch id. The
         * markers are tried in that order and may appear anywhere in the field.
         */
        private void parseOption(String command) {
            String[] args = command.split(",");
            kind = 0;
            // kind is reset to 0 first, so a condition without a marker is a switch comparison.
            if (args[0].indexOf("EX") > -1) {
                kind = 1;
                varId = Integer.valueOf(args[0].split("\\|")[1]);
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("MO") > -1) {
                // args[1] equal to "0" selects a rectangle given in args[2]; any other value takes
                // a picture id from args[2].
                kind = 2;
                // set target
                useRect = args[1].equals("0");
                // Rectangle values are multiplied by Game.scale and truncated, so the bounds are
                // in screen pixels.
                if (useRect) {
                    String[] data = args[2].split(",");
                    int rectX = (int) (Integer.valueOf(data[0]) * Game.scale);
                    int rectY = (int) (Integer.valueOf(data[1]) * Game.scale);
                    int rectW = (int) (Integer.valueOf(data[2]) * Game.scale);
                    int rectH = (int) (Integer.valueOf(data[3]) * Game.scale);
                    bounds = new Rect(rectX, rectY, rectX + rectW, rectY + rectH);
                } else {
                    spriteId = Integer.valueOf(args[2]);
                }
                // The button code sets which Input flag a hit needs: 0 for pressed, anything else
                // for clicked.
                button = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("FL") > -1) {
                // The flower kind has no id field, so the operand layout starts at args[1].
                kind = 3;
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;

            } else if (args[0].indexOf("PT") > -1) {
                // Only the operand in args[3] is read for page mode; compareOp and valueType keep
                // their previous values.
                kind = 4;
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("ST") > -1) {
                // For owned items, args[2] is the item key later looked up in localItems.
                kind = 8;
                varId = Integer.valueOf(args[2]);
                // The parameter named command hides the field, so EventCommandRunner.this.command
                // is used here, and this branch reads args[4] of the running command instead of
                // the condition string.
                showAtOnce = Integer.valueOf(EventCommandRunner.this.command.args[4]) != 0;
            } else {
                // Without a marker, args[0] is a switch id and the other fields follow the same
                // layout as "EX".
                varId = Integer.valueOf(args[0]);
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            }
        }
    }

    /**
     * Changes a switch-table entry: it combines the current value with a result from one of
     * several sources. The target can be reached directly or through another switch holding a
     * 1-based index.
     */
    public class SetVariable extends LogicTask {
        /**
         * These fields are filled by load at the start of each execute and persist on the task
         * object between runs.
         */
        boolean indirect;
        String taskArg;
        int varId;
        int sourceType;
        int randomMin;
        int randomMax;
        int operand;
        int operation;

        @Override
        public boolean execute() {
            // result starts at 1. The server-time and device-time sources keep this value when
            // their index is out of range or the time is 0.
            int result = 1;
            load();
            int current;
            // In indirect mode, switch varId holds a 1-based slot number. For example, if switch 4
            // holds 7, slot 6 is read here and written at the end.
            if (indirect) {
                try {
                    current = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(varId) - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    current = 0;
                }
            } else {
                try {
                    current = GameState.saveData.switchTable.get(varId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    current = 0;
                }
            }
            // The source types are 0 literal, 1 switch value, 2 random, 3 variable value, 4
            // indirect switch, 5 server time, 9 task points and 10 device time. Any other value
            // makes result 0.
            if (sourceType == 0) {
                result = operand;
            } else if (sourceType == 1) {
                result = GameState.saveData.switchTable.get(operand);
            } else if (sourceType == 2) {
                try {
                    // The random value lies in [min, max), excluding max; "3|8" gives 3 to 7. A
                    // range of zero or less throws in nextInt, and the catch makes result 0.
                    int range = randomMax - randomMin;
                    Random random = new Random();
                    int min = randomMin;
                    result = random.nextInt(range) + min;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = 0;
                }
            } else if (sourceType == 3) {
                result = GameState.saveData.variableTable.get(operand);
            } else if (sourceType == 4) {
                result = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(operand) - 1);
            } else if (sourceType == 5) {
                // Server time is read only for indices 0 to 7; outside that range result stays 1.
                if (operand >= 0 && operand <= 7) {
                    result = ServerTime.getServerTime(operand);
                }
            } else if (sourceType == 9) {
                // taskArg has the form "taskId|0" to read pointMax or "taskId|1" to read
                // pointOver. Any other form, or a non-digit field, gives 0.
                if (!TextUtils.isEmpty(taskArg)) {
                    String[] parts = taskArg.split("\\|");
                    if (parts.length >= 2) {
                        // The lookup uses the current iconIndex as a string together with the task
                        // id from the first part.
                        TaskCache record = FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), parts[0]);
                        if (parts[1].equals("0")) {
                            if (TextUtils.isDigitsOnly(record.pointMax)) {
                                result = Integer.valueOf(record.pointMax);
                            } else {
                                result = 0;
                            }
                        } else if (parts[1].equals("1") && TextUtils.isDigitsOnly(record.pointOver)) {
                            result = Integer.valueOf(record.pointOver);
                        } else {
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            } else if (sourceType == 10) {
                // A device time of 0 is treated as missing and leaves result at 1.
                if (operand >= 0 && operand <= 7) {
                    int time = DeviceTime.get(operand);
                    if (time != 0) {
                        result = time;
                    }
                }
            } else {
                result = 0;
            }
            // The operations are 0 set, 1 add, 2 current minus result, 3 multiply, 4 divide and 5
            // remainder. For example, current 17 with op 5 and result 5 gives 2.
            switch (operation) {
                case 0:
                    break;
                case 1:
                    result += current;
                    break;
                case 2:
                    result = current - result;
                    break;
                case 3:
                    result *= current;
                    break;
                case 4:
                    // A zero divisor skips the division, so result stays 0 and the target becomes
                    // 0.
                    if (result != 0) {
                        result = current / result;
                    }
                    break;
                case 5:
                    if (result != 0) {
                        result = current % result;
                    }
                    break;
                default:
                    // An unknown operation writes back the current value, so the target does not
                    // change.
                    result = current;
                    break;
            }
            // The write resolves the indirect slot again from switch varId. Failures are printed
            // and the write is dropped.
            if (indirect) {
                try {
                    GameState.saveData.switchTable.set(GameState.saveData.switchTable.get(varId) - 1, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    GameState.saveData.switchTable.set(varId, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }

        /**
         * args[0] is the target switch, args[1] the operation, args[2] the source type and args[3]
         * the source operand.
         */
        private void load() {
            varId = Integer.valueOf(command.args[0]);
            operation = Integer.valueOf(command.args[1]);
            sourceType = Integer.valueOf(command.args[2]);
            // A missing lower bound becomes 0 and a missing upper bound becomes 10, so "5" alone
            // gives the range 0 to 9.
            if (sourceType == 2) {
                try {
                    randomMin = Integer.valueOf(command.args[3].split("\\|")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    randomMin = 0;
                }
                try {
                    randomMax = Integer.valueOf(command.args[3].split("\\|")[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    randomMax = 10;
                }
            } else if (sourceType == 9) {
                // Task-point sources keep args[3] as text. operand is not updated on this path and
                // keeps its earlier field value.
                taskArg = command.args[3];
            } else {
                // The operand kept is the Integer.valueOf result, so args[3] must be a plain
                // integer string.
                operand = Integer.valueOf((int) Float.parseFloat(command.args[3]));
                operand = Integer.valueOf(command.args[3]);
            }
            // Indirect mode is read from args[5] only when the command has at least 6 args.
            indirect = command.args.length >= 6 ? command.args[5].equals("1") : false;
        }
    }

    /**
     * Works like SetVariable but writes the extended variable table. The indirect pointer is still
     * read from switch varId, and the variables are saved after every run.
     */
    public class SetExVariable extends LogicTask {
        boolean indirect;
        String taskArg;
        int varId;
        int sourceType;
        int randomMin;
        int randomMax;
        int operand;
        int operation;

        @Override
        public boolean execute() {
            // As in SetVariable, result starts at 1, which the time sources keep when their index
            // is out of range or the time is 0.
            int result = 1;
            load();
            int current;
            if (indirect) {
                try {
                    // Indirect reads take the 1-based slot number from the switch table and then
                    // read the variable table. If switch 3 holds 5, variable slot 4 is used.
                    current = GameState.saveData.variableTable.get(GameState.saveData.switchTable.get(varId) - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    current = 0;
                }
            } else {
                try {
                    current = GameState.saveData.variableTable.get(varId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    current = 0;
                }
            }
            if (sourceType == 0) {
                result = operand;
            } else if (sourceType == 1) {
                result = GameState.saveData.switchTable.get(operand);
            } else if (sourceType == 2) {
                // The range is [min, max) with no try block. A range of zero or less makes nextInt
                // throw out of execute.
                int range = randomMax - randomMin;
                Random random = new Random();
                int min = randomMin;
                result = random.nextInt(range) + min;
            } else if (sourceType == 3) {
                result = GameState.saveData.variableTable.get(operand);
            } else if (sourceType == 4) {
                // Only the indirect-switch source is guarded here; a failure gives 0.
                try {
                    result = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(operand) - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = 0;
                }
            } else if (sourceType == 5) {
                if (operand >= 0 && operand <= 7) {
                    result = ServerTime.getServerTime(operand);
                }
            } else if (sourceType == 9) {
                if (!TextUtils.isEmpty(taskArg)) {
                    String[] parts = taskArg.split("\\|");
                    if (parts.length >= 2) {
                        TaskCache record = FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), parts[0]);
                        if (parts[1].equals("0")) {
                            if (TextUtils.isDigitsOnly(record.pointMax)) {
                                result = Integer.valueOf(record.pointMax);
                            } else {
                                result = 0;
                            }
                        } else if (parts[1].equals("1") && TextUtils.isDigitsOnly(record.pointOver)) {
                            result = Integer.valueOf(record.pointOver);
                        } else {
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            } else if (sourceType == 10) {
                if (operand >= 0 && operand <= 7) {
                    int time = DeviceTime.get(operand);
                    if (time != 0) {
                        result = time;
                    }
                }
            } else {
                result = 0;
            }
            // The operation codes and the zero-divisor handling match SetVariable: dividing by 0
            // leaves the result unchanged.
            switch (operation) {
                case 0:
                    break;
                case 1:
                    result += current;
                    break;
                case 2:
                    result = current - result;
                    break;
                case 3:
                    result *= current;
                    break;
                case 4:
                    if (result != 0) {
                        result = current / result;
                    }
                    break;
                case 5:
                    if (result != 0) {
                        result = current % result;
                    }
                    break;
                default:
                    result = current;
                    break;
            }
            // Indirect writes are guarded, but the direct write below is not, so a bad varId
            // throws out of execute.
            if (indirect) {
                try {
                    GameState.saveData.variableTable.set(GameState.saveData.switchTable.get(varId) - 1, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Direct write to the variable table.
                GameState.saveData.variableTable.set(varId, result);
            }
            // Variables are persisted on every run, whichever operation was applied.
            SaveManager.saveVars();
            return false;
        }

        /**
         * Same argument layout as SetVariable. It differs in how missing values are handled,
         * described below.
         */
        private void load() {
            varId = Integer.valueOf(command.args[0]);
            operation = Integer.valueOf(command.args[1]);
            sourceType = Integer.valueOf(command.args[2]);
            if (sourceType == 2) {
                try {
                    randomMin = Integer.valueOf(command.args[3].split("\\|")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    randomMin = 0;
                }
                try {
                    // A missing upper bound is printed and randomMax keeps its previous value, 0
                    // on a new task object, unlike the default of 10 in SetVariable.
                    randomMax = Integer.valueOf(command.args[3].split("\\|")[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Parse failures for the literal operand set it to 0 instead of throwing.
                try {
                    if (sourceType == 9) {
                        taskArg = command.args[3];
                    } else {
                        operand = Integer.valueOf(command.args[3]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    operand = 0;
                }
            }
            indirect = command.args.length >= 6 ? command.args[5].equals("1") : false;
        }
    }

    /**
     * Computes a value from a first operand, an optional second operand with its own operator, and
     * an assignment operator applied to the current switch or variable. The result goes to a
     * switch or an extended variable, directly or through a 1-based indirect slot.
     */
    public class CalculateVariable extends LogicTask {
        /**
         * current holds the target's value read before the assignment and is then overwritten with
         * the new value.
         */
        private int current;
        private int varId;
        private int assignOp;
        private int sourceType;
        private int firstValue;
        private int secondOp;
        private int secondSourceType;
        private int secondValue;
        private boolean indirect = false;
        private boolean exVariable = false;

        @Override
        public boolean execute() {
            // The operands and operators are reset because the fields persist between runs of the
            // same task object.
            firstValue = 0;
            secondValue = 0;
            assignOp = 0;
            secondOp = 0;
            calculate();
            return false;
        }

        /**
         * Returns the largest resolved value for mode 0 and the smallest for any other mode, or 0
         * for an empty list. For [3, 9, -2] mode 0 gives 9 and mode 1 gives -2.
         */
        private int extremeValue(int mode, List<Operand> entries) {
            int result = 0;
            // An empty list returns 0 before get(0) could throw.
            if (entries.size() == 0) return result;
            // The first entry is the starting value, so a list of only negative numbers still
            // gives the correct maximum.
            result = entries.get(0).resolved;
            for (Operand entry : entries) {
                if (mode == 0) { // maximum
                    if (entry.resolved > result) {
                        result = entry.resolved;
                    }
                } else if (entry.resolved < result) {
                    result = entry.resolved;
                }
            }
            return result;
        }

        /**
         * Steps in order: parse the target, resolve the first operand, read the current value,
         * then apply either the single-operand path (secondOp -1) or the two-operand expression.
         * The result is written back to the same place it was read from.
         */
        private void calculate() {
            int result = 0;
            String target = command.args[0];
            // A target "EX|n" selects extended variable n; a bare number selects a switch.
            if (target.contains("EX|")) {
                exVariable = true;
                varId = Integer.valueOf(target.split("\\|")[1]);
            } else {
                varId = Integer.valueOf(target);
            }
            assignOp = Integer.valueOf(command.args[1]);
            sourceType = Integer.valueOf(command.args[2]);
            // The first source types are 0 literal, 1 switch, 2 random, 3 variable, 4 indirect
            // switch, 5 server time, 6 flower count, 7 maximum of a list, 8 minimum of a list, 9
            // task points and 10 device time.
            if (sourceType == 0) {
                firstValue = Integer.valueOf(command.args[3]);
            } else if (sourceType == 1) {
                firstValue = GameState.saveData.switchTable.get(Integer.valueOf(command.args[3]));
            } else if (sourceType == 2) {
                String[] parts = command.args[3].split("\\|");
                int min = Integer.valueOf(parts[0]);
                // Unlike SetVariable, the upper bound is inclusive: "3|8" sets max to 9 and
                // nextInt(6)+3 gives 3 to 8.
                int max = Integer.valueOf(parts[1]) + 1;
                firstValue = new Random().nextInt(max - min) + min;
            } else if (sourceType == 3) {
                firstValue = GameState.saveData.variableTable.get(Integer.valueOf(command.args[3]));
            } else if (sourceType == 4) {
                // The indirect source reads the switch whose 1-based number is stored in switch
                // args[3].
                firstValue = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(Integer.valueOf(command.args[3])) - 1);
            } else if (sourceType == 5) {
                // The server time index must be 0 to 7. An out-of-range index or a 0 reading gives
                // 1.
                int index = Integer.valueOf(command.args[3]);
                if (index >= 0 && index <= 7) {
                    firstValue = ServerTime.getServerTime(index);
                    if (firstValue == 0) {
                        firstValue = 1;
                    }
                } else {
                    firstValue = 1;
                }
            } else if (sourceType == 6) {
                // The current flower count is used as the operand.
                firstValue = FlowerTask.getFlowerCount();
            } else if (sourceType == 7) {
                // The list is comma-separated "type|value" items such as "n|4,v|2". Each item is
                // resolved to a number by Operand.
                String[] values = command.args[3].split(",");
                List<Operand> entries = new ArrayList<>();
                for (String entry : values) {
                    entries.add(new Operand(entry));
                }
                firstValue = extremeValue(0, entries);
            } else if (sourceType == 8) {
                String[] values = command.args[3].split(",");
                List<Operand> entries = new ArrayList<>();
                for (String entry : values) {
                    entries.add(new Operand(entry));
                }
                firstValue = extremeValue(1, entries);
            } else if (sourceType == 9) {
                String taskArg = command.args[3];
                // The task argument uses the same "taskId|0" or "taskId|1" form as in SetVariable.
                if (!TextUtils.isEmpty(taskArg)) {
                    String[] parts = taskArg.split("\\|");
                    if (parts.length >= 2) {
                        TaskCache record = FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), parts[0]);
                        if (parts[1].equals("0")) {
                            if (TextUtils.isDigitsOnly(record.pointMax)) {
                                firstValue = Integer.valueOf(record.pointMax);
                            }
                        } else if (parts[1].equals("1") && TextUtils.isDigitsOnly(record.pointOver)) {
                            firstValue = Integer.valueOf(record.pointOver);
                        }
                    }
                }
            } else if (sourceType == 10) {
                int index = Integer.valueOf(command.args[3]);
                if (index >= 0 && index <= 7) {
                    firstValue = DeviceTime.get(index);
                    if (firstValue == 0) {
                        firstValue = 1;
                    }
                } else {
                    firstValue = 1;
                }
            } else {
                // An unknown source forces plain assignment of 0, so the target becomes 0 on the
                // single-operand path.
                assignOp = 0;
                firstValue = 0;
            }
            // args[5] and args[6] are read unconditionally, so the command needs at least 7 args.
            indirect = command.args[5].equals("1");
            secondOp = Integer.valueOf(command.args[6]);
            // The current value is read through the same indirect and table choice used for the
            // write, so both refer to the same slot.
            if (indirect) {
                if (exVariable) {
                    current = GameState.saveData.variableTable.get(GameState.saveData.switchTable.get(varId) - 1);
                } else {
                    current = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(varId) - 1);
                }
            } else if (exVariable) {
                current = GameState.saveData.variableTable.get(varId);
            } else {
                current = GameState.saveData.switchTable.get(varId);
            }
            // secondOp -1 means there is no second operand, and the assignment operator is applied
            // to firstValue directly.
            if (secondOp == -1) {
                switch (assignOp) {
                    case 0:
                        current = firstValue;
                        break;
                    case 1:
                        current += firstValue;
                        break;
                    case 2:
                        current -= firstValue;
                        break;
                    case 3:
                        current *= firstValue;
                        break;
                    case 4:
                        // A zero divisor stores Integer.MAX_VALUE instead of dividing.
                        if (firstValue == 0) {
                            current = Integer.MAX_VALUE;
                            break;
                        }
                        current /= firstValue;
                        break;
                    case 5:
                        // Case 5 has no zero check, so % by 0 throws ArithmeticException.
                        current %= firstValue;
                        break;
                    default:
                        break;
                }
                // Only writes to the variable table call saveVars; switch writes are not saved
                // here.
                if (indirect) {
                    if (exVariable) {
                        GameState.saveData.variableTable.set(GameState.saveData.switchTable.get(varId) - 1, current);
                        SaveManager.saveVars();
                    } else {
                        GameState.saveData.switchTable.set(GameState.saveData.switchTable.get(varId) - 1, current);
                    }
                } else if (exVariable) {
                    GameState.saveData.variableTable.set(varId, current);
                    SaveManager.saveVars();
                } else {
                    GameState.saveData.switchTable.set(varId, current);
                }
            } else {
                // The second operand uses the same source codes as the first, read from args[7]
                // and args[8].
                secondSourceType = Integer.valueOf(command.args[7]);
                String secondArg = command.args[8];
                // An unknown second source resets secondOp to 0 and secondValue to 0, so the
                // expression becomes firstValue + 0.
                if (secondSourceType == 0) {
                    secondValue = Integer.valueOf(secondArg);
                } else if (secondSourceType == 1) {
                    secondValue = GameState.saveData.switchTable.get(Integer.valueOf(secondArg));
                } else if (secondSourceType == 2) {
                    String[] parts = secondArg.split("\\|");
                    int min = Integer.valueOf(parts[0]);
                    int max = Integer.valueOf(parts[1]) + 1;
                    secondValue = new Random().nextInt(max - min) + min;
                } else if (secondSourceType == 3) {
                    secondValue = GameState.saveData.variableTable.get(Integer.valueOf(secondArg));
                } else if (secondSourceType == 4) {
                    secondValue = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(Integer.valueOf(secondArg)) - 1);
                } else if (secondSourceType == 5) {
                    int index = Integer.valueOf(secondArg);
                    if (index >= 0 && index <= 7) {
                        secondValue = ServerTime.getServerTime(index);
                        if (secondValue == 0) {
                            secondValue = 1;
                        }
                    } else {
                        secondValue = 1;
                    }
                } else if (secondSourceType == 6) {
                    secondValue = FlowerTask.getFlowerCount();
                } else if (secondSourceType == 7) {
                    String[] values = secondArg.split(",");
                    List<Operand> entries = new ArrayList<>();
                    for (String entry : values) {
                        entries.add(new Operand(entry));
                    }
                    secondValue = extremeValue(0, entries);
                } else if (secondSourceType == 8) {
                    String[] values = secondArg.split(",");
                    List<Operand> entries = new ArrayList<>();
                    for (String entry : values) {
                        entries.add(new Operand(entry));
                    }
                    secondValue = extremeValue(1, entries);
                } else if (secondSourceType == 9) {
                    if (!TextUtils.isEmpty(secondArg)) {
                        String[] parts = secondArg.split("\\|");
                        if (parts.length >= 2) {
                            TaskCache record = FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), parts[0]);
                            if (parts[1].equals("0")) {
                                if (TextUtils.isDigitsOnly(record.pointMax)) {
                                    secondValue = Integer.valueOf(record.pointMax);
                                }
                            } else if (parts[1].equals("1") && TextUtils.isDigitsOnly(record.pointOver)) {
                                secondValue = Integer.valueOf(record.pointOver);
                            }
                        }
                    }
                } else if (secondSourceType == 10) {
                    int index = Integer.valueOf(secondArg);
                    if (index >= 0 && index <= 7) {
                        secondValue = DeviceTime.get(index);
                        if (secondValue == 0) {
                            secondValue = 1;
                        }
                    } else {
                        secondValue = 1;
                    }
                } else {
                    // The operator numbering differs from assignOp: here 0 is add, not assign.
                    secondOp = 0;
                    secondValue = 0;
                }
                // The codes are 0 add, 1 subtract, 2 multiply, 3 divide and 4 remainder. For
                // example, first 7 with second 3 and op 1 gives 4. Any other code leaves result at
                // 0.
                switch (secondOp) {
                    case 0:
                        result = firstValue + secondValue;
                        break;
                    case 1:
                        result = firstValue - secondValue;
                        break;
                    case 2:
                        result = firstValue * secondValue;
                        break;
                    case 3:
                        // Division by 0 gives Integer.MAX_VALUE; case 4 has no such check, so % by
                        // 0 throws.
                        if (secondValue == 0) {
                            result = Integer.MAX_VALUE;
                            break;
                        }
                        result = firstValue / secondValue;
                        break;
                    case 4:
                        result = firstValue % secondValue;
                        break;
                    default:
                        break;
                }
                // The assignment then combines the result with the current value. With current 10
                // and assignOp 1 the result 4 gives 14; the division and remainder cases follow
                // the same zero rules as the single-operand path.
                switch (assignOp) {
                    case 0:
                        current = result;
                        break;
                    case 1:
                        current = result + current;
                        break;
                    case 2:
                        current -= result;
                        break;
                    case 3:
                        current = result * current;
                        break;
                    case 4:
                        if (result == 0) {
                            current = Integer.MAX_VALUE;
                            break;
                        }
                        current /= result;
                        break;
                    case 5:
                        current %= result;
                        break;
                    default:
                        break;
                }
                // Same write-back and save rule as the single-operand path.
                if (indirect) {
                    if (exVariable) {
                        GameState.saveData.variableTable.set(GameState.saveData.switchTable.get(varId) - 1, current);
                        SaveManager.saveVars();
                    } else {
                        GameState.saveData.switchTable.set(GameState.saveData.switchTable.get(varId) - 1, current);
                    }
                } else if (exVariable) {
                    GameState.saveData.variableTable.set(varId, current);
                    SaveManager.saveVars();
                } else {
                    GameState.saveData.switchTable.set(varId, current);
                }
            }
        }

        /**
         * One item of a list for the maximum or minimum sources, resolved to a number when it is
         * constructed.
         */
        public class Operand {
            public String type;
            public int value;
            public int resolved;

            /**
             * The expression is "type|value". "n" is a literal, "v" a switch, "x" an extended
             * variable and "s" an indirect switch read through a 1-based slot number. Any other
             * type resolves to 0.
             */
            public Operand(String expression) {
                String[] parts = expression.split("\\|");
                type = parts[0];
                value = Integer.valueOf(parts[1]);
                if (type.equals("n")) {
                    resolved = value;
                } else if (type.equals("v")) {
                    resolved = GameState.saveData.switchTable.get(value);
                } else if (type.equals("x")) {
                    resolved = GameState.saveData.variableTable.get(value);
                } else if (type.equals("s")) {
                    // For "s|3", if switch 3 holds 5, the value of switch slot 4 is used.
                    resolved = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(value) - 1);
                } else {
                    resolved = 0;
                }
            }
        }
    }

    /**
     * Shows plain text choices with no conditions or timer. Branch starts are found by the same
     * scan as in ShowChoiceOrg, and canSkip sends the cursor into the chosen branch.
     */
    public class ShowChoiceSimple extends LogicTask {
        @Override
        public boolean execute() {
            List<Integer> choices = new ArrayList<>();
            // The scan matches code 108 one level deeper as branch starts and code 102 at the same
            // level as the end; running off the script makes the end 0.
            int endIndex = interpreter.cursor;
            while (true) {
                if (endIndex >= interpreter.events.length) {
                    endIndex = 0;
                    break;
                }
                Command cmd = interpreter.events[endIndex];
                if (cmd.code == 108 && cmd.indent == interpreter.events[interpreter.cursor].indent + 1) {
                    choices.add(endIndex + 1);
                } else if (cmd.code == 102 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    endIndex += 1;
                    break;
                }
                endIndex++;
            }
            int[] add = new int[choices.size()];
            for (int i = 0; i < choices.size(); i++) {
                add[i] = choices.get(i);
            }
            // The node is pushed before the window opens, because canSkip reads it from the top of
            // the stack.
            interpreter.nodes.add(interpreter.new ArrayNode(add, endIndex));
            // A message window that exists and is not in full mode shows the choices inside
            // itself.
            if (GameState.engineCore.messageWindow != null && !GameState.engineCore.messageWindow.fullMode) {
                GameState.engineCore.messageWindow.showChoices(command.args);
            } else if (GameState.iconIndex == 495223 && interpreter.getSceneId() == 7 && interpreter.cursor == 164) {
                // At this fixed script position only args[1] is offered. After show, the last
                // option's index (angle, which the choice reports) is raised by 1.
                if (command.args.length > 1) {
                    // The shared command's args are replaced with a one-element array, so on later
                    // runs of this command the length check fails and args stays as it is.
                    String last = command.args[1];
                    command.args = new String[]{last};
                }
                GameState.engineCore.choiceWindow.show(command.args, -1, -1, null);
                // The increment is applied to the last option after show, on the window's own
                // options list.
                GameState.engineCore.choiceWindow.options.get(GameState.engineCore.choiceWindow.options.size() - 1).angle += 1;
            } else {
                GameState.engineCore.choiceWindow.show(command.args, -1, -1, null);
            }
            return false;
        }

        /**
         * Waits on whichever window showed the choices, then jumps to the branch of the selected
         * index.
         */
        @Override
        public boolean canSkip() {
            if (GameState.engineCore.messageWindow != null && !GameState.engineCore.messageWindow.fullMode) {
                // If the embedded choice window is null, the task completes without moving the
                // cursor, so execution continues past the choice command.
                ChoiceWindow current = GameState.engineCore.messageWindow.getChoiceWindow();
                if (current != null) {
                    if (!current.isSelected()) {
                        return false;
                    }
                    interpreter.setCursor(((LogicProcessor.ArrayNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).valueAt(current.selectedIndex));
                }
                return true;
            } else {
                // For the global window, selectedIndex goes straight to valueAt with no fallback
                // for a negative index.
                if (!GameState.engineCore.choiceWindow.isSelected()) {
                    return false;
                } else {
                    interpreter.setCursor(((LogicProcessor.ArrayNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).valueAt(GameState.engineCore.choiceWindow.selectedIndex));
                    return true;
                }
            }
        }
    }

    /**
     * Shows conditional choices in the extended layout. Each option has a text, a condition and a
     * result string, and the command also carries a timer, a cancel flag, a prefix, offsets and a
     * stretch flag. Branch handling matches ShowChoiceOrg.
     */
    public class ShowChoice extends LogicTask {
        /**
         * count is the number of option triples, read from args[0].
         */
        private int count;
        private int timeLimit, timeBack;
        private int lastIndex = -1;
        private int offsetX, offsetY;
        /**
         * These display settings are read from args[9] to args[14] in loadOptions and passed to
         * whichever window shows the choices.
         */
        private String prefix;
        private boolean stretch;
        private boolean cancelable = false;
        Rect bounds;
        boolean matched = false, useRect = false, showAtOnce = false;
        int value = -1, valueType = -1, compareOp = -1, kind = 0, varId = -1, spriteId = -1, button = -1;

        @Override
        public boolean execute() {
            List<Integer> choices = new ArrayList<>();
            int endIndex;
            // The count always comes from args[0]; this layout has no marker test.
            count = Integer.valueOf(command.args[0]);
            endIndex = interpreter.cursor;
            while (true) {
                if (endIndex >= interpreter.events.length) {
                    endIndex = 0;
                    break;
                }
                Command cmd = interpreter.events[endIndex];
                if (cmd.code == 108 && cmd.indent == interpreter.events[interpreter.cursor].indent + 1) {
                    choices.add(endIndex + 1);
                } else if (cmd.code == 102 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    endIndex += 1;
                    break;
                }
                endIndex++;
            }
            int[] add = new int[choices.size()];
            for (int i = 0; i < choices.size(); i++) {
                add[i] = choices.get(i);
            }
            // A time limit of 0 is stored as -200 in both fields, so no timer is set; a non-zero
            // limit points lastIndex at the last branch for the timeout.
            timeBack = timeLimit = Integer.valueOf(command.args[4]);
            if (timeLimit == 0) {
                timeBack = -200;
                timeLimit = -200;
            } else {
                lastIndex = add.length - 1;
            }
            // The node is pushed before the window opens, so canSkip finds it on top of the stack.
            interpreter.nodes.add(interpreter.new ArrayNode(add, endIndex));
            loadOptions();
            return false;
        }

        /**
         * Same selection handling as ShowChoiceOrg: a negative selectedIndex falls back to the
         * timeout branch, and the task completes even when no index is usable.
         */
        @Override
        public boolean canSkip() {
            ChoiceWindow current = GameState.engineCore.messageWindow != null && (GameState.engineCore.messageWindow == null || !GameState.engineCore.messageWindow.fullMode)
                    ? GameState.engineCore.messageWindow.getChoiceWindow() : GameState.engineCore.choiceWindow;
            if (!current.isSelected()) {
                return false;
            } else {
                int index = lastIndex;
                if (current.selectedIndex >= 0) {
                    index = current.selectedIndex;
                }
                if (index >= 0) {
                    interpreter.setCursor(((LogicProcessor.ArrayNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).valueAt(index));
                }
                return true;
            }
        }

        /**
         * Builds three parallel lists for the options that pass: the text, the original position
         * and the result string.
         */
        private void loadOptions() {
            ArrayList<String> add = new ArrayList<>();
            ArrayList<Integer> values = new ArrayList<>();
            ArrayList<String> result = new ArrayList<>();

            // Option i has its text at args[i*3 + 15], its condition at args[i*3 + 16] and its
            // result at args[i*3 + 17].
            for (int i = 0; i < count; i++) {
                // Empty texts are skipped; a text containing "ORGTIMEOVER|" ends the list.
                if (command.args[i * 3 + 15].length() > 0) {
                    if (command.args[i * 3 + 15].indexOf("ORGTIMEOVER|") > -1) {
                        break;
                    } else {
                        if (checkOption(command.args[i * 3 + 16])) {
                            // Each slash becomes a single backslash, because the regex replacement
                            // "\\\\" stands for one literal backslash; "a/b" becomes "a\b".
                            add.add(command.args[i * 3 + 15].replaceAll("/", "\\\\"));
                            values.add(i);
                            // The result string is collected only for options that pass, keeping
                            // it aligned with add and values.
                            result.add(command.args[i * 3 + 17]);
                        }
                    }
                }
            }
            // args[1] "1" passes -2001 for both coordinates; otherwise args[2] and args[3] give
            // the position. args[13] is not read.
            boolean showWindow = command.args[1].equals("1");
            cancelable = command.args[9].equals("1");
            prefix = command.args[10];
            offsetX = Integer.valueOf(command.args[11]);
            offsetY = Integer.valueOf(command.args[12]);
            stretch = command.args[14].equals("1");
            // Same window rule as canSkip: the global window when there is no message window or it
            // is in full mode.
            if (GameState.engineCore.messageWindow == null || GameState.engineCore.messageWindow.fullMode) {
                GameState.engineCore.choiceWindow.show(add, values, result, showWindow ? -2001 : Integer.valueOf(command.args[2]), showWindow ? -2001 : Integer.valueOf(command.args[3]), cancelable, prefix, offsetX, offsetY, stretch, -1, -1, null);
                if ((command.args[5].length() > 0 || command.args[6].length() > 0) && timeLimit > 0) {
                    GameState.engineCore.choiceWindow.setTimer(command.args[5], command.args[6], timeBack, timeLimit, Integer.valueOf(command.args[7]), Integer.valueOf(command.args[8]));
                }
            } else {
                GameState.engineCore.messageWindow.showChoices(add, values, result, showWindow ? -2001 : Integer.valueOf(command.args[2]), showWindow ? -2001 : Integer.valueOf(command.args[3]), cancelable, prefix, offsetX, offsetY, stretch);
                if ((command.args[5].length() > 0 || command.args[6].length() > 0) && timeLimit > 0) {
                    GameState.engineCore.messageWindow.getChoiceWindow().setTimer(command.args[5], command.args[6], timeBack, timeLimit, Integer.valueOf(command.args[7]), Integer.valueOf(command.args[8]));
                }
            }
        }

        /**
         * Same evaluation as in ShowChoiceOrg, except that click conditions have no separate
         * touch-mode path.
         */
        public boolean checkOption(String command) {
            if (command != null && command.length() > 0) {
                parseOption(command);
            } else {
                return true;
            }
            matched = false;
            int value = -1;
            if (kind <= 1) {
                // switch variable
                int arg0 = 0;
                arg0 = kind == 0 ? GameState.saveData.switchTable.get(varId) : GameState.saveData.variableTable.get(varId);
                if (valueType == 0) {
                    value = this.value;
                } else if (valueType == 1) {
                    value = GameState.saveData.switchTable.get(this.value);
                } else if (valueType == 2) {
                    value = GameState.saveData.variableTable.get(this.value);
                }
                switch (compareOp) {
                    case 0:
                        matched = arg0 == value;
                        break;
                    case 1:
                        matched = !(arg0 < value);
                        break;
                    case 2:
                        matched = !(arg0 > value);
                        break;
                    case 3:
                        matched = !(arg0 <= value);
                        break;
                    case 4:
                        matched = !(arg0 >= value);
                        break;
                    case 5:
                        matched = !(arg0 == value);
                        break;
                    default:
                        matched = false;
                        break;
                }
            } else if (kind == 2) {
                // hit target
                if (useRect) {
                    // The click test uses the strict bounds from parseOption, with button 0
                    // testing pressed and any other button testing clicked, in touch mode as well.
                    matched = Input.getX() > bounds.left && Input.getX() < bounds.right &&
                            Input.getY() > bounds.top && Input.getY() < bounds.bottom &&
                            (button == 0 ? Input.pressed : Input.clicked);
                } else {
                    if (GameState.engineCore.pictures[spriteId].getBitmap() != null) {
                        Rect bound = GameState.engineCore.pictures[spriteId].getRect();
                        matched = Input.getX() > bound.left && Input.getX() < bound.right &&
                                Input.getY() > bound.top && Input.getY() < bound.bottom &&
                                (button == 0 ? Input.pressed : Input.clicked);
                    } else {
                        matched = false;
                    }
                }
                // A match clears the click so it is not counted again.
                if (matched) {
                    Input.clearClick();
                }
            } else if (kind == 3) {
                // check flower num
                int arg0 = FlowerTask.getFlowerCount();

                if (valueType == 0) {
                    value = this.value;
                } else if (valueType == 1) {
                    value = GameState.saveData.switchTable.get(this.value);
                } else if (valueType == 2) {
                    value = GameState.saveData.variableTable.get(this.value);
                } else {
                    value = this.value;
                }
                switch (compareOp) {
                    case 0:
                        matched = arg0 == value;
                        break;
                    case 1:
                        matched = !(arg0 < value);
                        break;
                    case 2:
                        matched = !(arg0 > value);
                        break;
                    case 3:
                        matched = !(arg0 <= value);
                        break;
                    case 4:
                        matched = !(arg0 >= value);
                        break;
                    case 5:
                        matched = !(arg0 == value);
                        break;
                    default:
                        matched = false;
                        break;
                }
            } else if (kind == 4) {
                // check page mode
                if (this.value == 3) {
                    matched = true;
                } else {
                    matched = false;
                }
            } else if (kind == 8) {
                if (GameState.gameProject.localItems.optInt("" + varId) > 0) {
                    matched = true;
                } else {
                    matched = false;
                }
            }
            return matched;
        }

        /**
         * Same marker parsing as in ShowChoiceOrg.
         */
        private void parseOption(String command) {
            String[] args = command.split(",");
            kind = 0;
            if (args[0].indexOf("EX") > -1) {
                kind = 1;
                varId = Integer.valueOf(args[0].split("\\|")[1]);
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("MO") > -1) {
                kind = 2;
                // set target
                useRect = args[1].equals("0");
                if (useRect) {
                    String[] data = args[2].split(",");
                    int rectX = (int) (Integer.valueOf(data[0]) * Game.scale);
                    int rectY = (int) (Integer.valueOf(data[1]) * Game.scale);
                    int rectW = (int) (Integer.valueOf(data[2]) * Game.scale);
                    int rectH = (int) (Integer.valueOf(data[3]) * Game.scale);
                    bounds = new Rect(rectX, rectY, rectX + rectW, rectY + rectH);
                } else {
                    spriteId = Integer.valueOf(args[2]);
                }
                button = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("FL") > -1) {
                kind = 3;
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("PT") > -1) {
                kind = 4;
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else if (args[0].indexOf("ST") > -1) {
                // Here the owned-item branch reads its flag from args[4] of the condition string
                // itself.
                kind = 8;
                varId = Integer.valueOf(args[2]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            } else {
                varId = Integer.valueOf(args[0]);
                compareOp = Integer.valueOf(args[1]);
                valueType = Integer.valueOf(args[2]);
                value = Integer.valueOf(args[3]);
                showAtOnce = Integer.valueOf(args[4]) != 0;
            }
        }
    }

    /**
     * Runs a single-condition if. It finds the else starts and the block end by scanning,
     * evaluates the condition, then either enters the then block with a SingleNode marking the
     * end, jumps to the else block with the same node, or jumps past the end.
     */
    public class IfJump extends LogicTask {
        /**
         * These condition fields are set by load for each execute. Fields a kind does not set keep
         * their earlier values on this task object.
         */
        public boolean result = false, useRect = false, hasElse = false;
        int value = -1, valueType = -1, compareOp = -1, kind = 0, varId = -1, spriteId = -1, button = -1;
        Rect bounds;
        /**
         * jumpIndex is the index just after the matching end command, or 0 when the scan finds
         * none.
         */
        int jumpIndex;
        /**
         * Else starts are collected in order, but only the first is used.
         */
        List<Integer> elseIndices;

        @Override
        public boolean execute() {
            // The scan restarts on every execute, since the cursor may differ between runs of this
            // task.
            elseIndices = new ArrayList<>();
            jumpIndex = 0;
            // Code 211 at the same indent marks an else, and its next index is the else start.
            // Code 201 at the same indent ends the block. For example, at indent 1 with an else at
            // 25 and the end at 30, the else start is 26 and jumpIndex is 31.
            for (int i = interpreter.cursor; i < interpreter.events.length; i++) {
                Command cmd = interpreter.events[i];
                if (cmd.code == 211 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    elseIndices.add(i + 1);
                } else if (cmd.code == 201 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    i += 1;
                    jumpIndex = i;
                    break;
                }
            }
            // load runs after the scan, so the scan does not depend on the parsed condition.
            load();
            int target = -1;
            // Kinds 0 and 1 compare a switch or extended variable with a literal, a switch value
            // or a variable value, using the same six compare ops as the choice conditions.
            if (kind <= 1) {
                // switch variable
                int arg0 = kind == 0 ? GameState.saveData.switchTable.get(varId) : GameState.saveData.variableTable.get(varId);

                // An unknown valueType leaves target at -1.
                if (valueType == 0) {
                    target = value;
                } else if (valueType == 1) {
                    target = GameState.saveData.switchTable.get(value);
                } else if (valueType == 2) {
                    target = GameState.saveData.variableTable.get(value);
                }

                switch (compareOp) {
                    case 0:
                        // !(a != b) is plain equality, the same test as op 0 in the choice
                        // conditions.
                        result = !(arg0 != target);
                        break;
                    case 1:
                        result = !(arg0 < target);
                        break;
                    case 2:
                        result = !(arg0 > target);
                        break;
                    case 3:
                        result = !(arg0 <= target);
                        break;
                    case 4:
                        result = !(arg0 >= target);
                        break;
                    case 5:
                        result = !(arg0 == target);
                        break;
                    default:
                        result = false;
                        break;
                }

            } else if (kind == 2) {
                // hit target
                if (!Game.touchMode) {
                    // Without touch, a rectangle uses the bounds already scaled in load. A
                    // picture's rectangle is multiplied by Game.scale here, so a left edge of 100
                    // at scale 1.5 tests 150.
                    if (useRect) {
                        result = Input.getX() > bounds.left && Input.getX() < bounds.right &&
                                Input.getY() > bounds.top && Input.getY() < bounds.bottom &&
                                (button == 0 ? Input.pressed : Input.clicked);
                    } else if (GameState.engineCore.pictures[spriteId].getBitmap() != null) {
                        Rect bound = GameState.engineCore.pictures[spriteId].getRect();
                        result = Input.getX() > bound.left * Game.scale && Input.getX() < bound.right * Game.scale &&
                                Input.getY() > bound.top * Game.scale && Input.getY() < bound.bottom * Game.scale &&
                                (button == 0 ? Input.pressed : Input.clicked);
                    }
                    if (result) {
                        Input.clearClick();
                    }
                } else {
                    // In touch mode a picture condition takes its bounds from the sprite. A
                    // rectangle condition uses load's unscaled bounds widened by 5.
                    if (!useRect) {
                        bounds = GameState.engineCore.pictures[spriteId].getRect();
                    }
                    int left = bounds.left;
                    int top = bounds.top;
                    // depth is the key compared with the last touch's key. It is the sprite id
                    // only for iconIndex 723952 in scenes 1 and 67 and for iconIndex 167836;
                    // otherwise it is -1, which switches to matching by position.
                    int depth = -1;
                    if (GameState.iconIndex == 723952) {
                        int index = interpreter.getSceneId();
                        if (index == 1) {
                            depth = spriteId;
                        } else if (index == 67) {
                            depth = spriteId;
                        }
                    } else if (167836 == GameState.iconIndex) {
                        depth = spriteId;
                    } else {
                        depth = -1;
                    }
                    // For this iconIndex, scene and cursor, and for the one tested next, the
                    // condition is forced false and the else or end is taken at once. Both the
                    // hotspot-chooser flag and the shared branch code at the end are skipped.
                    if (GameState.iconIndex == 495223 && interpreter.getSceneId() == 13 && interpreter.cursor == 132) {
                        result = false;
                        if (hasElse) {
                            interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
                            interpreter.setCursor(elseIndices.get(0));
                        } else {
                            interpreter.setCursor(jumpIndex);
                        }
                        return false;
                    }
                    if (GameState.iconIndex == 495223 && interpreter.getSceneId() == 17 && interpreter.cursor == 173) {
                        result = false;
                        if (hasElse) {
                            interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
                            interpreter.setCursor(elseIndices.get(0));
                        } else {
                            interpreter.setCursor(jumpIndex);
                        }
                        return false;
                    }
                    // Bounds 1 pixel wide or high never match.
                    if (bounds.width() == 1 || bounds.height() == 1) {
                        result = false;
                    } else if (GameState.iconIndex == 495223 && interpreter.getSceneId() == 53
                            && (interpreter.cursor == 48 || interpreter.cursor == 39 || interpreter.cursor == 30)) {
                        // At these three cursors in scene 53, the then block is entered with its
                        // end node pushed, without any hit test or hotspot-chooser flag.
                        interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
                        return false;
                    } else {
                        // The checkHit overload depends on iconIndex, scene and cursor, with the
                        // five-argument form as the default. The click is accepted only when
                        // checkHit returns false and the last touch then matches.
                        if (GameState.iconIndex == 723952 && interpreter.getSceneId() == 1 ? !GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth, 2) :
                                GameState.iconIndex == 723952 && interpreter.getSceneId() == 21 && interpreter.cursor == 58 ? !GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth, true) :
                                        GameState.iconIndex == 723952 && interpreter.getSceneId() == 5 ? !GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth, 5, 1, true) :
                                                GameState.iconIndex == 723952 && interpreter.getSceneId() == 50 && interpreter.cursor > 94 && interpreter.cursor < 246 ? !GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth, 50, 1, true) :
                                                        !GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth)) {
                            // With depth -1 the last touch must start at the same left and top as
                            // the bounds, and a click must be pending.
                            if (depth == -1) {
                                if (GameState.engineCore.touchTracker.getLastTouch() != null) {
                                    // The tap is cleared and the tracker reset, except for one
                                    // iconIndex in scene 53, where the tracker keeps its state.
                                    if (GameState.engineCore.touchTracker.getLastTouch().left == left && GameState.engineCore.touchTracker.getLastTouch().top == top &&
                                            Input.clicked) {
                                        Input.clearTap();
                                        if (GameState.iconIndex != 495223 || interpreter.getSceneId() != 53) {
                                            GameState.engineCore.touchTracker.reset();
                                        }
                                        result = true;
                                    }
                                }
                            } else {
                                // With a depth key the last touch must carry that key and a click
                                // must be pending.
                                if (GameState.engineCore.touchTracker.getLastTouch() != null) {
                                    if (GameState.engineCore.touchTracker.getLastTouch().key == depth && Input.clicked) {
                                        Input.clearTap();
                                        // Reset is skipped in two fixed scenes. iconIndex 167836
                                        // releases the tracker instead of resetting it, and every
                                        // other case resets it.
                                        if (GameState.iconIndex != 723952 || interpreter.getSceneId() != 67) {
                                            if (GameState.iconIndex != 495223 || interpreter.getSceneId() != 53) {
                                                if (GameState.iconIndex == 167836) {
                                                    GameState.engineCore.touchTracker.release();
                                                } else {
                                                    GameState.engineCore.touchTracker.reset();
                                                }
                                            }
                                        }
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // A hit in touch or pointer mode sets the hotspot chooser's triggered flag, when a
                // chooser exists.
                if (result) {
                    try {
                        if (GameState.engineCore.hotspotChooser != null) {
                            GameState.engineCore.hotspotChooser.triggered = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (kind == 3) {
                // check flower num
                int arg00 = FlowerTask.getFlowerCount();

                // The flower check resolves its operand like kinds 0 and 1, except that an unknown
                // valueType falls back to the literal.
                if (valueType == 0) {
                    target = value;
                } else if (valueType == 1) {
                    target = GameState.saveData.switchTable.get(value);
                } else if (valueType == 2) {
                    target = GameState.saveData.variableTable.get(value);
                } else {
                    target = value;
                }

                switch (compareOp) {
                    case 0:
                        result = !(arg00 != target);
                        break;
                    case 1:
                        result = !(arg00 < target);
                        break;
                    case 2:
                        result = !(arg00 > target);
                        break;
                    case 3:
                        result = !(arg00 <= target);
                        break;
                    case 4:
                        result = !(arg00 >= target);
                        break;
                    case 5:
                        result = !(arg00 == target);
                        break;
                    default:
                        result = false;
                        break;
                }
            } else if (kind == 4) {
                // check page mode
                if (value == 3) {
                    result = true;
                } else {
                    result = false;
                }
            } else if (kind == 5) {
                result = false;
            } else if (kind == 6) {
                // Kind 6 only ever sets result to true, when the task record's isOver is "1". The
                // task id is the value parsed into compareOp.
                if (FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), String.valueOf(compareOp)).isOver.equals("1")) {
                    result = true;
                }
            } else if (kind == 8) {
                // Kind 8 uses args[2] directly as the localItems key, and passes with a count
                // above 0.
                if (GameState.gameProject.localItems.optInt(command.args[2]) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            // On true, a SingleNode holding jumpIndex is pushed and the cursor moves on into the
            // then block. A later pop of that node, as in PeekJump, jumps past the whole if.
            if (result) {
                interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
            } else {
                // With an else, the same node is pushed before jumping to the first else start, so
                // the else block also ends at jumpIndex.
                if (hasElse) {
                    interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
                    interpreter.setCursor(elseIndices.get(0));
                } else {
                    // Without an else, the cursor jumps straight past the end and no node is
                    // pushed.
                    interpreter.setCursor(jumpIndex);
                }
            }
            return false;
        }

        /**
         * Parses args[0] by marker in the order EX, MO, FL, PT, ST, otherwise a plain switch.
         * args[4] non-zero means an else block exists.
         */
        private void load() {
            if (command.args[0].indexOf("EX") > -1) {
                kind = 1;
                varId = Integer.valueOf(command.args[0].split("\\|")[1]);
                compareOp = Integer.valueOf(command.args[1]);
                valueType = Integer.valueOf(command.args[2]);
                value = Integer.valueOf(command.args[3]);
                hasElse = Integer.valueOf(command.args[4]) != 0;
            } else if (command.args[0].indexOf("MO") > -1) {
                kind = 2;
                // args[1] "0" means args[2] holds a rectangle "x,y,w,h"; any other value means
                // args[2] is a picture id.
                useRect = command.args[1].equals("0");
                if (useRect) {
                    String[] data = command.args[2].split(",");
                    // Pointer-mode rectangles are scaled by Game.scale into screen pixels.
                    if (!Game.touchMode) {
                        int rectX = (int) (Integer.valueOf(data[0]) * Game.scale);
                        int rectY = (int) (Integer.valueOf(data[1]) * Game.scale);
                        int rectW = (int) (Integer.valueOf(data[2]) * Game.scale);
                        int rectH = (int) (Integer.valueOf(data[3]) * Game.scale);
                        bounds = new Rect(rectX, rectY, rectX + rectW, rectY + rectH);
                    } else {
                        // Touch rectangles stay unscaled and are widened: x and y move by −5 while
                        // w and h grow by 5. For example, 100,50,40,20 becomes left 95, top 45,
                        // right 140, bottom 70.
                        int rectX = Integer.valueOf(data[0]) - 5;
                        int rectY = Integer.valueOf(data[1]) - 5;
                        int rectW = Integer.valueOf(data[2]) + 5;
                        int rectH = Integer.valueOf(data[3]) + 5;
                        bounds = new Rect(rectX, rectY, rectX + rectW, rectY + rectH);
                    }
                } else {
                    spriteId = Integer.valueOf(command.args[2]);
                }
                button = Integer.valueOf(command.args[3]);
                hasElse = Integer.valueOf(command.args[4]) != 0;
            } else if (command.args[0].indexOf("FL") > -1) {
                kind = 3;
                compareOp = Integer.valueOf(command.args[1]);
                valueType = Integer.valueOf(command.args[2]);
                value = Integer.valueOf(command.args[3]);
                hasElse = Integer.valueOf(command.args[4]) != 0;
                // Each arg is logged with its text as the tag and its index as the message.
                for (int i = 0; i < command.args.length; i++) {
                    Log.d(command.args[i], i + "");
                }
            } else if (command.args[0].indexOf("PT") > -1) {
                kind = 4;
                value = Integer.valueOf(command.args[3]);
                hasElse = Integer.valueOf(command.args[4]) != 0;
            } else if (command.args[0].indexOf("ST") > -1) {
                kind = 8;
                hasElse = Integer.valueOf(command.args[4]) != 0;
            } else {
                varId = Integer.valueOf(command.args[0]);
                compareOp = Integer.valueOf(command.args[1]);
                valueType = Integer.valueOf(command.args[2]);
                value = Integer.valueOf(command.args[3]);
                hasElse = Integer.valueOf(command.args[4]) != 0;
                // Parse failures for the "TA" extension are printed, and the condition stays a
                // plain switch comparison.
                try {
                    // A plain switch condition whose args[6] contains "TA" becomes kind 6. The
                    // number after the pipe is stored in compareOp and used as the task id.
                    if (command.argCount >= 7 && command.args[6].indexOf("TA") > -1) {
                        kind = 6;
                        String[] args = command.args[6].split("\\|");
                        if (args.length >= 2) {
                            compareOp = Integer.valueOf(args[1]);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Clears the touch tracker before deferring to the base class's canSkip.
         */
        @Override
        public boolean canSkip() {
            // Without touch, the tracker is always reset.
            if (!Game.touchMode) {
                GameState.engineCore.touchTracker.reset();
            } else {
                // In touch mode, three iconIndex values keep the tracker's state between polls;
                // all others reset it.
                if (GameState.iconIndex != 50116 && GameState.iconIndex != 723952 && GameState.iconIndex != 495223) {
                    GameState.engineCore.touchTracker.reset();
                }
            }
            return super.canSkip();
        }
    }

    public class IfBranch extends LogicTask {
        /**
         * mode 0 combines conditions with OR and mode 1 with AND. Any other mode leaves matched
         * false, taking the else or the end.
         */
        public int mode;
        public String[] conditions;
        public boolean hasElse = false, matched = false;
        public int count = 0;
        boolean isMap = false;
        /**
         * value holds the operand as text, because list operands such as "n|3,v|2" cannot be
         * parsed as a single number.
         */
        String value = "";
        /**
         * These fields are shared by parseCondition and check and are overwritten for each
         * condition. A kind that does not set a field keeps the previous condition's value.
         */
        int valueType = -1, compareOp = -1, kind = 0, key = -1, spriteId = -1, flag = -1;
        Rect bounds;
        List<Integer> elseIndices;
        private int jumpIndex;

        @Override
        public boolean execute() {
            // The scan for the else starts and the end is the same as in IfJump: code 211 and code
            // 201 at the cursor's indent.
            elseIndices = new ArrayList<>();
            jumpIndex = 0;
            for (int i = interpreter.cursor; i < interpreter.events.length; i++) {
                Command cmd = interpreter.events[i];
                if (cmd.code == 211 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    elseIndices.add(i + 1);
                } else if (cmd.code == 201 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    i += 1;
                    jumpIndex = i;
                    break;
                }
            }
            // loadParams must run before the loop below, because it builds the conditions array.
            loadParams();
            matched = false;
            // Evaluation stops at the first decisive condition, so later conditions, including
            // click checks that consume a tap, are not evaluated.
            int l = conditions.length;
            // OR starts false and becomes true at the first passing condition.
            if (mode == 0) {
                matched = false;
                for (int i = 0; i < l; i++) {
                    if (check(conditions[i])) {
                        matched = true;
                        break;
                    }
                }
            } else if (mode == 1) {
                // AND starts true and becomes false at the first failing one. With no conditions
                // it stays true.
                matched = true;
                for (int i = 0; i < l; i++) {
                    if (!check(conditions[i])) {
                        matched = false;
                        break;
                    }
                }
            }
            // The result is turned into cursor moves exactly as in IfJump.
            if (matched) {
                interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
            } else {
                if (hasElse) {
                    interpreter.nodes.add(interpreter.new SingleNode(jumpIndex));
                    interpreter.setCursor(elseIndices.get(0));
                } else {
                    interpreter.setCursor(jumpIndex);
                }
            }
            return false;
        }

        /**
         * args[0] is the mode, args[1] the else flag and args[3] the condition count. The
         * conditions themselves follow from args[4].
         */
        private void loadParams() {
            mode = Integer.valueOf(command.args[0]);
            hasElse = command.args[1].equals("1");
            // A count larger than the number of args left throws while the array is filled.
            count = Integer.valueOf(command.args[3]);
            conditions = new String[count];
            // Condition i is args[i + 4], so with a count of 2 the conditions are args[4] and
            // args[5].
            for (int i = 0; i < count; i++) {
                conditions[i] = command.args[i + 4];
            }
        }

        /**
         * A null or empty condition passes. Otherwise it is parsed and evaluated by kind, and
         * kinds 6 and 8 return early.
         */
        public boolean check(String condition) {
            boolean passed = true;
            boolean hit = false;
            // passed starts true, so a kind that sets nothing would pass. The final else branch
            // below sets false for unhandled kinds.
            if (condition != null && condition.length() > 0) {
                parseCondition(condition);
                int value = -1;
                // Kinds 0 and 1 compare a switch or extended variable. The operand may be a
                // literal, a switch, a variable, or the maximum (type 3) or minimum (type 4) of a
                // ValueEntry list.
                if (kind <= 1) {
                    // switch variable
                    int arg0 = kind == 0 ? GameState.saveData.switchTable.get(key) : GameState.saveData.variableTable.get(key);
                    // Literal operands are parsed from text here. A list string reaching this
                    // branch would throw.
                    if (valueType == 0) {
                        value = Integer.valueOf(this.value);
                    } else if (valueType == 1) {
                        value = GameState.saveData.switchTable.get(Integer.valueOf(this.value));
                    } else if (valueType == 2) {
                        value = GameState.saveData.variableTable.get(Integer.valueOf(this.value));
                    } else if (valueType == 3) {
                        // For "n|3,v|2" with switch 2 holding 8, type 3 gives 8 and type 4 gives
                        // 3.
                        String[] values = this.value.split(",");
                        List<ValueEntry> entries = new ArrayList<>();
                        for (String entry : values) {
                            entries.add(new ValueEntry(entry));
                        }
                        // The comparison uses the same six compare ops as IfJump.
                        value = extremeValue(0, entries);
                    } else if (valueType == 4) {
                        String[] values = this.value.split(",");
                        List<ValueEntry> entries = new ArrayList<>();
                        for (String entry : values) {
                            entries.add(new ValueEntry(entry));
                        }
                        value = extremeValue(1, entries);
                    }
                    switch (compareOp) {
                        case 0:
                            passed = arg0 == value;
                            break;
                        case 1:
                            passed = !(arg0 < value);
                            break;
                        case 2:
                            passed = !(arg0 > value);
                            break;
                        case 3:
                            passed = !(arg0 <= value);
                            break;
                        case 4:
                            passed = !(arg0 >= value);
                            break;
                        case 5:
                            passed = !(arg0 == value);
                            break;
                        default:
                            passed = false;
                            break;
                    }
                } else if (kind == 2) {
                    // hit target
                    if (!Game.touchMode) {
                        // Without touch, a rectangle uses bounds already scaled by Game.scale.
                        // flag 0 tests pressed and any other value tests clicked.
                        if (isMap) {
                            passed = Input.getX() > bounds.left && Input.getX() < bounds.right &&
                                    Input.getY() > bounds.top && Input.getY() < bounds.bottom &&
                                    (flag == 0 ? Input.pressed : Input.clicked);
                        } else {
                            // A picture without a bitmap never matches. Unlike IfJump, this
                            // picture rectangle is not multiplied by Game.scale.
                            if (GameState.engineCore.pictures[spriteId].getBitmap() != null) {
                                Rect bound = GameState.engineCore.pictures[spriteId].getRect();
                                passed = Input.getX() > bound.left && Input.getX() < bound.right &&
                                        Input.getY() > bound.top && Input.getY() < bound.bottom &&
                                        (flag == 0 ? Input.pressed : Input.clicked);
                            } else {
                                passed = false;
                            }
                        }
                        if (passed) {
                            Input.clearClick();
                        }
                    } else {
                        // In touch mode a picture condition takes the sprite's rectangle; a
                        // rectangle condition keeps the scaled bounds from parseCondition.
                        if (!isMap) {
                            bounds = GameState.engineCore.pictures[spriteId].getRect();
                        }
                        // Only left and top are multiplied by Game.touchScale; width and height
                        // are passed unscaled.
                        int left = (int) (bounds.left * Game.touchScale);
                        int top = (int) (bounds.top * Game.touchScale);
                        // The sprite id is used as the hit key only for iconIndex 723952 in scene
                        // 1; otherwise -1 selects matching by position.
                        int depth = GameState.iconIndex == 723952 && interpreter.getSceneId() == 1 ? spriteId : -1;
                        // A hit needs checkHit to return false, a last touch at exactly this left
                        // and top, and a pending click. The tap is then cleared.
                        if (!GameState.engineCore.touchTracker.checkHit(left, top, bounds.width(), bounds.height(), depth)
                                && GameState.engineCore.touchTracker.getLastTouch() != null
                                && GameState.engineCore.touchTracker.getLastTouch().left == left
                                && GameState.engineCore.touchTracker.getLastTouch().top == top && Input.clicked) {
                            Input.clearTap();
                            hit = true;
                        }
                        // passed is set from hit, so touch conditions never pass without a fresh
                        // tap.
                        passed = hit;
                    }
                } else if (kind == 3) {
                    // check flower num
                    int arg0 = FlowerTask.getFlowerCount();

                    // Flower-count operands resolve like kinds 0 and 1, and an unknown valueType
                    // falls back to the literal parsed from text.
                    if (valueType == 0) {
                        value = Integer.valueOf(this.value);
                    } else if (valueType == 1) {
                        value = GameState.saveData.switchTable.get(Integer.valueOf(this.value));
                    } else if (valueType == 2) {
                        value = GameState.saveData.variableTable.get(Integer.valueOf(this.value));
                    } else if (valueType == 3) {
                        String[] values = this.value.split(",");
                        List<ValueEntry> entries = new ArrayList<>();
                        for (String entry : values) {
                            entries.add(new ValueEntry(entry));
                        }
                        value = extremeValue(0, entries);
                    } else if (valueType == 4) {
                        String[] values = this.value.split(",");
                        List<ValueEntry> entries = new ArrayList<>();
                        for (String entry : values) {
                            entries.add(new ValueEntry(entry));
                        }
                        value = extremeValue(1, entries);
                    } else {
                        value = Integer.valueOf(this.value);
                    }
                    switch (compareOp) {
                        case 0:
                            passed = arg0 == value;
                            break;
                        case 1:
                            passed = !(arg0 < value);
                            break;
                        case 2:
                            passed = !(arg0 > value);
                            break;
                        case 3:
                            passed = !(arg0 <= value);
                            break;
                        case 4:
                            passed = !(arg0 >= value);
                            break;
                        case 5:
                            passed = !(arg0 == value);
                            break;
                        default:
                            passed = false;
                            break;
                    }
                } else if (kind == 4) {
                    // check page mode
                    passed = this.value.equals("3");
                } else if (kind == 5) {
                    // Kind 5 always fails.
                    passed = false;
                } else {
                    // Kind 6 returns true only when the task's isOver is "1". Kind 7 fails. Kind 8
                    // passes when the localItems count for key is above 0. Any other kind falls
                    // through and fails.
                    if (kind == 6) {
                        // compareOp holds the task id taken from the "TA|id" extension, turned
                        // back into a string for the lookup.
                        if (FlowerTask.fetchTaskPoint(String.valueOf(GameState.iconIndex), String.valueOf(compareOp)).isOver.equals("1")) {
                            return passed;
                        }
                    } else {
                        // Kind 7 returns false immediately; kind 8 is handled next.
                        if (kind == 7) {
                            return false;
                        }
                        if (kind == 8) {
                            // optInt gives 0 for a missing key, so an item never recorded fails.
                            if (GameState.gameProject.localItems.optInt("" + key) <= 0) {
                                passed = false;
                            }
                            return passed;
                        }
                    }
                    passed = false;
                }
            }
            return passed;
        }

        /**
         * The fields of a condition are separated by "&", unlike the comma-separated choice
         * conditions. This lets a list operand keep its commas.
         */
        private void parseCondition(String command) {
            // "&" is escaped as a regex, so "5&1&0&3" splits into four fields.
            String[] params = command.split("\\&");
            kind = 0;
            // Markers are tried in the order EX, MO, FL, PT, ST, otherwise a plain switch; kind is
            // reset to 0 first.
            if (params[0].indexOf("EX") > -1) {
                kind = 1;
                key = Integer.valueOf(params[0].split("\\|")[1]);
                compareOp = Integer.valueOf(params[1]);
                valueType = Integer.valueOf(params[2]);
                value = params[3];
            } else if (params[0].indexOf("MO") > -1) {
                kind = 2;
                // params[1] "0" selects a rectangle "x,y,w,h" in params[2], scaled by Game.scale;
                // otherwise params[2] is a picture id.
                isMap = params[1].equals("0");
                if (isMap) {
                    String[] rect = params[2].split(",");
                    int rectX = (int) (Integer.valueOf(rect[0]) * Game.scale);
                    int rectY = (int) (Integer.valueOf(rect[1]) * Game.scale);
                    int rectW = (int) (Integer.valueOf(rect[2]) * Game.scale);
                    int rectH = (int) (Integer.valueOf(rect[3]) * Game.scale);
                    bounds = new Rect(rectX, rectY, rectX + rectW, rectY + rectH);
                } else {
                    spriteId = Integer.valueOf(params[2]);
                }
                flag = Integer.valueOf(params[3]);
            } else if (params[0].indexOf("FL") > -1) {
                kind = 3;
                compareOp = Integer.valueOf(params[1]);
                valueType = Integer.valueOf(params[2]);
                value = params[3];
            } else if (params[0].indexOf("PT") > -1) {
                kind = 4;
                value = params[3];
            } else if (params[0].indexOf("ST") > -1) {
                kind = 8;
                key = Integer.valueOf(params[2]);
            } else {
                // A plain switch condition may carry a "TA|id" seventh field, which turns it into
                // kind 6 with the id stored in compareOp.
                key = Integer.valueOf(params[0]);
                compareOp = Integer.valueOf(params[1]);
                valueType = Integer.valueOf(params[2]);
                value = params[3];
                try {
                    // Parse failures in the extension are printed, and the condition stays a
                    // switch comparison.
                    if (params.length >= 7 && params[6].indexOf("TA") > -1) {
                        kind = 6;
                        String[] args = params[6].split("\\|");
                        if (args.length >= 2) {
                            compareOp = Integer.valueOf(args[1]);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Same rule as CalculateVariable's helper: mode 0 gives the maximum, any other mode the
         * minimum, and an empty list gives 0.
         */
        private int extremeValue(int mode, List<ValueEntry> entries) {
            int result = 0;
            if (entries.size() == 0) return result;
            result = entries.get(0).resolved;
            for (ValueEntry entry : entries) {
                if (mode == 0) { // maximum
                    if (entry.resolved > result) {
                        result = entry.resolved;
                    }
                } else if (entry.resolved < result) {
                    result = entry.resolved;
                }
            }
            return result;
        }

        /**
         * One list item of a condition operand, resolved when constructed.
         */
        public class ValueEntry {
            public int value;
            public int resolved;
            public String type;

            /**
             * The type codes are "n" literal, "v" switch, "x" extended variable and "s" indirect
             * switch through a 1-based slot; any other type gives 0.
             */
            public ValueEntry(String expression) {
                String[] parts = expression.split("\\|");
                type = parts[0];
                value = Integer.valueOf(parts[1]);
                // A missing "|" makes parts[1] throw, so every item needs a type and a value.
                if (type.equals("n")) {
                    resolved = value;
                } else if (type.equals("v")) {
                    resolved = GameState.saveData.switchTable.get(value);
                } else if (type.equals("x")) {
                    resolved = GameState.saveData.variableTable.get(value);
                } else if (type.equals("s")) {
                    resolved = GameState.saveData.switchTable.get(GameState.saveData.switchTable.get(value) - 1);
                } else {
                    resolved = 0;
                }
            }

        }
    }

    /**
     * Waits a number of interrupt calls given by args[0] scaled by zoom. Long waits also hide the
     * message windows.
     */
    public class WaitTurns extends LogicTask {
        /**
         * turns is counted down by interrupt and read by canSkip.
         */
        int turns = 0;

        @Override
        public boolean execute() {
            // A parse failure keeps the default of 2.
            int duration = 2;
            try {
                duration = (int) (Integer.valueOf(command.args[0]) / GameState.zoom);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            turns = duration;
            // Waits of 30 or more hide every message window. For example, 45 at zoom 1.5 gives 30,
            // which hides them.
            if (duration >= 30) {
                MessageWindow2[] windows = GameState.engineCore.messageWindows;
                for (MessageWindow2 window : windows) {
                    window.hide();
                }
            }
            // A scaled wait of 0 becomes 1; a negative wait stays negative and ends at once.
            turns = turns == 0 ? 1 : turns;
            return false;
        }

        /**
         * Each interrupt call takes one turn off the wait.
         */
        @Override
        public void interrupt() {
            turns--;
        }

        @Override
        public boolean canSkip() {
            // While skipping, a longer wait is cut to one turn.
            if (Input.skipping) {
                if (turns > 1) {
                    turns = 1;
                }
            }
            // The task completes once turns reaches 0 or less.
            return turns > 0 ? false : true;
        }
    }

    /**
     * Offers clickable hotspots, each with a branch in the script. The branches are found by
     * scanning, the targets are sorted and handed to the engine's hotspot chooser, and canSkip
     * waits for a selection.
     */
    public class ChooseHotspot extends LogicTask {
        @Override
        public boolean execute() {
            List<Integer> choices = new ArrayList<>();
            // The scan matches code 212 one level deeper as branch starts and code 205 at the
            // cursor's indent as the end; running off the script makes the end 0.
            int endIndex = interpreter.cursor;
            while (true) {
                if (endIndex >= interpreter.events.length) {
                    endIndex = 0;
                    break;
                }
                Command cmd = interpreter.events[endIndex];
                // Indents are compared against the command at the cursor, so nested hotspot blocks
                // are passed over.
                if (cmd.code == 212 && cmd.indent == interpreter.events[interpreter.cursor].indent + 1) {
                    choices.add(endIndex + 1);
                } else if (cmd.code == 205 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    endIndex += 1;
                    break;
                }
                endIndex++;
            }
            int[] add = new int[choices.size()];
            for (int i = 0; i < choices.size(); i++) {
                add[i] = choices.get(i);
            }
            // The node is pushed before the targets are set, because canSkip maps the chooser's
            // selection through it.
            interpreter.nodes.add(interpreter.new ArrayNode(add, endIndex));
            // Each arg is a comma-separated triple of integers, for example "120,80,1", giving one
            // target.
            Position[] positions = new Position[command.args.length];
            for (int i = 0; i < positions.length; i++) {
                String[] parts = command.args[i].split(",");
                // Fewer than three fields, or non-numeric ones, throw before any target is set.
                positions[i] = new Position(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
                // reserved keeps each target's position in command.args, which the sort would
                // otherwise lose; the chooser reports it as the chosen index.
                positions[i].reserved = i;
            }
            // Sorting reorders the array, but each target keeps its original index in reserved.
            sortPositions(positions);
            GameState.engineCore.hotspotChooser.setTargets(positions);
            return false;
        }

        // orders the targets from the farthest to the nearest to the origin
        public void sortPositions(Position[] positions) {
            // Each pair (i, j) with j after i is swapped when the earlier target is strictly
            // closer. After pass i, slot i holds the farthest target left, and targets at equal
            // distance are not swapped with each other.
            int length = positions.length;
            for (int i = 0; i < length; i++) {
                for (int j = i + 1; j < length; j++) {
                    // For example, (1,1) and (3,4) have squared distances 2 and 25, so they swap
                    // and (3,4) comes first.
                    if (isCloser(positions[i], positions[j])) {
                        Position swap = positions[i];
                        positions[i] = positions[j];
                        positions[j] = swap;
                    }
                }
            }
        }

        /**
         * Compares squared distances from the origin, truncated to int, so no square root is
         * needed.
         */
        private boolean isCloser(Position first, Position second) {
            // Math.pow returns doubles. Each sum is cast to int before comparing, which truncates
            // any fraction.
            return (int) (Math.pow(first.x, 2.0) + Math.pow(first.y, 2.0))
                    < (int) (Math.pow(second.x, 2.0) + Math.pow(second.y, 2.0));
        }

        /**
         * Waits until the chooser reports a selection, then moves the cursor into the chosen
         * hotspot's branch.
         */
        @Override
        public boolean canSkip() {
            if (!GameState.engineCore.hotspotChooser.isSelected()) {
                return false;
            } else {
                // selectedIndex goes through the ArrayNode pushed by execute to the branch start.
                interpreter.setCursor(((LogicProcessor.ArrayNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).valueAt(GameState.engineCore.hotspotChooser.selectedIndex));
                return true;
            }
        }
    }

    /**
     * Pops the top SingleNode and moves the cursor to its value, the end index pushed by IfJump or
     * IfBranch.
     */
    public class PeekJump extends LogicTask {
        @Override
        public boolean execute() {
            // The pop and the jump happen together, so the node cannot be used again.
            interpreter.setCursor(interpreter.popSingleNode().value);
            return false;
        }
    }

    /**
     * Same as PeekJump, but an exception from the pop or the jump is printed and the cursor stays
     * where it is.
     */
    public class PopJumpSafe extends LogicTask {
        @Override
        public boolean execute() {
            // The try covers both the pop and setCursor.
            try {
                interpreter.setCursor(interpreter.popSingleNode().value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Pops the top ArrayNode and jumps to its extra value.
     */
    public class PopJump extends LogicTask {
        @Override
        public boolean execute() {
            // popArrayNode removes the node, so a second pop would reach the node below it.
            interpreter.setCursor(interpreter.popArrayNode().extra);
            return false;
        }
    }

    /**
     * Jumps back to the start of the innermost loop body without removing the loop's node.
     */
    public class ReturnToLoop extends LogicTask {
        @Override
        public boolean execute() {
            // With an empty stack the cursor is left unchanged.
            if (interpreter.nodes.size() != 0) {
                // The top node is cast to PairNode, whose first value is the body start pushed by
                // StartLoop.
                interpreter.setCursor(((LogicProcessor.PairNode) interpreter.nodes.get(interpreter.nodes.size() - 1)).first);
            }
            return false;
        }
    }

    /**
     * Opens a loop: finds the matching loop end, pushes a PairNode of the body start and the index
     * after the end, and clears the touch tracker.
     */
    public class StartLoop extends LogicTask {
        @Override
        public boolean execute() {
            int i;
            // The scan starts at the loop command itself and looks for code 203 at the same
            // indent.
            for (i = interpreter.cursor; i < interpreter.events.length; i++) {
                Command cmd = interpreter.events[i];
                // If no end is found, no node is pushed.
                if (cmd.code == 203 && cmd.indent == interpreter.events[interpreter.cursor].indent) {
                    // For a loop at 40 ending at 55, the node is (41, 56): ReturnToLoop goes to 41
                    // and SkipRepeat goes to 56.
                    interpreter.nodes.add(interpreter.new PairNode(interpreter.cursor + 1, i + 1));
                    break;
                }
            }
            // The tracker is reset even when no loop end was found.
            GameState.engineCore.touchTracker.reset();
            return false;
        }
    }

    /**
     * Pops the top ArrayNode and, when the message window is in full mode, clears every message
     * window.
     */
    public class EndLoopCheck extends LogicTask {
        @Override
        public boolean execute() {
            // The popped node is discarded; the cursor is not moved here.
            interpreter.popArrayNode();
            // Clearing happens only when the message window exists and is in full mode. Errors are
            // printed to standard error.
            if (GameState.engineCore.messageWindow != null && GameState.engineCore.messageWindow.fullMode) {
                try {
                    MessageWindow2[] windows = GameState.engineCore.messageWindows;
                    for (MessageWindow2 window : windows) {
                        window.clear();
                    }
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
            return false;
        }
    }

    /**
     * Leaves args[0] nested loops at once by popping that many PairNodes and jumping past the last
     * one popped.
     */
    public class SkipRepeat extends LogicTask {
        @Override
        public boolean execute() {
            LogicProcessor.PairNode nodes = null;
            // For example, args[0] of 2 pops the inner and the outer loop and continues after the
            // outer one.
            for (int i = 0; i < Integer.valueOf(command.args[0]); i++) {
                nodes = interpreter.popPairNode();
            }
            // With args[0] of 0 no node is popped and nodes stays null, so reading second throws
            // NullPointerException.
            interpreter.setCursor(nodes.second);
            // iconIndex 50116 always resets the touch tracker when a loop is left.
            if (GameState.iconIndex == 50116) {
                GameState.engineCore.touchTracker.reset();
            }
            // iconIndex 723952 resets it too, except in scene 67 at cursor 182, checked after the
            // jump so the new cursor is tested.
            if (GameState.iconIndex == 723952 && (interpreter.getSceneId() != 67 || interpreter.cursor != 182)) {
                GameState.engineCore.touchTracker.reset();
            }
            return false;
        }
    }

    /**
     * Pops the top SingleNode without moving the cursor, dropping the end marker of the current if
     * block.
     */
    public class ReturnStep extends LogicTask {
        @Override
        public boolean execute() {
            // The popped value is discarded.
            interpreter.popSingleNode();
            return false;
        }
    }

    /**
     * Same action as ReturnStep: pops the top SingleNode and leaves the cursor in place.
     */
    public class SkipScene extends LogicTask {
        @Override
        public boolean execute() {
            interpreter.popSingleNode();
            return false;
        }
    }

    /**
     * Writes a string into the string table at a slot chosen through a switch.
     */
    public class SetStringIndex extends LogicTask {
        @Override
        public boolean execute() {
            // args[0] is a 1-based switch number whose value is a 1-based string slot. For args[0]
            // 5 with switch 4 holding 3, the string goes to slot 2.
            int index = GameState.saveData.switchTable.get(Integer.valueOf(command.args[0]) - 1) - 1;
            String str = MessageWindow2.parseEscapes(command.args[1], 0, command.code);
            // Both the computed index and the expanded string are logged under the same fixed tag.
            Log.d("字符串索引", index + "");
            Log.d("字符串索引", str);
            GameState.saveData.strings.setString(index, str);
            return false;
        }
    }

    /**
     * Shows a text message in one of the engine's message windows. While the text is still
     * appearing it pauses matching archive scenes and animated sprites, and resumes them when the
     * text is complete.
     */
    public class ShowText extends LogicTask {
        /**
         * The window index used by execute, interrupt and canSkip. It is 0 unless the command's
         * condition names an item.
         */
        int slot = 0;

        @Override
        public boolean execute() {
            slot = 0;
            // Only commands with at least 17 args carry the condition in args[16]. If it has an
            // item, the item id becomes the window index.
            if (command.args.length >= 17) {
                EventCondition condition = new EventCondition(command.args[16]);
                if (condition.hasItem) {
                    slot = condition.itemId;
                }
            }
            // Every window's displayed text is cleared first, so the resume below matches only the
            // new message; the other windows resume with "".
            for (MessageWindow2 frm : GameState.engineCore.messageWindows) {
                frm.displayedText = "";
            }
            // The whole args array goes to the chosen window. The second argument is false.
            GameState.engineCore.messageWindows[slot].showMessage(command.args, false);
            // Archive scenes whose name matches a window's current text are resumed.
            for (MessageWindow2 frm : GameState.engineCore.messageWindows) {
                GameState.engineCore.pictureArchive.resumeByName(frm.displayedText);
            }
            // The countdown is reset only when auto play (flagA) is off and not skipping.
            if (!GameState.saveData.flagA && !Input.skipping) {
                GameTimeStats.getInstance().resetCountdown(getClass().getName());
            }
            return false;
        }

        /**
         * For the active window, pauses the matching scenes and sprites while its text is still
         * appearing and resumes them once it is complete.
         */
        @Override
        public void interrupt() {
            if (GameState.engineCore == null || GameState.engineCore.messageWindows == null)
                return;
            MessageWindow2 frmMsg;
            for (int i = 0; i < GameState.engineCore.messageWindows.length; ++i) {
                frmMsg = GameState.engineCore.messageWindows[i];
                // Only the window at index slot is examined; the loop visits the others without
                // acting.
                if (slot == i) {
                    // The same text is passed to both the archive and the animated-sprite helpers,
                    // so both layers pause and resume together.
                    if (frmMsg.isTextComplete() == false) {
                        GameState.engineCore.pictureArchive.pauseByName(frmMsg.displayedText);
                        pauseSprites(frmMsg.displayedText);
                    } else {
                        GameState.engineCore.pictureArchive.resumeByName(frmMsg.displayedText);
                        resumeSprites(frmMsg.displayedText);
                    }
                }
            }
        }

        /**
         * Pauses every animated entry whose tag is empty or equal to the text. An empty tag
         * matches any message.
         */
        private void pauseSprites(String displayedText) {
            if (GameState.engineCore == null)
                return;
            OafEntry entry = null;
            if (GameState.engineCore.animatedSprites == null)
                return;
            for (String key : GameState.engineCore.animatedSprites.keySet()) {
                entry = GameState.engineCore.animatedSprites.get(key);
                // A non-empty tag that differs from the text is skipped.
                if (entry.tag.length() > 0 && !entry.tag.equals(displayedText)) {
                    continue;
                }
                entry.pause();
            }
        }

        /**
         * Resumes by the same tag rule as pauseSprites. Unlike pauseSprites, it does not check for
         * a null engine or map.
         */
        private void resumeSprites(String displayedText) {
            OafEntry entry = null;
            for (String key : GameState.engineCore.animatedSprites.keySet()) {
                entry = GameState.engineCore.animatedSprites.get(key);
                if (entry.tag.length() > 0 && !entry.tag.equals(displayedText)) {
                    continue;
                }
                entry.resume();
            }
        }

        /**
         * Completes once the window has stopped playing and allows continuing, hiding the window
         * first when it asks to be hidden.
         */
        @Override
        public boolean canSkip() {
            boolean result = false;
            MessageWindow2 message = GameState.engineCore.messageWindows[slot];
            if (message != null) {
                if (message.isWaitingClick() && Input.clicked) {
                    result = false;
                }
                // result is set from the window's playing state; the click check just above has no
                // effect on it.
                result = !message.isPlaying();
                // A window that cannot continue keeps the task waiting, even when playback has
                // stopped.
                if (!message.canContinue())
                    return false;
                // The window is hidden only when the task is about to complete.
                if (result) {
                    if (message.shouldHideAfter() == true) {
                        message.hide();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Jumps to another scene after clearing all message windows, and optionally clears the screen.
     */
    public class ChangeEvent extends LogicTask {
        @Override
        public boolean execute() {
            try {
                // A failure while clearing is printed with a fixed message and the jump still
                // happens.
                MessageWindow2[] windows = GameState.engineCore.messageWindows;
                for (MessageWindow2 window : windows) {
                    window.clear();
                }
            } catch (Exception ex) {
                System.out.println("跳转剧情时，消失对话框异常:" + ex.toString());
            }
            // For iconIndex 495223 in scenes 35 to 37, the jump goes to scene 38 through
            // GameState.scriptData, and args[1] is ignored.
            if (GameState.iconIndex == 495223 && (interpreter.getSceneId() == 35 || interpreter.getSceneId() == 36 || interpreter.getSceneId() == 37)) {
                GameState.scriptData.jumpToScene(38);
            } else {
                interpreter.jumpToScene(Integer.valueOf(command.args[0]));
                // args[1] "1" clears the screen after the interpreter has switched scenes.
                if (command.args[1].equals("1")) {
                    GameState.engineCore.clearScreen();
                }
            }
            // Returns true in both branches.
            return true;
        }
    }

    /**
     * Starts a nested processor at scene args[0] and stores it as the interpreter's subProcessor.
     */
    public class CallScript extends LogicTask {
        @Override
        public boolean execute() {
            // Any existing subProcessor is replaced.
            interpreter.subProcessor = new LogicProcessor();
            interpreter.subProcessor.jumpToScene(Integer.valueOf(command.args[0]));
            // Returns true once the sub-processor has been created.
            return true;
        }
    }

    /**
     * Logs usage code 4003, disposes and clears the current scene, then stops the interpreter.
     */
    public class EndScene extends LogicTask {
        @Override
        public boolean execute() {
            GameRunState.sendUsageLog(4003);
            try {
                // A failure while disposing is printed; scene may then still be set, because the
                // null assignment comes after dispose.
                Game.scene.dispose();
                Game.scene = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The interpreter is stopped even when disposal failed.
            interpreter.stop();
            return true;
        }
    }

    /**
     * Hides the select menu and resumes the game.
     */
    public class CloseMenu extends LogicTask {
        @Override
        public boolean execute() {
            boolean gc = false;
            try {
                // If the current scene is not a SelectScene, the cast throws, the exception is
                // printed and the task returns true.
                SelectScene scene = (SelectScene) Game.scene;
                scene.hideMenu();
                scene.resumeGame();
            } catch (Exception ignore) {
                gc = true;
                ignore.printStackTrace();
            }
            // false when the menu closed normally, true when it failed.
            return gc;
        }
    }

    /**
     * Disposes the current scene, resets every message window and starts a new GameRunState.
     */
    public class ResetAll extends LogicTask {
        @Override
        public boolean execute() {
            Game.scene.dispose();
            MessageWindow2[] windows = GameState.engineCore.messageWindows;
            for (MessageWindow2 window : windows) {
                window.reset();
            }
            // The message windows are reset before the new scene is created.
            Game.scene = new GameRunState();
            return false;
        }
    }

    /**
     * Hides every message window and returns true.
     */
    public class ClearEffects extends LogicTask {
        @Override
        public boolean execute() {
            MessageWindow2[] windows = GameState.engineCore.messageWindows;
            for (MessageWindow2 window : windows) {
                window.hide();
            }
            // true is returned even with no windows to hide.
            return true;
        }
    }

    /**
     * Opens a built-in screen for ids 10001 to 10010, or a select scene for any other id that
     * names a map event with graphics. It returns true unless that event lookup fails.
     */
    public class OpenMenu extends LogicTask {
        @Override
        public boolean execute() {
            int menuId = Integer.valueOf(command.args[0]);
            // The touch tracker is reset before every menu change.
            GameState.engineCore.touchTracker.reset();
            // In each case the current scene is disposed only when it is a SelectScene before the
            // new one replaces it.
            switch (menuId) {
                case 10001:
                    // 10001 opens the system menu.
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new SystemMenuScene();
                    break;
                case 10002:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new TextLogMenu();
                    break;
                case 10003:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new CgGallery(false);
                    break;
                case 10004:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new PageSelectScene(false);
                    break;
                case 10005:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new SaveSlotScreen(false, true);
                    break;
                case 10006:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new SaveSlotScreen(false, false);
                    break;
                case 10007:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    Game.scene = new ItemShopPanel(false);
                    break;
                case 10008:
                    // 10008 asks the activity to show menu 1; Game.scene is not replaced.
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    ((OrgPlayerActivity) Game.context).showMenu(1);
                    break;
                case 10009: {
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    // toggles text auto play
                    GameSettings saveData = GameState.saveData;
                    // flagA is flipped in the save data, so running the command twice restores the
                    // setting, and a fresh GameRunState is then created.
                    saveData.flagA = !GameState.saveData.flagA;
                    Game.scene = new GameRunState();
                    break;
                }
                // 10010 opens the item shop when the project has a mall and the flower panel
                // otherwise.
                case 10010:
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                    }
                    if (GameState.gameProject.mall != null) {
                        Game.scene = new ItemShopPanel();
                        break;
                    }
                    Game.scene = new FlowerPanel();
                    break;
                // Any other id is an index into mapData.events.
                default:
                    try {
                        // An event with no graphics returns false without any scene change.
                        if (GameState.gameProject.mapData.events[menuId].graphics.length == 0) {
                            return false;
                        }
                    } catch (Throwable ex) {
                        return false;
                    }
                    // An existing SelectScene is disposed, given the new id and initialised again;
                    // the same object is reused.
                    if (Game.scene instanceof SelectScene) {
                        Game.scene.dispose();
                        Game.scene.setArgument(Integer.valueOf(menuId));
                        Game.scene.init();
                        break;
                    }
                    // Without a pending reload, a new SelectScene is created for the id.
                    if (!GameState.needsReload) {
                        Game.scene = new SelectScene(menuId);
                        break;
                    }
                    // Otherwise the id is stored as saveSlot and reloadRequested is set; no scene
                    // is created here.
                    GameState.saveSlot = menuId;
                    GameState.reloadRequested = true;
                    break;
            }
            // true is returned for every path that reaches the end of the switch.
            return true;
        }
    }

    /**
     * Sets the save data's flagB from args[0] and logs the new value under a fixed tag.
     */
    public class SetTextFastForward extends LogicTask {
        @Override
        public boolean execute() {
            // Only "1" turns it on; any other text turns it off.
            GameState.saveData.flagB = command.args[0].equals("1");
            Log.d("文本快进", (command.args[0].equals("1")) + "");
            return false;
        }
    }

    /**
     * Sets flagA, the flag OpenMenu 10009 toggles and ShowText reads, from args[0] and logs it.
     */
    public class SetTextAutoPlay extends LogicTask {
        @Override
        public boolean execute() {
            GameState.saveData.flagA = command.args[0].equals("1");
            Log.d("文本自动播放", (command.args[0].equals("1")) + "");
            return false;
        }
    }

    /**
     * Plays a voice clip through SoundPlayer.playVoice and stores its path and args[1] in the save
     * data.
     */
    public class PlayBgm extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.playVoice("Audio/" + command.args[0], Integer.valueOf(command.args[1]));
            // WaitFrames clears this path when it fades the voice out.
            GameState.saveData.voicePath = "Audio/" + command.args[0];
            // args[1] is parsed again and stored in saveData.maxHp.
            GameState.saveData.maxHp = Integer.valueOf(command.args[1]);
            return false;
        }
    }

    /**
     * Fades out the background music over args[0] frames scaled by zoom and clears the stored
     * music path.
     */
    public class WaitScreen extends LogicTask {
        @Override
        public boolean execute() {
            int duration = 1;
            try {
                // The quotient is truncated, a 0 becomes 1, and a parse failure keeps 1.
                duration = (int) (Integer.valueOf(command.args[0]) / GameState.zoom);
                if (duration == 0) duration = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The fade is started before the path is cleared.
            SoundPlayer.startBgmFade(duration);
            GameState.saveData.bgmPath = "";
            return false;
        }
    }

    /**
     * Stops the sound-effect channel.
     */
    public class ClearText extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.stopEffect();
            return false;
        }
    }

    /**
     * Stops the click channel played by PlaySe.
     */
    public class ResetScreen extends LogicTask {
        @Override
        public boolean execute() {
            SoundPlayer.stopClick();
            return false;
        }
    }

    /**
     * Passes args[0] to the engine's animation controller as the new type.
     */
    public class SetAnimationType extends LogicTask {
        @Override
        public boolean execute() {
            int animation = Integer.valueOf(command.args[0]);
            GameState.engineCore.animationController.setType(animation);
            return false;
        }
    }

    /**
     * Starts a transition with id args[0] and mode args[1]. args[2] "1" passes -1 instead of the
     * duration.
     */
    public class SetBackground extends LogicTask {
        @Override
        public boolean execute() {
            int id = Integer.valueOf(command.args[0]);
            int mode = Integer.valueOf(command.args[1]);
            int duration = 1;
            try {
                // The duration is args[3] divided by zoom, truncated, with 0 raised to 1; a parse
                // failure keeps 1.
                duration = (int) (Integer.valueOf(command.args[3]) / GameState.zoom);
                if (duration == 0) duration = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Any running transition is reset before the new one starts.
            GameState.engineCore.resetTransition();
            GameState.engineCore.startTransition(id, mode, command.args[2].equals("1") ? -1 : duration);
            return false;
        }
    }

    /**
     * Switches between the classic message windows and a single message window, then applies
     * optional line height, viewport, speaker name and text-layout args to that window.
     */
    public class SetBgmSlots extends LogicTask {
        @Override
        public boolean execute() {
            applySlots();
            return false;
        }

        /**
         * Each optional group is applied only when the command has enough args. Missing or
         * non-numeric values often fall back to 10.
         */
        public void applySlots() {
            String[] params = command.args;
            int length = params.length;
            if (length >= 1) {
                boolean fullMode = false;
                // args[1] "1" makes the new window full mode and the message windows persistent.
                fullMode = length >= 2 && "1".equals(params[1]);
                // "0" sets every message window to type 0 and disposes the single message window.
                if (params[0].equals("0")) {
                    for (MessageWindow2 window : GameState.engineCore.messageWindows) {
                        window.messageType = 0;
                    }
                    if (GameState.engineCore.messageWindow != null) {
                        GameState.engineCore.messageWindow.dispose();
                        GameState.engineCore.messageWindow = null;
                    }
                } else if (params[0].equals("1")) {
                    // "1" replaces any existing message window with a new one and sets every
                    // message window to type 2. Any other value changes nothing.
                    if (GameState.engineCore.messageWindow != null) {
                        GameState.engineCore.messageWindow.dispose();
                        GameState.engineCore.messageWindow = null;
                    }
                    // The new window exists before the later groups, so they apply to it.
                    GameState.engineCore.messageWindow = new MessageWindow(fullMode);
                    for (MessageWindow2 window : GameState.engineCore.messageWindows) {
                        window.messageType = 2;
                        window.persistent = fullMode;
                    }
                }
            }
            // A digits-only args[2] sets the line height.
            if (length >= 3) {
                if (TextUtils.isDigitsOnly(params[2])) {
                    if (GameState.engineCore.messageWindow != null) {
                        int originFontSize = Integer.valueOf(params[2]);
                        GameState.engineCore.messageWindow.lineHeight = originFontSize;
                    }
                }
            } else {
                // With fewer than 3 args, the line height is set to 10.
                if (GameState.engineCore.messageWindow != null) {
                    GameState.engineCore.messageWindow.lineHeight = 10;
                }
            }
            // args[3] is "x,y" or "x,y,w,h". Each part goes through parseSlot, so a non-numeric
            // part becomes 10.
            if (length >= 4) {
                String[] parts = params[3].split(",");
                if (GameState.engineCore.messageWindow != null) {
                    // With only x and y, the viewport size is the full game size.
                    if (parts.length >= 2) {
                        GameState.engineCore.messageWindow.viewX = parseSlot(parts[0]);
                        GameState.engineCore.messageWindow.viewY = parseSlot(parts[1]);
                        GameState.engineCore.messageWindow.viewWidth = Game.width;
                        GameState.engineCore.messageWindow.viewHeight = Game.height;
                    }
                    // Four parts replace that size with the given width and height.
                    if (parts.length >= 4) {
                        GameState.engineCore.messageWindow.viewWidth = parseSlot(parts[2]);
                        GameState.engineCore.messageWindow.viewHeight = parseSlot(parts[3]);
                    }
                    // The viewport is applied whenever args[3] exists and the window exists, even
                    // with fewer than two parts.
                    GameState.engineCore.messageWindow.applyViewport();
                }
            }
            // args[4] is stored as the speaker name.
            if (length >= 5) {
                if (GameState.engineCore.messageWindow != null)
                    GameState.engineCore.messageWindow.speakerName = params[4];
            }
            // args[5] "a,b,c,d" sets lineWidth, boxWidth, textX and textWidth in that order.
            if (length >= 6) {
                String[] parts = params[5].split(",");
                if (parts.length >= 4) {
                    if (GameState.engineCore.messageWindow != null) {
                        GameState.engineCore.messageWindow.lineWidth = parseSlot(parts[0]);
                        GameState.engineCore.messageWindow.boxWidth = parseSlot(parts[1]);
                        GameState.engineCore.messageWindow.textX = parseSlot(parts[2]);
                        GameState.engineCore.messageWindow.textWidth = parseSlot(parts[3]);
                    }
                } else {
                    // Fewer than four parts set all four to 10.
                    if (GameState.engineCore.messageWindow != null) {
                        GameState.engineCore.messageWindow.lineWidth = 10;
                        GameState.engineCore.messageWindow.boxWidth = 10;
                        GameState.engineCore.messageWindow.textX = 10;
                        GameState.engineCore.messageWindow.textWidth = 10;
                    }
                }
            }
        }

        /**
         * Returns 10 for null or non-digit input, so "-5" becomes 10; otherwise returns the parsed
         * value.
         */
        private int parseSlot(String param) {
            if (param == null || !TextUtils.isDigitsOnly(param)) {
                return 10;
            } else {
                return Integer.valueOf(param);
            }
        }
    }

    /**
     * Removes the id in args[0] from the window settings and applies them, undoing ClearStage.
     */
    public class ResetCharacter extends LogicTask {
        @Override
        public boolean execute() {
            GameState.saveData.windowSettings.remove(Integer.valueOf(command.args[0]));
            GameState.saveData.windowSettings.apply();
            return false;
        }
    }

    /**
     * Stores the text in args[1] at string slot args[0] after expanding its escapes twice.
     */
    public class SetStringVariable extends LogicTask {
        @Override
        public boolean execute() {
            // Two passes let an escape that produces another escape expand as well.
            String value = MessageWindow2.parseEscapes(MessageWindow2.parseEscapes(command.args[1], 0, command.code), 0, command.code);
            // args[0] is used as the slot directly, with no 1-based shift unlike SetStringIndex.
            GameState.saveData.strings.setString(Integer.valueOf(command.args[0]), value);
            return false;
        }
    }

    /**
     * Controls the shared video player by the mode in args[0]: 0 stop, 1 pause or resume, 2 mute,
     * 3 move, 4 seek, 5 read the position into a switch.
     */
    public class MusicControl extends LogicTask {
        /**
         * These values are stored on the task object for mode 3 only.
         */
        private Integer volume;
        private int startX, endX, startY, endY;

        @Override
        public boolean execute() {
            // An unknown mode does nothing.
            int mode = Integer.valueOf(command.args[0]);
            if (mode == 0) {
                VideoPlayer.getInstance().stop();
            } else if (mode == 1) {
                // 1 pauses and 0 resumes; any other value does nothing.
                int param = Integer.valueOf(command.args[1]);
                if (param == 1) {
                    VideoPlayer.getInstance().pause();
                } else if (param == 0) {
                    VideoPlayer.getInstance().resume();
                }
            } else if (mode == 2) {
                // 1 mutes and any other value unmutes.
                int param = Integer.valueOf(command.args[1]);
                VideoPlayer.getInstance().setMuted(param == 1);
            } else if (mode == 3) {
                // Mode 3 needs seven comma-separated values: a start-relative flag, start x and y,
                // an end-relative flag, end x and y, and the last value. With fewer, nothing
                // happens.
                String[] params = command.args[1].split("\\,");
                if (params.length >= 7) {
                    int startRelative = Integer.valueOf(params[0]);
                    startX = Integer.valueOf(params[1]);
                    startY = Integer.valueOf(params[2]);
                    int endRelative = Integer.valueOf(params[3]);
                    endX = Integer.valueOf(params[4]);
                    endY = Integer.valueOf(params[5]);
                    volume = Integer.valueOf(params[6]);
                    // A relative flag of 1 turns that point's coordinates into switch-table
                    // lookups.
                    if (startRelative == 1) {
                        startX = GameState.saveData.switchTable.get(startX);
                        startY = GameState.saveData.switchTable.get(startY);
                    }
                    if (endRelative == 1) {
                        endX = GameState.saveData.switchTable.get(endX);
                        endY = GameState.saveData.switchTable.get(endY);
                    }
                    // The last value is raised to at least 1 before moveTo.
                    if (volume <= 0) {
                        volume = 1;
                    }
                    VideoPlayer.getInstance().moveTo(startX, startY, endX, endY, volume);
                }
            } else if (mode == 4) {
                // args[1] is in seconds and is converted to milliseconds, so 12 seeks to 12000.
                int time = Integer.valueOf(command.args[1]);
                VideoPlayer.getInstance().seekTo(time * 1000);
            } else if (mode == 5) {
                // The limit of -1 keeps trailing empty fields, so "1," still gives two parts.
                String[] params = command.args[1].split("\\,", -1);
                if (params.length >= 2) {
                    int unit = Integer.valueOf(params[0]);
                    int varId = Integer.valueOf(params[1]);
                    // A negative position stores 0. Otherwise unit 1 converts milliseconds to
                    // whole seconds, so 83500 becomes 83, and other units keep milliseconds.
                    int time = VideoPlayer.getInstance().getPosition();
                    if (time < 0) {
                        time = 0;
                    } else if (unit == 1) {
                        time /= 1000;
                    }
                    GameState.saveData.switchTable.set(varId, time);
                }
            }
            return false;
        }
    }

    /**
     * Quick-saves to, or deletes, a save slot given 1-based in args[1].
     */
    public class SetEventFlag extends LogicTask {
        public int slot, mode;
        public boolean flag;

        @Override
        public boolean execute() {
            // load runs first so that slot, mode and flag match this command.
            load();
            if (mode == 0) {
                SaveSlotScreen.quickSave(slot);
            } else {
                SaveSlotScreen.deleteSlotFiles(slot, flag);
            }
            return false;
        }

        /**
         * mode 0 quick-saves and any other mode deletes.
         */
        public void load() {
            mode = Integer.valueOf(command.args[0]);
            // args[1] 3 targets slot index 2.
            slot = Integer.valueOf(command.args[1]) - 1;
            // Without args[2], flag keeps its earlier value, false on a new task object.
            if (command.args.length >= 3) {
                flag = command.args[2].equals("1");
            }
        }
    }

    /**
     * Blocks the script until the item args[0] is owned. If it is missing, a purchase dialog is
     * opened and reopened until a selection makes state 1.
     */
    public class PurchaseLock extends LogicTask {
        /**
         * The states are 3 to check ownership, 1 to continue and 2 to show the dialog; the
         * dialog's listener can set any button index.
         */
        private int state = 0;

        @Override
        public boolean execute() {
            // Setting 3 makes the next interrupt check ownership.
            state = 3;
            return true;
        }

        /**
         * Checks ownership when state is 3. When state is 2 and no dialog is open, it builds the
         * prompt and opens a purchase dialog whose listener stores the chosen index in state.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            // Ownership checks happen once, while state is 3. After that, state changes only
            // through the listener.
            if (state == 3) {
                resolveState();
            }
            // A new dialog is created only when none exists or the current one has finished.
            if (state == 2 && (GameState.engineCore.shopDialog == null || GameState.engineCore.shopDialog.isFinished())) {
                // The default prompt is the fixed text. When a product is found, its name is
                // appended after a |n marker.
                String text = "遇到剧情锁需要购买";
                if (GameState.gameProject != null) {
                    if (GameState.gameProject.mall != null) {
                        // A mall is tried first; the shop is consulted only when there is no mall.
                        MallProduct product = GameState.gameProject.mall.findProduct(command.args[0]);
                        if (product != null) {
                            text = ("遇到剧情锁需要购买|n" + product.productName);
                        }
                    } else if (GameState.gameProject.shop != null) {
                        // Shop entries are looked up by the same id, args[0].
                        MallItem item = GameState.gameProject.shop.findEntry(command.args[0]);
                        if (item != null) {
                            text = ("遇到剧情锁需要购买|n" + item.name);
                        }
                    }
                }
                // The dialog receives the item id, the type 2, the prompt and the button mode 0.
                GameState.engineCore.shopDialog = new ShopMenu(command.args[0], 2, text, 0);
                // The listener replaces state with the selected index, so selecting 1 lets canSkip
                // complete.
                GameState.engineCore.shopDialog.setParams(new BaseWindow.Listener() {
                    @Override
                    public void onSelected(int i) {
                        // The selection index becomes the next state.
                        state = i;
                    }
                });
            }
        }

        /**
         * Completes only in state 1, closing any open dialog first.
         */
        @Override
        public boolean canSkip() {
            boolean refresh = state == 1;
            if (refresh && GameState.engineCore.shopDialog != null) {
                GameState.engineCore.shopDialog.close();
            }
            return refresh;
        }

        /**
         * Sets state 1 when localItems counts the item above 0, and state 2 otherwise.
         */
        private void resolveState() {
            if (GameState.gameProject.localItems.optInt(command.args[0]) > 0) {
                state = 1;
            } else {
                state = 2;
            }
        }
    }

    /**
     * Asks the player to spend stamina to continue. A dialog shows the cost, the current stamina
     * and an optional purchase; when the listener sets state 3 the cost is deducted. Unlimited
     * stamina lets the task pass.
     */
    public class ConsumeStamina extends LogicTask {
        /**
         * The window type used when stamina is short: 1 by default and 2 when resolveCost finds a
         * purchasable product.
         */
        private int dialogType;
        /**
         * price is the name of a purchasable product, or "" when none was found; cost is that
         * product's value from sortOrder or weight.
         */
        private String price;
        private int cost, start, minCost;
        /**
         * The states are 4 to show the prompt, 3 to deduct and 1 to continue; the dialog's
         * listener can set any index.
         */
        private int state = 0;

        @Override
        public boolean execute() {
            // The dialog type is reset to 1 before resolveCost, which may raise it to 2.
            state = 4;
            dialogType = 1;
            resolveCost();
            // start is the daily limit read once at execute. The prompt compares the cost with
            // this snapshot.
            start = GameState.gameProject.getDailyLimit();
            minCost = 0;
            return true;
        }

        /**
         * Deducts the cost in state 3. In state 4 with no open dialog it builds the prompt and
         * opens the dialog. Nothing happens when the project has unlimited stamina.
         */
        @Override
        public void interrupt() {
            int windowType = 2;
            int buttonMode = 1;
            super.interrupt();
            // A null project also passes this check, and the state-3 branch then calls
            // consumeDailyLimit on that null project.
            if (GameState.gameProject == null || !GameState.gameProject.unlimitedStamina) {
                // The cost is parsed from args[1] again; a parse failure deducts 0. State 1 then
                // lets canSkip complete.
                if (state == 3) {
                    int cost = 0;
                    try {
                        cost = Integer.parseInt(command.args[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    GameState.gameProject.consumeDailyLimit(cost);
                    state = 1;
                } else if (state == 4 && (GameState.engineCore.shopDialog == null || GameState.engineCore.shopDialog.isFinished())) {
                    int required;
                    try {
                        required = Integer.parseInt(command.args[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        required = 0;
                    }
                    String text;
                    // When the cost exceeds the stamina snapshot, the shortage message is used
                    // with window type dialogType, and its text mentions the product when one
                    // exists.
                    if (required > start) {
                        windowType = dialogType;
                        text = "体力不足了！|n每天8点，20点都可以恢复体力哦~";
                        // With a product, the default shortage text is replaced by one naming
                        // price.
                        if (price.length() > 0) {
                            text = "体力不足了！|n" + "购买" + price + "可以解锁体力锁哦~";
                        }
                    } else {
                        // Otherwise the prompt states the cost and the current stamina, with
                        // colour markers around both numbers.
                        text = "继续剧情需要消耗 |C[255,102,0]" + command.args[1] + " |C[0,0,0]点体力，";
                        // Narrow layouts (width below height) insert a |n marker between the two
                        // sentences.
                        if (Game.width < Game.height) {
                            text += "|n";
                        }
                        text += "您当前有 |C[255,102,0]" + start + " |C[0,0,0]点体力。";
                        // minCost is set to 0 in execute, so this line is added only when start is
                        // negative.
                        if (start < minCost) {
                            text += "|n本作品预计需要 " + "|C[255,102,0]" + minCost + " |C[0,0,0]点体力。";
                        }
                        // With a product, a purchase line with the name and cost is added, using
                        // button mode 2 and window type 3.
                        if (price.length() > 0) {
                            text += "|n也可购买 |C[255,102,0]" + price + "（" + cost + " 花）";
                            if (Game.width < Game.height) {
                                String comp = "也可购买 " + price + "（" + cost + " 花";
                                // In narrow layouts, a |n marker is added only when the purchase
                                // line measures at most 256 at font size 18.
                                if (GameState.font.measureText(comp, 18) <= 256) {
                                    text += "|n";
                                }
                            }
                            text += "|C[0,0,0]解锁全部体力。";
                            buttonMode = 2;
                            windowType = 3;
                        } else {
                            // Without a product, button mode 2 is used with window type 2.
                            buttonMode = 2;
                        }
                    }
                    // The dialog gets the item id from args[0], the chosen window type, the text
                    // and the button mode.
                    GameState.engineCore.shopDialog = new ShopMenu(command.args[0], windowType, text, buttonMode);
                    GameState.engineCore.shopDialog.setParams(new BaseWindow.Listener() {
                        @Override
                        public void onSelected(int i) {
                            // The listener stores the chosen button index as the next state.
                            state = i;
                        }
                    });
                }
            }
        }

        /**
         * Completes in state 1 after closing the dialog, with a success tip naming the cost, or at
         * once when stamina is unlimited. Otherwise it keeps waiting.
         */
        @Override
        public boolean canSkip() {
            boolean refresh = false;
            String text = "";
            // Tips are shown only when the engine exists and has showTips set.
            boolean showTip = GameState.engineCore != null && GameState.engineCore.showTips;
            // State 1 closes any open dialog before completing.
            if (state == 1) {
                if (GameState.engineCore.shopDialog != null) {
                    GameState.engineCore.shopDialog.close();
                }
                refresh = true;
                text = "成功扣除 " + command.args[1] + " 点体力，继续剧情";
            } else {
                // Unlimited stamina completes without a tip.
                if (GameState.gameProject != null
                        && GameState.gameProject.unlimitedStamina) {
                    refresh = true;
                    text = "";
                } else {
                    refresh = false;
                    text = "";
                }
            }
            // A non-empty tip replaces any existing pendingLoader overlay, closing the old one
            // first.
            if (showTip && text.length() > 0) {
                if (GameState.engineCore.pendingLoader != null) {
                    GameState.engineCore.pendingLoader.close();
                }
                // The overlay receives the text and 383.
                GameState.engineCore.pendingLoader = new HpTipOverlay(text, 383);
            }
            return refresh;
        }

        /**
         * Finds a purchasable product for the prompt. It uses the mall's selected product, or in
         * the shop either the first matching entry or the selected entry. When one is found it
         * sets price, cost and a dialog type of 2.
         */
        private void resolveCost() {
            price = "";
            cost = 0;
            if (GameState.gameProject != null) {
                // The mall is used when present, and its product's sortOrder is used as the cost.
                if (GameState.gameProject.mall != null) {
                    MallProduct product = GameState.gameProject.mall.findSelectedProduct();
                    if (product != null) {
                        dialogType = 2;
                        price = product.productName;
                        cost = product.sortOrder;
                    }
                } else if (GameState.gameProject.shop != null) {
                    // Shop flags of 0 or less pick the first entry with quantity 3 and kind 1;
                    // larger flags use the shop's selected entry.
                    if (GameState.gameProject.shop.flags <= 0) {
                        int count = GameState.gameProject.shop.entries == null ? 0 : GameState.gameProject.shop.entries.length;
                        for (int i = 0; i < count; i++) {
                            // A null entries array is treated as empty, so no product is found.
                            if (GameState.gameProject.shop.entries[i].quantity == 3
                                    && GameState.gameProject.shop.entries[i].kind == 1) {
                                dialogType = 2;
                                price = GameState.gameProject.shop.entries[i].name;
                                cost = GameState.gameProject.shop.entries[i].weight;
                                break;
                            }
                        }
                    } else {
                        // The selected entry's weight is used as the cost.
                        MallItem item = GameState.gameProject.shop.findSelectedEntry();
                        if (item != null) {
                            dialogType = 2;
                            price = item.name;
                            cost = item.weight;
                        }
                    }
                }
            }
        }
    }
}
