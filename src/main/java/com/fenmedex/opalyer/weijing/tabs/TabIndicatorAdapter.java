/*
 * Tab strip adapter with two fixed titles, each paired by index with a view ID. getView inflates
 * the indicator layout on first use, sets the text and the matching ID, and keeps both the tab and
 * its text unfocusable.
 */
package com.fenmedex.opalyer.weijing.tabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenmedex.opalyer.weijing.R;
import com.open.androidtvwidget.adapter.BaseTabTitleAdapter;
import com.open.androidtvwidget.view.TextViewWithTTF;

import java.util.ArrayList;
import java.util.List;

public class TabIndicatorAdapter extends BaseTabTitleAdapter {

    private List<String> titles ;
    private List<Integer> titleIds;

    public TabIndicatorAdapter() {
        titles = new ArrayList<>();
        // Parallel to titles by index; getView reads both at the same position, so a third title
        // needs a third ID.
        titleIds = new ArrayList<Integer>(){{
            add(R.id.title_bar1);
            add(R.id.title_bar2);
        }};
        titles.add("首页");
        titles.add("分类");
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Context context = parent.getContext();
        String title = titles.get(position);
        // A recycled view keeps its earlier title and ID; only a newly created view gets them.
        if (v == null) {
            v = createTabView(context, title, false);
            v.setId(titleIds.get(position));
        }
        v.setFocusable(false);
        return v;
    }

    /**
     * 创建标签项视图, selected 未使用.
     */
    private View createTabView(Context context, String title, boolean selected) {
        View v = View.inflate(context, R.layout.tab_view_indicator_item, null);
        TextViewWithTTF textView = (TextViewWithTTF) v.findViewById(R.id.tv_tab_indicator);
        textView.setText(title);
        textView.setFocusable(false);
        v.setFocusable(false);
        return v;
    }

}
