/*
 * Reads a picture entry: one skipped int, a file name, two Text records, then opacity and blend
 * mode. The alias fields all point at the same two Text objects.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class PictureEntry {
    public String fileName;
    public Text origin;
    public Text target;
    public int blendMode;
    public int opacity;
    // Other names the callers use for origin and target (set once, here).
    public Text normalImage, normalRef, normal, pressedImage, pressedRef, pressed;

    public PictureEntry(DataReader dataReader) {
        dataReader.readInt();
        this.fileName = dataReader.readString();
        this.origin = new Text(dataReader);
        this.target = new Text(dataReader);
        this.normalImage = this.normalRef = this.normal = this.origin;
        this.pressedImage = this.pressedRef = this.pressed = this.target;
        // Opacity is read before blend mode, although it is declared after it.
        this.opacity = dataReader.readInt();
        this.blendMode = dataReader.readInt();
    }
}
