package com.fenmedex.opalyer.weijing.CustomControl;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Puts a drawable in place of a run of text, drawn at the bounds the caller has set on it and
 * standing on the text baseline.
 */
public class DrawableSpan extends ImageSpan {
    public DrawableSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }
}
