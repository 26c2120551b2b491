/*
 * Holds one positioned piece of message text, either read from the stream or created blank with
 * white colour, empty text and zero values.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

import app.engine.core.Color2;

public class Message2 {
    public int type;
    public int x;
    public int y;
    public String text;
    public boolean bold;
    public int size;
    public int lineSpacing;
    public int align;
    public String iconName;
    public Color2 color;

    public Message2(DataReader dataReader) {
        this.type = dataReader.readInt();
        this.x = dataReader.readInt();
        this.y = dataReader.readInt();
        this.text = dataReader.readString();
        this.bold = dataReader.readBoolean();
        this.size = dataReader.readInt();
        this.lineSpacing = dataReader.readInt();
        this.align = dataReader.readInt();
        // Type 3 entries store an icon name where the other types store a colour string. Type 3
        // therefore gets white and reads the icon; every other type reads its colour and has no
        // icon.
        if (this.type == 3) {
            this.color = new Color2(255, 255, 255);
            this.iconName = dataReader.readString();
            return;
        }
        this.color = new Color2(dataReader.readString());
        this.iconName = null;
    }

    public Message2() {
        this.type = 0;
        this.x = 0;
        this.y = 0;
        this.text = "";
        this.bold = false;
        this.size = 0;
        this.lineSpacing = 0;
        this.align = 0;
        this.color = new Color2(255, 255, 255);
        this.iconName = null;
    }
}
