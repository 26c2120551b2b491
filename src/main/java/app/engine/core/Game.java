package app.engine.core;

import android.app.Activity;
import android.content.Context;

import app.scene.Scene;
import com.fenmedex.opalyer.engine.util.runtime.EngineCore;
import com.fenmedex.opalyer.engine.util.runtime.TextMetrics;
import es7xa.activity.run.Updater;
import es7xa.graphics.texture.FontTexture;

/**
 * The running game: the current scene, the screen and game sizes, the frame rate and the shared
 * text metrics. A scene switch is a plain assignment of scene; the new scene has already entered
 * in its constructor, and the old one has left by itself.
 */
public class Game {

    public static Scene scene;
    public static Scene pendingScene;
    public static Updater taskUpdater;

    public static Context context;
    /** The platform's main activity (the player activity is context). */
    public static Activity activity;

    /** Logical size the scenes lay out in; screenWidth/screenHeight hold the same once the game runs. */
    public static int width = 1280;
    public static int height = 720;
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    /** The game's own resolution, from the game data. */
    public static int gameWidth;
    public static int gameHeight;
    /** The view's size in device pixels. */
    public static int displayWidth = 1280;
    public static int displayHeight = 720;
    /** Device pixels per game pixel. */
    public static float scale = 1f;
    public static float touchScale = 1f;
    public static float scrollScale = 1f;
    public static int cameraX;
    public static int cameraY;

    public static int frameRate = 30;
    public static int frameCount;
    public static int frameResetValue;
    public static int speedFactor = 1;

    /**
     * Key navigation: on for a TV, where the remote's keys drive every menu. The names are the ones
     * the scenes test; mobileMode is its opposite. Only active is ever written: exitGame turns it
     * off and start turns it on again for the next game.
     */
    public static boolean active = true;
    public static boolean keyboardMode = true;
    public static boolean keyMode = true;
    public static boolean isDesktop = true;
    public static boolean tvMode = true;
    public static boolean enabled = true;
    public static boolean touchMode = true;
    public static boolean keyControl = true;
    public static boolean sceneActive = true;
    public static boolean touchEnabled = true;
    public static boolean mobileMode = false;

    public static boolean debugLog;
    public static boolean debugMode;
    public static boolean debugEnabled;
    public static boolean launched;
    public static boolean exited;
    public static boolean sceneReady;
    public static boolean needsUiUpdate;
    public static boolean fontAtlasEnabled;

    public static String title = "";
    public static int baseSize = 18;
    public static int storyId;
    public static int chapterId;

    /** The game's font atlas (set from GameState.font when the first scene starts). */
    public static FontTexture font;
    /** Text width and line height of the game font; one object under the names the callers use. */
    public static final TextMetrics textMetrics = new TextMetrics();
    public static final TextMetrics textMeter = textMetrics;
    public static final TextMetrics fontMetrics = textMetrics;
    public static final TextMetrics glyphMetrics = textMetrics;
    public static Color2 textColor = new Color2(255, 255, 255);

    /** Draw list of every sprite that has no scroll area of its own. */
    public static final ScrollArea root = new ScrollArea();

    /**
     * Called once the game view exists. A game size of 0 (not known) takes the view's size. The
     * scenes lay out in game pixels; the view scales them to its own size.
     */
    public static void start(int gameW, int gameH, int viewW, int viewH) {
        if (gameW <= 0 || gameH <= 0) {
            gameW = viewW;
            gameH = viewH;
        }
        gameWidth = gameW;
        gameHeight = gameH;
        width = screenWidth = gameW;
        height = screenHeight = gameH;
        resize(viewW, viewH);
        frameCount = 0;
        active = true;
    }

    public static void resize(int viewW, int viewH) {
        if (viewW <= 0 || viewH <= 0 || width <= 0 || height <= 0) {
            return;
        }
        displayWidth = viewW;
        displayHeight = viewH;
        scale = Math.min(viewW / (float) width, viewH / (float) height);
        touchScale = scale;
    }

    /**
     * One frame: the background tasks, then the current scene, then the tweens of every sprite, and
     * last the one-frame input flags are cleared.
     */
    public static void update() {
        frameCount++;
        if (taskUpdater != null) {
            taskUpdater.update();
        }
        Scene current = scene;
        EngineCore.currentScene.scene = current;
        if (current != null) {
            current.update();
        }
        root.updateActions();
        Input.endFrame();
    }
}
