/*
 * Reads one progress record from a shared DataReader in its constructor. The order is a discarded
 * leading int, flags, an origin Text, counters, seven index ints, a Bounds and two Position
 * records, matching the data layout exactly. The reader is left where the next record begins.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class ProgressState {
    public boolean flagA;
    public boolean flagB;
    public Text origin;
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public boolean flagC;
    public int indexA;
    public int indexB;
    public int indexC;
    public int indexD;
    public int indexE;
    public int indexF;
    public int indexG;
    public Bounds inventory;
    public Position stateA;
    public Position stateB;

    public ProgressState(DataReader reader) {
        // The skipped int must still be read so that flagA lines up with its byte in the data.
        reader.readInt();
        flagA = reader.readBoolean();
        flagB = reader.readBoolean();
        origin = new Text(reader);
        countA = reader.readInt();
        countB = reader.readInt();
        countC = reader.readInt();
        countD = reader.readInt();
        flagC = reader.readBoolean();
        indexA = reader.readInt();
        indexB = reader.readInt();
        indexC = reader.readInt();
        indexD = reader.readInt();
        indexE = reader.readInt();
        indexF = reader.readInt();
        indexG = reader.readInt();
        inventory = new Bounds(reader);
        stateA = new Position(reader);
        stateB = new Position(reader);
    }
}
