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
    public IntTable switchTable;
    public IntTable variableTable;
    public StringTable strings;
    public SystemSettings.HeroSettings heroSettings;
    public SystemSettings.WindowSettings windowSettings;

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
