package com.fenmedex.opalyer.weijing.business.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.business.base.view.BaseAppCpmpatActivity;

/**
 * Base of the business screens: a title bar (toolbar2, shown once a title is set) above a vertical
 * container that subclasses inflate into or fill through setLayout. The hooks do nothing here;
 * subclasses call them in the order they need. Each screen is registered with MyApplication so the
 * back buttons can finish it through removeActivity.
 */
public class BaseBusinessActivity extends BaseAppCpmpatActivity {
    protected Toolbar toolbar2;
    protected LinearLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplicationContext()).addActivity(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar2 = new Toolbar(this) {
            @Override
            public void setTitle(CharSequence title) {
                super.setTitle(title);
                setVisibility(View.VISIBLE);
            }
        };
        toolbar2.setVisibility(View.GONE);
        root.addView(toolbar2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed by the system back key leaves the list too.
        MyApplication.activities.remove(this);
    }

    public void setLayout(View view) {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onClickView(int id) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void onStateChange(int state) {
    }
}
