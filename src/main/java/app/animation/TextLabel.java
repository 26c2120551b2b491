package app.animation;

import app.engine.core.Color2;

/**
 * One piece of text and where it is drawn; a null color draws in the layer's own color.
 */
public class TextLabel {

    public String text;
    public int x;
    public int y;
    public Color2 color;

    public TextLabel(String text, int x, int y, Color2 color) {
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
