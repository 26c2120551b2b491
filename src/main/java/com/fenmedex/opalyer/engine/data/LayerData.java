/*
 * Reads a layer record: one skipped int, a visibility flag, two Text records, a scroll flag, a
 * SoundEffect record, then a count and that many Positions. Each nested record reads its own bytes
 * in turn.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class LayerData {
    public boolean visible;
    public Text upperBounds;
    public SoundEffect scrollData;
    public Text lowerBounds;
    public boolean scrollable;
    public Position[] positions;

    public LayerData(DataReader dataReader) {
        dataReader.readInt();
        this.visible = dataReader.readBoolean();
        this.upperBounds = new Text(dataReader);
        this.lowerBounds = new Text(dataReader);
        this.scrollable = dataReader.readBoolean();
        this.scrollData = new SoundEffect(dataReader);
        int count = dataReader.readInt();
        this.positions = new Position[count];
        for (int i = 0; i < count; i++) {
            this.positions[i] = new Position(dataReader);
        }
    }
}
