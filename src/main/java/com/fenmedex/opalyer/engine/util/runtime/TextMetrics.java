package com.fenmedex.opalyer.engine.util.runtime;

import android.graphics.Paint;

import app.engine.core.Game;
import com.fenmedex.opalyer.engine.util.GameState;

/**
 * Text width and line height. The instance methods measure in the game font (Game.font, the atlas
 * the text is drawn with); the static ones measure at a given font size.
 */
public class TextMetrics {

    private static final Paint paint = new Paint();

    public int measure(String text) {
        if (Game.font != null) {
            return Game.font.textWidth(text);
        }
        return measureWidth(text, GameState.baseFontSize > 0 ? GameState.baseFontSize : Game.baseSize);
    }

    public int measureWidth(String text) {
        return measure(text);
    }

    /** Height of one line of the game font. */
    public int measure() {
        return lineHeight();
    }

    public int lineHeight() {
        if (Game.font != null) {
            return Game.font.getLineHeight();
        }
        return measureHeight(GameState.baseFontSize > 0 ? GameState.baseFontSize : Game.baseSize);
    }

    public int getLineHeight() {
        return lineHeight();
    }

    public static int measureWidth(String text, int fontSize) {
        if (text == null) {
            return 0;
        }
        if (GameState.font != null) {
            return GameState.font.measureText(text, fontSize);
        }
        synchronized (paint) {
            paint.setTextSize(fontSize);
            return (int) paint.measureText(text);
        }
    }

    public static int measureHeight(int fontSize) {
        if (GameState.font != null) {
            return GameState.font.getLineHeight(fontSize);
        }
        synchronized (paint) {
            paint.setTextSize(fontSize);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            return metrics.descent - metrics.ascent;
        }
    }
}
