/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the items of a list, made
 * and bound by the subclass and shown through a GeneralAdapter.
 */
package com.open.androidtvwidget.leanback.mode;

import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;

public abstract class OpenPresenter {

    /** Holds the view of one item. */
    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    /** Called by the GeneralAdapter that shows this presenter. */
    public void setAdapter(GeneralAdapter adapter) {
    }

    public abstract int getItemCount();

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);
}
