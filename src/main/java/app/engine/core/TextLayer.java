package app.engine.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import app.animation.DigitGlyph;
import app.animation.TextLabel;
import es7xa.graphics.texture.FontTexture;
import es7xa.render.gl.RenderObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Text on the screen: a list of labels, each drawn at its own offset from the layer's position.
 * Text typed in one character at a time (setText/appendText) goes onto the last label. With a
 * glyph font (setFont(FontTexture)) every label is drawn from the font's atlas pages; otherwise in
 * the layer's font size and colour.
 */
public class TextLayer extends RenderObject {

    public Object tags;
    public Object userData;
    private final List<TextLabel> labels = new ArrayList<>();
    private int fontSize = 18;
    private Color2 color;
    private FontTexture glyphFont;
    private boolean registered;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextLayer() {
        this(null);
    }

    public TextLayer(ScrollArea area) {
        viewport = area;
        fontSize = Game.baseSize > 0 ? Game.baseSize : fontSize;
        (area == null ? Game.root : area).addDrawable(this);
        registered = true;
    }

    /** Font size and default colour of the text. */
    public void init(int fontSize, Color2 color) {
        if (fontSize > 0) {
            this.fontSize = fontSize;
        }
        this.color = color;
    }

    public void setFont(int fontSize, Color2 color) {
        init(fontSize, color);
    }

    /** Draws the text from the glyphs of a font atlas. */
    public void setFont(FontTexture font) {
        glyphFont = font;
    }

    /** z of the layer and the default colour of its text. */
    public void setStyle(int z, Color2 color) {
        this.color = color;
        setZ(z);
    }

    public void addLabel(TextLabel label) {
        if (label != null) {
            labels.add(label);
        }
    }

    public void add(TextLabel label) {
        addLabel(label);
    }

    public void drawText(TextLabel label) {
        addLabel(label);
    }

    public List<TextLabel> getItems() {
        return labels;
    }

    /** All the text of the layer. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (TextLabel label : labels) {
            sb.append(label.text);
        }
        return sb.toString();
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    public void clear() {
        labels.clear();
    }

    public void close() {
        clear();
    }

    /** Copies this layer's text into another layer (a message line keeps what the window typed). */
    public void addChild(TextLayer group) {
        for (TextLabel label : labels) {
            group.addLabel(new TextLabel(label.text, label.x, label.y, label.color != null ? label.color : color));
        }
    }

    /** Appends text to the last label (a new label at 0,0 when there is none). */
    public void setText(String text) {
        if (labels.isEmpty()) {
            labels.add(new TextLabel("", 0, 0, null));
        }
        TextLabel last = labels.get(labels.size() - 1);
        last.text = last.text + text;
    }

    public void appendText(String text) {
        setText(text);
    }

    /** Width of the last label's text. */
    public int currentWidth() {
        return labels.isEmpty() ? 0 : measure(labels.get(labels.size() - 1).text);
    }

    public int getLineSpacing() {
        return currentWidth();
    }

    public int getBlockWidth() {
        return currentWidth();
    }

    /** Height of one line. */
    public int getTextWidth() {
        return lineHeight();
    }

    public int getCharAdvance() {
        return lineHeight();
    }

    /** True when the text comes from a glyph font, which places each glyph as its own label. */
    public boolean isFull() {
        return glyphFont != null;
    }

    public boolean isAutoWrap() {
        return glyphFont != null;
    }

    public boolean isVertical() {
        return glyphFont != null;
    }

    public int measure(String text) {
        if (glyphFont != null) {
            return glyphFont.textWidth(text);
        }
        paint.setTextSize(fontSize);
        return (int) paint.measureText(text);
    }

    public int lineHeight() {
        if (glyphFont != null) {
            return glyphFont.getLineHeight();
        }
        paint.setTextSize(fontSize);
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        return m.descent - m.ascent;
    }

    /** One frame: the layer's tweens are stepped with every drawable's (Game.update), so there is nothing more to do. */
    public void update() {
    }

    public void slideTo(int x, int y, int frames) {
        moveTo(x, y, frames);
    }

    public void setZ(int z) {
        this.z = z;
        (viewport == null ? Game.root : viewport).sortDrawables();
    }

    public void setDepth(int z) {
        setZ(z);
    }

    public void setLayer(int z) {
        setZ(z);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setScale(float zx, float zy, int frames) {
        zoomTo(zx, zy, frames);
    }

    /** Adds r, g, b (-255..255) to the colour of the text when drawn, as Sprite.setTint does. */
    public void setTint(int r, int g, int b) {
        paint.setColorFilter(r == 0 && g == 0 && b == 0 ? null : new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b, 0, 0, 0, 1, 0})));
    }

    @Override
    public void drawFrame() {
        Canvas c = getCanvas();
        if (c == null || !visible || opacity <= 0f) {
            return;
        }
        int saved = c.save();
        c.translate(screenX(), screenY());
        c.scale(scaleX * zoomX, scaleY * zoomY);
        int alpha = (int) (Math.min(1f, opacity) * 255);
        paint.setTextSize(fontSize);
        float ascent = paint.getFontMetrics().ascent;
        for (TextLabel label : labels.toArray(new TextLabel[0])) {
            if (glyphFont != null) {
                drawGlyphs(c, label, alpha);
            } else {
                Color2 col = label.color != null ? label.color : (color != null ? color : Game.textColor);
                paint.setColor(col.toArgb());
                paint.setAlpha(alpha * col.a / 255);
                c.drawText(label.text, label.x, label.y - ascent, paint);
            }
        }
        c.restoreToCount(saved);
    }

    private void drawGlyphs(Canvas c, TextLabel label, int alpha) {
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha(alpha);
        p.setColorFilter(paint.getColorFilter());
        int gx = label.x;
        for (int i = 0; i < label.text.length(); i++) {
            String ch = label.text.substring(i, i + 1);
            DigitGlyph glyph = glyphFont.getGlyph(ch);
            Bitmap page = glyph == null ? null : glyphFont.getPage(glyph.page);
            if (page != null && !page.isRecycled()) {
                Rect src = glyphFont.getCell(glyph);
                c.drawBitmap(page, src, new Rect(gx, label.y, gx + src.width(), label.y + src.height()), p);
            }
            gx += glyphFont.charWidth(ch);
        }
    }

    /** Takes the layer off the screen. */
    @Override
    public void release() {
        if (registered) {
            (viewport == null ? Game.root : viewport).removeDrawable(this);
            registered = false;
        }
        labels.clear();
    }

    public void recycle() {
        release();
    }

    public void dispose() {
        release();
    }
}
