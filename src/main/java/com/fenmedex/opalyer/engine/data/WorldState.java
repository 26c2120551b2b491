/*
 * Reads one world record from a DataReader in its constructor, in fixed order. A skipped int, a
 * header Text, map, position, flag and size values, a name and a camera Text come first. They are
 * followed by a count-prefixed array of WorldEntry records, then a Bounds and two Positions.
 * WorldEntry is an inner class, so each one is built with this WorldState as its enclosing
 * instance.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class WorldState {
    public Text header;
    public int mapId;
    public int posX;
    public int posY;
    public boolean visible;
    public boolean enabled;
    public int layer;
    public int width;
    public int height;
    public int tileSize;
    public int speed;
    public int timer;
    public String name;
    public Text camera;
    public WorldEntry[] entries;
    public Bounds party;
    public Position stateA;
    public Position stateB;

    public class WorldEntry {
        public String key;
        public Text pointA;
        public Text pointB;
        public String value;

        /**
         * Each entry reads its own skipped int, then the key, two Text values and the value
         * string.
         */
        public WorldEntry(DataReader reader) {
            reader.readInt();
            key = reader.readString();
            pointA = new Text(reader);
            pointB = new Text(reader);
            value = reader.readString();
        }
    }


    public WorldState(DataReader data) {
        data.readInt();
        header = new Text(data);
        mapId = data.readInt();
        posX = data.readInt();
        posY = data.readInt();
        visible = data.readBoolean();
        enabled = data.readBoolean();
        layer = data.readInt();
        width = data.readInt();
        height = data.readInt();
        tileSize = data.readInt();
        speed = data.readInt();
        timer = data.readInt();
        name = data.readString();
        camera = new Text(data);
        // The count comes right before the entries, and the trailing Bounds and Positions are read
        // only after the last entry, so the count must match the data.
        int entryLen = data.readInt();
        entries = new WorldEntry[entryLen];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new WorldEntry(data);
        }
        party = new Bounds(data);
        stateA = new Position(data);
        stateB = new Position(data);
    }
}
