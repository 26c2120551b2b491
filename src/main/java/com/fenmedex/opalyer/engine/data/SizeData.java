package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class SizeData {
    public int therd;
    public int second;
    public int top;

    public SizeData(DataReader dataReader) {
        dataReader.readInt();
        this.top = dataReader.readInt();
        this.second = dataReader.readInt();
        this.therd = dataReader.readInt();
    }
}
