/*
 * Reads a screen record in a fixed order: one skipped int, an origin Text, scroll x/y, zoom, a
 * fixed flag, frame, speed, delay, loop and repeat, a source Text, a count of items, then a Bounds
 * and start and end Positions.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class ScreenData {
    public Text origin;
    public int zoom;
    public int delay;
    public int loop;
    public int repeat;
    public boolean fixed;
    public int scrollY;
    public int scrollX;
    public int speed;
    public int frame;
    public Text sourceName;
    public ScreenItem[] items;
    public Bounds bounds;
    public Position startPosition;
    public Position endPosition;

    /**
     * ScreenItem is an inner, non-static class, so it can only be created through a ScreenData
     * instance, as the constructor below does while that instance is still being built.
     */
    public class ScreenItem {
        public String value;
        public String label;
        public Text offset;

        public ScreenItem(DataReader dataReader) {
            // Each item skips one int, then reads its label, an offset Text and a value string.
            dataReader.readInt();
            this.label = dataReader.readString();
            this.offset = new Text(dataReader);
            this.value = dataReader.readString();
        }
    }

    public ScreenData(DataReader dataReader) {
        dataReader.readInt();
        this.origin = new Text(dataReader);
        this.scrollX = dataReader.readInt();
        this.scrollY = dataReader.readInt();
        this.zoom = dataReader.readInt();
        this.fixed = dataReader.readBoolean();
        this.frame = dataReader.readInt();
        this.speed = dataReader.readInt();
        this.delay = dataReader.readInt();
        this.loop = dataReader.readInt();
        this.repeat = dataReader.readInt();
        this.sourceName = new Text(dataReader);
        int itemCount = dataReader.readInt();
        this.items = new ScreenItem[itemCount];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new ScreenItem(dataReader);
        }
        this.bounds = new Bounds(dataReader);
        this.startPosition = new Position(dataReader);
        this.endPosition = new Position(dataReader);
    }
}
