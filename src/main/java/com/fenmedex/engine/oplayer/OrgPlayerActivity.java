/*
 * Hosts a game session. onCreate reads the game's parameters from the launching intent, fixes
 * orientation and window flags, starts a per-second play timer and shows a full-screen dialog
 * holding a GameLoadView. When the load view reports completion, loadDoneHandler releases it,
 * closes the dialog and replaces the content with an XView that runs GameView. Keys are turned
 * into KeyInput flags for the engine only after the load view is gone. exitGame tears down engine
 * globals, caches and players, and returns the game index, name and exit type as the activity
 * result. onActivityResult forwards payment outcomes to the current scene when that scene
 * implements PayCallback.
 */
package com.fenmedex.engine.oplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenmedex.engine.app.AppConfig;
import com.fenmedex.engine.core.main.GameEngine;
import com.fenmedex.engine.core.scene.GameView;
import com.fenmedex.engine.core.scene.PayCallback;
import com.fenmedex.engine.common.DeviceConfig;
import com.fenmedex.engine.common.GameGlobals;
import com.fenmedex.engine.common.LifecycleHelper;
import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.ToastUtil;

import es7xa.activity.run.XView;
import es7xa.core.EngineState;
import es7xa.core.KeyInput;

import java.util.Timer;
import java.util.TimerTask;

public class OrgPlayerActivity extends Activity implements DialogInterface.OnKeyListener {
    public static String gamePath;
    public static String author;
    private static View cachedView;
    /**
     * Daemon timer that counts play time once a second; cancelled in exitGame and onDestroy.
     */
    private static Timer playTimer;
    private static String memoryTag = "memory";
    /**
     * Non-null only while the loading screen is up; onKeyDown ignores keys until loadDoneHandler
     * clears it.
     */
    private GameLoadView loadView;
    private Dialog loadDialog;
    private String logTag = "OrgPlayerActivity";
    private XView xView;
    /**
     * Filled by logMemory and read by the toast it posts.
     */
    static String availMemText;
    static String totalMemText;
    private boolean landscape;
    /**
     * Exit type that exitHandler passes to exitGame; set it before sending to exitHandler.
     */
    static int pendingExitType = 0;

    /**
     * EngineState.context is set first because GameLoadView's loader casts it to this activity to
     * call exitGame. The order of the later steps matters: setupWindow records the screen size
     * that GameLoadView copies in its init, and the requestWindowFeature call inside it must run
     * before any content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineState.context = OrgPlayerActivity.this;
        // Level 0 disables enhanced mode; any other level enables it.
        if (DeviceConfig.level == 0) {
            EngineState.enhanced = false;

        } else {
            EngineState.enhanced = true;
        }
        ((MyApplication) getApplicationContext()).addActivity(this);
        // get parameter from intent
        Bundle extras = getIntent().getExtras();
        // The guid extra is passed to GameSession as the version string, separately from the
        // numeric ver.
        String version = extras.getString("guid", "");
        int ver = extras.getInt("ver", 0);
        GameEngine.getInstance().version = ver;
        int index = extras.getInt("gindex", 0);
        // isLandscape returns true for every index, so sensor landscape is requested.
        landscape = isLandscape(index);
        if (landscape) {
            // Sensor-based orientations need API level 9 or later.
            if (Build.VERSION.SDK_INT >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (Build.VERSION.SDK_INT >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        gamePath = extras.getString("gamePath", "");
        // The key is read as auther, so the sender must use that spelling.
        author = extras.getString("auther", "");
        setupWindow();
        GameGlobals.playSeconds = 0;
        // true makes the timer thread a daemon.
        playTimer = new Timer(true);
        GameSession.getInstance().start(version, ver, index, true);
        showLoadDialog();
        clearState();
        // The timer task is scheduled with no delay inside showLoadDialog and may already have
        // counted a second, so the count is reset again here.
        GameGlobals.playSeconds = 0;

        // start an idle thread
        try {
            Thread idler = new Thread(idleTask);
            idler.start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
        AppConfig.state = 0;
    }

    /**
     * Schedules the play-time counter, then builds the load view with this activity's orientation
     * and shows it in a full-screen, non-cancelable dialog. The view's completion is forwarded
     * through loadDoneHandler, and the dialog is only shown when no game is already running.
     */
    private void showLoadDialog() {
        TimerTask task = new TimerTask() {
            public void run() {
                GameGlobals.playSeconds += 1;
                GameSession.getInstance().tick();
            }
        };
        // The first run is immediate; each run adds one second to playSeconds and also ticks the
        // session.
        playTimer.schedule(task, 0, 1000);// count game running time in seconds
        loadView = new GameLoadView(this, landscape);
        loadView.setListener(new GameLoadView.LoadListener() {
            @Override
            public void onLoadComplete() {
                loadDoneHandler.sendMessage(loadDoneHandler.obtainMessage());
            }
        });
        // show dialog for load screen
        loadDialog = new Dialog(this, R.style.FullScreenDialog);
        loadDialog.setContentView(loadView);
        WindowManager.LayoutParams mLayoutParams = loadDialog.getWindow().getAttributes();
        mLayoutParams.width = EngineState.screenWidth;
        mLayoutParams.height = EngineState.screenHeight;
        // With cancel disabled, back presses and outside touches can't close the loading screen;
        // onKey also consumes back while it shows.
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setOnKeyListener(this);
        if (!loadDialog.isShowing() && !GameGlobals.gameRunning) {
            loadDialog.show();
        }
    }

    /**
     * Runs once: the isShowing and gameRunning guard stops a second message from rebuilding the
     * view. It releases the load view's bitmaps and nulls loadView so onKeyDown starts feeding
     * KeyInput. It then sets the engine to 30 frames per second with wide-screen state and
     * replaces the content with an XView hosting GameView at EngineState's view size.
     */
    Handler loadDoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadDialog.isShowing() && !GameGlobals.gameRunning) {
                loadView.release();
                loadView = null;
                loadDialog.cancel();
                EngineState.frameRate = 30;
                GameGlobals.gameRunning = true;
                GameGlobals.active = true;
                GameGlobals.wideScreen = true;
                GameGlobals.stateCode = 999;
                xView = new XView((Activity) EngineState.context, EngineState.viewWidth, EngineState.viewHeight, GameView.class);
                xView.setFocusable(true);
                xView.requestFocus();
                setContentView(xView);
            }
        }
    };

    /**
     * Reads the default display's pixel size into EngineState after setting keep-screen-on and
     * full-screen flags and removing the title bar.
     */
    public void setupWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // setup window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EngineState.screenHeight = metrics.heightPixels;
        EngineState.screenWidth = metrics.widthPixels;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Clearing resumed holds back the load view's completion while paused. The session is only
     * synced when a scene exists, and sync errors are logged instead of thrown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
        LifecycleHelper.onPause();
        if (loadView != null)
            loadView.resumed = false;
        try {
            if (EngineState.scene != null) {
                GameSession.getInstance().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting resumed lets loaderTask deliver a completion it was holding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        if (loadView != null)
            loadView.resumed = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(logTag, "onRestart");
        LifecycleHelper.onRestart();
        if (loadView != null)
            loadView.resumed = true;
    }

    /**
     * Dismissing a still-showing dialog avoids leaking its window when the activity goes away; the
     * timer and engine are stopped as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        GameEngine.getInstance().stop();
        GameEngine.getInstance().release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Tears the session down in order: audio, scene, engine, media players, runtime, config and
     * caches, then the shared bitmap and globals, then the session record and timer. It sets the
     * result on EngineState.context but does not call finish itself. Scene disposal is wrapped so
     * that an exception or OutOfMemoryError there doesn't stop the rest of the cleanup.
     */
    public void exitGame(int type) {
        GameGlobals.gameRunning = false;
        LifecycleHelper.stopMusic();
        LifecycleHelper.stopEffects();
        LifecycleHelper.stopVoices();
        LifecycleHelper.stopAmbience();
        try {
            if (EngineState.scene != null) {
                EngineState.scene.dispose();
                EngineState.scene = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        GameEngine.getInstance().stop();
        GameEngine.getInstance().release();
        if (GameGlobals.soundPlayer != null) {
            GameGlobals.soundPlayer.stop();
            GameGlobals.soundPlayer = null;
        }
        if (GameGlobals.moviePlayer != null) {
            GameGlobals.moviePlayer.stop();
            GameGlobals.moviePlayer = null;
        }
        if (GameGlobals.runtime != null) {
            GameGlobals.runtime.release();
            GameGlobals.runtime = null;
        }
        if (GameGlobals.config != null) {
            GameGlobals.config.release();
            GameGlobals.config = null;
        }
        if (GameGlobals.cache != null) {
            GameGlobals.cache.destroy();
            GameGlobals.cache = null;
        }
        if (GameGlobals.primaryCache != null) {
            GameGlobals.primaryCache.clear();
        }
        if (GameGlobals.secondaryCache != null) {
            GameGlobals.secondaryCache.clear();
        }
        if (GameGlobals.bufferBitmap != null && !GameGlobals.bufferBitmap.isRecycled()) {
            GameGlobals.bufferBitmap.recycle();
            GameGlobals.bufferBitmap = null;
        }
        GameGlobals.current = null;
        GameGlobals.gameDir = "";
        GameGlobals.busy = false;
        EngineState.wideMode = true;
        if (GameGlobals.attachment != null) {
            GameGlobals.attachment = null;
        }
        Log.d(logTag, "exit Game");
        GameSession.getInstance().sync();
        GameSession.getInstance().close();
        playTimer.cancel();
        Intent intent = new Intent();
        intent.putExtra("gindex", GameGlobals.gameIndex);
        intent.putExtra("name", GameGlobals.gameName);
        intent.putExtra("type", type);
        System.gc();
        // Play of 900 seconds or more returns RESULT_OK; 899 seconds, for example, returns
        // RESULT_CANCELED, and both carry the same extras.
        if (900 <= GameGlobals.playSeconds) {
            ((Activity) EngineState.context).setResult(Activity.RESULT_OK, intent);
        } else {
            ((Activity) EngineState.context).setResult(Activity.RESULT_CANCELED, intent);
        }
        // Resets the name to its default after it has gone into the intent.
        GameGlobals.gameName = "示例乐园";
        GameGlobals.playSeconds = 0;
        GameGlobals.inGame = false;
        cachedView = null;
        ((MyApplication) getApplicationContext()).removeActivity(this);
    }

    /**
     * msg.obj must be a String, otherwise the cast throws.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            showMessage(str);
        }
    };

    public void showMessage(String str) {
    }

    /**
     * Lets other threads trigger exitGame on this handler's thread.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitGame(pendingExitType);
        }
    };

    /**
     * Posted by onKeyUp with a 50 ms delay, so backPressed stays set briefly after release before
     * being cleared.
     */
    Handler keyResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KeyInput.backPressed = false;
        }
    };

    Runnable idleTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    static void clearState() {
    }

    /**
     * Reads memory info from ActivityManager, logs the available amount both formatted and raw,
     * and toasts total and available memory on the UI thread of EngineState.context. totalMem is
     * only read on API 16 and later; on older versions totalMemText keeps its previous value,
     * which is null at first. Does nothing when context is null.
     */
    public static void logMemory(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            Log.i(memoryTag, "系统剩余内存:" + Formatter.formatFileSize(context, mi.availMem));
            Log.i(memoryTag, "系统剩余内存:" + mi.availMem);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMemText = Formatter.formatFileSize(context, mi.totalMem);
            }
            availMemText = Formatter.formatFileSize(context, mi.availMem);
            ((Activity) EngineState.context).runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.show(EngineState.context, "total:" + totalMemText + "\n可用:" + availMemText);
                }
            });
        }

    }

    /**
     * Keys only reach KeyInput once loadView is null. Back and home set their own flag, clear the
     * other two and are consumed. Menu sets its flag but returns false, so the system still
     * handles it. Any other key clears all three flags and is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if (loadView == null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                KeyInput.backPressed = true;
                KeyInput.menuPressed = false;
                KeyInput.homePressed = false;
                isConsumed = true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                KeyInput.homePressed = true;
                KeyInput.menuPressed = false;
                KeyInput.backPressed = false;
                isConsumed = true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                KeyInput.homePressed = false;
                KeyInput.menuPressed = true;
                KeyInput.backPressed = false;
                isConsumed = false;
            } else {
                KeyInput.menuPressed = false;
                KeyInput.homePressed = false;
                KeyInput.backPressed = false;
            }
        }

        return isConsumed;
    }

    /**
     * The home and menu flags clear at once, while back is cleared 50 ms later by keyResetHandler.
     * Enter and D-pad centre set confirmPressed, which is not cleared here. Returning false leaves
     * default handling in place.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("key", "onKeyUp_code:" + keyCode);
        keyResetHandler.sendMessageDelayed(keyResetHandler.obtainMessage(), 50);
        KeyInput.homePressed = false;
        KeyInput.menuPressed = false;
		// enter or d-pad center confirms
        if(keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            KeyInput.confirmPressed=true;
        }
        return false;
    }

    /*
     * do not dismiss the parent dialog
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed only while the loading dialog shows; home and menu are always consumed,
        // and other keys pass through.
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return loadDialog.isShowing();
        } else if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            isConsumed = true;
        }

        return isConsumed;

    }

    /**
     * Ignores gindex and returns true.
     */
    private boolean isLandscape(int gindex) {
        boolean orient = true;
        return orient;
    }

    /**
     * Request code 0 with RESULT_OK reads the state extra: 0 reports failure through
     * onPayResult(0), and any other value calls onPaySuccess on a PayCallback scene. Every other
     * outcome calls onPayResult(-1), which matches neither handled code, so the scene hears
     * nothing.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int state = data.getIntExtra("state", 0);
            if (state == 0) {//支付失败
                ToastUtil.show(OrgPlayerActivity.this, "支付失败");
                System.out.println("支付失败");
                onPayResult(state);
            } else {//支付成功
                ToastUtil.show(OrgPlayerActivity.this, "支付成功");
                System.out.println("支付成功");
                if (EngineState.scene instanceof PayCallback) {
                    ((PayCallback) EngineState.scene).onPaySuccess();
                }
            }
        } else {
            onPayResult(-1);
        }

    }

    /**
     * Only codes 0 and 401 reach onPayFailed, each with its own message. Other codes are ignored,
     * as is any scene that isn't a PayCallback.
     */
    public void onPayResult(int ret) {
        //支付失败
        if (EngineState.scene instanceof PayCallback) {
            if (ret == 0) {
                ((PayCallback) EngineState.scene).onPayFailed(ret, "支付失败");
            } else if (ret == 401) {
                ((PayCallback) EngineState.scene).onPayFailed(ret, "创建订单失败");
            }
        }

    }


}
