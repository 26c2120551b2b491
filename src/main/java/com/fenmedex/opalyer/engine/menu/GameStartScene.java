/*
 * Shows a start image that fades in and is stretched to fill the screen, above a button that is
 * created hidden, and moves on to GameRunState on the first back or next-key press, or in TV mode
 * on confirm or skip. onUpdate polls the static Input flags each frame, and switchToNextScene
 * disposes both sprites through onExit before replacing Game.scene.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;

public class GameStartScene extends Scene {
    private Sprite logoSprite;
    private SpriteFrame startButton;

    @Override
    public void onEnter() {
        logoSprite = new Sprite(1, 1, new Color2(255, 255, 255));
        logoSprite.setBitmap(ImageUtils.loadAssetBitmap(Game.context.getResources(),"system/game_start.jpg").copy(Bitmap.Config.ARGB_8888, true));
        logoSprite.setZ(10000);
        logoSprite.x = 0;
        logoSprite.y = 0;
        logoSprite.opacity = 0;
        logoSprite.fadeTo(1f, 30);

        // Stretches each axis to the screen on its own, so aspect ratio is not kept: a 640x360
        // image on a 1280x720 screen gives 2.0 on both axes. The 1f factors force float division.
        float scaleX = Game.width * 1f / (logoSprite.width * 1f);
        float scaleY = Game.height * 1f / (logoSprite.height * 1f);
        logoSprite.scaleTo(scaleX, scaleY, 1);


        startButton = new SpriteFrame(ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/back_f.png"),
                ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/back_b.png"),
                "", null, false, false, GameState.baseFontSize, GameState.gameProject.system.colorA);
        // Places the button 50 pixels from the right edge, with its bottom half a button height
        // above the screen bottom: a 60-high button on a 720-high screen gets y = 720 - 90 = 630.
        startButton.setX(Game.width - startButton.getWidth() - 50);
        startButton.setY((int) (Game.height - startButton.getHeight() * 1.5));
        startButton.setZ(10001);
        startButton.enabled = true;
        startButton.setVisible(false);
    }

    @Override
    public void onExit() {
        if (logoSprite != null) {
            logoSprite.dispose();
            logoSprite = null;
        }
        if (startButton != null) {
            startButton.dispose();
            startButton = null;
        }
    }

    @Override
    public void onUpdate() {
        if (Input.backPressed || Input.nextKey) {
            Input.backPressed = false;
            Input.reset();
            switchToNextScene();
        }
        checkSkipInput();
    }

    private void switchToNextScene() {
        onExit();
        Game.scene = new GameRunState();
    }

    /**
     * 检测跳过按钮输入
     */
    private void checkSkipInput() {
        if (Game.tvMode) {
            if (Input.confirmPressed || Input.skipKey) {
                Input.reset();
                if (startButton.enabled) {
                    switchToNextScene();
                }
            }
        }
    }
}
