/*
 * Runs the in-game settings menu: a framed panel with close and title buttons, paired auto/manual
 * and full/window toggles, and up to three volume sliders, all placed from
 * GameState.gameProject.system.graphicData. onEnter builds the widgets and, in TV mode, a focus
 * cursor that moves through selectOrder. onUpdate first waits for a key to dismiss the TV notice,
 * then polls buttons, sliders, back and cursor keys each frame. Volume and auto changes go into
 * GameState.saveData and to SoundPlayer at once, and onExit saves them through
 * SaveManager.saveSettings before disposing everything. Leaving returns to the title, a save-slot
 * screen or the running game, or restarts the engine.
 */
package com.fenmedex.opalyer.engine.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import app.engine.core.BitmapUtils;
import app.engine.core.Game;
import app.engine.core.ImageFrame;
import app.engine.core.Input;
import app.engine.core.Slider;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.data.LayerData;
import com.fenmedex.opalyer.engine.data.Position;
import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.data.SceneData;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统菜单场景
 */
public class SystemMenuScene extends Scene {
    private Sprite backgroundSprite;
    private Sprite frameSprite;
    /**
     * Has four fixed slots: 0/1 are auto on/off and 2/3 are full screen/window. A pair stays null
     * when its uiConfig flag is off.
     */
    private ImageFrame[] toggles;
    /**
     * Always holds three entries in the order BGM, SE, voice. A disabled channel is a null
     * placeholder, so indices 0, 1 and 2 stay fixed for the save methods and the cursor code.
     */
    private List<Slider> sliders;
    /**
     * Index 0 is the close button and index 1 is the title button; the cursor code relies on this
     * order.
     */
    private SpriteFrame[] buttons;
    private SceneData uiConfig;
    /**
     * Decides whether a background image is drawn or the game's message windows are hidden, and
     * where goBack returns to.
     */
    private boolean useCustomBackground;
    int inset;//选中框位置偏移
    int edgeOffset;//边缘偏移
    int hitMargin;//选中框尺寸余量
    /**
     * Exists only in TV mode. Its tag holds the focused selectNames entry, and every cursor method
     * chooses its branch from that tag.
     */
    private Sprite selectSprite;
    private String[] selectNames;
    /**
     * Lists the selectNames positions the cursor visits, in order; selectIndex indexes this array,
     * not selectNames.
     */
    int[] selectOrder;
    private int selectIndex=0;
    /**
     * Is non-null while the notice overlay is up; onUpdate does nothing else until the overlay is
     * dismissed.
     */
    Sprite tvSettingSprite; // 电视运行设备提示

    public SystemMenuScene(boolean useCustomBackground) {
        super(useCustomBackground);
    }

    public SystemMenuScene() {
        this(false);
    }

    @Override
    public void setData(Object data) {
        // Unboxes data as a Boolean, so any other type throws ClassCastException and null throws
        // NullPointerException. In the shown code this is the only place the field is assigned;
        // the constructor only forwards the flag to Scene.
        useCustomBackground = (boolean) data;
    }

    @Override
    public void onEnter() {
        GameState.gameProject.system.audio.play(1);
        // inset moves the cursor up and left of its target, hitMargin enlarges it, and edgeOffset
        // is subtracted from the cursor image size before the scale is computed.
        inset = 10;
        edgeOffset = 0;
        hitMargin = 20;

        if (Game.tvMode) {
            selectIndex=0;
            // Maps names to controls: win is toggles 2/3, auto is toggles 0/1, bgm/se/voice are
            // sliders 0/1/2, title is buttons[1] and close is buttons[0]. adjustSelected and
            // activateTitleOrClose compare tags against these literal strings.
            selectNames = new String[] { "win", "auto", "bgm", "se", "voice", "title", "close" };
            // Some iconIndex values get their own visiting order and start position. For example,
            // selectIndex 2 with order {2, 3, 4, 0, 1, 5, 6} starts on selectNames[4], voice. An
            // order that leaves out an index, such as 5, never focuses that control.
            if (GameState.iconIndex == 532252) {
                selectOrder = new int[] { 0, 4, 3, 2, 1, 6 };
            } else if (GameState.iconIndex == 292990) {
                selectIndex=0;
                selectOrder = new int[] { 0, 1, 5, 2, 3, 4, 6 };
            } else if(GameState.iconIndex==432923){
                selectIndex=0;
                selectOrder = new int[] { 2, 0, 1, 6 };
            } else if(GameState.iconIndex==220105){
                selectIndex=2;
                selectOrder = new int[] { 2, 3, 4, 0, 1, 5, 6};
            } else if(GameState.iconIndex == 71703){
                selectIndex=1;
                selectOrder = new int[] { 1, 0, 2, 3, 4, 5, 6};
            } else if(GameState.iconIndex == 495223){
                selectIndex=2;
                selectOrder = new int[] { 2, 3, 4, 0, 1, 5, 6};
            } else if(GameState.iconIndex == 1006301){
                selectIndex=0;
                selectOrder = new int[] { 0, 2,3,5,6};
            } else {
                selectOrder = new int[] { 0, 1, 2, 3, 4, 5, 6 };
            }

            if(GameState.iconIndex == 220105){
                selectSprite = new Sprite(ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select.png").copy(Bitmap.Config.ARGB_8888, true));
            } else {
                selectSprite = new Sprite(ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select_b.png").copy(Bitmap.Config.ARGB_8888, true));
            }
            selectSprite.tag = selectNames[selectOrder[selectIndex]];
            selectSprite.setZ(6200);
        }


        // With a custom background, a picture is drawn just under the frame (z 5999 against 6000).
        // Otherwise the game's message windows are hidden, and onExit restores them.
        if (useCustomBackground) {
            LayerData layerData = GameState.gameProject.system.layerData;
            //背景图
            backgroundSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Background/" + layerData.lowerBounds));
            backgroundSprite.setZ(5999);
        } else {
            for (MessageWindow2 window : GameState.engineCore.windows) {
                window.hide();
            }
        }
        uiConfig = GameState.gameProject.system.graphicData;
        // An empty frame path falls back to a 1x1 blank bitmap, so frameSprite is always set when
        // onExit disposes it.
        if (uiConfig.sceneA.path.length() > 0) {
            frameSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + uiConfig.sceneA));
        } else {
            frameSprite = new Sprite(BitmapUtils.createEmpty(1, 1));
        }
        frameSprite.setZ(6000);
        //创建按钮
        this.buttons = new SpriteFrame[]{
                this.createButton(uiConfig.listD, "cmdClose"),
                this.createButton(uiConfig.listE, "cmdTitle")
        };
        // Each pair is created with one member shown and the other not: the auto pair follows
        // saveData.flagA, and full screen always starts selected.
        toggles = new ImageFrame[4];
        if (uiConfig.flagK) {
            toggles[0] = this.createToggle(uiConfig.listF, "cmdAutoOn", GameState.saveData.flagA);
            toggles[1] = this.createToggle(uiConfig.listG, "cmdAutoOff", !GameState.saveData.flagA);
        }
        if (uiConfig.flagJ) {
            toggles[2] = this.createToggle(uiConfig.listH, "cmdFull", true);
            toggles[3] = this.createToggle(uiConfig.listI, "cmdWin", false);
        }
        sliders = new ArrayList<>();
        // The BGM slider starts at bgmVolume, SE at effectVolume and voice at clickVolume. All
        // three share the sceneB/sceneC images and a maximum of 100.
        if (uiConfig.flagL) {
            sliders.add(createSlider(uiConfig.sceneB + "", uiConfig.sceneC + "", "cmdBGM", GameState.saveData.bgmVolume, uiConfig.valueP, uiConfig.valueQ));
        } else {
            sliders.add(null);
        }
        if (uiConfig.flagM) {
            sliders.add(createSlider(uiConfig.sceneB + "", uiConfig.sceneC + "", "cmdSE", GameState.saveData.effectVolume, uiConfig.valueR, uiConfig.valueS));
        } else {
            sliders.add(null);
        }
        if (uiConfig.flagN) {
            sliders.add(createSlider(uiConfig.sceneB + "", uiConfig.sceneC + "", "cmdVoice", GameState.saveData.clickVolume, uiConfig.valueT, uiConfig.valueU));
        } else {
            sliders.add(null);
        }
        // Linking uses the same flags as creation, so only pairs that exist are linked, each
        // member pointing at its partner.
        this.linkToggles();

        // The notice overlay is created whether or not TV mode is on, so the first input of every
        // visit dismisses it.
        initTvSetting();
    }

    private void initTvSetting() {
        // At z 7000 the overlay sits above the widgets (6500) and the cursor (6200).
        tvSettingSprite = new Sprite(ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/tv_setting.png").copy(Bitmap.Config.ARGB_8888, true));
        tvSettingSprite.x=0;
        tvSettingSprite.y=0;
        tvSettingSprite.setZ(7000);
    }

    private SpriteFrame createButton(Position position, String code) {
        // position.x indexes buttonStyles for the normal and pressed images, and position.y and
        // position.z are the screen x and y.
        SpriteFrame button = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + GameState.gameProject.system.buttonStyles[position.x].normalImage), ImageUtils.loadBitmap("Graphics/Button/" + GameState.gameProject.system.buttonStyles[position.x].pressedImage), "", null, false, true, GameState.baseFontSize, GameState.gameProject.system.colorA);
        button.setX(position.y);
        button.setY(position.z);
        button.setVisible(true);
        button.setZ(6500);
        button.command = code;
        // A title button whose image is 1 pixel wide or high clears uiConfig.flagO, which keeps
        // placeSelectCursor and activateTitleOrClose off the title entry. uiConfig is the
        // project's graphicData object, so the cleared flag stays on it after this scene.
        if ((button.mainTexture.width == 1 || button.mainTexture.height == 1) && code.equals("cmdTitle")) {
            uiConfig.flagO = false;
        }
        return button;
    }

    private Slider createSlider(String leftImage, String rightImage, String code, int index, int x, int y) {
        // index is the starting value on a 0 to 100 range; the key-driven adjust methods clamp to
        // the same range.
        Slider seekBar = new Slider(ImageUtils.loadBitmap("Graphics/UI/" + leftImage), ImageUtils.loadBitmap("Graphics/UI/" + rightImage), index, 100);
        seekBar.setX(x);
        seekBar.setY(y);
        seekBar.setVisible(true);
        seekBar.setZ(6500);
        seekBar.command = code;
        return seekBar;
    }

    private ImageFrame createToggle(Position position, String code, boolean visible) {
        // visible chooses which image of the linked pair starts shown, and name carries the
        // command string.
        ImageFrame imageFrame = new ImageFrame(ImageUtils.loadBitmap("Graphics/Button/" + GameState.gameProject.system.buttonStyles[position.x].normalImage), ImageUtils.loadBitmap("Graphics/Button/" + GameState.gameProject.system.buttonStyles[position.x].pressedImage), visible);
        imageFrame.setX(position.y);
        imageFrame.setY(position.z);
        imageFrame.setVisible(true);
        imageFrame.setZ(6500);
        imageFrame.name = code;
        return imageFrame;
    }

    private void linkToggles() {
        if (uiConfig.flagK) {
            toggles[0].setNext(toggles[1]);
            toggles[1].setNext(toggles[0]);
        }
        if (uiConfig.flagJ) {
            toggles[2].setNext(toggles[3]);
            toggles[3].setNext(toggles[2]);
        }
    }

    private void goBack() {
        // onExit runs first, so settings are saved and windows restored before Game.scene is
        // replaced.
        onExit();
        // The countdown key is the full class name plus a suffix, ending in SystemMenuSceneCmdBack
        // here.
        GameTimeStats.getInstance().resetCountdown(getClass().getName() + "CmdBack");
        GameState.gameProject.system.audio.play(1);
        // A menu opened with a custom background returns to the title. Otherwise a saveSlot other
        // than -1 reopens SelectScene for that slot, and -1 resumes GameRunState.
        if (useCustomBackground) {
            Game.scene = new TitleScene(false);
        } else {
            if (GameState.saveSlot != -1) {
                Game.scene = new SelectScene(GameState.saveSlot);
            } else {
                Game.scene = new GameRunState();
            }
        }
    }

    private void goToTitle() {
        GameState.restartEngine();
    }

    private void enableAuto() {
        // Sets the saved flag and advances the linked auto pair from toggles[0]; disableAuto does
        // the same from toggles[1].
        GameState.saveData.flagA = true;
        toggles[0].advance();
        showToast("当前模式为自动");
    }

    private void disableAuto() {
        GameState.saveData.flagA = false;
        toggles[1].advance();
        showToast("当前模式为手动");
    }

    private void saveBgmVolume() {
        if (uiConfig.flagL) {
            // The BGM slider sets both the music and the ambient ("voice" channel) volume.
            GameState.saveData.bgmVolume = sliders.get(0).value;
            GameState.saveData.voiceVolume = sliders.get(0).value;
            // Unlike SE and voice, which receive the raw slider value, both channels here go
            // through SoundPlayer.scaleVolume with SoundPlayer's current bgmVolume or voiceVolume.
            SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(GameState.saveData.bgmVolume, SoundPlayer.bgmVolume));
            SoundPlayer.setVoiceVolume(SoundPlayer.scaleVolume(GameState.saveData.voiceVolume, SoundPlayer.voiceVolume));
        }
    }

    private void saveSeVolume() {
        if (uiConfig.flagM) {
            // Guarded by flagM because sliders.get(1) is a null placeholder when the SE slider is
            // off; the BGM and voice methods guard their slot the same way.
            SoundPlayer.setEffectVolume(sliders.get(1).value);
            GameState.saveData.effectVolume = sliders.get(1).value;
        }
    }

    private void saveVoiceVolume() {
        if (uiConfig.flagN) {
            SoundPlayer.setClickVolume(sliders.get(2).value);
            GameState.saveData.clickVolume = sliders.get(2).value;
        }
    }

    @Override
    public void onUpdate() {
        // 检测是否在显示窗口提示
        if (tvSettingSprite != null) {
            // Any of these keys dismisses the notice, and Input.reset() clears them so the same
            // press does not act on the menu as well.
            if (Input.menuPressed
                    || Input.confirmPressed
                    || Input.nextKey
                    || Input.prevKey
                    || Input.leftPressed
                    || Input.rightPressed
                    || Input.backPressed
            ) {
                Input.reset();
                tvSettingSprite.dispose();
                tvSettingSprite = null;
            }
            // Returns even on the dismissing frame, so no menu handling runs until the following
            // frame.
            return;
        }

        // A clicked button may have run onExit, which nulls buttons and sliders, so the rest of
        // the frame is skipped when handleButtons returns true.
        if (!this.handleButtons()) {
            this.handleSliders();
            checkReturn();

            // 刷新选中框
            updateSelectCursor();
            // 处理键盘事件
            handleKeys();
        }
    }

    private void checkReturn() {
        // The back flag is cleared before goBack so one press is handled once.
        if (Input.backPressed) {
            Input.backPressed = false;
            goBack();
        }
    }

    private void handleSliders() {
        if (sliders != null) {
            for (int i = 0; i < sliders.size(); i++) {
                if (sliders.get(i) != null) {
                    sliders.get(i).update();
                    // A confirm press commits every existing slider in the same frame, each sent
                    // by its command to the matching save method.
                    if (Input.confirmPressed) {
                        sliders.get(i).refresh();
                        if (sliders.get(i).command.equals("cmdBGM")) {
                            saveBgmVolume();
                        } else if (sliders.get(i).command.equals("cmdSE")) {
                            saveSeVolume();
                        } else if (sliders.get(i).command.equals("cmdVoice")) {
                            saveVoiceVolume();
                        }
                    }
                }
            }
        }
    }

    public boolean handleButtons() {
        if (this.buttons != null) {
            // Returns at the first clicked button, which also stops the loop from reading buttons
            // after onExit has set it to null.
            for (int i = 0; i < this.buttons.length; i++) {
                if (this.buttons[i] != null) {
                    this.buttons[i].update();
                    if (this.buttons[i].isClicked()) {
                        GameTimeStats.getInstance().resetCountdown(getClass().getName() + this.buttons[i].command);
                        if (this.buttons[i].command.equals("cmdClose")) {
                            goBack();
                        } else if (this.buttons[i].command.equals("cmdTitle")) {
                            goToTitle();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onExit() {
        // Settings are saved before anything is disposed, so slider and auto changes made during
        // this visit are kept.
        SaveManager.saveSettings();
        if (useCustomBackground) {
            // backgroundSprite is created in onEnter only when useCustomBackground is true, the
            // same condition as here.
            backgroundSprite.dispose();
        } else {
            for (MessageWindow2 window : GameState.engineCore.windows) {
                window.restoreVisibility();
            }
        }
        frameSprite.dispose();
        // buttons, toggles and sliders are set to null after disposal; handleButtons and
        // handleSliders check for null.
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].dispose();
        }
        this.buttons = null;
        for (int i = 0; i < toggles.length; i++) {
            if (toggles[i] != null) {
                toggles[i].release();
            }
        }
        toggles = null;
        for (int i = 0; i < sliders.size(); i++) {
            if (sliders.get(i) != null) {
                sliders.get(i).dispose();
            }
        }
        sliders = null;

        if (selectSprite != null) {
            selectSprite.dispose();
            selectSprite = null;
        }
    }

    /**
     * 静默刷新选中状态
     */
    private void updateSelectCursor() {
        // Runs every frame from onUpdate and fits the cursor around the focused control, with
        // hitMargin of extra room. Outside TV mode selectNames is null and nothing happens. If the
        // focused control was not created, the null toggle or slider throws, and the exception is
        // caught and printed.
        try {
            if (selectNames != null && selectSprite != null && selectSprite.tag != null) {
                if (selectSprite.tag.equals(selectNames[0])) {
                    // For toggle pairs, the cursor starts at the smaller x and smaller y of the
                    // two, minus inset, and spans one toggle plus the gap. For example, width 100,
                    // x gap 150 and hitMargin 20 give 270, which a 90-pixel cursor image with
                    // edgeOffset 0 reaches at scale 3.0.
                    selectSprite.x = (uiConfig.listH.y>uiConfig.listI.y?uiConfig.listI.y:uiConfig.listH.y) - inset;
                    selectSprite.y = (uiConfig.listH.z>uiConfig.listI.z?uiConfig.listI.z:uiConfig.listH.z) - inset;
                    float x = Math.abs(toggles[2].getWidth()*1f + Math.abs(toggles[3].getX() - toggles[2].getX())) + hitMargin;
                    float y = Math.abs(toggles[2].getHeight()*1f + Math.abs(toggles[3].getY() - toggles[2].getY())) + hitMargin;
                    x = x / (selectSprite.width * 1f - edgeOffset);
                    y = y / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[1])) {
                    selectSprite.x = (uiConfig.listF.y>uiConfig.listG.y?uiConfig.listG.y:uiConfig.listF.y) - inset;
                    selectSprite.y = (uiConfig.listF.z>uiConfig.listG.z?uiConfig.listG.z:uiConfig.listF.z) - inset;
                    float x1 = toggles[0].getWidth()*1f;
                    float x2 = toggles[1].getX() - toggles[0].getX();
                    float x = Math.abs(Math.abs(x1) + Math.abs(x2)) + hitMargin;
                    float y = Math.abs(toggles[0].getHeight()*1f + Math.abs(toggles[1].getY() - toggles[0].getY())) + hitMargin;
                    x = x / (selectSprite.width * 1f - edgeOffset);
                    y = y / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[2])) {
                    // Sliders and buttons use their own size plus hitMargin. For example, a 200x30
                    // slider with a 90x30 cursor image scales by 220/90 ≈ 2.44 and 50/30 ≈ 1.67.
                    selectSprite.x = uiConfig.valueP - inset;
                    selectSprite.y = uiConfig.valueQ - inset;
                    float x = (sliders.get(0).getWidth()*1f + hitMargin) / (selectSprite.width * 1f - edgeOffset);
                    float y = (sliders.get(0).getHeight()*1f + hitMargin) / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[3])) {
                    selectSprite.x = uiConfig.valueR - inset;
                    selectSprite.y = uiConfig.valueS - inset;
                    float x = (sliders.get(1).getWidth()*1f + hitMargin) / (selectSprite.width * 1f - edgeOffset);
                    float y = (sliders.get(1).getHeight()*1f + hitMargin) / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[4])) {
                    selectSprite.x = uiConfig.valueT - inset;
                    selectSprite.y = uiConfig.valueU - inset;
                    float x = (sliders.get(2).getWidth()*1f + hitMargin) / (selectSprite.width * 1f - edgeOffset);
                    float y = (sliders.get(2).getHeight()*1f + hitMargin) / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[5])) {
                    selectSprite.x = uiConfig.listE.y - inset;
                    selectSprite.y = uiConfig.listE.z - inset;
                    float x = (buttons[1].getWidth()*1f + hitMargin) / (selectSprite.width * 1f - edgeOffset);
                    float y = (buttons[1].getHeight()*1f + hitMargin) / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[6])) {
                    selectSprite.x = uiConfig.listD.y - inset;
                    selectSprite.y = uiConfig.listD.z - inset;
                    float x = (buttons[0].getWidth()*1f + hitMargin) / (selectSprite.width * 1f - edgeOffset);
                    float y = (buttons[0].getHeight()*1f + hitMargin) / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新选中
     */
    private void placeSelectCursor(int index) {
        // Runs right after the cursor moves and places it on the new control without hitMargin,
        // using the first toggle's position and height rather than the pair's minimum. The slider
        // and title branches also check their flags, so a missing control is skipped.
        // updateSelectCursor adds the margin on the next frame.
        try {
            if (selectNames != null && selectSprite != null && selectSprite.tag != null) {
                if (selectSprite.tag.equals(selectNames[0])) {
                    selectSprite.x = uiConfig.listH.y - inset;
                    selectSprite.y = uiConfig.listH.z - inset;
                    float x = (toggles[2].getWidth()*1f + (toggles[3].getX() - toggles[2].getX()))  / (selectSprite.width * 1f- edgeOffset);
                    float y = toggles[2].getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[1])) {
                    selectSprite.x = uiConfig.listF.y - inset;
                    selectSprite.y = uiConfig.listF.z - inset;
                    float x = (toggles[0].getWidth()*1f + (toggles[1].getX() - toggles[0].getX()))  / (selectSprite.width * 1f- edgeOffset);
                    float y = toggles[0].getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[2]) && uiConfig.flagL) {
                    selectSprite.x = uiConfig.valueP - inset;
                    selectSprite.y = uiConfig.valueQ - inset;
                    float x = sliders.get(0).getWidth()*1f / (selectSprite.width * 1f - edgeOffset);
                    float y = sliders.get(0).getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[3]) && uiConfig.flagM) {
                    selectSprite.x = uiConfig.valueR - inset;
                    selectSprite.y = uiConfig.valueS - inset;
                    float x = sliders.get(1).getWidth()*1f / (selectSprite.width * 1f - edgeOffset);
                    float y = sliders.get(1).getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[4]) && uiConfig.flagN) {
                    selectSprite.x = uiConfig.valueT - inset;
                    selectSprite.y = uiConfig.valueU - inset;
                    float x = sliders.get(2).getWidth()*1f / (selectSprite.width * 1f - edgeOffset);
                    float y = sliders.get(2).getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                } else if (selectSprite.tag.equals(selectNames[5]) && uiConfig.flagO) {
                    selectSprite.x = uiConfig.listE.y - inset;
                    selectSprite.y = uiConfig.listE.z - inset;
                    float x = buttons[1].getWidth()*1f / (selectSprite.width * 1f - edgeOffset);
                    float y = buttons[1].getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                }  else if (selectSprite.tag.equals(selectNames[6])) {
                    selectSprite.x = uiConfig.listD.y - inset;
                    selectSprite.y = uiConfig.listD.z - inset;
                    float x = buttons[0].getWidth()*1f / (selectSprite.width * 1f - edgeOffset);
                    float y = buttons[0].getHeight()*1f / (selectSprite.height * 1f - edgeOffset);
                    selectSprite.scaleTo(x, y, 5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleKeys() {
        boolean isChange = false;
        // 仅在电视模式下处理按键
        if (Game.tvMode) {
            // Each branch calls Input.reset() first so a press is handled once. Only this branch
            // sets isChange.
            if (Input.nextKey) {
                Input.reset();
                GameState.gameProject.system.audio.play(1);
                selectIndex++;
                // Wraps around: with order {2, 0, 1, 6}, selectIndex 3 becomes 4, which is not
                // below the length 4, so it returns to 0 and focus goes to selectNames[2], bgm.
                if (selectIndex >= selectOrder.length) {
                    selectIndex = 0;
                }
                selectSprite.tag = selectNames[selectOrder[selectIndex]];
                placeSelectCursor(1);
                isChange = true;
            } else if (Input.prevKey) {
                Input.reset();
                GameState.gameProject.system.audio.play(1);
                selectIndex--;
                // Going below 0 wraps to the last entry of selectOrder.
                if (selectIndex < 0) {
                    selectIndex = selectOrder.length - 1;
                }
                selectSprite.tag = selectNames[selectOrder[selectIndex]];
                placeSelectCursor(2);
            } else if (Input.confirmPressed) {
                Input.reset();
                GameState.gameProject.system.audio.play(1);
                activateTitleOrClose();
            } else if (Input.leftPressed) {
                Input.reset();
                GameState.gameProject.system.audio.play(1);
                adjustSelected(-1);
            } else if (Input.rightPressed) {
                Input.reset();
                GameState.gameProject.system.audio.play(1);
                adjustSelected(1);
            }
        }
        return isChange;
    }

    /**
     * title and close ignore left and right. For win only a notice is shown, so the full/window
     * pair cannot be switched from the keys.
     */
    private void adjustSelected(int direction) {
        if (selectSprite.tag.equals("win")) {
            showTvNotice();
        } else if (selectSprite.tag.equals("auto")) {
            // direction is ignored here, so either key flips the auto mode.
            toggleAuto();
        } else if (selectSprite.tag.equals("bgm")) {
            adjustBgm(direction);
        } else if (selectSprite.tag.equals("se")) {
            adjustSe(direction);
        } else if (selectSprite.tag.equals("voice")) {
            adjustVoice(direction);
        }
    }

    private void activateTitleOrClose() {
        // The title entry also needs flagO, which createButton clears when the title image is 1
        // pixel wide or high.
        if (selectSprite.tag.equals("title") && uiConfig.flagO) {
            goToTitle();
        } else if (selectSprite.tag.equals("close")) {
            goBack();
        }
    }

    private void adjustBgm(int direction) {
        sliders.get(0).refresh();
        // Each press moves the volume by 3 and clamps it to 0 to 100: 98 + 3 = 101 becomes 100,
        // and 2 - 3 = -1 becomes 0.
        sliders.get(0).value += direction * 3;
        if (sliders.get(0).value > 100) {
            sliders.get(0).value = 100;
        } else if (sliders.get(0).value < 0) {
            sliders.get(0).value = 0;
        }
        saveBgmVolume();
    }

    private void adjustSe(int direction) {
        sliders.get(1).refresh();
        sliders.get(1).value += direction * 3;
        if (sliders.get(1).value > 100) {
            sliders.get(1).value = 100;
        } else if (sliders.get(1).value < 0) {
            sliders.get(1).value = 0;
        }
        saveSeVolume();
    }

    private void adjustVoice(int direction) {
        sliders.get(2).refresh();
        sliders.get(2).value += direction * 3;
        if (sliders.get(2).value > 100) {
            sliders.get(2).value = 100;
        } else if (sliders.get(2).value < 0) {
            sliders.get(2).value = 0;
        }
        saveVoiceVolume();
    }

    private void toggleAuto() {
        if (GameState.saveData.flagA) {
            disableAuto();
        } else {
            enableAuto();
        }
        // Calls audio.play() with no argument, unlike the play(1) used for key presses and for
        // entering and leaving the menu.
        GameState.gameProject.system.audio.play();
        GameTimeStats.getInstance().resetCountdown(getClass().getName() + "auto switch");
    }

    private void showTvNotice() {
        // The notice appears only when both full/window toggles exist, which requires flagJ.
        if (toggles[2] != null && toggles[3] != null) {
            showToast("当前电视模式只支持全屏");
        }
    }

    Toast toast;

    private void showToast(String text) {
        ((Activity) Game.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused and only its text is replaced, so quick changes update the
                // toast already on screen instead of creating a new one.
                if (toast == null) {
                    toast = Toast.makeText(Game.context, text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        });
    }
}
