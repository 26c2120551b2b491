/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the layer over a screen on
 * which the focus border is drawn by its effect bridge.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.open.androidtvwidget.bridge.OpenEffectBridge;

/**
 * Draws nothing of its own: onDraw hands the canvas to the effect bridge, and any scroll in the
 * window's view tree redraws this layer so the border follows its view.
 */
public class MainUpView extends FrameLayout {
    private OpenEffectBridge effectBridge;
    /** The border follows its view when a page around it scrolls. */
    private final ViewTreeObserver.OnScrollChangedListener follow = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            invalidate();
        }
    };

    public MainUpView(Context context) {
        this(context, null);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setFocusable(false);
        setClickable(false);
    }

    public void setEffectBridge(OpenEffectBridge bridge) {
        effectBridge = bridge;
        if (bridge != null) {
            bridge.onInitBridge(this);
        }
        invalidate();
    }

    public OpenEffectBridge getEffectBridge() {
        return effectBridge;
    }

    public void setFocusView(View newView, View oldView, float scale) {
        if (effectBridge != null) {
            effectBridge.setFocusView(newView, oldView, scale);
        }
    }

    public void setUnFocusView(View view) {
        if (effectBridge != null) {
            effectBridge.setUnFocusView(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(follow);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effectBridge != null) {
            effectBridge.onDrawMainUpView(canvas);
        }
    }
}
