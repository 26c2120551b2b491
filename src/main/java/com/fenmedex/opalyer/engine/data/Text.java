package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Text {
    public String value;
    public int id;

    public Text(DataReader dataReader) {
        dataReader.readInt();
        this.id = dataReader.readInt();
        this.value = dataReader.readString();
    }

    public boolean isEmpty() {
        return this.value.length() <= 0;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
