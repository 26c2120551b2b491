package com.fenmedex.opalyer.weijing.business.base.view;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the platform's activities. Clicks of views that use this activity as their listener go
 * to onClickView with the view's id. Subclasses call the set-up hooks themselves once their
 * layout is set.
 */
public abstract class BaseAppCpmpatActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract void initView();

    protected abstract void initListeners();

    protected abstract void loadData();

    protected abstract void onClickView(int id);

    @Override
    public void onClick(View v) {
        onClickView(v.getId());
    }

    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }
}
