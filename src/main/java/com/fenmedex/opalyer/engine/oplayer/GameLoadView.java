/*
 * Shows a full-screen loading screen on this SurfaceView while engine data loads on background
 * threads. When the surface is created and no project is loaded yet, surfaceCreated loads the
 * images for the current orientation, resets the static progress and starts two daemon threads.
 * ProgressThread moves the displayed progressPercent toward progress and calls drawFrame every 5
 * ms. loadTask builds the project, settings and font, sets progress to 100, then waits until
 * ready, progress and progressPercent have all reached 100. It then posts a message to
 * redrawHandler, which calls listener.onLoadComplete. The shared loadCancelled flag stops both
 * threads, and releaseBitmaps frees the images and hides the view afterwards.
 */
package com.fenmedex.opalyer.engine.oplayer;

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

import app.engine.core.Game;

import com.fenmedex.opalyer.engine.data.MallManager;
import com.fenmedex.opalyer.engine.data.GameSettings;
import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.scene.task.SceneTaskUpdater;
import com.fenmedex.opalyer.engine.util.BitmapFont;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.PayManager;

import java.util.Random;

/*
 * 游戏加载进度视图
 *
 * 在游戏引擎启动时显示全屏加载界面，包含：
 * - 游戏背景图
 * - 进度条动画
 * - 帧动画效果
 * - 随机游戏提示文本
 * - 加载文本动画（加载中. → 加载中.. → 加载中...）
 *
 * 加载完成的条件：静态变量 progress 达到100、显示进度 progressPercent 达到100，
 * 且 ready 标志为 true。
 */
public class GameLoadView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;     // SurfaceView的表面持有者
    private Bitmap backgroundBitmap;          // 背景图
    private Bitmap progressBackground;        // 进度条背景
    private Bitmap shadeBitmap;               // 遮罩图
    private Bitmap progressIcon;              // 进度条前景图
    private Bitmap[] frameBitmaps;            // 帧动画位图数组（3帧）
    /**
     * Static, so it is shared by every instance. surfaceCreated sets it to 0, loadTask sets it to
     * 100 when data is ready, and ProgressThread reads it to pace the bar.
     */
    public static float progress = 0.0f;      // 加载进度（0→100）
    private int screenWidth;                  // 屏幕宽度
    private int screenHeight;                 // 屏幕高度
    /**
     * init sets this to true, and loadTask also waits on it before reporting completion.
     */
    public boolean ready;                     // 加载是否准备完成
    public OnLoadListener listener;           // 加载完成回调
    /**
     * Equals screenHeight / 540 and scales vertical positions; for example, a screen 1080 pixels
     * tall gives 2.0, so the tip baseline is at 880.
     */
    private float scaleX;                     // 屏幕高度相对设计宽度的缩放比例
    /**
     * Equals screenWidth / 960 and scales horizontal positions; for example, a screen 1920 pixels
     * wide gives 2.0, so the loading text starts at x = 1100.
     */
    private float scaleY;                     // 屏幕宽度相对设计高度的缩放比例
    /**
     * Counts drawFrame calls and sets the pace at which frameIndex advances.
     */
    private int animTick;                     // 动画计时器
    /**
     * The percentage actually drawn, from 0 to 100. init sets it to 1, and ProgressThread restarts
     * it at 10.
     */
    private int progressPercent;              // 当前显示的进度百分比
    private int frameIndex;                   // 当前帧索引
    private int designWidth;                  // 设计基准宽度
    private int designHeight;                 // 设计基准高度
    private String currentTip;                // 当前显示的游戏提示
    private String[] tipTexts;               // 所有游戏提示
    /**
     * Static and set by init and releaseBitmaps, so it reflects the last view that changed it.
     */
    public static int visibleState = 0;       // 视图可见状态：0=已释放, 1=已初始化
    public boolean isLandscape;               // 是否横屏模式
    private Typeface tipTypeface;             // 提示文字字体
    private String loadingText;               // 加载文本（"加载中"）
    /**
     * Set by loadTask when loading fails. Both loadTask's wait loop and ProgressThread check it
     * and return.
     */
    public boolean loadCancelled;             // 加载是否已取消

    /*
     * 构造函数（带样式）
     */
    public GameLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*
     * 构造函数（带属性集）
     */
    public GameLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*
     * 构造函数（带横屏标志）
     */
    public GameLoadView(Context context, boolean isLandscape) {
        super(context);
        this.isLandscape = isLandscape;
        init();
    }

    /*
     * 初始化加载视图
     * 逻辑：
     * 1. 获取 SurfaceHolder 并注册回调
     * 2. 设置屏幕尺寸和缩放比例
     * 3. 初始化游戏提示文本（3条随机提示）
     * 4. 加载提示字体
     * 5. 初始化动画参数
     */
    public void init() {
        visibleState = 1;
        this.surfaceHolder = getHolder();
        // The callback registration is what later triggers surfaceCreated, which starts loading.
        this.surfaceHolder.addCallback(this);
        this.screenHeight = Game.screenHeight;
        this.screenWidth = Game.screenWidth;
        this.ready = true;
        this.designWidth = 540;     // 设计基准宽度
        this.designHeight = 960;    // 设计基准高度
        // The divisors are crossed: the height is divided by the 540 design width, and the width
        // by the 960 design height.
        this.scaleX = (this.screenHeight * 1.0f) / (this.designWidth * 1.0f);
        this.scaleY = (this.screenWidth * 1.0f) / (this.designHeight * 1.0f);
        this.progressPercent = 1;
        this.frameIndex = 0;

        // 游戏加载提示文本数组
        this.tipTexts = new String[]{
                "小提醒:QAQ一定要记得多存盘啊",
                "小提醒:QAQ一定要记得多存盘啊",
                "小提醒:QAQ一定要记得多存盘啊"
        };
        Random r = new Random();
        // nextInt(3) yields 0 to 2, so the bound must match the array length if tips are added or
        // removed.
        this.currentTip = tipTexts[r.nextInt(3)];  // 随机选择一条提示

        this.animTick = 0;
        // 从 assets 加载提示字体
        this.tipTypeface = Typeface.createFromAsset(
                MyApplication.appContext.getAssets(),
                "system/font/FZShangKJW.TTF");

        this.loadingText = "加载中";
        // Cleared here so that a reused instance does not inherit a cancellation from an earlier
        // load.
        loadCancelled = false;
    }

    /*
     * 设置加载完成监听器
     */
    public void setListener(OnLoadListener loadListener) {
        this.listener = loadListener;
    }

    /*
     * 绘制单帧画面
     * 逻辑：
     * 1. 锁定 SurfaceView 画布
     * 2. 按顺序绘制：背景 → 遮罩 → 进度条背景 → 进度条前景 → 帧动画 → 提示文字 → 加载文字
     * 3. 更新帧动画索引
     * 4. 解锁并提交画布
     */
    public synchronized void drawFrame() {
        // lockCanvas returns null when the surface is not available. The draw calls then throw,
        // the exception is caught, and finally skips the unlock.
        Canvas canvas = this.surfaceHolder.lockCanvas();
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);  // 开启抗锯齿

            // 绘制背景图（填满全屏）
            Matrix matrix = new Matrix();
            // Scales independently on each axis, so the background is stretched to exactly the
            // screen size, whatever its aspect ratio.
            matrix.postScale(this.screenWidth * 1.0f / (this.backgroundBitmap.getWidth() * 1.0f),
                    (this.screenHeight * 1.0f) / (this.backgroundBitmap.getHeight() * 1.0f));
            canvas.drawBitmap(this.backgroundBitmap, matrix, paint);

            // 绘制遮罩
            Matrix shadeMatrix = new Matrix();
            float shadeScaleX = (this.screenWidth * 1.0f) / (this.shadeBitmap.getWidth() * 1.0f);
            float shadeScaleY = (this.screenHeight * 1.0f) / (this.shadeBitmap.getHeight() * 1.0f);
            shadeMatrix.postScale(shadeScaleX, shadeScaleY);
            canvas.drawBitmap(this.shadeBitmap, shadeMatrix, paint);

            // 绘制进度条背景
            canvas.drawBitmap(this.progressBackground, shadeMatrix, paint);

            // 绘制进度条前景（根据进度百分比缩放X方向）
            float progressRatio = (this.progressPercent * 1.0f) / 100.0f;
            Matrix progressMatrix = new Matrix();
            float progressScaleX = shadeScaleX * progressRatio;
            progressMatrix.postScale(progressScaleX, shadeScaleY);
            if (this.isLandscape) {
                // The offset is 390 design units along x (scaled by scaleY) and 10 units along y
                // (scaled by scaleX). Portrait mode uses 365 and 0.
                progressMatrix.postTranslate(390.0f * this.scaleY, 10.0f * this.scaleX);
            } else {
                progressMatrix.postTranslate(365.0f * this.scaleY, 0.0f * this.scaleX);
            }
            canvas.drawBitmap(this.progressIcon, progressMatrix, paint);

            // 绘制帧动画
            canvas.drawBitmap(this.frameBitmaps[this.frameIndex], shadeMatrix, paint);

            // 绘制游戏提示文本（居中显示）
            int tipLength = this.currentTip.length();
            // Centering estimates the width as tipLength times AppUtil.dpToPx(12). For example, if
            // that value is 36, a 15-character tip on a 1080-wide screen gives (1080 - 540) * 0.5
            // = 270.
            float tipX = ((this.screenWidth -
                    tipLength * AppUtil.dpToPx(12.0f, getContext())) * 0.5f);
            float tipY = this.scaleX * 440.0f;
            float textSizePx = AppUtil.dpToPx(11.0f, getContext());

            paint.setTextSize(textSizePx);
            paint.setTypeface(this.tipTypeface);
            paint.setARGB(255, 255, 237, 211);  // 暖色文字
            canvas.drawText("Tips:" + this.currentTip, tipX, tipY, paint);

            // 绘制加载文字（带动画：加载中. → 加载中.. → 加载中...）
            float loadTextX = this.scaleY * 550.0f;
            float loadTextY = this.scaleX * 250.0f;
            // The number of dots is frameIndex + 1, so the text animates in step with the frame
            // images.
            if (this.frameIndex == 0) {
                canvas.drawText(this.loadingText + ".", loadTextX, loadTextY, paint);
            } else if (this.frameIndex == 1) {
                canvas.drawText(this.loadingText + "..", loadTextX, loadTextY, paint);
            } else {
                canvas.drawText(this.loadingText + "...", loadTextX, loadTextY, paint);
            }

            // 更新帧动画索引
            if (this.animTick >= 2) {
                if (this.frameIndex >= 2) {
                    this.frameIndex = 0;
                } else {
                    this.frameIndex++;
                }
                this.animTick = 0;
            }
            this.animTick++;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 确保画布始终被解锁
            if (canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /*
     * Surface回调：尺寸变化
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /*
     * Surface回调：Surface创建
     * 逻辑：游戏数据尚未创建时加载所有图片资源，启动进度线程和加载任务线程
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If a project is already loaded, no images are loaded and no threads start, so nothing
        // here draws or calls the listener.
        if (GameState.gameProject == null) {
            // 加载游戏图标作为背景
            String iconPath = GameState.basePath + "gameIcon.png";
            StartImage startImage = StartImage.obtain(GameState.iconIndex, iconPath, "");
            this.backgroundBitmap = startImage.loadBitmap();

            // 根据横竖屏加载不同的资源图片集
            if (this.isLandscape) {
                this.shadeBitmap = ImageUtils.loadAssetBitmap(getResources(),
                        "system/shade_black_1.png");
                this.progressBackground = ImageUtils.loadAssetBitmap(getResources(),
                        "system/back_pro_backg.png");
                this.progressIcon = ImageUtils.loadAssetBitmap(getResources(),
                        "system/ford_1.png");
                this.frameBitmaps = new Bitmap[]{
                        ImageUtils.loadAssetBitmap(getResources(), "system/r1.png"),
                        ImageUtils.loadAssetBitmap(getResources(), "system/r2.png"),
                        ImageUtils.loadAssetBitmap(getResources(), "system/r3.png")
                };
            } else {
                this.shadeBitmap = ImageUtils.loadAssetBitmap(getResources(),
                        "system/shade_black_1_p.png");
                this.progressBackground = ImageUtils.loadAssetBitmap(getResources(),
                        "system/back_pro_backg_p.png");
                this.progressIcon = ImageUtils.loadAssetBitmap(getResources(),
                        "system/ford_1_p.png");
                this.frameBitmaps = new Bitmap[]{
                        ImageUtils.loadAssetBitmap(getResources(), "system/r1_p.png"),
                        ImageUtils.loadAssetBitmap(getResources(), "system/r2_p.png"),
                        ImageUtils.loadAssetBitmap(getResources(), "system/r3_p.png")
                };
            }

            // 初始化进度并启动线程
            progress = 0.0f;
            ProgressThread progressThread = new ProgressThread();
            // Daemon threads do not keep the JVM alive on their own.
            progressThread.setDaemon(true);   // 设为守护线程
            progressThread.start();

            Thread taskThread = new Thread(this.loadTask);
            taskThread.setDaemon(true);
            taskThread.start();
        }
    }

    /*
     * Surface回调：Surface销毁
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /*
     * 加载任务
     * 逻辑（仅在 gameProject 为 null 时执行）：
     * 1. 等待500ms
     * 2. 清空待切换场景并创建场景任务管理器
     * 3. 创建游戏数据（MallManager）并发送 4001
     * 4. 创建设置数据（GameSettings）并加载存档变量
     * 5. 初始化位图字体，失败则退出游戏
     * 6. 设置字体模式、基准字号、标题和基础尺寸
     * 7. 将 progress 设为 100
     * 8. 等待 ready 和显示进度都完成后发送完成消息
     */
    Runnable loadTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (GameState.gameProject == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Game.pendingScene = null;
                Game.taskUpdater = new SceneTaskUpdater();
                try {
                    // Usage event 4001 is sent only when MallManager construction succeeds. A
                    // failure exits the game.
                    GameState.gameProject = new MallManager();
                    // The game's own resolution, which the game view lays the scenes out in.
                    Game.gameWidth = GameState.gameProject.gameInfo.width;
                    Game.gameHeight = GameState.gameProject.gameInfo.height;
                    GameRunState.sendUsageLog(4001);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Resetting to null lets a later surfaceCreated try loading again.
                    GameState.gameProject = null;
                    ((OrgPlayerActivity) Game.context).exitGame(1);
                    // Also stops ProgressThread, which checks this flag on every loop.
                    GameLoadView.this.loadCancelled = true;
                    return;
                }
                GameState.saveData = new GameSettings();
                SaveManager.loadVars();
                SaveManager.loadSettings();
                new PayManager().clearPayCache();
                try {
                    // A constructor exception leads to exitGame and cancellation. A font that
                    // constructs but reports loaded == false is handled just below.
                    GameState.font = new BitmapFont();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    ((OrgPlayerActivity) Game.context).exitGame(1);
                    GameLoadView.this.loadCancelled = true;
                }
                if (GameLoadView.this.loadCancelled) {
                    return;
                }
                // BitmapFont leaves loaded false when its .xfi0 data is missing or its header
                // values are rejected.
                if (!GameState.font.loaded) {
                    GameState.gameProject = null;
                    GameState.font = null;
                    ((OrgPlayerActivity) Game.context).exitGame(1);
                    return;
                }
                Game.fontAtlasEnabled = GameState.useFontAtlas;
                // Example: font size 20 with fontScale 1.5 gives a base size of 30.
                GameState.baseFontSize =
                        (int) (GameState.font.fontSize * GameState.fontScale);
                Game.title = GameState.gameProject.mapData.title;
                Game.baseSize = GameState.font.fontSize;
                // When ProgressThread sees 100, it jumps the displayed percent straight to 100 on
                // its next loop.
                GameLoadView.progress = 100.0f;
                // Polls every 300 ms and gives up only through loadCancelled. All three conditions
                // must hold before it leaves the loop.
                do {
                    if (GameLoadView.this.loadCancelled) {
                        return;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                    }
                } while (!GameLoadView.this.ready || !(GameLoadView.progress >= 100.0f)
                        || GameLoadView.this.progressPercent < 100);
                // Completion is sent through the Handler so that onLoadComplete runs on the
                // Handler's looper thread instead of this worker thread.
                GameLoadView.this.redrawHandler.sendMessage(
                        GameLoadView.this.redrawHandler.obtainMessage());
            }
        }
    };

    /*
     * UI线程 Handler：处理加载完成消息
     * 回调 OnLoadListener.onLoadComplete()
     */
    Handler redrawHandler = new Handler() {
        // A Handler built with no arguments binds to the Looper of the thread that constructs this
        // view.
        @Override
        public void handleMessage(Message msg) {
            if (GameLoadView.this.listener != null) {
                GameLoadView.this.listener.onLoadComplete();
            }
        }
    };

    /*
     * 进度动画线程
     * 逻辑：
     * 持续循环直到取消或进度达到100%：
     * 1. 如果 progressPercent < progress，增加 progressPercent（+2步进）
     * 2. 如果 progress 已达100%，直接将 progressPercent 设为 progress
     * 3. 绘制当前帧
     * 4. 休眠5ms
     */
    private class ProgressThread extends Thread {
        @Override
        @SuppressLint({"WrongCall"})
        public void run() {
            // Starts at 10, replacing init's 1, so the bar is visibly non-empty from the first
            // frame.
            GameLoadView.this.animTick = 0;
            GameLoadView.this.progressPercent = 10;
            do {
                try {
                    if (GameLoadView.this.loadCancelled) {
                        return;
                    }
                    // The loop continues until both the displayed and the loaded progress are at
                    // 100. The iteration that sets 100 still draws, so the last frame shows a full
                    // bar.
                    if (GameLoadView.this.progressPercent < 100
                            || !(GameLoadView.progress >= 100.0f)) {
                        // The bar only moves up while it trails progress. With progress at 30 and
                        // the bar at 10, it steps 10, 12, …, 30, one step per loop. With progress
                        // at 0, it holds still.
                        if (GameLoadView.this.progressPercent < GameLoadView.progress) {
                            if (GameLoadView.progress >= 100.0f) {
                                GameLoadView.this.progressPercent = (int) GameLoadView.progress;
                            } else {
                                GameLoadView.this.progressPercent += 2;
                            }
                        }
                        GameLoadView.this.drawFrame();
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any drawing or state exception ends the animation thread for good.
                    return;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /*
     * 加载完成回调接口
     */
    public interface OnLoadListener {
        void onLoadComplete();
    }

    /*
     * 释放所有位图资源
     * 逻辑：
     * 1. 设置 visibleState 为 0
     * 2. 逐个回收并置空内存中的位图
     * 3. 禁用视图交互
     * 4. 设置透明度为0
     */
    public void releaseBitmaps() {
        visibleState = 0;
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
        this.frameBitmaps[0].recycle();
        this.frameBitmaps[0] = null;
        this.frameBitmaps[1].recycle();
        this.frameBitmaps[1] = null;
        this.frameBitmaps[2].recycle();
        this.frameBitmaps[2] = null;
        if (this.progressBackground != null && !this.progressBackground.isRecycled()) {
            this.progressBackground.recycle();
            this.progressBackground = null;
        }
        if (this.shadeBitmap != null && !this.shadeBitmap.isRecycled()) {
            this.shadeBitmap.recycle();
            this.shadeBitmap = null;
        }
        if (this.progressIcon != null && !this.progressIcon.isRecycled()) {
            this.progressIcon.recycle();
            this.progressIcon = null;
        }
        this.frameBitmaps = null;
        // The view is made inert and fully transparent but stays in its parent.
        setEnabled(false);
        setFocusable(false);
        setAlpha(0.0f);
    }
}
