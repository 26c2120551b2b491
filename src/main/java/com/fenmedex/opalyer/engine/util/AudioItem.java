package com.fenmedex.opalyer.engine.util;

public class AudioItem {
    public String path;
    public int startTime;
    public int endTime;
    /**
     * Held as text and starts at "-1.0".
     */
    public String duration = "-1.0";
    // The server's game info (game_info): cloud save slot, game path and flower limit.
    public int saveSlot;
    public String gamePath = "";
    public int flowerLimit;
}
