/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): a RecyclerView adapter that
 * shows the items of an OpenPresenter.
 */
package com.open.androidtvwidget.leanback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;

/**
 * Passes every adapter call straight to the OpenPresenter, wrapping each presenter ViewHolder in a
 * RecyclerView holder built on that holder's view.
 */
public class GeneralAdapter extends RecyclerView.Adapter<GeneralAdapter.Holder> {
    private final OpenPresenter presenter;

    static class Holder extends RecyclerView.ViewHolder {
        final OpenPresenter.ViewHolder holder;

        Holder(OpenPresenter.ViewHolder holder) {
            super(holder.view);
            this.holder = holder;
        }
    }

    public GeneralAdapter(OpenPresenter presenter) {
        this.presenter = presenter;
        presenter.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(presenter.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        presenter.onBindViewHolder(holder.holder, position);
    }
}
