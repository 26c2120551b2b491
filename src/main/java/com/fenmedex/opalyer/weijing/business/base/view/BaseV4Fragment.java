package com.fenmedex.opalyer.weijing.business.base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main screen's pages: inflateView sets rootView, then loadData fills it. Each page
 * knows its position in the pager and its title.
 */
public abstract class BaseV4Fragment extends Fragment {
    protected View rootView;
    protected String tag = getClass().getSimpleName();
    protected int index;
    protected String title;

    /** Called back when a page's data has been loaded. */
    public interface Callback {
        void onReady();
    }

    protected abstract void inflateView(LayoutInflater inflater);

    protected abstract void loadData();

    public BaseV4Fragment setParams(int index, String title) {
        this.index = index;
        this.title = title;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater);
        loadData();
        return rootView;
    }
}
