/*
 * Sets up a demo screen. onCreate inflates demo_layout, makes the toolbar the action bar, passes
 * the activity through b_2 and configures it with a chained builder, then wires the floating
 * button. The b_2 calls follow the lifecycle: b and a in onCreate, c in onPostCreate, and d in
 * onDestroy.
 */
package com.fenmedex.opalyer.business.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.business.base.view.BaseAppCpmpatActivity;
import com.jude.swipbackhelper.b_2;
import com.jude.swipbackhelper.d_2;

public class Demo extends BaseAppCpmpatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // This runs after setContentView and before the chained a(this) configuration, so the
        // layout already exists when b_2 sees the activity.
        b_2.b(this);
        b_2.a(this)
                .b(true)
                .b(200)
                .a(0.2f)
                .b(0.5f)
                .c(DimenUtil.getColor(this, R.color.white))
                .c(0.8f)
                .a(false)
                .a(500)
                .a(new d_2() {
                    @Override

                    public void a() {

                    }

                    @Override

                    public void a(float fraction, int direction) {

                    }

                    @Override

                    public void b() {

                    }
                });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap pushes a fresh Demo on top of the current one, so repeated taps stack
                // copies in the back stack.
                Intent intent = new Intent(Demo.this, Demo.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        b_2.c(this);
    }

    /**
     * The base class hooks are left empty here because the layout and views are set up directly in
     * onCreate.
     */
    @Override
    protected void setLayout(int layoutRes) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the last of the b_2 lifecycle calls, made after super.onDestroy.
        b_2.d(this);
    }
}
