package com.fenmedex.opalyer.engine.data;

public class GameSettings {
    public boolean flagB = false;
    public boolean flagA = false;
    public int maxHp = 100;
    public int maxMp = 100;
    public int windowOpacity = 100;
    public int messageSpeed = 100;
    public String fontName;
    public String titleName;
    /** The BGM and voice playing (path), kept for saves. */
    public String bgmPath = "";
    public String voicePath = "";
    public IntTable switchTable;
    public IntTable variableTable;
    public StringTable strings;
    public SystemSettings.HeroSettings heroSettings;
    public SystemSettings.WindowSettings windowSettings;
    public SaveManager.MessageHistory messageHistory = new SaveManager.MessageHistory();
    // Volume settings 0..100 of SoundPlayer's channels: music, sound effects, the "voice" channel
    // (ambient sound, set with the music in the settings) and the "click" channel (character voice).
    public int bgmVolume = 100, effectVolume = 100, voiceVolume = 100, clickVolume = 100;
    // Unlocked CG ids (pendingIds) and music ids (doneIds), kept in huge.oge.
    public SaveManager.IntListStore unlockRecord = new SaveManager.IntListStore();

    public GameSettings() {
        this.maxMp = 70;
        this.windowOpacity = 70;
        this.fontName = "";
        this.titleName = "";
        this.switchTable = new IntTable();
        this.variableTable = new IntTable();
        this.strings = new StringTable();
        this.heroSettings = new SystemSettings.HeroSettings();
        this.windowSettings = new SystemSettings.WindowSettings();
    }
}
