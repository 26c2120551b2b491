/*
 * Activity that shows a toolbar and a floating action button, and turns its page into one that can
 * be closed by a swipe gesture through SwipeBackHelper. The swipe setup lives in onCreate and is
 * paired with helper calls in onPostCreate and onDestroy. Tapping the button opens another
 * instance of this same activity, so pages stack and each can be swiped away. The base-class hooks
 * are left empty.
 */
package com.fenmedex.opalyer.weijing.business.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.business.base.view.BaseAppCpmpatActivity;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

public class Demo extends BaseAppCpmpatActivity {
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
    protected void onClickView(int resId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the toolbar and button lookups
        // would return null.
        setContentView(R.layout.demo_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These SwipeBackHelper calls are each tied to a lifecycle callback of this activity: onCreate,
        // onPostCreate after super, and onDestroy after super. Keep each in its own callback.
        SwipeBackHelper.onCreate(this);
        // Configures only this activity's page. Relate mode is switched off, so the relate offset
        // is set but not in use, and the scrim takes the white colour resolved through AppUtil.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdge(200)
                .setSwipeEdgePercent(0.2f)
                .setSwipeSensitivity(0.5f)
                .setScrimColor(AppUtil.getColorRes(this,R.color.white))
                .setClosePercent(0.8f)
                .setSwipeRelateEnable(false)
                .setSwipeRelateOffset(500)
                .addListener(new SwipeListener() {
                    @Override
                    public void onScroll(float fraction, int direction) {

                    }

                    @Override
                    public void onEdgeTouch() {

                    }

                    @Override
                    public void onScrollToClose() {

                    }
                });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap pushes a fresh Demo on top of the current one.
                startActivity(new Intent(Demo.this,Demo.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }
}
