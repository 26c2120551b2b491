/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the adapter that gives an
 * OpenTabHost its title views.
 */
package com.open.androidtvwidget.adapter;

import android.widget.BaseAdapter;

public abstract class BaseTabTitleAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
