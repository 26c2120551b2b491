/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): an item frame that can show
 * a faded mirror image of its content below it (a fifth of its height).
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Grows a height that is not exact by a fifth of the measured content, then draws the children a
 * second time, flipped about the content's bottom edge into that strip and faded out by a gradient
 * mask; an exact height leaves no strip, so no mirror is drawn.
 */
public class ReflectItemView extends FrameLayout {
    private boolean reflection;
    private int contentHeight;
    private final Paint fade = new Paint();

    public ReflectItemView(Context context) {
        this(context, null);
    }

    public ReflectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setReflection(boolean on) {
        if (reflection != on) {
            reflection = on;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getMeasuredHeight();
        if (reflection && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), contentHeight + contentHeight / 5);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int mirror = getHeight() - contentHeight;
        if (!reflection || mirror <= 0) {
            return;
        }
        int layer = canvas.saveLayer(0, contentHeight, getWidth(), getHeight(), null);
        canvas.save();
        canvas.translate(0, 2 * contentHeight);
        canvas.scale(1, -1);
        super.dispatchDraw(canvas);
        canvas.restore();
        fade.setShader(new LinearGradient(0, contentHeight, 0, getHeight(), 0x66ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(0, contentHeight, getWidth(), getHeight(), fade);
        canvas.restoreToCount(layer);
    }
}
