/*
 * Shows an animated loading screen on a SurfaceView while a background task builds the game's
 * config, key state, payment helper and runtime in GameGlobals. When the surface is created and no
 * config exists yet, surfaceCreated decodes orientation-specific bitmaps and starts two daemon
 * threads. LoadThread redraws every few milliseconds and moves progress toward the static
 * loadTarget, while loaderTask runs the setup and then raises loadTarget to 100. Once progress
 * reaches 100 and resumed is true, loaderTask posts to handler, which calls the listener's
 * onLoadComplete on the handler's thread. The aborted flag stops both threads, and release()
 * recycles the bitmaps afterwards.
 */
package com.fenmedex.engine.oplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenmedex.engine.core.data.GameConfig;
import com.fenmedex.engine.core.data.GameInit;
import com.fenmedex.engine.core.data.GameStateHolder;
import com.fenmedex.engine.core.scene.KeyState;
import com.fenmedex.engine.common.BitmapLoader;
import com.fenmedex.engine.common.GameGlobals;
import com.fenmedex.engine.common.GameRuntime;
import com.fenmedex.opalyer.MyApplication;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.business.PayByOplayer.OplayerPayment;

import es7xa.core.EngineState;

import java.util.Random;

@SuppressWarnings("deprecation")
public class GameLoadView extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap iconBitmap;
    private SurfaceHolder holder;
    private Bitmap[] frames;
    private Bitmap backgroundBitmap;
    private Bitmap shadeBitmap;
    private Bitmap fordBitmap;
    /**
     * Percentage shown by the bar: 1 after init and 10 once LoadThread starts. LoadThread writes
     * it, and loaderTask reads it to decide when the bar has visibly finished.
     */
    private int progress;
    /**
     * Index into frames, cycling 0, 1, 2; it also chooses one, two or three dots after the loading
     * text.
     */
    private int frameIndex;
    /**
     * Counts drawFrame calls so that frameIndex advances only on every second call.
     */
    private int frameTick;
    private String[] tips;
    private String tip;
    private int screenWidth;
    private int screenHeight;
    private int designHeight;
    private int designWidth;
    private float scaleY;
    private float scaleX;
    /**
     * Static progress goal: surfaceCreated sets it to 0 and loaderTask sets it to 100 once the
     * runtime is built. LoadThread only moves progress while progress is below it.
     */
    public static float loadTarget;
    public LoadListener listener;
    /**
     * Set to 1 by init() and to 0 by release().
     */
    public static int running;
    /**
     * Completion is only signalled while this is true; the hosting activity clears it in onPause
     * and sets it again on resume or restart.
     */
    public boolean resumed;
    /**
     * Chooses the asset variants in surfaceCreated and the bar offset in drawFrame.
     */
    public boolean landscape;
    private Typeface typeface;
    private String loadingText;
    /**
     * Checked by both worker threads between steps; loaderTask sets it when building the runtime
     * throws, and both loops exit once it is true.
     */
    public boolean aborted;

    public GameLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GameLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameLoadView(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        init();
    }

    /**
     * Needs EngineState.screenWidth and screenHeight to be set before construction, since the
     * sizes are copied here. The scale factors compare the screen with a 960x540 landscape design
     * size: a 1920x1080 screen gives scaleX 2.0 and scaleY 2.0. Registering the callback here is
     * what makes surfaceCreated start loading.
     */
    public void init() {
        running = 1;
        holder = getHolder();
        holder.addCallback(this);
        screenHeight = EngineState.screenHeight;
        screenWidth = EngineState.screenWidth;
        resumed = true;
        designWidth = 540;
        designHeight = 960;
        scaleY = screenHeight * 1.0f / ((float) designWidth * 1.0f);
        scaleX = screenWidth * 1.0f / ((float) designHeight * 1.0f);
        progress = 1;
        frameIndex = 0;
        tips = new String[]{"小提醒:QAQ一定要记得多存盘啊", "小提醒:QAQ一定要记得多存盘啊", "小提醒:QAQ一定要记得多存盘啊"};
        Random random = new Random();
        // nextInt(3) picks index 0, 1 or 2, matching the three-entry array.
        tip = tips[random.nextInt(3)];
        frameTick = 0;
        typeface = Typeface.createFromAsset(MyApplication.appContext.getAssets(), "system/font/FZShangKJW.TTF");
        loadingText = "加载中";
        aborted = false;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Draws one loading frame in layers: the game icon stretched to the full screen, the shade and
     * background, the progress bar image cut to the current percentage and offset by orientation,
     * the current animation frame, the centred tip, and the loading text with dots. Exceptions,
     * including a null canvas when the surface is not ready, are caught so LoadThread keeps
     * running, and the finally block only posts a canvas that was locked. Synchronized, so calls
     * on one view run one at a time.
     */
    public synchronized void drawFrame() {
        Canvas canvas = holder.lockCanvas();
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Matrix matrix = new Matrix();
            matrix.postScale(screenWidth * 1.0f / ((float) iconBitmap.getWidth() * 1.0f), screenHeight * 1.0f / (float) ((float) iconBitmap.getHeight() * 1.0f));
            canvas.drawBitmap(iconBitmap, matrix, paint);
            Matrix matrix2 = new Matrix();
            // The shade's scale is reused for the background, bar and frames, so those images are
            // stretched by the same factors as the shade.
            float scalew = screenWidth * 1.0f / ((float) shadeBitmap.getWidth() * 1.0f);
            float scaleh = screenHeight * 1.0f / ((float) shadeBitmap.getHeight() * 1.0f);
            matrix2.postScale(scalew, scaleh);
            canvas.drawBitmap(shadeBitmap, matrix2, paint);
            canvas.drawBitmap(backgroundBitmap, matrix2, paint);
            // Bar width follows the percentage: progress 50 gives a rate of 0.5, so the bar is
            // drawn at half its scaled width.
            float progressRate = progress * 1.0f / (100.0f);
            Matrix matrix3 = new Matrix();
            matrix3.postScale(scalew * progressRate, scaleh);
            if (landscape) {
                matrix3.postTranslate(390.0f * scaleX, 10.0f * scaleY);
            } else {
                matrix3.postTranslate(365.0f * scaleX, 0.0f * scaleY);
            }
            canvas.drawBitmap(fordBitmap, matrix3, paint);
            canvas.drawBitmap(frames[frameIndex], matrix2, paint);
            int len = tip.length();
            // Centres the tip by assuming each character is 12dp wide, counting only the tip and
            // not the Tips: prefix; the text is drawn at 11dp.
            float ox = (screenWidth - len * DimenUtil.dpToPx(12.0f, getContext())) * 0.5f;
            float oy = 440.0f * scaleY;
            paint.setTextSize(DimenUtil.dpToPx(11.0f, getContext()));
            paint.setTypeface(typeface);
            paint.setARGB(255, 255, 237, 211);
            canvas.drawText("Tips:" + tip, ox, oy, paint);
            ox = scaleX * 550.0f;
            oy = scaleY * 250.0f;
            String loadingTemp;
            // frameIndex 0, 1 and 2 add one, two and three dots, so the dots animate in step with
            // the frames.
            if (frameIndex == 0) {
                loadingTemp = loadingText + ".";
            } else if (frameIndex == 1) {
                loadingTemp = loadingText + "..";
            } else {
                loadingTemp = loadingText + "...";
            }
            canvas.drawText(loadingTemp, ox, oy, paint);
            // Advances the animation once two ticks have passed, wrapping from 2 back to 0.
            if (frameTick >= 2) {
                if (frameIndex >= 2) {
                    frameIndex = 0;
                } else {
                    frameIndex += 1;
                }
                frameTick = 0;
            }
            frameTick += 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Starts loading only while GameGlobals.config is null. Once loaderTask has created the
     * config, a recreated surface neither starts a second pair of threads nor decodes the bitmaps
     * again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start thread to update bitmap
        if (GameGlobals.config == null) {
            // init icon
            iconBitmap = IconBuilder.load(GameGlobals.gameIndex, GameGlobals.gameDir + "gameIcon.png", "").getBitmap();
            // init images
            if (landscape) {
                // Landscape assets; portrait uses the same names with a _p suffix.
                shadeBitmap = BitmapLoader.decodeAsset(getResources(), "system/shade_black_1.png");
                backgroundBitmap = BitmapLoader.decodeAsset(getResources(), "system/back_pro_backg.png");
                fordBitmap = BitmapLoader.decodeAsset(getResources(), "system/ford_1.png");
                frames = new Bitmap[]{
                        BitmapLoader.decodeAsset(getResources(), "system/r1.png"),
                        BitmapLoader.decodeAsset(getResources(), "system/r2.png"),
                        BitmapLoader.decodeAsset(getResources(), "system/r3.png")
                };
            } else {
                shadeBitmap = BitmapLoader.decodeAsset(getResources(), "system/shade_black_1_p.png");
                backgroundBitmap = BitmapLoader.decodeAsset(getResources(), "system/back_pro_backg_p.png");
                fordBitmap = BitmapLoader.decodeAsset(getResources(), "system/ford_1_p.png");
                frames = new Bitmap[]{
                        BitmapLoader.decodeAsset(getResources(), "system/r1_p.png"),
                        BitmapLoader.decodeAsset(getResources(), "system/r2_p.png"),
                        BitmapLoader.decodeAsset(getResources(), "system/r3_p.png")
                };
            }
            // begin loading
            loadTarget = 0.0f;
            // start and run
            LoadThread thread = new LoadThread();
            // Daemon threads don't keep the process alive on their own.
            thread.setDaemon(true);
            thread.start();
            // Drawing and setup run on separate threads, so the animation keeps moving while setup
            // blocks.
            Thread loader = new Thread(loaderTask);
            loader.setDaemon(true);
            loader.start();
        }
    }

    /**
     * Sets up the game in order: waits 500 ms, creates the config, then initialises key state, the
     * state holder, GameInit and the payment helper, and finally builds a runtime. If that runtime
     * reports valid, the cache is flushed and the runtime released. A second runtime is then built
     * with or without the width depending on GameGlobals.wideScreen, the engine sizes are copied
     * from the config settings, and loadTarget becomes 100. An invalid runtime instead clears
     * config and runtime and exits the game. The abort checks between steps return or skip ahead
     * once the load is cancelled.
     */
    Runnable loaderTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (GameGlobals.config == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Creating the config here is also what makes surfaceCreated skip a later reload.
                GameGlobals.config = new GameConfig();
                GameGlobals.ready = false;
                try {
                    if (aborted) {
                        return;
                    }
                    KeyState.init(4001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameGlobals.stateHolder = new GameStateHolder();
                GameInit.setup();
                OplayerPayment op = new OplayerPayment();
                op.prepare();
                try {
                    if (aborted) {
                        return;
                    }
                    // A failure here exits through the hosting activity, which requires
                    // EngineState.context to be an OrgPlayerActivity, and sets aborted so the
                    // remaining steps and LoadThread stop.
                    GameGlobals.runtime = new GameRuntime(GameGlobals.config.settings.type, GameGlobals.config.settings.width);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((OrgPlayerActivity) EngineState.context).exitGame(0);
                    aborted = true;
                }
                if (!aborted) {
                    if (GameGlobals.runtime.valid) {
                        GameGlobals.cache.flush();
                        GameGlobals.runtime.release();
                        GameGlobals.runtime = null;
                        if (!aborted) {
                            if (GameGlobals.wideScreen) {
                                GameGlobals.runtime = new GameRuntime(GameGlobals.config.settings.type, GameGlobals.config.settings.width);
                            } else {
                                GameGlobals.runtime = new GameRuntime(GameGlobals.config.settings.type);
                            }
                            if (!aborted) {
                                EngineState.wideMode = GameGlobals.wideScreen;
                                // For example, a width of 960 and a scale of 0.5 give 480.
                                GameGlobals.scaledWidth = (int) (GameGlobals.config.settings.width * GameGlobals.scale);
                                EngineState.gameHeight = GameGlobals.config.settings.height;
                                EngineState.gameWidth = GameGlobals.config.settings.width;
                                loadTarget = 100.0f;
                                // Polls every 300 ms until the bar has reached 100 and the
                                // activity is resumed; while paused, completion waits instead of
                                // switching screens in the background.
                                while (!aborted) {
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (resumed && loadTarget >= 100.0f && progress >= 100) {
                                        handler.sendMessage(handler.obtainMessage());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        GameGlobals.config = null;
                        GameGlobals.runtime = null;
                        ((OrgPlayerActivity) EngineState.context).exitGame(0);
                    }
                }
            }
        }

    };

    /**
     * A Handler built without a Looper binds to the thread that creates this view, so
     * onLoadComplete runs there instead of on loaderTask's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null)
                listener.onLoadComplete();
        }
    };

    private class LoadThread extends Thread {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            // Starts the bar at 10 and loops every 5 ms until both progress and loadTarget reach
            // 100 or the load is aborted.
            frameTick = 0;
            progress = 10;
            while (!aborted) {
                if (progress >= 100 && loadTarget >= 100.0f)
                    break;
                try {
                    // While loadTarget is 0, progress 10 is not below it and stays at 10. Once
                    // loadTarget is 100, progress jumps straight to 100 and the loop ends on the
                    // next pass, after that frame has been drawn. The += 2 branch only applies to
                    // targets between progress and 100.
                    if (progress < loadTarget)
                        if (loadTarget >= 100.0f)
                            progress = (int) loadTarget;
                        else
                            progress += 2;
                    drawFrame();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    break;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Recycles every bitmap and hides the view. The frames array is indexed without a null check,
     * so this must only run after surfaceCreated has decoded the bitmaps; the hosting activity
     * calls it from loadDoneHandler once loading has completed.
     */
    public void release() {
        running = 0;
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
        frames[0].recycle();
        frames[0] = null;
        frames[1].recycle();
        frames[1] = null;
        frames[2].recycle();
        frames[2] = null;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (shadeBitmap != null && !shadeBitmap.isRecycled()) {
            shadeBitmap.recycle();
            shadeBitmap = null;
        }
        if (fordBitmap != null && !fordBitmap.isRecycled()) {
            fordBitmap.recycle();
            fordBitmap = null;
        }
        frames = null;
        // Disabling, unfocusing and making the view fully transparent leaves it inert without
        // removing it.
        setEnabled(false);
        setFocusable(false);
        setAlpha(0.0f);
    }

    /**
     * Callback fired once loading is done, on the thread that owns handler.
     */
    public interface LoadListener {

        void onLoadComplete();
    }


}
