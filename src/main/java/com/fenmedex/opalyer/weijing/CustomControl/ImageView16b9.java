/*
 * Lets ImageView measure as usual, then keeps the measured width and replaces the height with
 * width times 9 over 16.
 */
package com.fenmedex.opalyer.weijing.CustomControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps a 16:9 frame: the height follows from the measured width.
 */
public class ImageView16b9 extends ImageView {
    public ImageView16b9(Context context) {
        super(context);
    }

    public ImageView16b9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView16b9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division rounds down: 1000 px wide gives 562 px. The height spec is not
        // consulted.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
