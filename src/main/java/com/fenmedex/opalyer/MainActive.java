/*
 * Runs the main screen. onCreate binds DownService, and the service connection stores the service
 * in MyApplication's static field until it disconnects; onDestroy unbinds it. It also builds a tab
 * host and a one-page ViewPager that stay in step in both directions: selecting a tab moves the
 * pager, and selecting a page restyles the tabs. A global focus listener records the new and old
 * focused views, and when scrolling stops MainUpView and effectBridge are pointed at them. The
 * Back key opens an exit dialog whose exit action sends the user to the home screen and kills the
 * process.
 */
package com.fenmedex.opalyer;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.fenmedex.UiHandler;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.adapter.MainTabAdapter;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.business.Down.DownService;
import com.fenmedex.opalyer.business.base.view.BaseAppCpmpatActivity;
import com.fenmedex.opalyer.business.exit.ExitDialog;
import com.fenmedex.opalyer.business.localgame.mvp.LocalGameActivity;
import com.fenmedex.opalyer.homepager.first.mvp.HomeFirstPager;
import com.open.androidtvwidget.b.c_2;
import com.open.androidtvwidget.b.d_2;
import com.open.androidtvwidget.view.MainUpView;
import com.open.androidtvwidget.view.OpenTabHost;
import com.open.androidtvwidget.view.TextViewWithTTF;
import com.tendcloud.tenddata.TCAgent;

import es7xa.engine.EngineState;

import java.util.HashMap;
import java.util.List;

/**
 * Implementing OpenTabHost.b_2 lets initTabHost pass this activity to setOnTabSelectListener, so
 * tab callbacks arrive in a(host, view, position).
 */
public class MainActive extends BaseAppCpmpatActivity implements OpenTabHost.b_2 {

    ViewPager viewPager;
    MainTabAdapter tabAdapter;
    OpenTabHost tabHost;

    c_2 effectBridge;
    MainUpView mainUpView;
    /**
     * Both stay null until the first focus change inside the pager's view tree, which is why the
     * idle handler checks focusedView for null before calling bringToFront.
     */
    View focusedView, pendingFocusView;
    /**
     * pages and titles are parallel arrays with one entry each; pages[i] is built with titles[i],
     * and the pager adapter reads pages directly for both getItem and getCount.
     */
    private Fragment[] pages;
    private String[] titles;
    private ImageView downloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log("ORG", "MainActive onCreate");
        ((MyApplication)this.getApplicationContext()).addActivity(this);
        setContentView(R.layout.main_layout);
        // bindDownService sets serviceIntent, and unbindDownService in onDestroy only unbinds when
        // serviceIntent is non-null.
        bindDownService();
        setStatusBarColor(this.getResources().getColor(R.color.orange_2));
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
        // initUi runs after setContentView because findViews and the init methods look up views in
        // the inflated main_layout.
        initUi();
        EngineState.mainActivity = this;
        UiHandler mUiHandler = new UiHandler(new Handler());
    }

    @Override
    protected void findViews() {
        downloadView = (ImageView) findViewById(R.id.download_iv);
    }

    @Override
    protected void bindEvents() {
        downloadView.setOnClickListener(this);
    }

    @Override
    protected void initUi() {
        // Order matters: bindEvents needs downloadView from findViews, and initViewPager calls
        // updateTabStyles(tabHost, 0), so initTabHost must run before it.
        findViews();
        bindEvents();
        initTabHost();
        initViewPager();
        initUpView();
        downloadView.setFocusable(true);
    }

    @Override
    protected void handleClick(int id) {
        switch (id) {
            case R.id.download_iv:
                ActivityLauncher.launch((Context) this, LocalGameActivity.class, (HashMap) null);
                break;

            default:
                break;
        }
    }

    private void initTabHost() {
        tabHost = (OpenTabHost) findViewById(R.id.openTabHost);
        tabAdapter = new MainTabAdapter();
        tabHost.setOnTabSelectListener(this);
        tabHost.setAdapter(tabAdapter);
        // The tab host cannot take focus itself, so key focus stays with the pager content and the
        // download button.
        tabHost.setFocusable(false);
    }

    private void initUpView() {
        // Each dimension read through DimenUtil.getDimension is multiplied by density; for
        // example, a value of 10 at density 1.5 becomes 15.
        float density= this.getResources().getDisplayMetrics().density;

        mainUpView = (MainUpView) findViewById(R.id.mainUpView1);
        effectBridge = new c_2();
        mainUpView.setEffectBridge(effectBridge);
        effectBridge.a(R.drawable.white_light_10);
        // Left and right both use w_10, and top and bottom both use h_10, so opposite edges get
        // the same value before the rect is passed to effectBridge.a.
        RectF rectF = new RectF(DimenUtil.getDimension(this, R.dimen.w_10)*density, DimenUtil.getDimension(this, R.dimen.h_10)*density,
                DimenUtil.getDimension(this, R.dimen.w_10)*density, DimenUtil.getDimension(this, R.dimen.h_10)*density);
        effectBridge.a(rectF);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        // Focus is requested here and again at the end of this method, after the adapter,
        // listeners and current item are set.
        viewPager.requestFocus();
        LayoutInflater inflater = getLayoutInflater();
        titles = new String[]{DimenUtil.getString(this,R.string.first_page)};
        pages = new Fragment[1];
        // Only one page is built; a HomeFirstPager is created and newInstance(0, titles[0]) is
        // called on it to get the fragment stored in pages[0].
        pages[0] = new HomeFirstPager().newInstance(0, titles[0]);
        // The adapter reads the pages array, so pages must be filled before setAdapter, as happens
        // on the line above.
        viewPager.setAdapter(new HomePagesAdapter(getSupportFragmentManager()));

        viewPager.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Every focus change records the new and old focus in focusedView and
                // pendingFocusView, so at scroll idle setFocusView receives both.
                focusedView = newFocus;
                pendingFocusView = oldFocus;
                mainUpView.setUnFocusView(oldFocus);
                effectBridge.a(true);
            }
        });

        // Up to two pages on each side of the current one are kept alive; with a single page there
        // is nothing else to keep.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Selecting a page restyles the tabs, while a() moves the pager when a tab is
                // chosen, so tabs and pages stay in step either way.
                updateTabStyles(tabHost, position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {


                // During SETTLING, effectBridge.f() and c(0) run before the page comes to rest. At
                // IDLE, MainUpView receives the focus pair recorded by the focus listener with
                // 1.2f, and a d_2.a_2 listener is registered whose b callback calls c(300).
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mainUpView.setFocusView(focusedView, pendingFocusView, 1.2f);
                        effectBridge.a(new d_2.a_2(){
                            @Override
                            public void a(d_2 oEffectBridge, View oView, Animator oAnimator)
                            {
                            }

                            @Override
                            public void b(d_2 oEffectBridge, View oView, Animator oAnimator)
                            {
                                effectBridge.c(300);
                            }
                        });
                        if (null != focusedView) {
                            // bringToFront raises the focused view's z-order within its parent, so
                            // it draws above its siblings.
                            focusedView.bringToFront();
                        }
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        effectBridge.f();
                        effectBridge.c(0);
                        break;
                    default:

                        break;
                }


            }
        });
        // The explicit updateTabStyles call below styles tab 0 whether or not setCurrentItem(0)
        // fires onPageSelected on a freshly set adapter.
        viewPager.setCurrentItem(0);
        //默认第一个tabs选中。
        updateTabStyles(tabHost, 0);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
    }

    //设置中。选中效果和未选中效果时的颜色 tabs: viewpager绑定的 , pos : tabs设置的位置。
    public void updateTabStyles(OpenTabHost tabs, int pos) {
        tabs.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        List<View> tabViews = tabs.getAllTitleView();
        for (int i = 0; i < tabViews.size(); i++) {
            TextViewWithTTF tab = (TextViewWithTTF) tabs.a(i);
            // Entries for which a(i) returns null, or whose Resources are null, are skipped and
            // keep their previous style.
            if( null != tab ) {
                Resources res = tab.getResources();
                if( null != res ) {
                    if (i == pos) {
                        tab.setTextColor(res.getColor(android.R.color.white));
                        tab.setTypeface(null, Typeface.BOLD);
                        tab.setSelected(true);
                    } else {
                        tab.setTextColor(res.getColor(R.color.white_50));
                        tab.setTypeface(null, Typeface.NORMAL);
                        tab.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * getItem returns the prebuilt fragments from pages instead of creating new ones, and
     * instantiateItem simply delegates to FragmentStatePagerAdapter.
     */
    class HomePagesAdapter extends FragmentStatePagerAdapter
    {
        public HomePagesAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public Fragment getItem(int position)
        {
            return pages[position];
        }

        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        public int getCount()
        {
            return pages.length;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TCAgent.onPause here and TCAgent.onResume in onResume are paired calls made on each
        // pause and resume.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            isDown =true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    private void showExitDialog() {
        // The dialog receives the application's QR data, which MyApplication.onCreate creates and
        // setQrCodeData keeps non-null.
        ExitDialog exitDialog = new ExitDialog(this, ((MyApplication) getApplication()).getQrCodeData());
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onExit() {
                // The exit action starts the home screen and then kills this process at once, so
                // onDestroy and unbindDownService do not run on this path.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
        exitDialog.show();
    }

    @Override
    public void a(OpenTabHost host, View view, int position) {
        if( null != viewPager ) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindDownService only unbinds when bindDownService already set serviceIntent.
        unbindDownService();
    }

    /*downService*/
    private Intent serviceIntent;

    /**
     * The binder is cast to DownService.DownBinder, which requires the service to return that
     * local binder. The service is published through MyApplication's static setter and cleared to
     * null when the connection drops.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyApplication.setDownService(null);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MyApplication.setDownService(((DownService.DownBinder) binder).getService());
        }
    };

    private void bindDownService() {
        serviceIntent = new Intent(this, DownService.class);
        // BIND_AUTO_CREATE starts DownService if it is not running; the service becomes available
        // only later, when onServiceConnected runs.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownService() {
        if (serviceIntent != null) {
            unbindService(serviceConnection);
        }
    }
}
