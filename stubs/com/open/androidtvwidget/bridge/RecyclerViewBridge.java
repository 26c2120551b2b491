/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the focus effect of the
 * items of a RecyclerViewTV.
 */
package com.open.androidtvwidget.bridge;

import android.view.View;

public class RecyclerViewBridge extends EffectNoDrawBridge {

    public void setFocusView(View view, float scale) {
        setFocusView(view, null, scale);
    }
}
