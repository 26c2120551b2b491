/*
 * Launch screen that shows a splash image, then after a short delay hands control to
 * SplashPresenter and later opens MainActive with any launch parameters. A copy started on top of
 * an existing task finishes at once and leaves most fields null, which is why onStart and
 * onDestroy check them. loadConfig reads configuration on a worker thread and returns to the UI
 * thread to set AudioState.basePath and launch. The welcome pager, exit dialog and back-key
 * handling offer other ways to go on or quit.
 */
package com.fenmedex.opalyer.weijing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.weijing.CustomControl.CustViewPager;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.TranBundleData;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.Splash.SplashModel;
import com.fenmedex.opalyer.weijing.Splash.SplashPresenter;
import com.fenmedex.opalyer.weijing.Splash.SplashView;
import com.fenmedex.opalyer.weijing.Splash.WelcomePager;
import com.fenmedex.opalyer.weijing.config.ImageQualityConfig;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.util.common.DeviceUtil;
import com.fenmedex.opalyer.weijing.util.common.StringUtil;
import com.utility.account.sdk.AccountDialog;

import java.io.File;

import lib.config.core.ConfigCreator;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SplashActivity extends AppCompatActivity implements SplashView {
    private String tag = "SplashActivity";
    private ImageView startPic;
    private Handler handler;
    private SplashPresenter splashManager;
    private MaterialProgressBar progressBar;
    private String gindex = "";
    @BindView(R.id.start_vp)
    public CustViewPager startVp;
    public WelcomePager[] pages;
    private Unbinder unbinder;
    AlertDialog exitDialog;
    AccountDialog accountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the root activity of the task goes on; another instance closes without binding
        // views or starting the splash flow.
        if (!isTaskRoot()) {
            Log.d(tag, "!isTaskRoot");
            finish();
        } else {
            ((MyApplication) getApplicationContext()).addActivity(this);
            setContentView(R.layout.start_pic);
            // Sets startVp; the returned unbinder is released in onDestroy.
            unbinder = ButterKnife.bind(this);
            getSupportActionBar().hide();
            ImageQualityConfig.init(getBaseContext());
            startPic = (ImageView) findViewById(R.id.start_pic);
            progressBar = (MaterialProgressBar) findViewById(R.id.progres);
            progressBar.setVisibility(View.GONE);
            handler = new Handler();
            splashManager = new SplashPresenter();
            showSplash();
        }
    }

    private void showSplash() {
        setTheme(R.style.AppTheme);
        startPic.setImageResource(R.mipmap.start_b);
        // After 1200 ms the progress bar appears, the presenter is attached and storage is
        // checked, so any fallback to internal storage is in place before initBox runs.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startPic.setImageResource(R.mipmap.start_b);
                progressBar.setVisibility(View.VISIBLE);
                if (splashManager != null) {
                    splashManager.attachView(SplashActivity.this);
                    ensureStorageDir();
                    splashManager.initBox();
                }
            }
        }, 1200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches on every start; splashManager is null when onCreate finished early.
        if (splashManager != null) {
            splashManager.attachView(this);
        }
    }

    /**
     * Returns true if the external storage root exists or OrgConfigPath.PathBase can be created;
     * otherwise PathBase moves to the app's internal files directory under AvgOrangeTv/ and
     * MyApplication.bootChecked is set.
     */
    private boolean ensureStorageDir() {
        //检查目录是否能使用,如果不能使用全部使用内存
        File dirStorage = Environment.getExternalStorageDirectory();
        if (dirStorage.exists()) {
            return true;
        }
        File dir = new File(OrgConfigPath.PathBase);
        dir.mkdirs();
        if (dir.exists()) {
            return true;
        }
        OrgConfigPath.PathBase = getFilesDir().getPath() + "/AvgOrangeTv/";
        MyApplication.bootChecked = true;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(tag, "SplashActivity onResume");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(tag, "SplashActivity destroy");
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Drops the pending 1200 ms splash runnable so it cannot touch views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Serves the pages array by position; pages must be filled before the adapter is attached, as
     * initPages does.
     */
    public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

    public void initPages() {
        startVp.setVisibility(View.VISIBLE);
        // Two welcome pages; only the last gets a click listener, and it opens the main screen.
        int cnt = 2;
        pages = new WelcomePager[cnt];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new WelcomePager();
            pages[i].setPageIndex(i);
            if (i == pages.length - 1) {
                pages[i].setListener(new WelcomePager.PageClickListener() {
                    @Override
                    public void onPageClick() {
                        startMainActivity();
                    }
                });
            }
        }
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        startVp.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void logMessage(String message) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes a back key only when the event itself reports KEYCODE_UNKNOWN; every other case
        // takes the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startMainActivity() {
        try {
            // Makes the window background transparent before launching.
            getWindow().getDecorView().setBackgroundColor(0);
            ActivityLauncher.launch(this, MainActive.class, buildLaunchBundle());
            ((MyApplication) getApplicationContext()).removeActivity(this);
            Logger2.debug("-------DSDS", "startBox:  ");
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.debug("-------DSDS", "启动主界面异常:" + e.toString());
        }
    }

    public Bundle buildLaunchBundle() {
        Bundle bundle = null;
        try {
            // A VIEW intent can carry gindex as a query parameter, e.g. ?gindex=42 sets gindex to
            // "42"; a null data URI throws here and is caught, leaving gindex unchanged.
            if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                String paramGindex = uri.getQueryParameter("gindex");
                gindex = paramGindex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without gindex the intent's extras are passed on as they are, possibly null; with it a
        // new bundle holds TranBundleData(1, gindex, "") under "extra_bundle", and the intent's
        // other extras are not forwarded.
        if (StringUtil.isEmpty((CharSequence) gindex)) {
            bundle = getIntent().getExtras();
            if (bundle != null) {//有参数启动
                Logger2.debug(tag, "有参数启动");
                bundle = getIntent().getExtras();
            } else {
                Logger2.debug(tag, "无参数启动");
            }
        } else {
            Logger2.debug(tag, "gindex is not null");
            bundle = new Bundle();
            bundle.putSerializable("extra_bundle", new TranBundleData(1, gindex, ""));
        }
        return bundle;
    }

    /**
     * 加载配置后启动主界面
     *
     * @param context
     */
    public void loadConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The TV config is loaded off the UI thread and only while pathGenerate is empty,
                // so a later reload goes straight to building the config.
                if (TextUtils.isEmpty(OrgConfigPath.pathGenerate)) {
                    SplashModel s = new SplashModel();
                    s.loadTvConfig();
                }
                // ConfigCreator and the launch run on the UI thread, only after the load above has
                // finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioState.basePath = ConfigCreator.create(DeviceUtil.getDeviceInfo(SplashActivity.this));
                        Logger2.info("------------DSDS", "getCfg ");
                        startMainActivity();
                    }
                });

            }
        }).start();

    }

    /**
     * 重新读取生成目录
     *
     * @param context
     */
    public void reloadConfig(final Context context) {
        // Resets FlowerTask.flowerCount to 0 before loading again.
        FlowerTask.flowerCount = 0;
        loadConfig(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back press: if the account dialog has entries and setFocusDataLogin returns true, the
        // main screen starts and the event is still dispatched; otherwise the exit dialog shows
        // and the event is consumed. Other key-down events go to the account dialog while it has a
        // parent, else to the default dispatch; key-up events always take the default path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (accountDialog != null && accountDialog.setAccountListAllData() > 0) {
                    boolean ret = accountDialog.setFocusDataLogin();
                    if (ret) {
                        startMainActivity();
                    } else {
                        showExitDialog();
                        return true;
                    }
                } else {
                    showExitDialog();
                    return true;
                }
            }
            if (accountDialog != null && accountDialog.getParent() != null) {
                return accountDialog.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showExitDialog() {
        // Built once and reused; confirming removes this activity from MyApplication and calls
        // exitApp, while cancelling only dismisses.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setTitle("是否退出示例互动阅读？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MyApplication) getApplicationContext()).removeActivity(SplashActivity.this);
                    ((MyApplication) getApplicationContext()).exitApp();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            }).create();
        }
        exitDialog.show();
    }

}
