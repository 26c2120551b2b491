/*
 * Hosts one game session: a full-screen loading dialog first, then the engine's surface view, and
 * teardown on exit. onCreate sets orientation and window flags, starts a one-second daemon timer
 * that counts play seconds in GameState.startTime and ticks GameTimeStats, and builds the loading
 * view. When that view reports completion, startHandler replaces the dialog with a MySurfaceView
 * starting at IntroScene. Key events become Input flags that the engine polls, and a delayed
 * message clears them. exitGame releases the shared statics, reports a result to the caller and
 * finishes a second later.
 */
package com.fenmedex.opalyer.engine.oplayer;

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
import android.view.Window;
import android.view.WindowManager;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.engine.cloud.CloudState;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.SystemMenu;
import com.fenmedex.opalyer.engine.flowerpurchase.FlowerPurchaseScene;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.SoundPlayer;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.alnofen.pay.paySdkManager.PaySdkManager;

import es7xa.activity.run.MySurfaceView;
import app.engine.core.Game;
import app.engine.core.Input;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class OrgPlayerActivity extends Activity implements DialogInterface.OnKeyListener
{
	private Dialog		loadingDialog;
	private MySurfaceView	surfaceView;

	public static Logger	logger;
	private String		logTag	= "OrgPlayerActivity";
	private static Timer timer;
    private GameLoadView loadView;

    /** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Game.context = this;
        // Debug logging is on whenever AudioState.currentIndex is nonzero; microlog4android is
        // then configured and the appender at index 1, which must be a FileAppender or the cast
        // fails, appends to its file instead of overwriting it.
        if(AudioState.currentIndex == 0)
            Game.debugLog = false;
        else
            Game.debugLog=true;

		((MyApplication) this.getApplicationContext()).addActivity(this);
        if(Game.debugLog)
        {
            logger = LoggerFactory.getLogger(OrgPlayerActivity.class);
            PropertyConfigurator.getConfigurator(OrgPlayerActivity.this).configure();
            FileAppender appender = (FileAppender) logger.getAppender(1);
            appender.setAppend(true);
        }
		isLandscape = isLandscapeGame(GameState.iconIndex);
		if(isLandscape)
		{
			// isLandscapeGame returns true for every index, so this branch is taken; the sensor
			// orientation constants exist from API 9, so older devices keep the default
			// orientation.
			if(Build.VERSION.SDK_INT >= 9)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else
		{
			if(Build.VERSION.SDK_INT >= 9)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Must run before any setContentView, since requestWindowFeature inside it is accepted
		// only before content is added; the surface view is set later in startHandler.
		configureWindow();
  	GameState.startTime=0l;
		// A daemon timer does not keep the process alive. exitGame and onDestroy cancel it, and each onCreate
		// replaces the static instance.
		timer = new Timer(true);
		// Play-time statistics of this game: the launcher passes the game's guid, version and index.
		Intent launch = getIntent();
		// An absent ver defaults to 0, and an absent gindex to GameState.iconIndex.
		GameTimeStats.getInstance().start2(launch.getStringExtra("guid"), launch.getIntExtra("ver", 0), launch.getIntExtra("gindex", GameState.iconIndex), true);
		initLoadView();
		clearPending();
  	// Reset again because the timer was scheduled with no delay and may already have counted a
  	// tick.
  	GameState.startTime=0l;

        try{
            Thread t = new Thread(idleTask);
            t.start();
        }catch(InternalError e)
        {
            e.printStackTrace();
        }


    }

	private void initLoadView()
	{
			// Each run adds one to GameState.startTime, so it counts seconds since scheduling;
			// exitGame compares that count with 900.
			TimerTask timerTask = new TimerTask(){  
			    @Override
			    public void run()
			    {  
			    GameState.startTime += 1;

			    GameTimeStats timer = GameTimeStats.getInstance();
			    timer.tick();
			    }  
			 };  
			 timer.schedule(timerTask, 0, 1000);

			loadView=new GameLoadView(this, isLandscape);
            // The callback only posts a message, so the switch to the game view happens on
            // startHandler's thread, not on the thread that finished loading.
            loadView.setListener(new GameLoadView.OnLoadListener()
            {
                @Override
                public void onLoadComplete()
                {
                    startHandler.sendMessage(startHandler.obtainMessage());
                }
            });

			loadingDialog = new Dialog(this, R.style.FullScreenDialog);
			loadingDialog.setContentView(loadView);
			android.view.WindowManager.LayoutParams loadingParams = loadingDialog.getWindow().getAttributes();
			loadingParams.width = Game.screenWidth;
			loadingParams.height = Game.screenHeight;
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnKeyListener(this);
			// If a game is already running the dialog is not shown, and startHandler's check then
			// fails too, so no surface view is created.
			if(!loadingDialog.isShowing() && !GameState.running)
			{
				loadingDialog.show();
			}
	}
    /**
     * Bound to the thread that constructs the activity, the main thread. It acts once per session:
     * after the first message GameState.running is true and the dialog is gone, so later messages
     * do nothing.
     */
    Handler startHandler=new Handler()
	{
		@Override
		    public void handleMessage(Message msg)
			{
			    if(loadingDialog.isShowing() && !GameState.running)
			    {
                    // loadView becomes null here, which is what lets onKeyDown pass keys to the
                    // game and stops the lifecycle callbacks from touching the view.
                    loadView.releaseBitmaps();
                    loadView = null;
					loadingDialog.cancel();
					Game.frameRate = 30;
					GameState.running = true;
					Game.active = true; // exitGame turned it off for the game before
					GameState.gamePaused = true;
                    GameState.useFontAtlas = true;
                    GameState.maxSaves = 999;
					surfaceView = new MySurfaceView((Activity)Game.context, Game.gameWidth, Game.gameHeight, IntroScene.class);
					surfaceView.setFocusable(true);
					surfaceView.requestFocus();
					setContentView(surfaceView);
			    }
			}
	};
	public void configureWindow()
	{
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 定义实际显示区域
			Game.screenHeight = dm.heightPixels;
			Game.screenWidth = dm.widthPixels;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger2.debug(logTag, "onPause");

		// Sound resumes in onRestart, not onResume, so it comes back only after the activity was
		// stopped, not after a pause alone.
		SoundPlayer.pauseAll();

        if(loadView != null)
        {
            // Cleared while paused and set again in onResume and onRestart; it matters only while
            // the loading view still exists.
            loadView.ready = false;
        }


		try
		{
			if(Game.scene!=null)GameTimeStats.getInstance().saveRecord();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger2.debug(logTag, "onResume");
		//如果加载界面还在，则让进程开始跑
        if(loadView != null)
        {
            loadView.ready = true;
        }
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Logger2.debug(logTag, "onRestart");
		SoundPlayer.resumeAll();

        if(loadView != null)
        {
            loadView.ready = true;
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

        // Runs whether or not exitGame ran first, so the cloud upload and the timer cancel happen
        // on every destroy.
        CloudState.getInstance().uploadInBackground();
        CloudState.getInstance().reset();
  	  	PaySdkManager.setDestory(this.getApplicationContext());
        timer.cancel();
      if(loadingDialog != null && loadingDialog.isShowing())
      {
          loadingDialog.dismiss();
      }

	}


	@Override
	protected void onStart()
	{
		super.onStart();
		Logger2.debug(logTag, "onStart");
	}



	@Override
	public void finish()
	{
		super.finish();
	}

	static int exitType = 1;

	/**
	 * running and active are switched off before the scene and statics below are released, and
	 * finish is delayed one second through messageHandler.
	 */
	public void exitGame(int mType)
	{
		GameState.running = false;
        Game.active = false;


    	SoundPlayer.stopEffect();
        SoundPlayer.stopBgm();
		SoundPlayer.stopVoice();
        SoundPlayer.stopClick();


        // Errors from disposal, OutOfMemoryError included, are printed and skipped so the rest of
        // the teardown still runs.
        try
        {
            if(Game.scene!=null)
            {
                Game.scene.dispose();
                Game.scene=null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        CloudState.getInstance().uploadInBackground();
        CloudState.getInstance().reset();
		// 尽快释放内存
		{
			if (GameState.scriptData != null)
			{
				GameState.scriptData.reset();
				GameState.scriptData = null;
			}
			if(GameState.engineCore != null)
			{
				GameState.engineCore.shutdown();
				GameState.engineCore = null;
			}
			if(GameState.font != null)
			{
				GameState.font.releasePages();
				GameState.font = null;
			}
			if(GameState.gameProject != null)
			{
				GameState.gameProject.releaseChapters();
				GameState.gameProject = null;
			}
			if(GameState.dataCache != null)
				GameState.dataCache.clear();
			if(GameState.resourceMap != null)
				GameState.resourceMap.clear();
			DataReader.clearCache();

			if(GameState.bgBitmap != null && !GameState.bgBitmap.isRecycled())
			{
				GameState.bgBitmap.recycle();
				GameState.bgBitmap = null;
			}
			if(GameState.resourceLoader != null)
				GameState.resourceLoader = null;
			GameState.basePath = "";
			GameState.autoSave = false;
			Game.exited = true;
			if(GameState.loadCallback != null)
				GameState.loadCallback = null;
		}

        Logger2.debug(logTag, "exit Game");
        GameTimeStats.getInstance().saveRecord();
        GameTimeStats.getInstance().stopTimer();
        timer.cancel();
        Intent data = new Intent();
        data.putExtra("gindex", GameState.iconIndex);
        data.putExtra("name", GameState.title);
        data.putExtra("type", mType);
        System.gc();
        // Play seconds decide the result: 1200 after a 20-minute session gives RESULT_OK, 600
        // gives RESULT_CANCELED. Either way data carries gindex, title and exit type.
        if (900 <= GameState.startTime) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }

        GameState.title="示例平台";
        GameState.startTime=0l;
        GameState.paused=false;
        // messageHandler only schedules this Runnable; its handleMessage is not involved.
        messageHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, 1000);
	}

	public void showMessage(String message)
	{
	}

	/**
	 * Opens the in-game menu, as the menu key does in the game.
	 */
	public void showMenu(int type)
	{
		Game.scene = new SystemMenu();
	}

	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String message = (String) msg.obj;
			showMessage(message);
		}
	};

    Handler exitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			exitGame(exitType);
		}
	};

    /**
     * onKeyUp sends this 50 ms after every key release, leaving the engine that window to read the
     * flags; confirmPressed is not cleared here.
     */
    Handler keyResetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Input.backPressed=false;
			Input.homePressed=false;
			Input.menuPressed=false;
		}
	};

	static void clearPending()
	{
	}

	/**
	 * Takes the UI refresh that the game asked for with Game.needsUiUpdate.
	 */
	public static void updateUi(Context context)
	{
		Game.needsUiUpdate = false;
	}

	//内存调试用
	private static String memoryLogTag = "memory";
	public static void logMemoryInfo(Context context)
	{
		if(context != null)
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			Log.i(memoryLogTag, "系统剩余内存:" + Formatter.formatFileSize(context, memoryInfo.availMem));
			Log.i(memoryLogTag, "系统剩余内存:" + memoryInfo.availMem);
			// totalMem exists from API 16; on older devices totalMemText keeps its earlier value,
			// null at first.
			if (Build.VERSION.SDK_INT >= 16) {
				totalMemText = Formatter.formatFileSize(context, memoryInfo.totalMem);
			}
			// The toast is posted to Game.context's UI thread, so this works from any thread as
			// long as Game.context is an Activity.
			availMemText = Formatter.formatFileSize(context, memoryInfo.availMem);
			((Activity)Game.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(Game.context, "total:"+totalMemText+"\n可用:"+availMemText);
				}
			});

		}
	}
	static String availMemText;
	static String totalMemText;
	
//===================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// While the loading view exists, every key goes to default handling.
		if(loadView != null)
			return false;

			switch (keyCode) {
				// Back and home are consumed; menu sets its flag but returns false, so the system
				// handles it too. Each press sets one flag and clears the other two.
				case KeyEvent.KEYCODE_BACK:
					Input.backPressed = true;
					Input.menuPressed = false;
					Input.homePressed = false;
					return true;

				case KeyEvent.KEYCODE_HOME:
					Input.homePressed = true;
					Input.menuPressed = false;
					Input.backPressed = false;
					return true;

				case KeyEvent.KEYCODE_MENU:
					Input.homePressed = false;
					Input.menuPressed = true;
					Input.backPressed = false;
					return false;

				default:
					break;
			}

			Input.menuPressed = false;
			Input.homePressed = false;
			Input.backPressed = false;
			return false;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Logger2.debug("key", "onKeyUp_code:" + keyCode);
		keyResetHandler.sendMessageDelayed(keyResetHandler.obtainMessage(), 50);

		// Enter and D-pad center set confirmPressed, which the 50 ms reset leaves alone.
		if(keyCode== KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
		{
			Input.confirmPressed=true;
		}
		return false;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// While the loading dialog shows, back is consumed so it cannot close the dialog; home and
		// menu are always consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return loadingDialog.isShowing();
		else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return false;
	}
	private boolean isLandscape;

	private boolean isLandscapeGame(int index)
	{
		return true;
	}

    Runnable idleTask=new Runnable(){
        @Override
        public void run(){
        }
    };

	/**
	 * 获取堆内存使用情况
	 */
	public long getHeapFree()
	{
		// How far the heap can still grow: with a 256 MB maxMemory and 96 MB already allocated,
		// this gives 160 MB. Free space inside the allocated heap is not counted.
		long heapFree = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
		return heapFree;
	}

    public void onPayResult(int resultCode)
    {
        // Only acts when the current scene is a FlowerPurchaseScene. Codes 0 and -1 report a
        // payment failure and 401 an order failure, each with flag 1; code 1 reports success with
        // flag 0. Other codes are ignored.
        if(Game.scene instanceof FlowerPurchaseScene)
        {
            if (resultCode == 0) {
                ((FlowerPurchaseScene)Game.scene).onPaymentResult("支付失败",1);
            } else if (resultCode == 401) {
                ((FlowerPurchaseScene)Game.scene).onPaymentResult("创建订单失败",1);
            } else if (resultCode==-1) {
                ((FlowerPurchaseScene)Game.scene).onPaymentResult("支付失败",1);
            }else if(resultCode==1){
                ((FlowerPurchaseScene)Game.scene).onPaymentResult("支付成功",0);
            }
        }
    }

    public void onPayInfo(String info)
    {
        ((FlowerPurchaseScene)Game.scene).onPaymentResult(info, 1);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Payment results come back with resultCode 10086. A state of -10086 means the extra was
		// absent, so the info text is passed on instead of a coded result.
		if(resultCode == 10086)
		{
			int state = data.getIntExtra("state", -10086);
			if(state == -10086)
            {
                String msg = data.getStringExtra("info");
                onPayInfo(msg);
            }
			else
                onPayResult(state);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
