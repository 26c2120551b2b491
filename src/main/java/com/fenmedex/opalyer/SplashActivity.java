/*
 * Runs the launch splash screen. Only the task-root instance is used; any other instance finishes
 * right away. The root instance registers with MyApplication, binds views, and creates a
 * SplashPresenter that is attached and started in onStart after the storage path is checked.
 * initPagers sets up two welcome pages, and a click on the last one replaces this screen with
 * MainActive, passing a bundle built from either a VIEW intent's gindex parameter or the launching
 * intent's extras.
 */
package com.fenmedex.opalyer;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenmedex.opalyer.CustomControl.CustViewPager;
import com.fenmedex.opalyer.Data.OrgConfigPath;
import com.fenmedex.opalyer.Data.TranBundleData;
import com.fenmedex.opalyer.ResLoad.ImageSize;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.Splash.SplashPresenter;
import com.fenmedex.opalyer.Splash.SplashView;
import com.fenmedex.opalyer.Splash.WelcomePager;
import com.fenmedex.opalyer.business.ActivityLauncher;
import com.fenmedex.opalyer.util.tools.StringUtils;

import java.io.File;

public class SplashActivity extends AppCompatActivity implements SplashView {

    private SplashPresenter presenter;
    public WelcomePager pagers[];
    private String TAG = "SplashActivity";
    private Unbinder unbinder;
    private String gIndex = "";

    @BindView(R.id.start_vp)
    public CustViewPager startVp;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance finishes without creating the presenter or unbinder, so onStart does
        // nothing and onDestroy skips unbind.
        if (!isTaskRoot()) {
            Log.d(TAG, "!isTaskRoot");
            finish();
        } else {
            MyApplication app = (MyApplication) getApplicationContext();
            app.addActivity(this);
            setContentView(R.layout.start_pic);
            unbinder = ButterKnife.bind(this);
            ImageSize.getImageSize(getBaseContext());
            getSupportActionBar().hide();
            this.handler = new Handler(getMainLooper());
            this.presenter = new SplashPresenter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is null when the instance finished as non-root.
        if (this.presenter != null) {
            this.presenter.attachView(this);
            Boolean isSDCardValue = true;
            // The path check runs before presenter.start, so any fallback of
            // OrgConfigPath.PathBase to internal storage is already in place when the presenter
            // starts.
            isSDCardValue = checkStoragePath();
            this.presenter.start();
        }
    }


    /**
     * Returns true if the external storage directory exists, or if PathBase can be created with
     * mkdirs. Otherwise it switches PathBase to the app's files dir plus "/AvgOrangeTv/" (for
     * example, F becomes F/AvgOrangeTv/), sets usingInternalPath and returns false.
     */
    private boolean checkStoragePath() {
        File sdCardDir = Environment.getExternalStorageDirectory();
        boolean hasStore = sdCardDir.exists();
        if (!hasStore) {
            File f = new File(OrgConfigPath.PathBase);
            f.mkdirs();
            if (f.exists()) {
                hasStore = true;
            } else {
                OrgConfigPath.PathBase = this.getFilesDir().getPath() + "/AvgOrangeTv/";
                MyApplication.usingInternalPath = true;
                hasStore = false;
            }
        } else {
            hasStore = true;
        }
        return hasStore;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log(TAG, "SplashActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.log(TAG, "SplashActivity destroy");
        if (unbinder != null) {
            unbinder.unbind();
        }
        ((MyApplication) getApplicationContext()).removeActivity(this);

    }

    public void initPagers() {
        startVp.setVisibility(View.VISIBLE);
        // Each pager's mode is its index (0 and 1); only the last pager gets the click listener
        // that opens MainActive.
        pagers = new WelcomePager[2];
        for (int i = 0; i < pagers.length; i++) {
            pagers[i] = new WelcomePager();
            pagers[i].setMode(i);
            if (i == pagers.length - 1) {
                pagers[i].setListener(new WelcomePager.OnPagerClickListener() {
                    @Override
                    public void onPagerClick() {
                        startMainActivity();
                    }
                });
            }
        }
        startVp.setAdapter(new WelcomePagesAdapter(getSupportFragmentManager()));
    }

    /**
     * getItem and getCount read pagers, which initPagers fills before creating this adapter.
     */
    public class WelcomePagesAdapter extends FragmentStatePagerAdapter {

        public WelcomePagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pagers[position];
        }

        @Override
        public int getCount() {
            return pagers.length;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 提示信息
     */
    public void showMessage(final String msg) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming the key, only when keyCode is BACK and event.getKeyCode() is 0;
        // every other case goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getKeyCode() == 0 ? true : super.onKeyDown(keyCode, event);
    }

    public void startMainActivity() {
        // A color of 0 is fully transparent.
        SplashActivity.this.getWindow().getDecorView().setBackgroundColor(0);
        ActivityLauncher.replace(SplashActivity.this, MainActive.class, buildLaunchBundle());
        MyApplication app = (MyApplication) getApplicationContext();
        // The splash is removed from activityStack here, so the removeActivity call in onDestroy
        // later finds nothing to remove.
        app.removeActivity(SplashActivity.this);
    }

    /**
     * For VIEW intents, the "gindex" query parameter is copied into gIndex; an exception there,
     * such as a null data URI, is caught and leaves gIndex unchanged. If gIndex is empty, the
     * intent's extras are returned, and these may be null. Otherwise a new bundle holds
     * TranBundleData(1, gIndex, "") under "extra_bundle"; for example, ?gindex=12 gives
     * TranBundleData(1, "12", "").
     */
    public android.os.Bundle buildLaunchBundle() {
        Bundle b = null;
        try {

            if (("android.intent.action.VIEW").equals(getIntent().getAction())) {
                String q = getIntent().getData().getQueryParameter("gindex");
                if (q != null) {
                    gIndex = q;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty((CharSequence) gIndex)) {
            b = getIntent().getExtras();
            if (b != null) {
                AppLog.log(TAG, "有参数启动");
                b = getIntent().getExtras();
            } else {
                AppLog.log(TAG, "无参数启动");
            }
        } else {
            AppLog.log(TAG, "gindex is not null");
            b = new Bundle();
            b.putSerializable("extra_bundle",
                    new TranBundleData(1, this.gIndex, ""));
        }
        return b;
    }

}
