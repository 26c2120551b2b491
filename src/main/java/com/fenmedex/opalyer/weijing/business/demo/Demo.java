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
import com.jude.swipbackhelper.b_2;
import com.jude.swipbackhelper.d_2;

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
        setContentView(R.layout.demo_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These b_2 calls are each tied to a lifecycle callback of this activity: onCreate,
        // onPostCreate after super, and onDestroy after super. Keep each in its own callback.
        b_2.b(this);
        b_2.a(this)
                .b(true)
                .b(200)
                .a(0.2f)
                .b(0.5f)
                .c(AppUtil.getColor(this,R.color.white))
                .c(0.8f)
                .a(false)
                .a(500)
                .a(new d_2() {
                    // All three callbacks are left empty, so nothing here reacts when they fire.
                    @Override
                    public void a(float fraction, int direction) {

                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b() {

                    }
                });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap pushes another Demo on top of the current one, so repeated taps stack
                // up instances.
                startActivity(new Intent(Demo.this,Demo.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b_2.d(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        b_2.c(this);
    }
}
