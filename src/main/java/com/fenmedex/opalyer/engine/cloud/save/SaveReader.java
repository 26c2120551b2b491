/*
 * Parses a JSON save file into model objects. The constructor loads the file once into root, and
 * each read method then turns one top-level section into a fresh model object, so the readers can
 * be called in any order. Every reader except readLogic catches its own failures and returns the
 * object with whatever fields were set before the error. readLogic walks the nested SubStory chain
 * through readLogicNode, and the two share depthCounter to count the levels.
 */
package com.fenmedex.opalyer.engine.cloud.save;

import android.util.Log;

import com.fenmedex.opalyer.engine.cloud.model.CanvasData;
import com.fenmedex.opalyer.engine.cloud.model.LogicNode;
import com.fenmedex.opalyer.engine.cloud.model.MusicData;
import com.fenmedex.opalyer.engine.cloud.model.ReplayData;
import com.fenmedex.opalyer.engine.cloud.model.SaveHeader;
import com.fenmedex.opalyer.engine.cloud.model.SystemDefine;
import com.fenmedex.opalyer.engine.cloud.model.ThumbnailData;
import com.fenmedex.opalyer.engine.util.DataReader;

import org.json.JSONObject;

public class SaveReader {
	private JSONObject root;
	private int depthCounter;

	/**
	 * On a load failure the error is only logged and root stays null, so readLogic then throws
	 * while the other readers return default objects.
	 */
	public SaveReader(String path) {
		load(path);
	}

	private void load(String path) {
		try {
			DataReader reader = new DataReader(path, false);
			String json = reader.readString();
			reader.release();
			root = new JSONObject(json);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("SaveReader", e.toString());
		}
	}

	public SaveHeader readHeader() {
		SaveHeader header = new SaveHeader();
		try {
			// A missing Header fails at the first field, so the strings stay null and the numbers
			// stay 0.
			JSONObject headerJson = root.optJSONObject("Header");
			header.platform = headerJson.optString("Platform");
			header.version = headerJson.optString("Version");
			header.name = headerJson.optString("Name");
			header.storyName = headerJson.optString("StoryName");
			header.saveTime = headerJson.optLong("SaveTime");
			header.isFreeLimit = headerJson.optInt("IsFreeLimit");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return header;
	}

	public LogicNode readLogic() {
		JSONObject logicJson = root.optJSONObject("Logic");
		// readLogicNode increments before reading, so the top call brings the counter to 0 and
		// each nested level adds one.
		depthCounter = -1;
		LogicNode logicRoot = readLogicNode(logicJson);
		// Copying the top node lets nodeIndex carry that count: a top node with one sub-story
		// below it gives 1, while nested nodes keep 0.
		LogicNode result = new LogicNode();
		result.nodeIndex = depthCounter;
		result.depth = logicRoot.depth;
		result.storyId = logicRoot.storyId;
		result.pos = logicRoot.pos;
		result.hasSub = logicRoot.hasSub;
		result.indentStack = logicRoot.indentStack;
		result.subStory = logicRoot.subStory;
		depthCounter = -1;
		return result;
	}

	/**
	 * If IndentStack is missing, the error comes before the node is built, so an empty default
	 * node is returned.
	 */
	private LogicNode readLogicNode(JSONObject json) {
		depthCounter++;
		LogicNode node = new LogicNode();
		try {
			int depth = json.optInt("Depth");
			int storyId = json.optInt("StoryId");
			int pos = json.optInt("Pos");
			int hasSub = json.optInt("IsHaveSub");
			JSONObject subStoryJson = json.optJSONObject("SubStory");
			JSONObject indentJson = json.optJSONObject("IndentStack");

			// The writer stores n entries plus a length key, so length() is n+1 and the min is n:
			// three entries give min(3, 4) = 3.
			int indentLength = Math.min(indentJson.optInt("length"), indentJson.length());
			String[] indentStack = new String[indentLength];
			for (int i = 0; i < indentLength; i++) {
				indentStack[i] = indentJson.optString(i + "");
			}
			node = new LogicNode(depth, storyId, pos, hasSub, indentStack, null);

			// Only the value 1 follows SubStory; if that entry is not an object, the nested call
			// fails on null and yields a default node.
			if (hasSub == 1) {
				node.subStory = readLogicNode(subStoryJson);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return node;
	}

	public CanvasData readCanvas() {
		CanvasData canvas = new CanvasData();
        try {
            JSONObject canvasJson = root.optJSONObject("Canvas");
            canvas.floatStatus = canvasJson.optInt("FloatStatus");
            canvas.weatherType = canvasJson.optInt("WeatherType");
            // The -1 limit keeps trailing empty fields, so the seven-per-layer layout still lines
            // up.
            String[] layers = canvasJson.optString("Layers").split("\\|", -1);
            // Fifty layers need at least 350 fields; with fewer, the caught index error leaves the
            // later layers null and cuiIndex 0.
            canvas.layers = new String[50];
            // each layer is stored as seven '|'-separated fields
            for (int i = 0; i < canvas.layers.length; i++) {
                String name = layers[i * 7];
                String p = layers[i * 7 + 1];
                String x = layers[i * 7 + 2];
                String y = layers[i * 7 + 3];
                String scaleX = layers[i * 7 + 4];
                String scaleY = layers[i * 7 + 5];
                String angle = layers[i * 7 + 6];
                canvas.layers[i] = name + "|" + p + "|" + x + "|" + y + "|" + scaleX + "|" + scaleY + "|" + angle;
            }
            canvas.cuiIndex = canvasJson.optInt("CuiIndex");
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return canvas;
	}

	public MusicData readMusic() {
		MusicData music = new MusicData();
        try {
            JSONObject musicJson = root.optJSONObject("Music");
            // Keys mirror SaveWriter.writeMusic, including ambientVolume under BGSV and
            // voiceFading under BGSFade, so both sides must change together.
            music.bgmPath = musicJson.optString("BGM");
            music.bgs = musicJson.optString("BGS");
            music.se = musicJson.optString("SE");
            music.voicePath = musicJson.optString("Voice");
            music.bgmVolume = musicJson.optInt("BGMV");
            music.ambientVolume = musicJson.optInt("BGSV");
            music.seVolume = musicJson.optInt("SEV");
            music.voiceVolume = musicJson.optInt("VoiceV");
            music.musicFading = musicJson.optBoolean("BGMFade");
            music.musicFadeLeft = musicJson.optInt("BGMFadeTime");
            music.musicFadeTotal = musicJson.optInt("BGMFadeTimeMax");
            music.voiceFading = musicJson.optBoolean("BGSFade");
            music.voiceFadeLeft = musicJson.optInt("VoiceFadeTime");
            music.voiceFadeTotal = musicJson.optInt("VoiceFadeTimeMax");
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return music;
	}

	public SystemDefine readSystemDefine() {
		SystemDefine systemDefine = new SystemDefine();
        try {
            JSONObject systemJson = root.optJSONObject("SystemDefine");
            // A missing key reads as an empty string, which splits to a single empty entry.
            systemDefine.vars = systemJson.optString("Vars").split("\\|", -1);
            systemDefine.strings = systemJson.optString("String").split("\\|", -1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return systemDefine;
	}

	public ReplayData readReplay() {
		ReplayData replay = new ReplayData();
		try {
			JSONObject replayJson = root.optJSONObject("RePlay");
			int length = Math.min(replayJson.optInt("length"), replayJson.length());
			String[] steps = new String[length];
			for (int i = 0; i < length; i++) {
				steps[i] = replayJson.optString(i + "");
			}
			replay.steps = steps;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return replay;
	}

	public ThumbnailData readThumbnail() {
		ThumbnailData thumb = new ThumbnailData();
		try {
			JSONObject thumbJson = root.optJSONObject("Thumbnail");
			thumb.base64Data = thumbJson.optString("base64");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return thumb;
	}

}
