package app.animation;

/**
 * Where one glyph sits in a font atlas: its cell on the page and its drawn size.
 */
public class DigitGlyph {

    public short position;
    public byte page;
    public byte width;
    public byte height;

    public DigitGlyph(short position, byte page, byte width, byte height) {
        this.position = position;
        this.page = page;
        this.width = width;
        this.height = height;
    }
}
