/*
 * Gathers one save's sections; SaveWriter.toJson reads header, logic, canvas, music, systemDefine
 * and replay from it.
 */
package com.fenmedex.opalyer.engine.cloud.model;

import org.json.JSONObject;

public class SaveData {
	public SaveHeader header;
	public LogicNode logic;
	public CanvasData canvas;
	public MusicData music;
	public ThumbnailData thumbnail;
	public SystemDefine systemDefine;
	public ReplayData replay;
	public JSONObject extraJsonA;
	public JSONObject extraJsonB;
	public int flags;
}
