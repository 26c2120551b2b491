package com.fenmedex.opalyer.engine.util;

public class AudioItem {
    public String path;
    public int startTime;
    public int endTime;
    /**
     * Held as text and starts at "-1.0".
     */
    public String duration = "-1.0";
}
