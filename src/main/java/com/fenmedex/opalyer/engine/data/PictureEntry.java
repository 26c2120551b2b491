package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class PictureEntry {
    public String fileName;
    public Text origin;
    public Text target;
    public int blendMode;
    public int opacity;

    public PictureEntry(DataReader dataReader) {
        dataReader.readInt();
        this.fileName = dataReader.readString();
        this.origin = new Text(dataReader);
        this.target = new Text(dataReader);
        this.opacity = dataReader.readInt();
        this.blendMode = dataReader.readInt();
    }
}
