/*
 * Runs the title screen: an optional logo that fades in and out, then a background with picture
 * buttons and title music. onEnter either starts the logo or builds the menu at once. onUpdate
 * counts down frameCounter while a fade runs, then steps from logo fade-in to fade-out to menu,
 * and after that feeds keys to handleInput. On desktop the alpha flag on each SpriteFrame marks
 * the one selected button, moved with arrow keys and activated with confirm. handleButton disposes
 * this scene and replaces Game.scene with the chosen screen, or exits the app.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.util.Log;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.data.IntTable;
import com.fenmedex.opalyer.engine.data.LayerData;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.SoundPlayer;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

public class TitleScene extends Scene {
    private boolean autoStart;
    private LayerData config;
    private Sprite logoSprite;
    private boolean fading = false;
    private boolean fadedOut = false;
    private int fadeTime;
    private int frameCounter;
    private Sprite backgroundSprite;
    private SpriteFrame[] buttons;

    public TitleScene(boolean autoStart) {
        super(autoStart);
    }

    @Override
    public void setArgs(Object args) {
        autoStart = (boolean) args;
    }

    @Override
    public void onEnter() {
        Logger2.debug("KEY", "XSTitle");
        if (GameState.engineCore != null) {
            GameState.engineCore.reset();
        }
        this.config = GameState.gameProject.systemData.layerData;

        SoundPlayer.stopEffect();
        SoundPlayer.stopVoice();
        SoundPlayer.stopClick();

        Log.d("isrun", autoStart + "");

        // The logo is shown only when the layer config is visible, its upperBounds value is
        // non-empty and autoStart is set; every other case goes straight to the menu with a
        // 15-frame fade time.
        if (!(!this.config.visible || this.config.upperBounds.value.length() <= 0 || !this.autoStart)) {
            this.fadeTime = 30;
            showLogo();
        } else {
            this.fadeTime = 15;
            createMenu();
        }
    }


    private void showLogo() {
        // 加载Logo图片
        Bitmap logoBitmap;

        // When Game.isDesktop is set, the bundled system/Logo.png is used instead of the file
        // named by the config.
        if (!Game.isDesktop) {
            String fileName = "Graphics/UI/" + this.config.upperBounds;
            logoBitmap = ImageUtils.loadBitmap(fileName);
        } else {
            String fileName = "system/Logo.png";

            logoBitmap = BitmapUtils.loadAsset(fileName);
        }

        logoSprite = new Sprite(logoBitmap);

        logoSprite.x = 0;
        logoSprite.y = 0;

        logoSprite.fadeTo(1.0f, fadeTime);
        // onUpdate waits these frames before starting the fade-out.
        frameCounter = fadeTime;
    }

    private void createMenu() {
        String bgFileName = "Graphics/Background/" + this.config.lowerBounds;
        // Clearing fading keeps onUpdate from calling createMenu again on the next frame; fadedOut
        // stays true, so fadeOut does nothing afterwards.
        this.fading = false;

        //背景
        Bitmap bgBitmap = ImageUtils.loadBitmap(bgFileName);
        backgroundSprite = new Sprite(bgBitmap);

        Bitmap focusBitmap;
        Bitmap unfocusBitmap;
        String mName;
        Bitmap focus;
        Bitmap unfocus;

        //准备菜单
        this.buttons = new SpriteFrame[this.config.positions.length];
        String[] names = {"NewGame", "LoadGame", "CG", "BGM", "Setting", "Exit"};
        for (int i = 0; i < this.buttons.length; ++i) {
            int tp = this.config.positions[i].x;
            PictureEntry p = GameState.gameProject.systemData.pictures[tp];
            if (!p.origin.isEmpty() && !p.target.isEmpty()) {
                focusBitmap = ImageUtils.loadBitmap("Graphics/Button/" + p.origin);
                unfocusBitmap = ImageUtils.loadBitmap("Graphics/Button/" + p.target);

                mName = "";
                focus = focusBitmap;
                unfocus = unfocusBitmap;
                SpriteFrame upperButton = new SpriteFrame(focus, unfocus, mName, null, false, false,
                        GameState.baseFontSize, GameState.gameProject.systemData.colorA);
                upperButton.setX(this.config.positions[i].y);
                upperButton.setY(this.config.positions[i].z);
                upperButton.setVisible(true);
                upperButton.scaleX = names[i];
                this.buttons[i] = upperButton;
            }
        }

        // On desktop the alpha flag marks keyboard selection, and only the NewGame button starts
        // selected.
        for (int i = 0; i < buttons.length; i++) {
            if (Game.isDesktop) {
                if (buttons[i] != null) {
                    if (buttons[i].scaleX.equals("NewGame")) {
                        buttons[i].alpha = true;
                    } else {
                        buttons[i].alpha = false;

                    }
                }
            }
        }

        // Music starts only with autoStart; an empty file name stops BGM, while a non-empty one
        // without autoStart leaves the current music playing.
        if (!this.config.scrollData.fileName.isEmpty()) {
            if (autoStart) {
                SoundPlayer.playBgm("Audio/BGM/" + this.config.scrollData.fileName, this.config.scrollData.volume);
            }
        } else {
            SoundPlayer.stopBgm();
        }
    }

    @Override
    public void onUpdate() {
        // With the logo, the sequence is 30 frames of fade-in, then fadeOut sets a new 30-frame
        // countdown, then createMenu runs. When onEnter built the menu directly, frameCounter is 0
        // and fadeOut finds no logo, so every frame goes straight to input.
        if (this.frameCounter > 0) {
            --this.frameCounter;
        } else {
            if (this.fading && this.fadedOut) {
                createMenu();
            } else {
                fadeOut();
            }

            // Buttons animate only on frames where handleInput reports no key handled; on
            // non-desktop builds that is every frame once the menu exists.
            if (!(this.handleInput() || this.buttons == null)) {
                for (SpriteFrame button : this.buttons) {
                    if (button != null)
                        button.updateFrame();
                }
            }
        }
    }

    public void handleButton(SpriteFrame button) {
        // Every choice but Exit resets a countdown keyed by this class name plus the button's
        // name.
        if (!button.scaleX.equals("Exit"))
            GameTimeStats.getInstance().resetCountdown(this.getClass().getName() + button.scaleX);
        if (button.scaleX.equals("NewGame")) {
            GameRunState.sendUsageLog(4002);

            // A new game starts from an empty variable table and jumps the script to the scene
            // held in systemData.fogDensity.
            GameState.saveData.variableTable = new IntTable();

            GameState.scriptData.jumpToScene(GameState.gameProject.systemData.fogDensity);
            // Each branch releases this scene's sprites before installing the next scene; Exit
            // leaves the scene in place and calls exitGame on the activity.
            onDispose();
            Game.scene = new GameRunState();
            SoundPlayer.startBgmFade(2);
        } else if (button.scaleX.equals("LoadGame")) {
            onDispose();
            Game.scene = new SaveSlotScreen(true, false);
        } else if (button.scaleX.equals("CG")) {
            onDispose();
            Game.scene = new CgGallery(true);
        } else if (button.scaleX.equals("BGM")) {
            onDispose();
            Game.scene = new PageSelectScene(true);
        } else if (button.scaleX.equals("Setting")) {
            onDispose();
            Game.scene = new SystemMenuScene(true);
        } else if (button.scaleX.equals("Exit")) {
            ((OrgPlayerActivity) Game.context).exitGame(1);
        }

    }

    public void fadeOut() {
        // The guards make this run at most once: fadedOut and fading are set together, and nothing
        // happens when no logo was shown.
        if (this.config.visible && !this.fadedOut && !this.fading && logoSprite != null) {
            logoSprite.fadeTo(0f, this.fadeTime);
            frameCounter = fadeTime;
            fading = true;
            fadedOut = true;
        }
    }

    @Override
    public void onDispose() {
        // Makes the engine's menu icon and viewport visible for the next scene before releasing
        // this screen's sprites.
        GameState.engineCore.orgMenuIcon.setVisible(true);
        GameState.engineCore.viewport.setVisible(true);

        if (logoSprite != null) {
            logoSprite.release();
        }
        if (this.backgroundSprite != null) {
            backgroundSprite.release();
        }
        if (buttons != null) {
            for (SpriteFrame s : buttons) {
                if (s != null) {
                    s.release();
                }
            }
        }
    }

    public boolean handleInput() {
        boolean handled = true;

        // Returns true whenever a recognised desktop key was consumed, even if the selection did
        // not change, so onUpdate skips button animation that frame; non-desktop builds always
        // return false.
        if (Game.isDesktop) {
            if (((Input.confirmPressed))
                    && buttons != null) {
                Input.consume();
                GameState.gameProject.systemData.clickSound.play();
                if (buttons == null || buttons.length == 0)
                    return handled;
                OUTER:
                for (SpriteFrame b : buttons) {
                    if (b != null) {
                        try {
                            if (b.alpha) {
                                handleButton(b);
                                break OUTER;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue OUTER;
                        }
                    }
                }
            } else if ((Input.upPressed || Input.leftPressed) && buttons != null) {
                Input.consume();
                OUTER:
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] == null)
                        continue;
                    try {
                        if (!buttons[i].alpha)
                            continue OUTER;
                        // move the selection to the previous non-empty button, wrapping around
                        int j = i - 1;
                        // With slots A, B, null, D and A selected, j starts at -1 and wraps to 3,
                        // so D becomes selected.
                        while (j < 0 || j >= buttons.length || buttons[j] == null) {
                            if (--j < 0)
                                j = buttons.length - 1;
                        }
                        buttons[j].alpha = true;
                        buttons[i].alpha = false;
                        // The scan stops once the selection has moved, because after a wrap the
                        // new selection lies ahead of i.
                        break OUTER;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue OUTER;
                    }
                }
            } else if ((Input.downPressed || Input.rightPressed) && buttons != null) {
                Logger2.debug("DSDS", "RIGHT:" + "DOWN");
                Input.consume();
                OUTER:
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] == null)
                        continue;
                    try {
                        Logger2.debug("DSDS", "RIGHT:" + i);
                        if (!buttons[i].alpha)
                            continue OUTER;
                        // move the selection to the next non-empty button, wrapping around
                        int j = i + 1;
                        while (true) {
                            Logger2.debug("DSDS", "RIGHT:" + i + "moved" + j);
                            // With slots A, B, null, D and D selected, j starts at 4, the next
                            // step of 5 wraps to 0, and A becomes selected.
                            if (j >= 0 && j < buttons.length && buttons[j] != null) {
                                buttons[j].alpha = true;
                                buttons[i].alpha = false;
                                // Without this break, the forward scan would reach the newly
                                // selected button and move the selection again.
                                break OUTER;
                            }
                            j++;
                            if (j >= buttons.length)
                                j = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.debug("DSDS", "RIGHT:" + i + "moved" + e.toString());
                        continue OUTER;
                    }
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        return handled;
    }
}
