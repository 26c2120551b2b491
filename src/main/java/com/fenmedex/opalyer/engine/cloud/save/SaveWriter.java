/*
 * Serializes a SaveData into the JSON layout that SaveReader parses. toJson builds one root object
 * and calls one writer per section. Each writer adds a single top-level key and catches its own
 * failures, so a broken section is left out while the rest are still written. Lists become either
 * '|'-joined strings or objects keyed "0".."n-1" plus length, matching the reader's split and min
 * logic.
 */
package com.fenmedex.opalyer.engine.cloud.save;

import com.fenmedex.opalyer.engine.cloud.CloudState;
import com.fenmedex.opalyer.engine.cloud.model.LogicNode;
import com.fenmedex.opalyer.engine.cloud.model.SaveData;

import org.json.JSONObject;

public class SaveWriter {
    /**
     * Returns compact JSON text; the section writers do not depend on each other, so their call
     * order changes no values.
     */
    public String toJson(SaveData save, boolean isCloudSave) {
        JSONObject root = new JSONObject();
        writeHeader(save, root);
        writeLogic(save, root);
        writeCanvas(save, root);
        writeMusic(save, root);
        writeThumbnail(save, root);
        writeSystemDefine(save, root);
        writeReplay(save, root);


        return root.toString();
    }

    /**
     * Header is attached only after all six fields are put, so a null header leaves no Header key.
     */
    private void writeHeader(SaveData save, JSONObject root) {
        JSONObject headerJson = new JSONObject();
        try {
            headerJson.put("Platform", save.header.platform);
            headerJson.put("Version", save.header.version);
            headerJson.put("Name", save.header.name);
            headerJson.put("StoryName", save.header.storyName);
            headerJson.put("SaveTime", save.header.saveTime);
            headerJson.put("IsFreeLimit", save.header.isFreeLimit);
            root.put("Header", headerJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void writeLogic(SaveData save, JSONObject root) {
        writeLogicNode(save.logic, null, 0, root);
    }

    /**
     * depth counts recursion and is separate from node.depth: at 0 the object goes under the
     * root's Logic key, and deeper it goes into json, the parent's object, as SubStory.
     */
    private void writeLogicNode(LogicNode node, JSONObject json, int depth, JSONObject root) {
        try {
            JSONObject logicJson = new JSONObject();
            logicJson.put("Depth", node.depth);
            logicJson.put("StoryId", node.storyId);
            logicJson.put("Pos", node.pos);
            logicJson.put("IsHaveSub", node.hasSub);

            if (node.hasSub == 1) {
                // The child inserts itself into logicJson; a failure inside it is caught there,
                // leaving this level without a SubStory key.
                writeLogicNode(node.subStory, logicJson, depth + 1, root);
            } else {
                // Any other hasSub writes an empty string, which the reader never parses because
                // it only follows SubStory when IsHaveSub is 1.
                logicJson.put("SubStory", "");
            }

            JSONObject indentJson = new JSONObject();
            if (node.indentStack == null) {
                // This changes the caller's LogicNode in place, and the level then saves with
                // length 0.
                node.indentStack = new String[0];
            }
            for (int i = 0; i < node.indentStack.length; i++) {
                indentJson.put(i + "", node.indentStack[i]);
            }
            indentJson.put("length", node.indentStack.length);

            logicJson.put("IndentStack", indentJson);
            if (depth == 0) {
                root.put("Logic", logicJson);
            } else {
                json.put("SubStory", logicJson);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void writeCanvas(SaveData save, JSONObject root) {
        try {
            JSONObject canvasJson = new JSONObject();
            canvasJson.put("FloatStatus", save.canvas.floatStatus);
            canvasJson.put("WeatherType", save.canvas.weatherType);

            // Joined with no trailing '|': two seven-field layers give one 14-field string, which
            // readCanvas splits back into groups of seven; a null array leaves Canvas out.
            String layers = "";
            for (int i = 0; i < save.canvas.layers.length; i++) {
                if (i == save.canvas.layers.length - 1) {
                    layers += save.canvas.layers[i];
                } else {
                    layers += save.canvas.layers[i] + "|";
                }
            }
            canvasJson.put("Layers", layers);
            canvasJson.put("CuiIndex", save.canvas.cuiIndex);

            root.put("Canvas", canvasJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void writeMusic(SaveData save, JSONObject root) {
        try {
            JSONObject musicJson = new JSONObject();
            musicJson.put("BGM", save.music.bgmPath);
            musicJson.put("BGS", save.music.bgs);
            musicJson.put("SE", save.music.se);
            musicJson.put("Voice", save.music.voicePath);

            musicJson.put("BGMV", save.music.bgmVolume);
            musicJson.put("BGSV", save.music.ambientVolume);
            musicJson.put("SEV", save.music.seVolume);
            musicJson.put("VoiceV", save.music.voiceVolume);

            musicJson.put("BGMFade", save.music.musicFading);
            musicJson.put("BGMFadeTime", save.music.musicFadeLeft);
            musicJson.put("BGMFadeTimeMax", save.music.musicFadeTotal);
            musicJson.put("BGSFade", save.music.voiceFading);
            musicJson.put("VoiceFadeTime", save.music.voiceFadeLeft);
            musicJson.put("VoiceFadeTimeMax", save.music.voiceFadeTotal);

            root.put("Music", musicJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void writeSystemDefine(SaveData save, JSONObject root) {
        try {
            JSONObject systemJson = new JSONObject();
            // An empty vars array gives an empty string, which SaveReader splits back into one
            // empty entry; a null array aborts the whole section.
            String vars = "";
            for (int i = 0; i < save.systemDefine.vars.length; i++) {
                if (i == save.systemDefine.vars.length - 1) {
                    vars += save.systemDefine.vars[i];
                } else {
                    vars += save.systemDefine.vars[i] + "|";
                }
            }
            systemJson.put("Vars", vars);

            String strings = "";
            for (int i = 0; i < save.systemDefine.strings.length; i++) {
                if (i == save.systemDefine.strings.length - 1) {
                    strings += save.systemDefine.strings[i];
                } else {
                    strings += save.systemDefine.strings[i] + "|";
                }
            }
            systemJson.put("String", strings);

            root.put("SystemDefine", systemJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void writeReplay(SaveData save, JSONObject root) {
        try {
            // A null steps array fails here before anything is put, so no RePlay key is written.
            int length = save.replay.steps.length;

            JSONObject replayJson = new JSONObject();
            for (int i = 0; i < length; i++) {
                replayJson.put(i + "", save.replay.steps[i]);
            }
            // SaveReader reads min(length, key count): 3 steps give keys 0, 1, 2 and length, so
            // min(3, 4) = 3.
            replayJson.put("length", length);

            root.put("RePlay", replayJson);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void writeThumbnail(SaveData save, JSONObject root) {
        JSONObject thumbJson = new JSONObject();
        try {
            // Ignores save.thumbnail: the value is an image URL built from a fixed host prefix,
            // GameState.gamePath, an underscore, CloudState's current saveSlot and a fixed size
            // suffix, and it is stored under base64.
            String base64 = "http://pic.gamehost.example/orange/title/" + com.fenmedex.opalyer.engine.util.GameState.gamePath + "_" + (CloudState.getInstance().saveSlot) + ".jpg!470x270";
            thumbJson.put("base64", base64);
            root.put("Thumbnail", thumbJson);
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }
}
