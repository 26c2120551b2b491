package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class SizeData {
    public int therd;
    public int second;
    public int top;
    // The callers' names for top, second and therd (set once, here).
    public int x, y, z;

    public SizeData(DataReader dataReader) {
        dataReader.readInt();
        this.top = dataReader.readInt();
        this.second = dataReader.readInt();
        this.therd = dataReader.readInt();
        this.x = this.top;
        this.y = this.second;
        this.z = this.therd;
    }
}
