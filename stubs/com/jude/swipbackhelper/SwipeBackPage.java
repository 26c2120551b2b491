/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served): a drag that starts at the
 * left edge moves the activity's content right; let go past the close percent of the width and
 * the activity finishes, else the content slides back.
 */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {
    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enable = true;
    private int edge = 50;
    private float edgePercent;
    private float closePercent = 0.3f;
    private int scrimColor;
    private float downX = -1;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdge(int px) {
        edge = px;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /** Accepted for the chain; drags are followed one to one. */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        return this;
    }

    public SwipeBackPage setScrimColor(int color) {
        scrimColor = color;
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    /** Accepted for the chain; the activity below is not moved. */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    /**
     * The offset is ignored here; in the library it is how far the activity below starts shifted
     * during a swipe.
     */
    public SwipeBackPage setSwipeRelateOffset(int offset) {
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    void attach() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The scrim colour is set once as a plain background behind the content, whereas the
        // library draws it over the activity below and fades it as the drag goes on.
        decor.setBackground(new ColorDrawable(scrimColor));
        final View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int width = v.getWidth();
                int edgeSize = Math.max(edge, (int) (width * edgePercent));
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = enable && e.getX() <= edgeSize ? e.getX() : -1;
                        if (downX >= 0) {
                            for (SwipeListener l : listeners) {
                                l.onEdgeTouch();
                            }
                        }
                        return downX >= 0;
                    case MotionEvent.ACTION_MOVE:
                        if (downX < 0) {
                            return false;
                        }
                        float dx = Math.max(0, e.getX() - downX);
                        v.setTranslationX(dx);
                        for (SwipeListener l : listeners) {
                            l.onScroll(width == 0 ? 0 : dx / width, (int) dx);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downX < 0) {
                            return false;
                        }
                        downX = -1;
                        if (width > 0 && v.getTranslationX() / width >= closePercent) {
                            for (SwipeListener l : listeners) {
                                l.onScrollToClose();
                            }
                            activity.finish();
                        } else {
                            v.animate().translationX(0).start();
                        }
                        return true;
                }
                return false;
            }
        });
    }
}
