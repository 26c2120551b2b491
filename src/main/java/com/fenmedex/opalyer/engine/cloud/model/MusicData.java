package com.fenmedex.opalyer.engine.cloud.model;

/**
 * The sound state of a save: what SoundPlayer.saveState records and restoreState plays again, and
 * the Music section of a cloud save. Volumes are percentages; fade times count frames.
 */
public class MusicData {
	public String bgmPath = "";
	public String voicePath = "";
	/** Cloud-only: background sound and sound effect names. */
	public String bgs = "";
	public String se = "";
	/** The player's volume settings. */
	public int bgmSettingVolume = 100;
	public int voiceSettingVolume = 100;
	/** The volumes the script asked for. */
	public int bgmVolume = 100;
	public int voiceVolume = 100;
	public int seVolume = 100;
	public int ambientVolume = 100;
	public boolean musicFading;
	public int musicFadeLeft;
	public int musicFadeTotal;
	public boolean voiceFading;
	public int voiceFadeLeft;
	public int voiceFadeTotal;
}
