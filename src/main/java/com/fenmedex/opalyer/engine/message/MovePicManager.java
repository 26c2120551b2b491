/*
 * Keeps 22 fixed picture slots, each an ArchiveScene addressed by its array index, and forwards
 * position, fade, zoom and frame changes to the matching slot. Slot state is saved in two forms: a
 * binary stream that serialize writes and deserialize reads back in the same field order, and a
 * JSON map in the save data keyed by slot number. Both loaders rebuild a slot's base image and
 * animation frames from the pack registered under the saved path in GameState.resourceMap. They
 * use the bytes that GameState.resourceLoader returns for that path, so that resource must be
 * available before either loader runs.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;

import app.animation.AnimatedTexture;
import app.animation.AnimationFrame;
import app.engine.core.ArchiveScene;
import app.engine.core.BitmapUtils;
import app.engine.core.ScrollArea;

import com.fenmedex.opalyer.engine.cloud.model.SaveData;
import com.fenmedex.opalyer.engine.data.IntPair;
import com.fenmedex.opalyer.engine.data.PackFile;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovePicManager {

    /**
     * Slots are created once in the constructor and never replaced, so every method reads or
     * changes these same objects. The array length is also the slot count that serialize writes.
     */
    private ArchiveScene[] sprites;

    /**
     * Field names inside each per-slot JSON object that loadFromJson reads. Opacity and zoom are
     * stored there as scaled ints and position as plain ints.
     */
    private final String posXKey  = "move_pic_pos_x";
    private final String posYKey  = "move_pic_pos_y";
    private final String opacityKey   = "move_pic_opacity";
    private final String visibleKey   = "move_pic_visible";
    private final String zoomXKey     = "move_pic_zoom_x";
    private final String zoomYKey     = "move_pic_zoom_y";
    private final String modeKey      = "move_pic_mode";
    private final String pathKey      = "move_pic_path";
    private final String startKey     = "move_pic_start";
    private final String endKey       = "move_pic_end";
    private final String actionDataKey = "move_pic_action_data";
    private final String actionIndexKey= "move_pic_action_index";
    private final String actionTypeKey = "move_pic_action_type";
    private final String nameKey       = "move_pic_name";
    /**
     * Each slot starts with a 1x1 empty bitmap, fully transparent and hidden, and is told its own
     * index. A slot therefore shows nothing until a loader or caller gives it an image.
     */
    public MovePicManager(ScrollArea scrollArea) {
        sprites = new ArchiveScene[22];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new ArchiveScene(BitmapUtils.createEmpty(1, 1), scrollArea);
            sprites[i].opacity = 0.0f;
            sprites[i].setIndex(i);
            sprites[i].visible = false;
        }
    }

    /**
     * Each setter below scans for the slot whose index equals sprite, so a number outside 0 to 21
     * matches nothing and the call does nothing. Any exception from the scene call is printed and
     * swallowed.
     */
    public void setMirror(int index, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].frameIndex = index;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Hands the target opacity and duration to setAlpha, unlike setOpacity, which writes the field
     * directly.
     */
    public void fadeTo(float opacity, int duration, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].setAlpha(opacity, duration);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes index, duration and easing straight to the slot's three-int setPosition, so the first
     * argument is a single int, not an x/y pair.
     */
    public void moveTo(int index, int duration, int easing, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].setPosition(index, duration, easing);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void zoomTo(float xScale, float yScale, int duration, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].setScale(xScale, yScale,duration);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes the field with no animation. serialize saves this field only when the slot reports no
     * animated opacity.
     */
    public void setOpacity(float opacity, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].opacity = opacity;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes x and y directly. serialize uses them only while the slot is not moving.
     */
    public void setPosition(int x, int y, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].x = x;
                    sprites[i].y = y;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes the zoom fields directly. serialize saves them only when the slot reports no animated
     * zoom.
     */
    public void setZoom(float zoomX, float zoomY, int sprite){
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprite == i) {
                    sprites[i].zoomX = zoomX;
                    sprites[i].zoomY = zoomY;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Alias of getSprite.
     */
    public ArchiveScene getScene(int index){
        return getSprite(index);
    }

    /**
     * Returns null for an index outside the slot array, so callers must check the result before
     * use.
     */
    public ArchiveScene getSprite(int index){
        if (index < 0 || index >= sprites.length) {
            return null;
        }
        return sprites[index];
    }

    /**
     * Calls reset on all 22 slots, including empty and hidden ones.
     */
    public void updateAll() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].reset();
        }
    }

    /**
     * Unlike the setters this has no try block, but a number outside the slot range still matches
     * nothing and does nothing.
     */
    public void clear(int sprite) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprite == i) {
                sprites[i].stop();
                sprites[i].visible = false;
                break;
            }
        }
    }

    /**
     * Calls start with the given path only on slots that are both non-empty and visible; hidden
     * slots are skipped.
     */
    public void pauseByName(String sysPath) {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].isEmpty() && sprites[i].visible) {
                sprites[i].start(sysPath);
            }
        }
    }

    /**
     * Same filter as pauseByName, but calls stop with the path.
     */
    public void resumeByName(String sysPath) {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].isEmpty() && sprites[i].visible) {
                sprites[i].stop(sysPath);
            }
        }
    }

    //如果文件存在，删掉，再保存数据到文件
    public void saveTo(String libPath){
        File file = new File(libPath);
        if (file.exists()) {
            file.delete();
        }
        // Bytes are collected in memory first, then written to the file in one call.
        List<Byte> data = new ArrayList<>();
        serialize(data);
        DataReader.writeFile(libPath, data);
    }

    /**
     * A missing file leaves all slots unchanged.
     */
    public void loadFrom(String libPath){
        File file = new File(libPath);
        if (file.exists()){
            DataReader reader = new DataReader(libPath, true);
            deserialize(reader);
            reader.release();
        }

    }
    /**
     * Layout: the slot count, then for each slot its index and a non-empty flag. A non-empty slot
     * then adds x, y, opacity, visible, zoom x, zoom y, path, animation count with pairs, and
     * name. deserialize reads in exactly this order, so any change here must be mirrored there.
     */
    public void serialize(List<Byte> data) {
        ArchiveScene sprite;

        int count = sprites.length;
        DataReader.writeInt(count, data);
        for (int i = 0; i < count; i++) {
            sprite = sprites[i];

            DataReader.writeInt(i, data);
            if (!sprite.isEmpty()) {
                DataReader.writeBoolean(true, data);
                // While a move is running, the current animated position is saved instead of the
                // x/y fields.
                if (sprite.isMoving()) {
                    DataReader.writeInt(sprite.getX(), data);
                    DataReader.writeInt(sprite.getY(), data);
                } else {
                    DataReader.writeInt(sprite.x, data);
                    DataReader.writeInt(sprite.y, data);
                }
                if (sprite.hasAnimatedOpacity()) {
                    // Opacity is stored as a 0-255 int and truncated, e.g. 0.5 becomes 127, which
                    // reloads as about 0.498.
                    int opacity = (int)(sprite.getAnimatedOpacity() * 255.0f);
                    DataReader.writeInt(opacity, data);
                } else {
                    int opacity = (int)(sprite.opacity * 255.0f);
                    DataReader.writeInt(opacity, data);
                }

                DataReader.writeInt(sprite.visible ? 1 : 0, data);

                if (sprite.hasAnimatedZoom()) {
                    // Zoom is stored in hundredths, e.g. 1.5 becomes 150; any digits past two
                    // decimals are lost.
                    int x = (int)(sprite.getAnimatedZoomX() * 100.0f);
                    int y = (int)(sprite.getAnimatedZoomY() * 100.0f);
                    DataReader.writeInt(x, data);
                    DataReader.writeInt(y, data);
                } else {
                    int x = (int)(sprite.zoomX * 100.0f);
                    int y = (int)(sprite.zoomY * 100.0f);
                    DataReader.writeInt(x, data);
                    DataReader.writeInt(y, data);
                }

                DataReader.writeString(sprite.path, data);

                List<AnimatedTexture> animations = sprite.animations;

                // A null list is saved as zero animations, so the reader always finds a count.
                if (animations == null) {
                    DataReader.writeInt(0, data);
                } else {
                    DataReader.writeInt(animations.size(), data);
                    for (int j = 0; j < animations.size(); j++) {
                        // Each animation is written as two ints: its pack entry, then its
                        // textureId.
                        DataReader.writeInt(animations.get(j).entryIndex, data);
                        DataReader.writeInt(animations.get(j).textureId, data);
                    }
                }
                DataReader.writeString(sprite.name, data);

            } else {
                // An empty slot writes only its index and false.
                DataReader.writeBoolean(false, data);
            }
        }
    }

    /**
     * Fills slots in array order from a stream in serialize's layout, changing a slot's fields as
     * each value is read.
     */
    public void deserialize(DataReader reader) {
        ArchiveScene sprite;

        // Read all the slots
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            sprite = sprites[i];

            int index = reader.readInt();
            // A slot is read only when the stored index matches its position in the array.
            if (i == index) {
                if (reader.readBoolean()) {
                    int x = reader.readInt();
                    int y = reader.readInt();
                    // Opacity and visible follow x and y in the stream and come before zoom,
                    // matching the write order.
                    sprite.opacity = reader.readInt() * 1.0f / 255.0f;
                    sprite.visible = reader.readInt() != 0;

                    // The fields are set to -999 and zoom 1.0 before setPosition and setScale are
                    // called with the saved values. setScale's third argument is a duration, as in
                    // zoomTo.
                    sprite.x = -999;
                    sprite.y = -999;
                    sprite.zoomX = 1.0f;
                    sprite.zoomY = 1.0f;

                    float zoomX = reader.readInt() * 1.0f / 100.0f;
                    float zoomY = reader.readInt() * 1.0f / 100.0f;

                    sprite.setPosition(x, y, 1);
                    sprite.setScale(zoomX, zoomY, 3);
                    String path = reader.readString();

                    // The base image is the dataStart to dataEnd slice of the entry's bytes. If
                    // the path is missing from resourceMap, pack is null and reading its fields
                    // throws.
                    PackFile pack = GameState.resourceMap.get(path);
                    byte[] bytes = GameState.resourceLoader.readEntry(path);
                    Bitmap animated = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.dataStart, pack.dataEnd - pack.dataStart));
                    sprite.setImage(animated);

                    List<IntPair> pairs = new ArrayList<IntPair>();
                    int animationCount = reader.readInt();
                    for (int j = 0; j < animationCount; j++) {
                        // Java evaluates constructor arguments left to right, so x gets the entry
                        // index and y the texture id, the same order serialize writes them.
                        pairs.add(new IntPair(reader.readInt(), reader.readInt()));
                    }

                    // Set static animations based on previous state
                    animationCount = pairs.size();
                    sprite.path = path;

                    // Each pair becomes a texture built with the saved texture id. Its frames are
                    // rebuilt by decoding each part's block range from the same bytes, keeping
                    // that part's delay.
                    for (int j = 0; j < animationCount; j++) {
                        AnimatedTexture at = new AnimatedTexture(pairs.get(j).y);
                        sprite.animations.add(at);
                        int size = pairs.get(j).x;
                        at.entryIndex = size;

                        int partsCount = pack.entries.get(size).parts.size();
                        for (int k = 0; k < partsCount; k++) {
                            int off = pack.entries.get(size).parts.get(k).blockIndex;
                            int delay = pack.entries.get(size).parts.get(k).delay;

                            Bitmap anim = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.blocks.get(off).start, pack.blocks.get(off).end - pack.blocks.get(off).start));
                            at.frames.add(new AnimationFrame(anim,delay));
                        }
                    }
                    // The name comes last, after all the pair ints, so every count and pair must
                    // be read first.
                    sprite.name = reader.readString();



                }
            }
        }

        reader.release();

    }
    /**
     * Each key of extraJsonA is a slot number and its value is a JSON string for that slot. Errors
     * are caught per key, so a bad entry is logged and the remaining entries still load.
     */
    public void loadFromJson(SaveData saveObject){
        if (saveObject.extraJsonA != null) {
            Iterator<String> keys = saveObject.extraJsonA.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A non-numeric key, or one outside 0 to 21, throws here and skips only this
                    // entry.
                    int kk = Integer.valueOf(key);
                    ArchiveScene archiveScene = sprites[kk];
                    String json = saveObject.extraJsonA.optString(key,null);
                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing opacity or zoom defaults to 0, so that entry loads transparent
                        // and at zero zoom. A stored zoom of 150 gives 1.5.
                        float opacity = (float)jsonObject.optInt(opacityKey, 0) * 1.0f / 255.0f;
                        boolean visible = jsonObject.optBoolean(visibleKey, false);

                        float zoomX = (float) jsonObject.optInt(zoomXKey, 0) * 1.0f / 100.0f;
                        float zoomY = (float) jsonObject.optInt(zoomYKey, 0) * 1.0f / 100.0f;
                        int posX = jsonObject.optInt(posXKey, 0);
                        int posY = jsonObject.optInt(posYKey,0);
                        String path = jsonObject.optString(pathKey, null);
                        // Path and name are stored URL-encoded as UTF-8.
                        path = URLDecoder.decode(path,"UTF-8");
                        String name = URLDecoder.decode(jsonObject.optString(nameKey, null), "UTF-8");
                        PackFile pack = GameState.resourceMap.get(path);
                        byte[] bytes = GameState.resourceLoader.readEntry(path);
                        Bitmap animated = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.dataStart, pack.dataEnd - pack.dataStart));

                        // Action data is itself a JSON array string. Each element's index and type
                        // become the entry index and the constructor argument of an
                        // AnimatedTexture, just like the binary pairs.
                        JSONArray actionJA = new JSONArray(jsonObject.optString(actionDataKey));
                        int count = actionJA.length();
                        List<IntPair> pairs = new ArrayList<>();
                        for (int j = 0; j < count; j++){
                            pairs.add(new IntPair(actionJA.getJSONObject(j).optInt(actionIndexKey), actionJA.getJSONObject(j).optInt(actionTypeKey)));
                        }
                        int actionCount = pairs.size();
                        List<AnimatedTexture> textures = new ArrayList<>();
                        for (int j = 0; j < actionCount; j++) {
                            AnimatedTexture at = new AnimatedTexture(pairs.get(j).y);
                            textures.add(at);
                            int size = pairs.get(j).x;
                            at.entryIndex = size;

                            int partsCount = pack.entries.get(size).parts.size();
                            for (int k = 0; k < partsCount; k++) {
                                int off = pack.entries.get(size).parts.get(k).blockIndex;
                                int delay = pack.entries.get(size).parts.get(k).delay;

                                Bitmap anim = BitmapUtils.decodeBytes(DataReader.copyRange(bytes, pack.blocks.get(off).start, pack.blocks.get(off).end - pack.blocks.get(off).start));
                                at.frames.add(new AnimationFrame(anim,delay));
                            }
                        }
                        // Every decode step above runs before the slot is touched, so an exception
                        // leaves the slot unchanged. The new textures are built in a separate list
                        // and added only at the end.
                        archiveScene.x = -999;
                        archiveScene.y = -999;
                        archiveScene.opacity = opacity;
                        archiveScene.visible = visible;
                        archiveScene.zoomX = 1.0f;
                        archiveScene.zoomY = 1.0f;
                        archiveScene.setPosition(posX, posY, 1);
                        archiveScene.setScale(zoomX, zoomY, 3);
                        archiveScene.setImage(animated);
                        archiveScene.path = path;
                        archiveScene.animations.addAll(textures);
                        archiveScene.name = name;

                    }
                }catch (Exception e){
                    System.out.println("movePicSprites load error index : " + key);
                    e.printStackTrace();
                }

            }

        }




    }
}
