/*
 * Stand-in for MaterialRefreshLayout (com.cjj, not served): a frame around a list. Pulling the
 * list down from its top starts a refresh, pulling it up at its end loads more (when enabled);
 * a progress bar in the first progress colour shows until the matching finish call.
 */
package com.cjj;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar progress;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean busy;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Only the first colour takes effect in this stub; the library cycles its progress circle
     * through all of them.
     */
    public void setProgressColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    public void setMaterialRefreshListener(MaterialRefreshListener l) {
        listener = l;
    }

    public void setLoadMore(boolean enable) {
        loadMore = enable;
    }

    public void finishRefresh() {
        done();
    }

    public void finishRefreshLoadMore() {
        done();
    }

    private void done() {
        busy = false;
        progress.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View list = getChildCount() > 0 ? getChildAt(0) : null;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy && list != null && listener != null) {
            // This stub fires once a move passes an eighth of the height and drags no header; the
            // library pulls a header down with the finger.
            float dy = ev.getY() - downY;
            int slop = getHeight() / 8;
            if (dy > slop && !list.canScrollVertically(-1)) {
                start(Gravity.TOP);
                listener.onRefresh(this);
            } else if (loadMore && dy < -slop && !list.canScrollVertically(1)) {
                start(Gravity.BOTTOM);
                listener.onRefreshLoadMore(this);
            }
        }
        return false;
    }

    private void start(int gravity) {
        busy = true;
        ((LayoutParams) progress.getLayoutParams()).gravity = gravity | Gravity.CENTER_HORIZONTAL;
        progress.setVisibility(VISIBLE);
        progress.bringToFront();
    }
}
