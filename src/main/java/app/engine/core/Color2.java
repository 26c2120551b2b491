/*
 * Stores a colour with every channel clamped to 0-255, packs it into an ARGB int, and reads it
 * from or writes it to comma text.
 */
package app.engine.core;

/**
 * An RGBA colour, 0-255 per channel. The text form is "r,g,b" or "r,g,b,a" (full-width commas
 * too); anything it cannot read is white.
 */
public class Color2 {

    public int r;
    public int g;
    public int b;
    public int a;

    public Color2(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public Color2(int r, int g, int b, int a) {
        this.r = clamp(r);
        this.g = clamp(g);
        this.b = clamp(b);
        this.a = clamp(a);
    }

    public Color2(String text) {
        this(255, 255, 255, 255);
        if (text != null) {
            // Brackets are dropped first, so "[10, 20, 30]" reads as 10, 20, 30 with alpha 255.
            String[] parts = text.replace("[", "").replace("]", "").replace('，', ',').split(",");
            try {
                if (parts.length >= 3) {
                    r = clamp(Integer.parseInt(parts[0].trim()));
                    g = clamp(Integer.parseInt(parts[1].trim()));
                    b = clamp(Integer.parseInt(parts[2].trim()));
                }
                if (parts.length >= 4) {
                    a = clamp(Integer.parseInt(parts[3].trim()));
                }
            } catch (NumberFormatException e) {
                // One unreadable part, as in "10,x,30", turns all four channels white, not just
                // that part.
                r = g = b = a = 255;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** The colour as an Android ARGB int. */
    public int toArgb() {
        // Alpha goes in the top byte, so an opaque colour gives a negative int.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public int toInt() {
        return toArgb();
    }

    public int getColor() {
        return toArgb();
    }

    @Override
    public String toString() {
        // Alpha is always written, so the text reads back through the string constructor.
        return r + "," + g + "," + b + "," + a;
    }
}
