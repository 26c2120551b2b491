/*
 * Runs the TV home screen: a two-page ViewPager of fragments, an OpenTabHost strip that mirrors
 * the current page, and a MainUpView frame that highlights the focused view. onCreate binds
 * DownService, then loadData wires views, listeners, tabs, pager and the highlight bridge in that
 * order, and the activity sets itself as Game.activity and Game.context before UpdateChecker
 * starts. Page and tab stay in step both ways: onTabSelect moves the pager, and onPageSelected
 * restyles and moves the tab. A global focus listener records the new and old focus views, and the
 * pager hands them to the highlight once scrolling stops. Back must be pressed twice within two
 * seconds to kill the process.
 */
package com.fenmedex.opalyer.weijing;

import android.animation.Animator;
import android.content.ComponentName;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.fenmedex.UpdateChecker;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.tabs.TabIndicatorAdapter;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.Down.DownService;
import com.fenmedex.opalyer.weijing.business.base.view.BaseAppCpmpatActivity;
import com.fenmedex.opalyer.weijing.business.localgame.mvp.LocalGameActivity;
import com.fenmedex.opalyer.weijing.homepager.first.mvp.HomeFirstPager;
import com.fenmedex.opalyer.weijing.homepager.guide.mvp.HomeGuide;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.view.MainUpView;
import com.open.androidtvwidget.view.OpenTabHost;
import com.open.androidtvwidget.view.TextViewWithTTF;
import com.tendcloud.tenddata.TCAgent;

import app.engine.core.Game;

import java.util.List;

public class MainActive extends BaseAppCpmpatActivity implements OpenTabHost.OnTabSelectListener {
    ViewPager viewPager;
    TabIndicatorAdapter tabAdapter;
    OpenTabHost tabHost;
    EffectNoDrawBridge effectBridge;
    MainUpView mainUpView;
    /**
     * Written by the global focus listener and read when the pager comes to rest, so the highlight
     * moves from lastFocusView to focusView.
     */
    View focusView, lastFocusView;

    /**
     * Built once in initPager, and the adapter serves these same instances, so the page count is
     * 2.
     */
    private Fragment[] pages;
    private String[] pageTitles;
    /**
     * Time of the last Back press that only showed the exit toast. It starts at 0, so the first
     * press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long lastBackPressTime;
    /**
     * Set only after a bind was requested, and stopDownloadService checks it before unbinding.
     */
    private Intent downloadServiceIntent;
    private ImageView downloadIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("-------DSDS", "Main onCreate:  ");
        ((MyApplication) getApplicationContext()).addActivity(this);
        // The layout must be inflated before loadData, because every findViewById there depends on
        // it.
        setContentView(R.layout.main_layout);
        //在内部启动服务
        startDownloadService();
        setStatusBarColor(getResources().getColor(R.color.orange_2));
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
        loadData();
        Game.activity = this;
        // UpdateChecker and ApkDownloader show their dialog and register their receiver on
        // Game.context, which the player screen only sets later.
        Game.context = this;
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread.
        new UpdateChecker(new Handler());
    }

    @Override
    protected void initView() {
        downloadIcon = (ImageView) findViewById(R.id.download_iv);
    }

    @Override
    protected void initListeners() {
        // The activity itself is the click listener, and onClickView receives the clicked view's
        // id.
        downloadIcon.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // initView must come before initListeners because downloadIcon is null until it is found,
        // and initTabs must come before initPager because the pager setup styles tabHost.
        initView();
        initListeners();
        initTabs();
        initPager();
        initUpView();
        // Lets D-pad navigation land on the download icon as well as on the pager content.
        downloadIcon.setFocusable(true);
    }

    @Override
    protected void onClickView(int id) {
        if (id == R.id.download_iv) {
            // Opens the local game list with no extras.
            ActivityLauncher.launch(this, LocalGameActivity.class, (Bundle) null);
        }
    }

    /**
     * 使用OpenTabHost作为TabIndicator；
     * OpenTabHost设置成不可获取焦点，点击回调被设置为直接显示相应的ViewPager item。
     */
    private void initTabs() {
        tabHost = (OpenTabHost) findViewById(R.id.openTabHost);

        tabAdapter = new TabIndicatorAdapter();
        tabHost.setOnTabSelectListener(this);
        tabHost.setAdapter(tabAdapter);
        // Keeping the tab host unfocusable leaves D-pad focus inside the pager. Tapping a tab
        // still switches pages through onTabSelect().
        tabHost.setFocusable(false);
    }

    /**
     * The highlight draws white_light_10 around the focused view, padded on each side by the w_10
     * and h_10 dimensions times density. For example, a value of 10 at density 1.5 gives 15 px.
     */
    private void initUpView() {
        float dens = getResources().getDisplayMetrics().density;
        mainUpView = (MainUpView) findViewById(R.id.mainUpView1);
        effectBridge = new EffectNoDrawBridge();
        mainUpView.setEffectBridge(effectBridge);

        effectBridge.setUpRectResource(R.drawable.white_light_10);

        RectF rectF = new RectF(AppUtil.getDimenRes(this, R.dimen.w_10) * dens,
                AppUtil.getDimenRes(this, R.dimen.h_10) * dens,
                AppUtil.getDimenRes(this, R.dimen.w_10) * dens,
                AppUtil.getDimenRes(this, R.dimen.h_10) * dens);
        effectBridge.setDrawUpRectPadding(rectF);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        getLayoutInflater();
        // Title index 0 and 1 are also passed to the matching fragment through setParams, together
        // with that same index.
        pageTitles = new String[]{AppUtil.getStringRes(this, R.string.first_page), AppUtil.getStringRes(this, R.string.guide)};

        pages = new Fragment[2];
        pages[0] = new HomeFirstPager().setParams(0, pageTitles[0]);
        pages[1] = new HomeGuide().setParams(1, pageTitles[1]);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // 焦点变化时记录新旧焦点视图，并撤下旧焦点的边框
        viewPager.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Only records the views here; the highlight itself moves in the SCROLL_STATE_IDLE
                // branch once paging stops.
                focusView = newFocus;
                lastFocusView = oldFocus;

                // Releases the old view from the highlight at once, and setVisibleWidget(true)
                // keeps the frame shown.
                mainUpView.setUnFocusView(oldFocus);
                effectBridge.setVisibleWidget(true);
            }
        });

        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs never
        // destroys and rebuilds a page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips setCurrentTab when the tab already matches, as it does when the
                // change started in onTabSelect.
                updateTabStyles(tabHost, position);
                if (tabHost.getCurrentTab() != position) {
                    tabHost.setCurrentTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // At rest the highlight moves from lastFocusView onto focusView with scale
                    // 1.2f.
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 当前界面停止滚动时
                         mainUpView.setFocusView(focusView, lastFocusView, 1.2f);

                        // The listener is set again on every idle; after an animation ends it
                        // restores a 300 ms transition, undoing the 0 set while settling. Moves
                        // during a page flip therefore snap, and later D-pad moves animate.
                        effectBridge.setOnAnimatorListener(new OpenEffectBridge.NewAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(OpenEffectBridge bridge,
                                                  View inView,
                                                  Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(OpenEffectBridge bridge,
                                                  View outView,
                                                  Animator animator) {
                                        effectBridge.setTranDurAnimTime(300);
                                    }
                                }
                        );

                        // focusView may be null here if no view has gained focus yet.
                        if (focusView != null) {
                            focusView.bringToFront();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // 正被滚动时，
                        break;
                    // While the page slides into place, any running highlight animation is cleared
                    // and its duration set to 0, so the frame does not trail behind the moving
                    // content.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        effectBridge.clearAnimator();
                        effectBridge.setTranDurAnimTime(0);
                        break;
                }
            }
        });

        // Tab 0 is styled directly because setCurrentItem(0) on a pager already at item 0 does not
        // report a selection to onPageSelected.
        viewPager.setCurrentItem(0);
        updateTabStyles(tabHost, 0);

        // Focus is requested again now that the adapter and listeners are attached.
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
    }

    /**
     * 更新标签标题的选中样式
     */
    public void updateTabStyles(OpenTabHost tabHost, int position) {
        tabHost.setBackgroundColor(getResources().getColor(R.color.transparent));
        List<View> views = tabHost.getAllTitleView();
        for (int i = 0; i < views.size(); i++) {
            TextViewWithTTF titleView = (TextViewWithTTF) tabHost.getTitleViewIndexAt(i);
            if (titleView == null) {
                continue;
            }
            Resources res = titleView.getResources();
            if (res == null) {
                continue;
            }
            if (position == i) { // 选中
                titleView.setTextColor(res.getColor(android.R.color.white));
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setSelected(true);
            } else { // 未选中
                titleView.setTextColor(res.getColor(R.color.white_50));
                titleView.setTypeface(null, Typeface.NORMAL);
                titleView.setSelected(false);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter asks getItem for a position only when it holds no fragment there,
     * and this adapter answers from the prebuilt pages array.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fManager) {
            super(fManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TCAgent.onPause here is paired with TCAgent.onResume in onResume.
        TCAgent.onPause(this);
        Logger2.info("DSDS", "MainActive onPause");
        // When the activity is finishing, PaySdkManager.setDestory runs here and again in
        // onDestroy.
        if (isFinishing()) {
            Logger2.info("DSDS", "MainActive isFinishing() : PaySdkManager setDestory");
            PaySdkManager.setDestory(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Back is consumed by returning true, so the default finish never runs; every other key goes
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bR;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            bR = true;
            return bR;
        } else {

            bR = super.onKeyDown(keyCode, event);
            return bR;
        }
    }

    /**
     * Example: with the last recorded press at time T, a press at T+1500 ms gives 1500 ≤ 2000 and
     * kills the process, while a press at T+2500 ms shows the toast again and restarts the window.
     */
    private void exit() {
        // 双击退出
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToast(Game.activity, "再按一次退出键退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onTabSelect(OpenTabHost host, View view, int id) {
        if (viewPager != null) {
            viewPager.setCurrentItem(id);
        }
    }

    /*******************************************
     * 下载任务
     ******************************************/
    private ServiceConnection downloadConnection = new ServiceConnection() {
        // Publishes the bound DownService through MyApplication's static setter; the binder must
        // be a DownService.LocalBinder. The disconnect callback resets it to null.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyApplication.setDownService(((DownService.LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyApplication.setDownService(null);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the connection made in onCreate.
        stopDownloadService();
        Logger2.info("DSDS", "MainActive onDestroy");
        PaySdkManager.setDestory(getApplicationContext());
    }

    /**
     * BIND_AUTO_CREATE creates DownService if it is not running. The intent is kept so that
     * stopDownloadService knows a bind was requested.
     */
    private void startDownloadService() {
        /***************************************************
         *    参数二：ServiceConnection，当与服务的连接状态改变时就会回调
         *    参数三：int.
         *        0：不自动生成 ,
         *       BIND_AUTO_CREATE = 1,
         *      BIND_DEBUG_UNBIND = 2,
         *       BIND_NOT_FOREGROUND = 4,
         *       BIND_ABOVE_CLIENT = 8,
         *      BIND_ALLOW_OOM_MANAGEMENT = 16,
         *     BIND_WAIVE_PRIORITY = 32
         *    ********/
        this.downloadServiceIntent = new Intent(this, DownService.class);
        bindService(downloadServiceIntent, downloadConnection, BIND_AUTO_CREATE);
    }

    private void stopDownloadService() {
        if (downloadServiceIntent != null) {
            unbindService(downloadConnection);
        }
    }

}
