/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): a row of tab titles from a
 * BaseTabTitleAdapter. Clicking a title, or focusing it, selects that tab and tells the
 * OnTabSelectListener; setCurrentTab only marks the title selected.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.open.androidtvwidget.adapter.BaseTabTitleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the titles in its own horizontal LinearLayout; the first setAdapter selects tab 0 without
 * telling the listener, each focus gain re-selects and re-reports its tab even if it is already
 * current, and setCurrentTab ignores indexes outside the titles.
 */
public class OpenTabHost extends TabHost {

    /** Hears which tab the user chose. */
    public interface OnTabSelectListener {
        void onTabSelect(OpenTabHost openTabHost, View titleWidget, int postion);
    }

    private final LinearLayout titles;
    private OnTabSelectListener listener;
    private int currentTab = -1;

    public OpenTabHost(Context context) {
        this(context, null);
    }

    public OpenTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.HORIZONTAL);
        addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(OnTabSelectListener l) {
        listener = l;
    }

    public void setAdapter(BaseTabTitleAdapter adapter) {
        titles.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View title = adapter.getView(i, null, titles);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            title.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        select(index);
                    }
                }
            });
            titles.addView(title);
        }
        if (currentTab < 0 && adapter.getCount() > 0) {
            setCurrentTab(0);
        }
    }

    private void select(int index) {
        setCurrentTab(index);
        if (listener != null) {
            listener.onTabSelect(this, getTitleViewIndexAt(index), index);
        }
    }

    public List<View> getAllTitleView() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i++) {
            views.add(titles.getChildAt(i));
        }
        return views;
    }

    /** The title view of the tab, or null outside the tabs. */
    public View getTitleViewIndexAt(int index) {
        return index >= 0 && index < titles.getChildCount() ? titles.getChildAt(index) : null;
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void setCurrentTab(int index) {
        if (index < 0 || index >= titles.getChildCount()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < titles.getChildCount(); i++) {
            titles.getChildAt(i).setSelected(i == index);
        }
    }
}
