/*
 * Reads a tag record: one skipped int, then a kind number, a key string and a value string.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class Tag {
    public int kind;
    public String key;
    public String tagValue;

    public Tag(DataReader dataReader) {
        dataReader.readInt();
        this.kind = dataReader.readInt();
        this.key = dataReader.readString();
        this.tagValue = dataReader.readString();
    }
}
