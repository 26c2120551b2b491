package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import app.engine.core.Color2;

public class LevelData {

    // How the scenes read these settings: fogEnabled = start without the title screen, fogDensity =
    // start scene id, flagL = menu key enabled, flagM = menu button shown, eventCount = menu page id
    // (0 or 10001: the system menu), colorA = text colour, upperData = click sound; layerData = title
    // screen, areaData = in-game menu, screenData = CG gallery, rawData = music room, sizeData = save
    // screen, pageData = text log, graphicData = settings screen, events = custom menu pages.
    public int eventCount;
    public int version;
    public String title;
    public Color2 colorA;
    public Color2 colorB;
    public int colorMode;
    public boolean fogEnabled;
    public int fogDensity;
    public Text textData;
    public boolean flagI;
    public String author;
    public int mode;
    public boolean flagL;
    public boolean flagM;
    public SoundEffect upperData;
    public SoundEffect middleData;
    public SoundEffect lowerData;
    public SoundEffect shadowData;
    public LayerData layerData;
    public Area areaData;
    public ScreenData screenData;
    public WorldState rawData;
    public ProgressState sizeData;
    public ShopEntry tagData;
    public EventEntry pageData;
    public SceneData graphicData;
    public PictureEntry[] pictures;
    public boolean flagS;
    public PageData[] events;
    public Color2 tintColor;
    public int tintLevel;
    /** A restart goes through the intro scene, the way the game starts. */
    public boolean showIntro = true;
    /** Screen captures (save thumbnails) are taken at display.scalePercent of the screen. */
    public final Display display = new Display();

    public static class Display {
        public int scalePercent = 100;
    }
    // The scenes' names for the first of the four UI sounds.
    public SoundEffect clickSound, audio, soundPlayer, uiSounds;
    // The scenes' names for the button picture table.
    public PictureEntry[] buttonStyles, buttons, buttonDefs, pictureEntries, graphics, buttonPictures;
    // The shops' name for tintLevel, the width of their text's outline (drawn in tintColor).
    public int columnCount;

    public LevelData(DataReader dataReader) {
        dataReader.readInt();
        this.title = dataReader.readString();
        this.version = dataReader.readInt();
        this.colorA = new Color2(dataReader.readString());
        this.colorB = new Color2(dataReader.readString());
        if (GameState.sceneIndex >= 101) {
            this.colorMode = dataReader.readInt();
        }
        this.fogEnabled = dataReader.readBoolean();
        this.fogDensity = dataReader.readInt();
        if (GameState.iconIndex == 495223) {
            this.fogDensity = 1;
        }
        dataReader.readBoolean();
        this.textData = new Text(dataReader);
        this.flagI = dataReader.readBoolean();
        this.author = dataReader.readString();
        this.mode = dataReader.readInt();
        this.flagL = dataReader.readBoolean();
        this.flagM = dataReader.readBoolean();
        this.upperData = new SoundEffect(dataReader);
        this.middleData = new SoundEffect(dataReader);
        this.lowerData = new SoundEffect(dataReader);
        this.shadowData = new SoundEffect(dataReader);
        this.layerData = new LayerData(dataReader);
        this.areaData = new Area(dataReader);
        this.screenData = new ScreenData(dataReader);
        this.rawData = new WorldState(dataReader);
        this.sizeData = new ProgressState(dataReader);
        this.tagData = new ShopEntry(dataReader);
        this.pageData = new EventEntry(dataReader);
        this.graphicData = new SceneData(dataReader);
        int pictureCount = dataReader.readInt();
        this.pictures = new PictureEntry[pictureCount];
        for (int i = 0; i < pictureCount; i++) {
            this.pictures[i] = new PictureEntry(dataReader);
        }
        this.flagS = dataReader.readBoolean();
        if (GameState.sceneIndex >= 103) {
            this.events = new PageData[dataReader.readInt()];
            for (int i = 0; i < this.events.length; i++) {
                this.events[i] = new PageData(dataReader);
            }
            this.eventCount = dataReader.readInt();
        }
        initColor();
        this.clickSound = this.audio = this.soundPlayer = this.uiSounds = this.upperData;
        this.buttonStyles = this.buttons = this.buttonDefs = this.pictureEntries = this.graphics = this.buttonPictures = this.pictures;
        this.columnCount = this.tintLevel;
    }

    private void initColor() {
        this.tintColor = null;
        this.tintLevel = 0;
        if (this.colorMode == 1) {
            this.tintColor = new Color2(0, 0, 0);
            this.tintLevel = 1;
        } else if (this.colorMode == 2) {
            this.tintLevel = 1;
            this.tintColor = new Color2(125, 125, 125);
        } else if (this.colorMode == 3) {
            this.tintLevel = 1;
            this.tintColor = new Color2(255, 255, 255);
        } else if (this.colorMode == 4) {
            this.tintLevel = 2;
            this.tintColor = new Color2(0, 0, 0);
        } else if (this.colorMode == 5) {
            this.tintLevel = 2;
            this.tintColor = new Color2(125, 125, 125);
        } else if (this.colorMode == 6) {
            this.tintLevel = 2;
            this.tintColor = new Color2(255, 255, 255);
        }
    }
}
