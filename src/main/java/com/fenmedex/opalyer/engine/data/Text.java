package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Text {
    public String value;
    public int id;
    // Other names the callers use for value (it is set once, here).
    public String fileName, name, path;

    public Text(DataReader dataReader) {
        dataReader.readInt();
        this.id = dataReader.readInt();
        this.value = dataReader.readString();
        this.fileName = this.name = this.path = this.value;
    }

    public boolean isEmpty() {
        return this.value.length() <= 0;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
