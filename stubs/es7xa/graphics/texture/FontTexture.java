/*
 * Stand-in for the font atlas of the es7xa engine library (GL textures, not available): the
 * glyph table and atlas pages of a bitmap font, with text widths and line height measured from
 * them. Each glyph sits in a cell of cellWidth x cellHeight; cells run left to right, then down.
 */
package es7xa.graphics.texture;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.animation.DigitGlyph;

import java.util.Hashtable;

public class FontTexture {

    private final Hashtable<String, DigitGlyph> glyphs;
    private Bitmap[] pages;
    private int cellWidth;
    private int cellHeight;

    public FontTexture(Hashtable<String, DigitGlyph> glyphs) {
        this.glyphs = glyphs == null ? new Hashtable<String, DigitGlyph>() : glyphs;
    }

    public void setPages(Bitmap[] pages, int cellWidth, int cellHeight) {
        this.pages = pages;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public DigitGlyph getGlyph(String ch) {
        return glyphs.get(ch);
    }

    public Bitmap getPage(int page) {
        return pages == null || page < 0 || page >= pages.length ? null : pages[page];
    }

    /** The glyph's cell on its page. */
    public Rect getCell(DigitGlyph glyph) {
        Bitmap page = getPage(glyph.page);
        int columns = page == null || cellWidth <= 0 ? 1 : Math.max(1, page.getWidth() / cellWidth);
        int left = (glyph.position % columns) * cellWidth;
        int top = (glyph.position / columns) * cellHeight;
        return new Rect(left, top, left + (glyph.width & 0xff), top + cellHeight);
    }

    /** Advance of one character; a character the font lacks takes a cell's width. */
    public int charWidth(String ch) {
        DigitGlyph glyph = glyphs.get(ch);
        return glyph == null ? cellWidth : (glyph.width & 0xff);
    }

    public int textWidth(String text) {
        int w = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                w += charWidth(text.substring(i, i + 1));
            }
        }
        return w;
    }

    public int measureWidth(String text) {
        return textWidth(text);
    }

    public int getLineHeight() {
        return cellHeight;
    }

    public int textHeight() {
        return cellHeight;
    }
}
