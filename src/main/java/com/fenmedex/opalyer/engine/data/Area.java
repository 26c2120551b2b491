/*
 * Reads an area record: one int that is read and dropped, a Text record, then a count followed by
 * that many Position records.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Area {
    public Text bounds;
    public Position[] positions;

    public Area(DataReader dataReader) {
        dataReader.readInt();
        this.bounds = new Text(dataReader);
        this.positions = new Position[dataReader.readInt()];
        for (int i = 0; i < this.positions.length; i++) {
            this.positions[i] = new Position(dataReader);
        }
    }
}
