/*
 * Loads a cached cloud save file into a SaveData and turns a SaveData back into JSON.
 */
package com.fenmedex.opalyer.engine.cloud;

import com.fenmedex.opalyer.engine.cloud.model.SaveData;
import com.fenmedex.opalyer.engine.cloud.save.SaveReader;
import com.fenmedex.opalyer.engine.cloud.save.SaveWriter;

import java.io.File;

public class CloudInfoReader
{

	/**
	 * Returns null when the cache file does not exist; otherwise reads the seven sections in a
	 * fixed order and stores key plus one in flags, e.g. key 0 gives 1.
	 */
	public SaveData readCloudInfo(int key, String cloudInfoCache)
	{
		SaveData obj = null;
		File file = new File(cloudInfoCache);
		if (!file.exists())
		{
		}
		else
		{
			obj = new SaveData();
			SaveReader sr = new SaveReader(cloudInfoCache);
			obj.header = sr.readHeader();
			obj.logic = sr.readLogic();
			obj.canvas = sr.readCanvas();
			obj.music = sr.readMusic();
			obj.thumbnail = sr.readThumbnail();
			obj.systemDefine = sr.readSystemDefine();
			obj.replay = sr.readReplay();
			obj.flags = key + 1;
		}
		return obj;
	}

	/**
	 * Delegates to SaveWriter.toJson, passing reset through unchanged.
	 */
	public String encodeInfo(SaveData obj, boolean reset)
	{
        SaveWriter sw = new SaveWriter();
		String json = sw.toJson(obj, reset);
		return json;
	}
}
