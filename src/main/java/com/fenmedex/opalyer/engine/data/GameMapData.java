/*
 * Reads one map record field by field in a fixed order. The order is: one skipped int, name and
 * description Text records, sixteen ints of size, coordinates, counts and ids, a Bounds, four
 * Positions, an enabled flag, a time limit, a title Text, two ints and four booleans. Each nested
 * record takes its own bytes from the same reader, so the order of the assignments is the format
 * itself. Moving, adding or dropping a read shifts every later field.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class GameMapData {
    public int startX;
    public int startY;
    public int tileCount;
    public int width;
    public boolean flagF;
    public int startWeatherId;
    public int colorId;
    public int bgmId;
    public Position positionB;
    public Position positionA;
    public int timeLimit;
    public int soundId;
    public int endX;
    public int endY;
    public boolean enabled;
    public int extraA;
    public int extraB;
    public int eventCount;
    public int pageCount;
    public int spawnCount;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public Text titleText;
    public Bounds layout;
    public Text nameText;
    public int flagId;
    public Text descText;
    public int height;
    public int layerCount;
    public Position positionC;
    public Position positionD;

    public GameMapData(DataReader dataReader) {
        // This leading int only advances the reader; its value is not kept.
        dataReader.readInt();
        this.nameText = new Text(dataReader);
        this.descText = new Text(dataReader);
        this.width = dataReader.readInt();
        this.height = dataReader.readInt();
        this.startX = dataReader.readInt();
        this.startY = dataReader.readInt();
        this.endX = dataReader.readInt();
        this.endY = dataReader.readInt();
        this.layerCount = dataReader.readInt();
        this.tileCount = dataReader.readInt();
        this.eventCount = dataReader.readInt();
        this.spawnCount = dataReader.readInt();
        this.pageCount = dataReader.readInt();
        this.bgmId = dataReader.readInt();
        this.soundId = dataReader.readInt();
        this.flagId = dataReader.readInt();
        this.startWeatherId = dataReader.readInt();
        this.colorId = dataReader.readInt();
        // Bounds skips one more int before its four sides, while each Position keeps its first int
        // as flag, so these nested reads take different numbers of ints.
        this.layout = new Bounds(dataReader);
        this.positionA = new Position(dataReader);
        this.positionB = new Position(dataReader);
        this.positionC = new Position(dataReader);
        this.positionD = new Position(dataReader);
        this.enabled = dataReader.readBoolean();
        this.timeLimit = dataReader.readInt();
        this.titleText = new Text(dataReader);
        this.extraA = dataReader.readInt();
        this.extraB = dataReader.readInt();
        this.flagC = dataReader.readBoolean();
        this.flagD = dataReader.readBoolean();
        this.flagE = dataReader.readBoolean();
        this.flagF = dataReader.readBoolean();
    }
}
