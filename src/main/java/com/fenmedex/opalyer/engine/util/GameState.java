/*
 * Holds engine-wide static state that modules read and write directly: the loaded project,
 * settings, font, resource and cache maps, and runtime flags. GameLoadView checks gameProject for
 * null to decide whether to load, and fills gameProject, saveData and font. applyPendingReload
 * rebuilds the select scene when reloadRequested is set. captureFlippedFrame returns a vertically
 * mirrored capture of the current frame, and restartEngine stops audio and returns to the intro or
 * title scene.
 */
package com.fenmedex.opalyer.engine.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.engine.core.Game;

import com.fenmedex.opalyer.engine.data.ChapterFile;
import com.fenmedex.opalyer.engine.data.GameSettings;
import com.fenmedex.opalyer.engine.data.MallManager;
import com.fenmedex.opalyer.engine.data.PackFile;
import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.menu.TitleScene;
import com.fenmedex.opalyer.engine.message.OafScene;
import com.fenmedex.opalyer.weijing.business.download.cache.MapEntry;

import es7xa.graphics.texture.FrameCapture;

import java.util.HashMap;

/*
 * 游戏引擎全局状态（静态类）
 * 用途：集中保存游戏运行时的全局变量，供引擎各模块读写共享
 */
public class GameState {
    public static Bitmap bgBitmap;
    public static GraphicsLoader resourceLoader;
    /**
     * Stays null until loading succeeds, and GameLoadView puts it back to null when loading fails.
     */
    public static MallManager gameProject;
    public static GameSettings saveData;
    public static OafScene engineCore;
    public static long startTime;
    public static BitmapFont font;
    public static LogicProcessor scriptData = null;
    public static boolean paused = false;
    public static float zoom = 1.0f;
    public static String basePath = "";                  // 资源路径基准前缀
    /**
     * Chooses between loading pre-rendered font pages and rendering glyphs at runtime in
     * BitmapFont; the loader also copies it to Game.fontAtlasEnabled.
     */
    public static boolean useFontAtlas = true;           // 是否使用预渲染的字库图片
    public static int quality = 2;
    public static float fontScale = 1.0f;                // 字体缩放因子
    public static int baseFontSize = 18;                 // 缩放后的基准字号
    public static boolean debugEnabled = false;

    public static HashMap<String, MapEntry> dataCache = new HashMap<>();
    public static HashMap<String, MapEntry> pendingCache = new HashMap<>();
    public static HashMap<String, PackFile> resourceMap = new HashMap<>();
    public static HashMap<String, ChapterFile> assetMap = new HashMap<>();

    public static int sceneIndex;
    public static boolean autoSave = true;
    public static int saveSlot = -1;                     // 重建选择场景时使用的存档槽位
    public static boolean gamePaused = false;
    public static int maxSaves = 999;
    public static boolean running = false;
    public static AudioItem loadCallback;

    public static String title = "晨星";                 // 标题
    public static String gamePath;
    public static int iconIndex = 0;                     // 加载游戏图标时使用的参数
    public static boolean needsReload = false;
    public static boolean reloadRequested = false;       // 是否请求重建选择场景
    public static int targetFps = 60;

    /*
     * 应用已挂起的重建请求
     *
     * 逻辑：如果存在待处理的重建请求且当前场景是选择场景，
     *       则退出当前场景并按存档槽位重新创建选择场景
     */
    public static void applyPendingReload() {
        // Does nothing unless a reload was requested and the current scene is a SelectScene.
        // Otherwise the request stays pending.
        if (!GameState.reloadRequested || !(Game.scene instanceof SelectScene)) {
            return;
        }
        Game.scene.exit();       // 退出当前场景
        Game.scene = null;       // 清空场景引用
        Game.scene = new SelectScene(saveSlot);  // 重建选择场景
        // Cleared only after the rebuild, so each request causes one rebuild.
        GameState.reloadRequested = false;       // 清除重建请求标记
    }

    /*
     * 捕获当前帧画面并垂直翻转
     *
     * 返回：翻转后的位图，失败返回null
     *
     * 原理：截取当前渲染帧 -> 垂直镜像翻转 -> 释放原位图
     */
    public static Bitmap captureFlippedFrame() {
        // Example: scalePercent 150 with Game.scale 2 gives a capture ratio of 3.0.
        float zoomRatio = 1.0f * GameState.gameProject.mapData.display.scalePercent
                / 100.0f * Game.scale;
        Bitmap capturedFrame = FrameCapture.getInstance().capture(zoomRatio);
        if (capturedFrame == null) {
            return null;
        }
        Matrix transform = new Matrix();
        // A scale of -1 on y mirrors top to bottom. Bitmap.createBitmap positions the transformed
        // result within the new bitmap's bounds.
        transform.postScale(1.0f, -1.0f);    // 垂直Y轴镜像翻转
        Bitmap flippedFrame = Bitmap.createBitmap(
                capturedFrame, 0, 0,
                capturedFrame.getWidth(), capturedFrame.getHeight(),
                transform, true);
        // The intermediate capture is recycled here, and the caller owns the returned bitmap.
        if (!capturedFrame.isRecycled()) {
            capturedFrame.recycle();
        }
        return flippedFrame;
    }

    /*
     * 重启引擎
     *
     * 流程：停止所有音频 -> 退出当前场景 -> 根据配置创建Intro或Title场景 -> 重置引擎
     */
    public static void restartEngine() {
        // All four audio channels are stopped before the old scene exits.
        SoundPlayer.stopBgm();
        SoundPlayer.stopVoice();
        SoundPlayer.stopClick();
        SoundPlayer.stopEffect();
        Game.scene.exit();          // 退出当前场景
        // 根据配置创建开场场景或标题场景
        Game.scene = GameState.gameProject.mapData.showIntro
                ? new IntroScene() : new TitleScene(true);
        // Resets the engine core after the new scene has been assigned.
        GameState.engineCore.reset();  // 重置引擎核心状态
    }
}
