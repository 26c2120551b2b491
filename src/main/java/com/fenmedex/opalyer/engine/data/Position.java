/*
 * Holds a point with x, y, z and a flag. The stream form reads flag and then the three
 * coordinates; the direct constructor leaves flag at 0.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Position {
    public int flag;
    public int x;
    public int y;
    public int z;
    public int reserved;

    public Position(DataReader dataReader) {
        this.flag = dataReader.readInt();
        this.x = dataReader.readInt();
        this.y = dataReader.readInt();
        this.z = dataReader.readInt();
        this.reserved = 0;
    }

    public Position(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.reserved = 0;
    }
}
