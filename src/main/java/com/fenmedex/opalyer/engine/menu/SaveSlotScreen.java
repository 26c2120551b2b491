/*
 * Shows the save slots as buttons in a scrolling list, and either writes the current game into the
 * chosen slot or loads the game held in it. start() builds the back button and the slot buttons;
 * createSlotButton reads each slot's saved text, thumbnail and limit-free flag. update() first
 * counts down any running fade, then runs the cloud and login check, then hands input to the
 * limit-free dialog, drag scrolling, button taps and key navigation, in that order. Each button's
 * angle field holds its slot index, with -1 for the back button. Leaving calls fadeTo with true,
 * so release() runs when the fade ends and picks the next scene from loadSucceeded, overlay and
 * nextSceneId.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.fenmedex.opalyer.engine.cloud.CloudState;
import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.data.ProgressState;
import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.message.MessageWindow2;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.MyApplication;

import app.animation.TextLabel;
import app.scene.Scene;
import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.ScrollArea;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import es7xa.media.video.VideoPlayer;

import java.io.File;
import java.net.URLDecoder;

public class SaveSlotScreen extends Scene
{
    private SpriteFrame backButton;

    /**
     * True when a slot tap writes the game into that slot, false when the tap loads it.
     */
    private boolean saveMode;
    /**
     * Holds one button per slot plus one extra last element. start() puts backButton in that last
     * element only after every createSlotButton call, so the element is null during those calls.
     */
    private SpriteFrame[] slotButtons;
    private ProgressState slotSettings;
    private ScrollArea slotList;
    /**
     * Set by loadSlot when SaveManager.loadGameSlot returns 1; release() then switches to
     * GameRunState instead of the other exits.
     */
    boolean loadSucceeded = false;
    private Sprite frameSprite;
    /**
     * Frames left in the current fade; update() ignores all input while this is above zero.
     */
    private int fadeDuration;
    /**
     * Copied from fadeTo's third argument; when true, update() calls release() on the frame the
     * fade counter reaches zero.
     */
    private boolean filter;
    /**
     * Comes from flags[0]. When true, a background sprite is drawn, back goes straight to
     * TitleScene, and the message windows are not hidden or restored.
     */
    private boolean overlay;
    /**
     * Copied from GameState.saveSlot; release() opens SelectScene with it unless it is -1, in
     * which case GameRunState follows.
     */
    private int nextSceneId;
    /**
     * How many pixels the list may scroll up; clampScroll keeps scrollY between -maxScrollPos and
     * 0.
     */
    private int maxScrollPos;
    private Sprite bgSprite;
    private int slotLayer;
    private Color2 slotOrder;
    /**
     * Per slot, true when the saved description ended in "|" followed by a nonzero number;
     * loadSlot uses it to decide whether the limit-free dialog shows.
     */
    private boolean[] slotUnlocked;
    private boolean needsLoginCheck;
    /**
     * Snapshot of slotUnlocked taken when the buttons are built; loadSlot re-saves variables and
     * the slot for slots marked here.
     */
    private boolean[] slotPendingUnlock;
    private Sprite limitFreeMask;
    private Sprite limitFreeDialog;
    private SpriteFrame alertCloseButton;
    private SpriteFrame alertCancelButton;
    private SpriteFrame alertSendButton;
    /**
     * Limits update()'s permission and login evaluation to one run per start().
     */
    private boolean webChecked;

    /**
     * Delegates through the three-flag constructor, so flags [2] and [3] are both false and no
     * login check is requested.
     */
    public SaveSlotScreen(boolean flag, boolean b)
    {
        this(flag, b, false);
    }

    public SaveSlotScreen(boolean flag, boolean b, boolean b1, boolean b2)
    {
        // init() reads this array by index, so the order here must match the indexes it uses;
        // flags[2] is accepted but not read there.
        super(new boolean[] { flag, b, b1, b2 });
    }

    public SaveSlotScreen(final boolean flag, final boolean b, final boolean b2)
    {
        this(flag, b, b2, false);
    }

    @Override
    public void init(Object args)
    {
        // flags: [0] opened from the title, [1] save mode, [3] run the login check
        final boolean[] flags = (boolean[]) args;
        this.overlay = flags[0];
        this.saveMode = flags[1];
        this.needsLoginCheck = flags[3];
    }

    @Override
    public void start()
    {
        // Hides the in-game menu button and icon while the screen is up; release() shows them
        // again only on the path that opens SelectScene.
        if (GameState.engineCore.menuButton != null)
        {
            GameState.engineCore.menuButton.setVisible(false);
        }
        if (GameState.engineCore.orgMenuIcon != null)
        {
            GameState.engineCore.orgMenuIcon.setVisible(false);
        }
        if (GameState.engineCore != null)
        {
            GameState.engineCore.resetTransition();
        }
        // Cleared so update() evaluates the cloud permission state again for this screen instance.
        this.webChecked = false;
        GameState.gameProject.systemData.soundPlayer.play();
        // slotLayer takes the base font size and slotOrder the system colour; both go to every
        // SpriteFrame built here.
        this.slotLayer = GameState.baseFontSize;
        this.slotOrder = GameState.gameProject.systemData.colorA;
        this.nextSceneId = GameState.saveSlot;
        this.slotSettings = GameState.gameProject.systemData.sizeData;
        // In overlay mode a full background sits at depth 5999, one below the frame sprite at
        // 6000, so the frame and the list draw over it.
        if (this.overlay)
        {
            this.bgSprite = new Sprite(ImageUtils.loadBitmap("Graphics/Background/" + GameState.gameProject.systemData.layerData.lowerBounds.name));
            this.bgSprite.setDepth(5999);
        }
        // An empty frame name gets a 1x1 blank bitmap, so frameSprite is not null; fadeTo and
        // release use it without a check.
        if (!this.slotSettings.origin.isEmpty())
        {
            this.frameSprite = new Sprite(ImageUtils.loadBitmap("Graphics/UI/" + this.slotSettings.origin));
        }
        else
        {
            this.frameSprite = new Sprite(BitmapUtils.createEmpty(1, 1));
        }
        this.frameSprite.setDepth(6000);
        // stateB gives the back button's picture entry index (x) and its position (y, z).
        final PictureEntry set = GameState.gameProject.systemData.pictureEntries[this.slotSettings.stateB.x];
        // When the entry has no distinct second image (target empty or equal to origin), the
        // bundled select_b.png, copied as a mutable ARGB_8888 bitmap, serves as the second image;
        // otherwise the target button image is loaded.
        if (!TextUtils.isEmpty(set.origin.toString())
                && (TextUtils.isEmpty(set.target.toString()) || set.origin.toString().equals(set.target.toString())))
        {
            this.backButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + set.origin),
                    ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select_b.png").copy(Bitmap.Config.ARGB_8888, true),
                    "", null, false, true, this.slotLayer, this.slotOrder);
        }
        else
        {
            this.backButton = new SpriteFrame(ImageUtils.loadBitmap("Graphics/Button/" + set.origin),
                    ImageUtils.loadBitmap("Graphics/Button/" + set.target), "", null, false, true, this.slotLayer, this.slotOrder);
        }
        this.backButton.setLayer(6003);
        this.backButton.setX(this.slotSettings.stateB.y);
        this.backButton.setY(this.slotSettings.stateB.z);
        this.backButton.setVisible(true);
        // angle -1 marks this as the back button, and onSlotClicked turns -1 into exit().
        this.backButton.scaleX = "Back";
        this.backButton.angle = -1;
        // Slots are capped at 12 and one extra element is kept for the back button. Example:
        // countA 20 gives 12 slots and an array length of 13; countA 5 gives length 6.
        int countA = (this.slotSettings.countA > 12) ? 12 : this.slotSettings.countA;
        this.slotButtons = new SpriteFrame[countA + 1];
        this.slotUnlocked = new boolean[this.slotButtons.length];
        this.slotPendingUnlock = new boolean[this.slotButtons.length];
        // Clears every pending flag before createSlotButton may raise some of them.
        for (int defaultThumbWidth = 0; defaultThumbWidth < this.slotButtons.length; ++defaultThumbWidth)
        {
            this.slotPendingUnlock[defaultThumbWidth] = false;
        }
        // The inventory rectangle sets the list's left, top, right and bottom.
        this.slotList = new ScrollArea(this.slotSettings.inventory.left, this.slotSettings.inventory.top, this.slotSettings.inventory.right,
                this.slotSettings.inventory.bottom);
        this.slotList.setLayer(6002);
        // stateA picks the slot buttons' picture entry: origin is the normal image and target the
        // selected one.
        final PictureEntry set2 = GameState.gameProject.systemData.pictureEntries[this.slotSettings.stateA.x];
        Bitmap loadBitmap = ImageUtils.loadBitmap("Graphics/Button/" + set2.origin);
        Bitmap loadBitmap2 = ImageUtils.loadBitmap("Graphics/Button/" + set2.target);
        // select_b.png is stretched to the normal image's width (or to 348 px for one iconIndex
        // value) and made 10 px taller, then drawn over a mutable copy of the selected image. If a
        // step throws, the buttons get whatever loadBitmap2 held at that moment.
        try
        {
            Bitmap loadAsset = BitmapUtils.loadAsset("system/select_b.png");
            if (GameState.iconIndex == 495223)
            {
                loadAsset = ImageUtils.scaleBitmapTo(loadAsset, 348, loadBitmap.getHeight() + 10, false);
            }
            else
            {
                loadAsset = ImageUtils.scaleBitmapTo(loadAsset, loadBitmap.getWidth(), loadBitmap.getHeight() + 10, false);
            }
            loadBitmap2 = loadBitmap2.copy(Bitmap.Config.ARGB_8888, true);
            loadBitmap2 = ImageUtils.drawBitmaps(loadBitmap2, new Bitmap[] { loadAsset });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Every index except the last gets a slot button; the last stays null until backButton is
        // stored there at the end of start().
        for (int defaultThumbWidth2 = 0; defaultThumbWidth2 < this.slotButtons.length; ++defaultThumbWidth2)
        {
            if (defaultThumbWidth2 != this.slotButtons.length - 1)
            {
                this.slotButtons[defaultThumbWidth2] = this.createSlotButton(defaultThumbWidth2, loadBitmap, loadBitmap2);
            }
        }
        // May initialise the cloud state before the fade-in begins.
        autoSaveIfNeeded();
        // Fades from transparent to opaque over 5 frames; false keeps the scene alive when the
        // fade ends.
        this.fadeTo(0.0f, 1.0f, false);
        // Counts rows as (length-1)/countB plus one when length is not a multiple of countB, then
        // multiplies by the row height countC and subtracts the visible height. Example: length
        // 13, countB 3, countC 100 and list height 300 give 4+1 = 5 rows, so 500-300 = 200.
        this.maxScrollPos = (this.slotButtons.length - 1) / this.slotSettings.countB + (this.slotButtons.length % this.slotSettings.countB == 0 ? 0 : 1);
        this.maxScrollPos = this.maxScrollPos * this.slotSettings.countC - this.slotList.height;
        // A negative result means the content fits, so scrolling is disabled.
        if (this.maxScrollPos < 0)
        {
            this.maxScrollPos = 0;
        }
        // With the back button in the array, processButtons, fadeTo, release and key navigation
        // handle it like a slot.
        this.slotButtons[this.slotButtons.length - 1] = this.backButton;
    }

    /**
     * Starts a 5-frame fade from alpha to n on every non-null button, the back button and the
     * frame. The boolean parameter shadows the field name and is stored in filter, so passing true
     * ends the scene through release() once update() counts the fade down.
     */
    public void fadeTo(final float alpha, final float n, final boolean fadeDuration)
    {
        this.fadeDuration = 5;
        for (int i = 0; i < this.slotButtons.length; ++i)
        {
            if (this.slotButtons[i] != null)
            {
                this.slotButtons[i].setAlpha(alpha);
                this.slotButtons[i].fadeTo(n, this.fadeDuration);
            }
        }
        this.backButton.setAlpha(alpha);
        this.backButton.fadeTo(n, this.fadeDuration);
        this.frameSprite.opacity = alpha;
        this.frameSprite.fade(n, this.fadeDuration);
        this.filter = fadeDuration;
    }

    /**
     * Builds the button for slot n inside slotList, laid out in a grid with countB columns, countD
     * column spacing and countC row spacing. Example: countB 3 and n 4 give column 1 and row 1, so
     * x = countD and y = countC. The angle field stores n for onSlotClicked. When Game.active is
     * set, slot 0 starts selected (alpha true) for key navigation. A null result from
     * readSaveInfoSlot leaves a plain button with no text or picture.
     */
    public SpriteFrame createSlotButton(final int n, final Bitmap bitmap, final Bitmap bitmap2)
    {
        final SpriteFrame spriteFrame = new SpriteFrame(bitmap, bitmap2, "", this.slotList, true, false, this.slotLayer, this.slotOrder);
        final int x = n % this.slotSettings.countB;
        final int y = n / this.slotSettings.countB;
        spriteFrame.setX(this.slotSettings.countD * x);
        spriteFrame.setY(this.slotSettings.countC * y);
        spriteFrame.setVisible(true);
        spriteFrame.scaleX = "Click";
        if (Game.active && n == 0)
        {
            spriteFrame.alpha = true;
        }
        spriteFrame.angle = n;
        final String[] readSaveInfoSlot = SaveManager.readSaveInfoSlot(n, false);
        if (readSaveInfoSlot != null)
        {
            // The shared CloudState.boolFlags array is created only once, sized to
            // slotButtons.length; each slot that has save data is then marked true.
            if (CloudState.getInstance().boolFlags == null)
            {
                CloudState.getInstance().boolFlags = new Boolean[this.slotButtons.length];
                for (int i = 0; i < this.slotButtons.length; ++i)
                {
                    CloudState.getInstance().boolFlags[i] = false;
                }
            }
            CloudState.getInstance().boolFlags[n] = true;
            try
            {
                // the description may carry "text|limitFreeFlag"
                String[] split = readSaveInfoSlot[1].split("\\|", -1);
                // The -1 limit keeps trailing empty fields. "hello|1" gives the URL-decoded text
                // "hello" and slotUnlocked true. "abc|" replaces the text with "abc", then
                // Integer.valueOf("") throws and the catch sets false. Text with no "|" is left as
                // stored and not decoded.
                if (split.length > 1)
                {
                    readSaveInfoSlot[1] = URLDecoder.decode(split[0], "utf-8");
                    this.slotUnlocked[n] = (Integer.valueOf(split[1]) != 0);
                }
                else
                {
                    this.slotUnlocked[n] = false;
                }
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
                this.slotUnlocked[n] = false;
            }
            this.slotPendingUnlock[n] = this.slotUnlocked[n];
            if (this.slotSettings.flagC)
            {
                // The existence test uses the name ending in .jpg0, the name saveSlot and
                // quickSave write. The picture is drawn onto the button's reflection bitmap at
                // (indexE, indexF), recycled straight away and then committed.
                if (new File(GameState.basePath + "save_pic" + n + ".jpg" + 0).exists())
                {
                    final Canvas canvas = new Canvas(spriteFrame.getReflection().getBitmap());
                    final Bitmap loadFileBitmap = ImageUtils.loadFileBitmap(GameState.basePath + "save_pic" + n + ".jpg", null);
                    if (loadFileBitmap != null)
                    {
                        canvas.drawBitmap(loadFileBitmap, this.slotSettings.indexE, this.slotSettings.indexF, new Paint());
                        loadFileBitmap.recycle();
                        spriteFrame.getReflection().commit();
                    }
                }
                // Only when thumbnails are enabled, a flagged slot gets the limit-free cover if
                // permissionState is 0 or if fewer flowers have been given than flowerLimit.
                if (this.slotUnlocked[n] && (CloudState.getInstance().permissionState == 0
                        || CloudState.getInstance().flowerLimit > CloudState.getInstance().flowerTotal))
                {
                    this.drawLimitFreeCover(spriteFrame);
                }
            }
            // flagB shows save field [0] at (indexC, indexD) and flagA shows field [1] at (indexA,
            // indexB), both in the system colour.
            if (this.slotSettings.flagB)
            {
                spriteFrame.layer.addLabel(new TextLabel(readSaveInfoSlot[0], this.slotSettings.indexC, this.slotSettings.indexD,
                        GameState.gameProject.systemData.colorA));
            }
            if (this.slotSettings.flagA)
            {
                spriteFrame.layer.addLabel(new TextLabel(readSaveInfoSlot[1], this.slotSettings.indexA, this.slotSettings.indexB,
                        GameState.gameProject.systemData.colorA));
            }
        }
        return spriteFrame;
    }

    /**
     * Runs only when permissionState is 0 and audio is ready: it initialises CloudState and, if
     * that leaves the state at 1, calls isBlocked(0). update()'s login check repeats this
     * sequence.
     */
    private void autoSaveIfNeeded()
    {
        if (CloudState.getInstance().permissionState == 0 && AudioState.ready)
        {
            CloudState.getInstance().init();
            if (CloudState.getInstance().permissionState == 1)
            {
                CloudState.getInstance().isBlocked(0);
            }
        }
    }

    @Override
    public void update()
    {
        // While a fade runs, input is ignored. Example: fadeTo sets 5, and on the fifth frame the
        // counter reaches 0, so release() runs if filter is set.
        if (this.fadeDuration > 0)
        {
            --this.fadeDuration;
            if (this.filter && this.fadeDuration == 0)
            {
                this.release();
            }
        }
        else
        {
            // Runs once per start(). In state 2, a login check is requested when the status is 1
            // and audio is ready, or when the status is 2 and any of the four remaining counts is
            // above zero. restFlowers and flowerBasketTimeline are parsed from strings here, so a
            // non-numeric value throws out of update().
            if (CloudState.getInstance().permissionState == 2 && !this.webChecked)
            {
                if (CloudState.getInstance().permissionStatus == 1 && AudioState.ready)
                {
                    this.needsLoginCheck = true;
                }
                else if (CloudState.getInstance().permissionStatus == 2 && (MyApplication.appUtility.login.flowersBasketRest > 0
                        || Double.valueOf(MyApplication.appUtility.login.restFlowers) > 0.0
                        || Integer.valueOf(MyApplication.appUtility.login.flowerBasketTimeline) > 0
                        || MyApplication.appUtility.login.restRainbow > 0))
                {
                    this.needsLoginCheck = true;
                }
                this.webChecked = true;
            }
            // The request is cleared as soon as it is taken; while audio is not ready it stays
            // pending for later frames.
            if (this.needsLoginCheck && AudioState.ready)
            {
                Log.e("DEVLOG", "登录 校验");
                this.needsLoginCheck = false;
                // If the state is not yet 1, this runs the same init and isBlocked(0) sequence as
                // autoSaveIfNeeded; if it is already 1, only the flower count is refreshed.
                if (CloudState.getInstance().permissionState != 1)
                {
                    CloudState.getInstance().init();
                    if (CloudState.getInstance().permissionState == 1)
                    {
                        CloudState.getInstance().isBlocked(0);
                    }
                }
                else
                {
                    CloudState.getInstance().refreshFlowers();
                }

                // Limit-free mode ends once the FlowerTask count is positive and reaches
                // flowerLimit. Example: a limit of 10 and a count of 12 end it, but a count of 0
                // keeps it even when the limit is 0. In state 1 the change is followed by
                // isBlocked(100) and a cloud save of the variable table.
                if (CloudState.getInstance().limitFree)
                {
                    final int flowerCount = FlowerTask.getFlowerCount();
                    if (flowerCount > 0 && flowerCount >= CloudState.getInstance().flowerLimit)
                    {
                        CloudState.getInstance().limitFree = false;
                        Log.d("WEB", "更变为非限免游戏");
                        if (CloudState.permissionState == 1)
                        {
                            CloudState.getInstance().isBlocked(100);
                            CloudState.getInstance().saveToCloud(GameState.saveData.variableTable.toText());
                        }
                    }
                }
                CloudState.getInstance().lastSyncTime = 0L;
            }

            // The dialog, while shown, takes all input. A drag on a scrollable list is handled
            // next, and taps or keys are not processed during it.
            if (this.updateLimitFreeDialog())
            {
                return;
            }
            if (this.clampScroll()) return;
            this.processButtons();
            if (handleSlotNavigation()) return;
        }
    }

    /**
     * Draws cloud_Limit_free.png onto the button's reflection at the thumbnail position (indexE,
     * indexF), so it covers the thumbnail. Nothing is drawn if the asset does not load.
     */
    private void drawLimitFreeCover(final SpriteFrame spriteFrame)
    {
        Bitmap loadAsset = BitmapUtils.loadAsset("system/cloud/cloud_Limit_free.png");
        if (loadAsset != null)
        {
            new Canvas(spriteFrame.getReflection().getBitmap()).drawBitmap(loadAsset, this.slotSettings.indexE,
                    this.slotSettings.indexF,
                    new Paint());
            loadAsset.recycle();
            spriteFrame.getReflection().commit();
        }
    }

    /**
     * Checks the back button first: when backButton.checkVisible() is true or the back key flag is
     * set, the flag is cleared so the press is handled once, and the screen exits. Otherwise every
     * button, the back button included, is updated and checked. Angle -1 routes the back button to
     * exit() through onSlotClicked.
     */
    public void processButtons()
    {
        this.backButton.updateFrame();
        if (this.backButton.checkVisible() || Input.backPressed)
        {
            Input.backPressed = false;
            GameState.gameProject.systemData.soundPlayer.play();
            this.exit();
        }
        else
        {
            for (final SpriteFrame spriteFrame : this.slotButtons)
            {
                spriteFrame.updateFrame();
                if (spriteFrame.checkVisible())
                {
                    if (GameState.debugEnabled)
                    {
                        // first tap selects the slot, second tap opens it
                        if (!spriteFrame.alpha)
                        {
                            spriteFrame.alpha = true;
                            for (final SpriteFrame spriteFrame3 : this.slotButtons)
                            {
                                if (spriteFrame3 != spriteFrame)
                                {
                                    spriteFrame3.alpha = false;
                                }
                            }
                        }
                        else
                        {
                            GameState.gameProject.systemData.soundPlayer.play();
                            this.onSlotClicked(spriteFrame.angle);
                        }
                    }
                    else
                    {
                        GameState.gameProject.systemData.soundPlayer.play();
                        this.onSlotClicked(spriteFrame.angle);
                    }
                }
            }
        }
    }

    /**
     * Moves the list by the finger's travel since the last anchor, but only when the new position
     * lies within [-maxScrollPos, 0]. Example: scrollY -50, touchStartY 400 and touchY 380 give
     * -70, which is accepted if maxScrollPos is at least 70. A rejected move leaves the anchor
     * unchanged, so the delta keeps growing from the old touch point. Any drag on a scrollable
     * list returns true, even when nothing moved.
     */
    public boolean clampScroll()
    {
        boolean b = false;
        if (!Input.dragging || this.slotList == null || !this.slotList.canScroll())
        {
            return false;
        }
        b = true;
        final int n = (int) (this.slotList.scrollY + (Input.touchY - Input.touchStartY));
        if (n <= 0 && n >= this.maxScrollPos * -1)
        {
            this.slotList.scrollY = n;
            Input.touchStartY = Input.touchY;
        }
        return b;
    }

    /**
     * Resets the countdown keyed by class name plus "CmdBack". In overlay mode TitleScene is set
     * at once and release() runs with no fade; release() does not replace that scene because
     * overlay is true and nothing was loaded. Otherwise the screen fades out and release() picks
     * the scene.
     */
    public void exit()
    {
        GameTimeStats.getInstance().resetCountdown(this.getClass().getName() + "CmdBack");
        if (this.overlay)
        {
            Game.scene = new TitleScene(false);
            this.release();
        }
        else
        {
            this.fadeTo(1.0f, 0.0f, true);
        }
    }

    /**
     * The countdown key is the class name followed by "true" or "false" for the mode; index -1 is
     * the back button.
     */
    public void onSlotClicked(int nextIndex)
    {
        GameTimeStats.getInstance().resetCountdown(this.getClass().getName() + this.saveMode);
        if (-1 == nextIndex)
        {
            this.exit();
        }
        else if (this.saveMode)
        {
            this.saveSlot(nextIndex);
        }
        else
        {
            this.loadSlot(nextIndex);
        }
    }

    /**
     * Stops any playing video first, printing and ignoring failures. A flagged slot shows the
     * limit-free dialog when limit-free mode is off and flowers are still below flowerLimit.
     * Otherwise a pending slot has its variables loaded and saved again before the slot loads. A
     * result of 1 starts the fade-out that leads to GameRunState, and a pending slot is then saved
     * back under the same index. Any other result leaves the screen open.
     */
    public void loadSlot(final int n)
    {
        try
        {
            if (VideoPlayer.getInstance() != null)
            {
                VideoPlayer.getInstance().stop();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (this.slotUnlocked[n] && !CloudState.getInstance().limitFree
                && CloudState.getInstance().flowerLimit > CloudState.getInstance().flowerTotal)
        {
            this.showLimitFreeDialog();
        }
        else
        {
            if (this.slotPendingUnlock[n])
            {
                SaveManager.loadVars();
                SaveManager.saveVars();
            }
            if (SaveManager.loadGameSlot(n, false) == 1)
            {
                this.loadSucceeded = true;
                this.fadeTo(1.0f, 0.0f, true);
                if (this.slotPendingUnlock[n])
                {
                    SaveManager.saveGameSlot(n, false);
                }
            }
        }
    }

    /**
     * Saves first, so redrawSlotPhoto reads the new slot text. With no bitmap held, the current
     * frame is captured; otherwise the bitmap is replaced by the cloud archive's title bitmap for
     * the cloud save slot. The image goes to save_pic<n>.jpg0, the button is redrawn, the bitmap
     * is recycled and cleared, and the screen exits.
     */
    public void saveSlot(final int n)
    {
        SaveManager.saveGameSlot(n, false);
        if (GameState.bgBitmap == null)
        {
            GameState.bgBitmap = GameState.captureFlippedFrame();
        }
        else
        {
            GameState.bgBitmap = CloudState.getInstance().cloudArchive.loadTitleBitmap(GameState.gamePath, String.valueOf(CloudState.getInstance().saveSlot));
        }
        if (GameState.bgBitmap != null)
        {
            ImageUtils.saveBitmap("save_pic" + n + ".jpg0", GameState.bgBitmap, Bitmap.CompressFormat.JPEG);
        }
        this.redrawSlotPhoto(n);
        if (GameState.bgBitmap != null && !GameState.bgBitmap.isRecycled())
        {
            GameState.bgBitmap.recycle();
        }
        GameState.bgBitmap = null;
        this.exit();
    }

    /**
     * Finds the button whose angle equals n, so n must match a slot button. It adds the slot's
     * text labels and draws the stored thumbnail the same way createSlotButton does.
     */
    public void redrawSlotPhoto(final int n)
    {
        SpriteFrame back = null;
        for (int i = 0; i < this.slotButtons.length; ++i)
        {
            if (this.slotButtons[i].angle == n)
            {
                back = this.slotButtons[i];
                break;
            }
        }
        final String[] readSaveInfoSlot = SaveManager.readSaveInfoSlot(n, false);
        if (readSaveInfoSlot != null)
        {
            if (this.slotSettings.flagB)
            {
                back.layer.addLabel(new TextLabel(readSaveInfoSlot[0], this.slotSettings.indexC, this.slotSettings.indexD,
                        GameState.gameProject.systemData.colorA));
            }
            if (this.slotSettings.flagA)
            {
                back.layer.addLabel(new TextLabel(readSaveInfoSlot[1], this.slotSettings.indexA, this.slotSettings.indexB,
                        GameState.gameProject.systemData.colorA));
            }
            if (new File(GameState.basePath + "save_pic" + n + ".jpg" + 0).exists())
            {
                final Canvas canvas = new Canvas(back.getReflection().getBitmap());
                final Bitmap loadFileBitmap = ImageUtils.loadFileBitmap(GameState.basePath + "save_pic" + n + ".jpg", null);
                if (loadFileBitmap != null)
                {
                    canvas.drawBitmap(loadFileBitmap, this.slotSettings.indexE, this.slotSettings.indexF, new Paint());
                    loadFileBitmap.recycle();
                    back.getReflection().commit();
                }
            }
        }
    }

    /**
     * Tears down in order: background, message windows (saved and hidden unless overlay), frame,
     * buttons, dialog, list children, shared bitmap, then the next scene.
     */
    @Override
    public void release()
    {
        if (this.overlay)
        {
            this.bgSprite.dispose();
        }
        if (!this.overlay)
        {
            final MessageWindow2[] messageWindows = GameState.engineCore.messageWindows;
            for (int i = 0; i < messageWindows.length; ++i)
            {
                messageWindows[i].saveAndHide();
            }
        }
        this.frameSprite.dispose();
        this.backButton.release();
        SpriteFrame[] slotButtons;
        for (int length2 = (slotButtons = this.slotButtons).length, j = 0; j < length2; ++j)
        {
            slotButtons[j].release();
        }
        this.hideLimitFreeDialog();
        if (this.slotList != null)
        {
            if (this.slotList.children != null)
            {
                // Walks backwards because removeChild shrinks the list, so lower indexes stay
                // valid.
                for (int k = this.slotList.children.size() - 1; k >= 0; --k)
                {
                    final Sprite sprite = (Sprite) this.slotList.children.get(k);
                    sprite.dispose();
                    this.slotList.removeChild(sprite);
                }
            }
            this.slotList.release();
            this.slotList = null;
        }
        if (GameState.bgBitmap != null && !GameState.bgBitmap.isRecycled())
        {
            GameState.bgBitmap.recycle();
        }
        GameState.bgBitmap = null;
        // A successful load goes to GameRunState and leaves the message windows hidden. Otherwise,
        // when not in overlay mode, the windows are restored, then SelectScene opens with the menu
        // shown again, or GameRunState opens when nextSceneId is -1. In overlay mode Game.scene is
        // left as exit() set it.
        if (this.loadSucceeded)
        {
            Game.scene = new GameRunState();
        }
        else
        {
            if (!this.overlay)
            {
                final MessageWindow2[] messageWindows2 = GameState.engineCore.messageWindows;
                for (int length3 = messageWindows2.length, l = 0; l < length3; ++l)
                {
                    messageWindows2[l].restoreVisibility();
                }
            }
            if (!this.overlay)
            {
                if (this.nextSceneId != -1)
                {
                    if (GameState.engineCore.menuButton != null)
                    {
                        GameState.engineCore.menuButton.setVisible(GameState.gameProject.systemData.flagM);
                    }
                    if (GameState.engineCore.orgMenuIcon != null)
                    {
                        GameState.engineCore.orgMenuIcon.setVisible(true);
                    }
                    Game.scene = new SelectScene(this.nextSceneId);
                }
                else
                {
                    Game.scene = new GameRunState();
                }
            }
        }
    }

    /**
     * Saves slot n through SaveManager.saveGame and writes a freshly captured frame as its
     * thumbnail without any screen instance. It overwrites GameState.bgBitmap and then recycles
     * and clears it.
     */
    public static void quickSave(final int n)
    {
        SaveManager.saveGame(n);
        GameState.bgBitmap = GameState.captureFlippedFrame();
        if (GameState.bgBitmap != null)
        {
            ImageUtils.saveBitmap("save_pic" + n + ".jpg0", GameState.bgBitmap, Bitmap.CompressFormat.JPEG);
        }
        if (GameState.bgBitmap != null && !GameState.bgBitmap.isRecycled())
        {
            GameState.bgBitmap.recycle();
        }
        GameState.bgBitmap = null;
    }

    /**
     * SaveManager.loadGame(n) is called first whatever b is; only when it returns true and b is
     * set are save<n>.oge and save_pic<n>.jpg0 deleted if present.
     */
    public static void deleteSlotFiles(final int n, final boolean b)
    {
        if (SaveManager.loadGame(n) && b)
        {
            final File file = new File(GameState.basePath + "save" + n + ".oge");
            if (file.exists())
            {
                file.delete();
            }
            final File file2 = new File(GameState.basePath + "save_pic" + n + ".jpg0");
            if (file2.exists())
            {
                file2.delete();
            }
        }
    }

    /**
     * Hides any earlier dialog first, so repeated calls do not stack sprites. A full-screen black
     * mask with alpha 153 sits at depth 6009, under the centred dialog at 6010 and its buttons at
     * 6011. The flower count shown is ceil(flowerLimit - flowerTotal), so a difference of 2.5
     * shows 3. The send button starts 10 px before the cancel button's right edge.
     */
    private void showLimitFreeDialog()
    {
        this.hideLimitFreeDialog();
        this.limitFreeMask = new Sprite(Game.width, Game.height, new Color2(0, 0, 0, 153));
        this.limitFreeMask.x = 0;
        this.limitFreeMask.y = 0;
        this.limitFreeMask.setDepth(6009);
        this.limitFreeMask.visible = true;
        this.limitFreeMask.opacity = 1.0f;
        this.limitFreeMask.text = "";
        this.limitFreeDialog = new Sprite(BitmapUtils.loadAsset("system/cloud/limitFree/MoreAlertBack.png"));
        this.limitFreeDialog.x = (Game.width - this.limitFreeDialog.width) / 2;
        this.limitFreeDialog.y = (Game.height - this.limitFreeDialog.height) / 2;
        this.limitFreeDialog.setDepth(6010);
        this.limitFreeDialog.setText("检测到您在限免期间存储的数据", 60, 60, new Color2(46, 47, 49), 14.0f, 0, null);
        this.limitFreeDialog.setText("您需要" + (int) Math.ceil(CloudState.getInstance().flowerLimit - CloudState.getInstance().flowerTotal) + "朵鲜花来解锁。",
                86, 78, new Color2(46, 47, 49), 14.0f, 0, null);
        this.alertCloseButton = new SpriteFrame(BitmapUtils.loadAsset("system/cloud/limitFree/AlertClose.png"), null, "", null, false, false,
                0, null);
        this.alertCloseButton.setX(this.limitFreeDialog.x + 260);
        this.alertCloseButton.setY(this.limitFreeDialog.y + 10);
        this.alertCloseButton.setLayer(6011);
        this.alertCancelButton = new SpriteFrame(BitmapUtils.loadAsset("system/cloud/limitFree/AlertLeft.png"), null, "", null, true, false, 0,
                null);
        this.alertCancelButton.setX(this.limitFreeDialog.x + 10);
        this.alertCancelButton.setY(this.limitFreeDialog.y + 125);
        this.alertCancelButton.setLayer(6011);
        this.alertCancelButton.reflection.setText("取消", 63, 17, new Color2(46, 47, 49), 14.0f, 0, null);
        this.alertCancelButton.updateFrame();
        this.alertSendButton = new SpriteFrame(BitmapUtils.loadAsset("system/cloud/limitFree/AlertRight.png"), null, "", null, true, false, 0,
                null);
        this.alertSendButton.setX(this.alertCancelButton.getX() + this.alertCancelButton.getBitmapWidth() - 10);
        this.alertSendButton.setY(this.limitFreeDialog.y + 125);
        this.alertSendButton.setLayer(6011);
        this.alertSendButton.reflection.setText("送花", 63, 17, new Color2(255, 102, 0), 14.0f, 0, null);
        this.alertSendButton.updateFrame();
    }

    /**
     * Returns true on every frame while the dialog exists, and also on the frame it is closed, so
     * update() skips all other input. Close, back and cancel hide it. Send hides it when the
     * button's tag is "noweb"; otherwise it releases the whole screen without a load. A tap on the
     * dialog body is absorbed, and a tap on the mask outside it hides the dialog.
     */
    private boolean updateLimitFreeDialog()
    {
        boolean b = false;
        if (this.limitFreeDialog != null)
        {
            if (this.alertCloseButton != null && (this.alertCloseButton.checkVisible() || Input.backPressed))
            {
                Input.backPressed = false;
                GameState.gameProject.systemData.soundPlayer.play();
                this.hideLimitFreeDialog();
            }
            if (this.alertCancelButton != null && this.alertCancelButton.checkVisible())
            {
                GameState.gameProject.systemData.soundPlayer.play();
                this.hideLimitFreeDialog();
            }
            if (this.alertSendButton != null && this.alertSendButton.checkVisible())
            {
                if (this.alertSendButton.scaleX != null && "noweb".equals(this.alertSendButton.scaleX.toString()))
                {
                    this.hideLimitFreeDialog();
                    return true;
                }
                this.release();
            }
            if (this.limitFreeDialog != null && this.limitFreeDialog.isClicked() && Input.isPressed())
            {
                b = true;
            }
            else
            {
                if (this.limitFreeMask != null)
                {
                    this.limitFreeMask.update();
                    if (this.limitFreeMask.isClicked() && Input.isPressed())
                    {
                        GameState.gameProject.systemData.soundPlayer.play();
                        this.hideLimitFreeDialog();
                    }
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * Each part is checked for null, so release() and showLimitFreeDialog can call this whether or
     * not the dialog is open.
     */
    private void hideLimitFreeDialog()
    {
        if (this.limitFreeMask != null)
        {
            this.limitFreeMask.dispose();
            this.limitFreeMask = null;
        }
        if (this.limitFreeDialog != null)
        {
            this.limitFreeDialog.dispose();
            this.limitFreeDialog = null;
        }
        if (this.alertCloseButton != null)
        {
            this.alertCloseButton.release();
            this.alertCloseButton = null;
        }
        if (this.alertCancelButton != null)
        {
            this.alertCancelButton.release();
            this.alertCancelButton = null;
        }
        if (this.alertSendButton != null)
        {
            this.alertSendButton.release();
            this.alertSendButton = null;
        }
    }

    /**
     * Keyboard handling runs only when Game.active is set. Confirm activates the first selected
     * button (alpha true). Up and down find the selected index, search backwards or forwards with
     * wraparound for a button that is non-null, not 1x1 and starts left of Game.width, then select
     * it and scroll to it. For three iconIndex values the button's right edge must also fit.
     * Example: length 5 and selection 0 with up tries -1, wraps to 4 (the back button) and selects
     * it if it qualifies. An up or down press returns true even when nothing was selected.
     */
    public boolean handleSlotNavigation()
    {
        boolean b = false;
        if (Game.active)
        {
            if (Input.confirmPressed)
            {
                Input.clearKeys();
                SpriteFrame[] slotButtons;
                for (int length = (slotButtons = this.slotButtons).length, i = 0; i < length; ++i)
                {
                    final SpriteFrame spriteFrame = slotButtons[i];
                    if (spriteFrame != null)
                    {
                        try
                        {
                            if (spriteFrame.alpha)
                            {
                                this.onSlotClicked(spriteFrame.angle);
                                return true;
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if (Input.upPressed)
            {
                Input.clearKeys();
                for (int k = 0; k < this.slotButtons.length; ++k)
                {
                    if (this.slotButtons[k] != null)
                    {
                        try
                        {
                            if (this.slotButtons[k].alpha)
                            {
                                // search backwards for the next usable button, wrapping to the end
                                int n = k - 1;
                                while (true)
                                {
                                    if (n >= 0 && n < this.slotButtons.length)
                                    {
                                        if (GameState.iconIndex == 50116 || GameState.iconIndex == 723952 || GameState.iconIndex == 495223)
                                        {
                                            if (this.slotButtons[n] != null && this.slotButtons[n] != null
                                                    && this.slotButtons[n].getBitmapWidth() != 1 && this.slotButtons[n].getBitmapHeight() != 1
                                                    && this.slotButtons[n].getX() < Game.width
                                                    && this.slotButtons[n].getX() + this.slotButtons[n].getBitmapWidth() < Game.width)
                                            {
                                                this.slotButtons[n].alpha = true;
                                                this.scrollToButton(this.slotButtons[n]);
                                                this.slotButtons[k].alpha = false;
                                                break;
                                            }
                                        }
                                        else if (this.slotButtons[n] != null && this.slotButtons[n] != null
                                                && this.slotButtons[n].getBitmapWidth() != 1 && this.slotButtons[n].getBitmapHeight() != 1 && this.slotButtons[n].getX() < Game.width)
                                        {
                                            this.slotButtons[n].alpha = true;
                                            this.scrollToButton(this.slotButtons[n]);
                                            this.slotButtons[k].alpha = false;
                                            break;
                                        }
                                    }
                                    if (--n < 0)
                                    {
                                        n = this.slotButtons.length - 1;
                                    }
                                }
                                return true;
                            }
                        }
                        catch (Exception ex2)
                        {
                            ex2.printStackTrace();
                        }
                    }
                }
                return true;
            }
            if (Input.downPressed)
            {
                Input.clearKeys();
                for (int l = 0; l < this.slotButtons.length; ++l)
                {
                    if (this.slotButtons[l] != null)
                    {
                        try
                        {
                            if (this.slotButtons[l].alpha)
                            {
                                // search forwards for the next usable button, wrapping to the start
                                int n2 = l + 1;
                                while (true)
                                {
                                    if (n2 >= 0 && n2 < this.slotButtons.length)
                                    {
                                        if (GameState.iconIndex == 50116 || GameState.iconIndex == 723952 || GameState.iconIndex == 495223)
                                        {
                                            if (this.slotButtons[n2] != null && this.slotButtons[n2] != null
                                                    && this.slotButtons[n2].getBitmapWidth() != 1 && this.slotButtons[n2].getBitmapHeight() != 1
                                                    && this.slotButtons[n2].getX() < Game.width
                                                    && this.slotButtons[n2].getX() + this.slotButtons[n2].getBitmapWidth() < Game.width)
                                            {
                                                this.slotButtons[n2].alpha = true;
                                                this.scrollToButton(this.slotButtons[n2]);
                                                this.slotButtons[l].alpha = false;
                                                break;
                                            }
                                        }
                                        else if (this.slotButtons[n2] != null && this.slotButtons[n2] != null
                                                && this.slotButtons[n2].getBitmapWidth() != 1 && this.slotButtons[n2].getBitmapHeight() != 1 && this.slotButtons[n2].getX() < Game.width)
                                        {
                                            this.slotButtons[n2].alpha = true;
                                            this.scrollToButton(this.slotButtons[n2]);
                                            this.slotButtons[l].alpha = false;
                                            break;
                                        }
                                    }
                                    n2++;
                                    if (n2 >= this.slotButtons.length)
                                    {
                                        n2 = 0;
                                    }
                                }
                                return true;
                            }
                        }
                        catch (Exception ex3)
                        {
                            ex3.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }
        return b;
    }

    /**
     * Usable height is the smaller of the list height and the space from the list's top to the
     * screen bottom. A button with no bitmap resets the scroll to the top. A button above the view
     * scrolls by one button height, clamped at 0. A button below the view is aligned to the bottom
     * edge. Example: height 300, button y 400, button height 100 and scrollY -50 give 450 > 300,
     * so scrollY becomes 300-400-100 = -200.
     */
    private void scrollToButton(final SpriteFrame spriteFrame)
    {
        int n = this.slotList.height;
        if (Game.height - this.slotList.y < n)
        {
            n = Game.height - this.slotList.y;
        }
        if (spriteFrame.mainTexture.getBitmap() == null)
        {
            this.slotList.scrollY = 0;
        }
        else if (spriteFrame.getY() + this.slotList.scrollY < 0)
        {
            this.slotList.scrollY += spriteFrame.getBitmapHeight();
            if (this.slotList.scrollY > 0)
            {
                this.slotList.scrollY = 0;
            }
        }
        else if (spriteFrame.getY() + spriteFrame.getBitmapHeight() + this.slotList.scrollY > n)
        {
            this.slotList.scrollY = n - spriteFrame.getY() - spriteFrame.getBitmapHeight();
        }
    }
}
