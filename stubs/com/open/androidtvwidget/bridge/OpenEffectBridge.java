/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the focus effect of a
 * MainUpView. The focused view is scaled up with an animation and a border drawable is drawn
 * around it on the MainUpView.
 */
package com.open.androidtvwidget.bridge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.open.androidtvwidget.view.MainUpView;

public class OpenEffectBridge {

    /** Hears the start and the end of the focus animation. */
    public interface NewAnimatorListener {
        void onAnimationStart(OpenEffectBridge bridge, View view, Animator animation);

        void onAnimationEnd(OpenEffectBridge bridge, View view, Animator animation);
    }

    protected MainUpView mainUpView;
    private Drawable upRect;
    private final RectF padding = new RectF();
    private View focusView;
    private float scale = 1f;
    private boolean hidden;
    private int tranDurAnimTime = 300;
    private NewAnimatorListener animatorListener;
    private AnimatorSet animator;

    public void onInitBridge(MainUpView view) {
        mainUpView = view;
    }

    public void setUpRectResource(int resId) {
        upRect = mainUpView == null ? null : mainUpView.getResources().getDrawable(resId);
        invalidate();
    }

    public void setDrawUpRectPadding(RectF rect) {
        padding.set(rect);
        invalidate();
    }

    /** true hides the border, false shows it again. */
    public void setVisibleWidget(boolean isHide) {
        hidden = isHide;
        invalidate();
    }

    public void setTranDurAnimTime(int time) {
        tranDurAnimTime = time;
    }

    public void setOnAnimatorListener(NewAnimatorListener listener) {
        animatorListener = listener;
    }

    public void clearAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Moves the border to newView, scaled by scale; oldView goes back to its size. */
    public void setFocusView(View newView, View oldView, float scale) {
        if (oldView != null && oldView != newView) {
            setUnFocusView(oldView);
        }
        focusView = newView;
        this.scale = scale;
        if (newView == null) {
            invalidate();
            return;
        }
        clearAnimator();
        final View target = newView;
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(newView, "scaleX", scale),
                ObjectAnimator.ofFloat(newView, "scaleY", scale));
        animator.setDuration(tranDurAnimTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(OpenEffectBridge.this, target, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                invalidate();
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(OpenEffectBridge.this, target, animation);
                }
            }
        });
        ValueAnimator redraw = ValueAnimator.ofFloat(0f, 1f);
        redraw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        animator.play(redraw);
        animator.start();
        invalidate();
    }

    /** Takes the view back to its own size; the border leaves it. */
    public void setUnFocusView(View view) {
        if (view == null) {
            return;
        }
        view.animate().scaleX(1f).scaleY(1f).setDuration(tranDurAnimTime).start();
        if (view == focusView) {
            focusView = null;
        }
        invalidate();
    }

    protected void invalidate() {
        if (mainUpView != null) {
            mainUpView.invalidate();
        }
    }

    /** Draws the border around the focused view, as it appears scaled, on the MainUpView. */
    public void onDrawMainUpView(Canvas canvas) {
        if (hidden || upRect == null || focusView == null || !focusView.isShown()) {
            return;
        }
        int[] up = new int[2];
        int[] at = new int[2];
        mainUpView.getLocationInWindow(up);
        focusView.getLocationInWindow(at);
        float w = focusView.getWidth() * focusView.getScaleX();
        float h = focusView.getHeight() * focusView.getScaleY();
        // getLocationInWindow already includes the scale around the pivot
        float left = at[0] - up[0];
        float top = at[1] - up[1];
        Rect r = new Rect((int) (left - padding.left), (int) (top - padding.top),
                (int) (left + w + padding.right), (int) (top + h + padding.bottom));
        upRect.setBounds(r);
        upRect.draw(canvas);
    }
}
