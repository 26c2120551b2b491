/*
 * Reads the game header: name (via readString6), save version, story and chapter ids, play time,
 * save count, author and version names, width, height and one skipped int. The save version is
 * also copied to GameState.sceneIndex, and the story and chapter ids to Game.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

import app.engine.core.Game;

public class SystemInfo {
    public String gameName;
    public int saveVersion;
    public int storyId;
    public int chapterId;
    public int playTime;
    public int saveCount;
    public String authorName;
    public String versionName;
    public int width;
    public int height;
    /** The game's path on the server; not in the game data, so the cloud code asks the server. */
    public String gamePath = "";

    public SystemInfo(DataReader dataReader) {
        this.gameName = dataReader.readString6();
        this.saveVersion = dataReader.readInt();
        this.storyId = dataReader.readInt();
        this.chapterId = dataReader.readInt();
        this.playTime = dataReader.readInt();
        this.saveCount = dataReader.readInt();
        this.authorName = dataReader.readString();
        this.versionName = dataReader.readString();
        this.width = dataReader.readInt();
        this.height = dataReader.readInt();
        dataReader.readInt();
        // LevelData checks GameState.sceneIndex to decide whether colorMode and the custom pages
        // are present, so this header must be read first.
        GameState.sceneIndex = this.saveVersion;
        Game.storyId = this.storyId;
        Game.chapterId = this.chapterId;
    }
}
