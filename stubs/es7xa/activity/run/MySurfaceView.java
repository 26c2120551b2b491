/*
 * Stand-in for the game view of the es7xa engine library (a GL surface with its own render
 * thread, not available). This view creates the first scene from the class it is given, runs the
 * frame loop on the main Looper (Game.update about Game.frameRate times a second: the task
 * updater, then Game.scene), turns remote-control keys and touches into Input flags, and draws the
 * visible sprites in z order with a Canvas, scaled from the game's size to the view's.
 */
package es7xa.activity.run;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.engine.core.Game;
import app.engine.core.Input;
import app.scene.Scene;
import es7xa.render.gl.CoordinateMapper;
import es7xa.render.gl.RenderObject;

public class MySurfaceView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Class<? extends Scene> firstScene;
    private final int gameWidth;
    private final int gameHeight;
    private boolean started;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            try {
                if (!started) {
                    startGame();
                }
                Game.update();
            } catch (RuntimeException e) {
                Log.e("MySurfaceView", "frame failed", e);
            }
            invalidate();
            handler.postDelayed(this, 1000 / Math.max(1, Game.frameRate));
        }
    };

    public MySurfaceView(Activity activity, int gameWidth, int gameHeight, Class<? extends Scene> firstScene) {
        super(activity);
        this.firstScene = firstScene;
        this.gameWidth = gameWidth;
        this.gameHeight = gameHeight;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.BLACK);
        running = true;
        handler.post(frame);
    }

    private void startGame() {
        started = true;
        int viewW = getWidth() > 0 ? getWidth() : Game.screenWidth;
        int viewH = getHeight() > 0 ? getHeight() : Game.screenHeight;
        Game.start(gameWidth, gameHeight, viewW, viewH);
        CoordinateMapper.getInstance().setSize(Game.width, Game.height);
        try {
            Game.scene = firstScene.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + firstScene, e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (started) {
            Game.resize(w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private float offsetX() {
        return (getWidth() - Game.width * Game.scale) / 2f;
    }

    private float offsetY() {
        return (getHeight() - Game.height * Game.scale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        int saved = canvas.save();
        canvas.translate(offsetX(), offsetY());
        canvas.scale(Game.scale, Game.scale);
        canvas.clipRect(0, 0, Game.width, Game.height);
        RenderObject.beginDraw(canvas);
        try {
            Game.root.drawFrame();
        } finally {
            RenderObject.beginDraw(null);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Input.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Input.onTouch(event.getActionMasked(), (int) (event.getX() - offsetX()), (int) (event.getY() - offsetY()));
        return true;
    }
}
