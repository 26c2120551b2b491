/*
 * Reads a graphic entry: one skipped int, a count of commands, then index, image flag, image and
 * sound names, kind, flip flag, x/y offsets, transparency, width, height and a tint colour given
 * as a string.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

import app.engine.core.Color2;

public class GraphicData {
    public Command[] commands;
    public int index;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int kind;
    public boolean hasImage;
    public boolean flipped;
    public boolean transparent;
    public String imageName;
    public String soundName;
    public Color2 tint;

    public GraphicData(DataReader dataReader) {
        dataReader.readInt();
        this.commands = new Command[dataReader.readInt()];
        for (int i = 0; i < this.commands.length; i++) {
            // The int before each command is read and discarded; Command itself starts reading at
            // its code.
            dataReader.readInt();
            this.commands[i] = new Command(dataReader);
        }
        this.index = dataReader.readInt();
        this.hasImage = dataReader.readBoolean();
        this.imageName = dataReader.readString();
        this.soundName = dataReader.readString();
        this.kind = dataReader.readInt();
        this.flipped = dataReader.readBoolean();
        this.offsetX = dataReader.readInt();
        this.offsetY = dataReader.readInt();
        this.transparent = dataReader.readBoolean();
        this.width = dataReader.readInt();
        this.height = dataReader.readInt();
        this.tint = new Color2(dataReader.readString());
    }
}
