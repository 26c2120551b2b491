/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the grid layout of a
 * RecyclerViewTV.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class GridLayoutManagerTV extends GridLayoutManager {

    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }
}
