/*
 * Plain holder for a save's canvas state, filled by SaveReader.readCanvas and written back by
 * SaveWriter.writeCanvas.
 */
package com.fenmedex.opalyer.engine.cloud.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class CanvasData {
	public JSONArray spriteList = new JSONArray();
	public JSONObject spriteLayer = new JSONObject();
	public JSONObject effects = new JSONObject();
	public JSONObject filters = new JSONObject();
	public JSONObject overlays = new JSONObject();
	public JSONArray extraItems = new JSONArray();

	public int floatStatus;
	public int weatherType;
	/**
	 * readCanvas sizes this to 50 entries of seven '|'-joined fields.
	 */
	public String[] layers;
	public int cuiIndex;
}
