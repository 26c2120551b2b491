/*
 * Reads a rectangle record: one int that is read and dropped, then left, top, right and bottom in
 * that order, which differs from the field order.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Bounds {
    public int bottom;
    public int left;
    public int top;
    public int right;

    public Bounds(DataReader dataReader) {
        dataReader.readInt();
        this.left = dataReader.readInt();
        this.top = dataReader.readInt();
        this.right = dataReader.readInt();
        this.bottom = dataReader.readInt();
    }
}
