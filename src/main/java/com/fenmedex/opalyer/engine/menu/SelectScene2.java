/*
 * Runs a selection menu whose options can be bought with flowers, with a confirm/cancel step and a
 * result popup; subclasses fill in layout, buttons and item drawing through empty hook methods.
 * start reads the item list, column count and tint from the project's system data, calls
 * loadResources, buildLayout and prepareButtons in that order, and in keyboard mode builds a focus
 * order. Each update handles keys first, then any pending result message, rebuild flags, and one
 * of three modes: result dialog open, confirming a choice, or idle. Confirming runs the item's
 * cost check, which frees, buys or sends the player to the flower purchase scene.
 */
package com.fenmedex.opalyer.engine.menu;

import android.graphics.Bitmap;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import app.scene.Scene;

import com.fenmedex.opalyer.engine.data.PictureEntry;
import com.fenmedex.opalyer.engine.data.SizeData;
import com.fenmedex.opalyer.engine.flowerpurchase.FlowerPurchaseScene;
import com.fenmedex.opalyer.engine.oplayer.GameTimeStats;
import com.fenmedex.opalyer.engine.util.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择场景基类 -- 带购买确认、鲜花费用检查及结果弹窗的选择菜单
 *
 * 以按钮列表形式展示选项，支持键盘导航、确认/取消按钮、结果弹窗等。
 * 子类通过 buildLayout / prepareButtons / bindItem / updateItem 等回调
 * 初始化内容和绘制。
 */
public class SelectScene2 extends Scene {

    /** 选项数据 */
    protected PictureEntry[] items;

    protected Color2 resourceSet;

    /** 当前选中的项目索引 */
    protected int selectedIndex;

    /**
     * Bounds every loop over buttons; start never assigns it, so it stays 0 unless a hook such as
     * prepareButtons sets it.
     */
    protected int itemCount;

    /** 布局列数 */
    protected int columnCount;

    // 预览组件

    protected Bitmap preview;
    protected Sprite[] labels;
    protected Sprite[] icons;
    protected Sprite[] backgrounds;
    protected Sprite background;
    protected Sprite overlay;
    protected Sprite hint;
    protected Sprite tip;

    // 按钮组件

    protected SpriteFrame defaultButton;
    protected SpriteFrame[] buttons;
    /** 确认（左）与取消（右）按钮 */
    protected SpriteFrame leftButton, rightButton;
    protected Sprite focusSprite;

    /** 购买时传入的数量 */
    protected int quota;

    /**
     * Set when the result dialog closes so the next update rebuilds the layout through
     * refreshScene.
     */
    private boolean reloadPending;
    /**
     * Set in start and after the result dialog closes so the next update rebinds every item
     * through refreshItems.
     */
    private boolean initPending;
    /**
     * Result of tryBuy, either "success" or an error text, held until the next update turns it
     * into a popup.
     */
    private String pendingMessage;
    /**
     * True while a purchase result is shown; it blocks keyboard handling and the default-button
     * check.
     */
    private boolean dialogOpen;
    private FailDialog dialog;

    final String flowerLabel = "剩余鲜花:";
    final String totalLabel = "总价:";
    final int maxTotal = 6000;

    /** 按钮焦点描边 */
    private Sprite cursor;
    /**
     * True while the confirm/cancel pair is active; subclasses set it with setNavigating and
     * resetSelection clears it.
     */
    private boolean navigating;
    /** 选项焦点顺序 */
    private List<Integer> sortedIndices;

    @Override
    public void start() {

        items = GameState.gameProject.system.pictures;
        columnCount = GameState.gameProject.system.columnCount;
        resourceSet = GameState.gameProject.system.tintColor;

        navigating = false;    // 关闭确认焦点
        dialogOpen = false;    // 关闭结果弹出窗口
        initPending = true;    // 加载选项内容
        quota = 1;

        // Refreshes the available balance before any cost is compared against availableCoins.
        GameState.gameProject.updateAvailable();

        loadResources();

        buildLayout();

        prepareButtons();

        // The focus list and cursor exist only in keyboard mode, and the methods that use them are
        // reached only from handleInput, which returns early otherwise.
        if (Game.keyboardMode) {
            // 键盘导航：默认选中返回按钮并创建焦点框
            defaultButton.alpha = true;
            cursor = new Sprite(BitmapUtils.loadAsset("system/select_b.png"));
            cursor.setZ(6050);
            moveCursorTo(defaultButton);

            /*** 焦点顺序：返回按钮在最前，其余按钮按从上到下、从左到右的顺序排列 ***/
            sortedIndices = new ArrayList<Integer>();
            // Entry -1 stands for the default (back) button and stays first, because the insertion
            // loop starts at position 1.
            sortedIndices.add(-1);
            // Insertion sort by y, then x; e.g. buttons 0 at (10,50), 1 at (10,20), 2 at (40,20)
            // give [-1,0], then [-1,1,0], then [-1,1,2,0].
            for (int i = 0; i < itemCount; i++) {
                if (sortedIndices.size() > 1) {
                    boolean added = false;
                    for (int j = 1; j < sortedIndices.size(); j++) {
                        // 按钮的y小于接下来的按钮,排入前部
                        if (buttons[i].getY() < buttons[sortedIndices.get(j)].getY()) {
                            sortedIndices.add(j, i);
                            added = true;
                            break;
                        }
                        // y相同的情况,较小的x排入前列
                        if (buttons[i].getY() == buttons[sortedIndices.get(j)].getY()
                            && buttons[i].getX() < buttons[sortedIndices.get(j)].getX()) {
                            sortedIndices.add(j, i);
                            added = true;
                            break;
                        }
                    }
                    // 所有的都比这个大,放入尾端
                    if (!added) {
                        sortedIndices.add(i);
                    }
                } else {
                    sortedIndices.add(i);
                }
            }
        }
    }

    @Override
    public void update() {
        // A handled key consumes the whole frame, so nothing else in update runs that frame.
        if (handleInput()) {
            return;
        }

        // 显示待处理的结果
        if (pendingMessage != null && pendingMessage.length() > 0) {
            showResult(pendingMessage);
            pendingMessage = null;
            return;
        }

        // 重建布局
        if (reloadPending) {
            reloadPending = false;
            refreshScene();
        }

        // 需要加载内容
        if (initPending) {
            initPending = false;
            refreshItems();
        }

        if (!navigating && !dialogOpen) {
            if (checkDefaultPressed()) {
                return;
            }
        }

        // Dialog mode: a back press or a finished dialog closes it; a success result creates no
        // FailDialog, so it closes only on back press or when isAutoClose returns true.
        if (dialogOpen) {
            boolean confirm = Input.backPressed;
            if (dialog != null) {
                dialog.update();
                if (confirm || dialog.isFinished()) {
                    confirm = true;
                }
            }
            if (confirm || isAutoClose()) {
                Input.backPressed = false;
                closeDialog();
                // Both flags are raised so the next update rebuilds the layout and then refreshes
                // every item with the post-purchase data.
                reloadPending = true;
                initPending = true;
            }
        } else if (navigating) {
            boolean confirm = Input.backPressed;
            if (leftButton != null) {
                leftButton.updateFrame();
                if (leftButton.checkVisible()) {
                    confirmSelection();
                    confirm = true;
                }
            }
            if (rightButton != null) {
                rightButton.updateFrame();
                if (confirm || rightButton.checkVisible()) {
                    confirm = true;
                }
            }
            // Runs every confirm-mode frame, including the frame on which the pair is torn down.
            onAnimate();
            if (confirm) {
                Input.backPressed = false;
                resetSelection();
            }
        } else {
            onUpdate();
        }
    }

    /**
     * Frees sprites and bitmaps, then runs closeDialog and resetSelection, so the subclass hooks
     * onDialogClosed and onCleanup fire before onRelease.
     */
    @Override
    public void dispose() {
        if (background != null) {
            background.dispose();
            background = null;
        }

        if (focusSprite != null) {
            focusSprite.dispose();
            focusSprite = null;
        }

        if (defaultButton != null) {
            defaultButton.release();
            defaultButton = null;
        }

        if (preview != null) {
            if (!preview.isRecycled()) {
                preview.recycle();
            }
            preview = null;
        }

        releaseOverlay();
        releaseItemResources();
        closeDialog();
        resetSelection();
        onRelease();

        if (cursor != null) {
            cursor.dispose();
            cursor = null;
        }

        if (sortedIndices != null) {
            sortedIndices.clear();
            sortedIndices = null;
        }
    }

    /**
     * 处理键盘输入：确认键与方向键
     */
    public boolean handleInput() {

        if (!Game.keyboardMode) {
            return false;
        }

        if (dialogOpen) {
            return false;
        }

        if (Input.confirmPressed) {
            Input.clearKeys();
            GameState.gameProject.system.clickSound.play(1);

            // The focused button decides the action: back exits, left confirms the purchase, right
            // cancels, and in both of the latter cases focus returns to the back button.
            if (defaultButton != null && defaultButton.alpha) {
                dispose();
                exitScene();
            } else if (leftButton != null && leftButton.alpha) {
                leftButton.alpha = false;
                defaultButton.alpha = true;
                moveCursorTo(defaultButton);
                confirmSelection();
                resetSelection();
            } else if (rightButton != null && rightButton.alpha) {
                rightButton.alpha = false;
                defaultButton.alpha = true;
                moveCursorTo(defaultButton);
                resetSelection();
            } else {
                // An item is focused: it becomes selectedIndex, onItemChosen runs, and focus moves
                // to the right (cancel) button when present, otherwise to the left one.
                for (int i = 0; i < itemCount; i++) {
                    if (buttons[i] == null)
                        continue;
                    if (buttons[i].alpha) {
                        buttons[i].alpha = false;
                        selectedIndex = i;
                        onItemChosen();
                        SpriteFrame n = rightButton != null ? rightButton : leftButton;
                        n.alpha = true;
                        moveCursorTo(n);
                    }
                }
            }
            return true;
        }

        // Up/left and down/right move between the confirm pair while it is shown, or otherwise
        // step one place through the sorted focus list.
        if (Input.upPressed || Input.leftPressed) {
            if (navigating) {
                moveFocusHorizontal();
            } else {
                moveSelection(-1);
            }
            return true;
        }
        if (Input.downPressed || Input.rightPressed) {
            if (navigating) {
                moveFocusHorizontal();
            } else {
                moveSelection(1);
            }
            return true;
        }


        return false;
    }

    /**
     * 刷新场景
     */
    private void refreshScene() {
        releaseOverlay();
        buildLayout();
    }

    private void releaseOverlay() {
        if (overlay != null) {
            overlay.dispose();
        }
    }

    /**
     * 构建场景布局，由子类实现。
     */
    public void buildLayout() {
    }

    /**
     * 批量加载列表关联内容及显示。
     */
    private void refreshItems() {
        // bindItem always runs before updateItem for the same index.
        for (int i = 0; i < itemCount; i++) {
            bindItem(i);
            updateItem(i);
        }
    }

    /**
     * 项目选中回调。当用户确认选择某个项目时调用，子类进行具体逻辑。
     */
    public void onItemChosen() {
    }

    /**
     * 显示指定索引的预览内容。
     *
     * @param index 项目索引
     */
    public void bindItem(int index) {
    }

    /**
     * 刷新指定预览内容。
     *
     * @param index 项目索引
     */
    public void updateItem(int index) {
    }

    /**
     * 释放项目相关资源。场景切换或销毁时调用，释放资源。
     */
    public void releaseItemResources() {
    }

    /**
     * 初始化按钮组件。设置默认按钮、选项按钮，标签等。
     */
    public void prepareButtons() {
    }

    /**
     * 检查返回键或默认返回按钮是否被点击，是则退出场景。
     *
     * @return true 已退出场景，false 默认
     */
    private boolean checkDefaultPressed() {
        if (defaultButton != null) {
            defaultButton.updateFrame();

            if (Input.backPressed) {
                Input.backPressed = false;
                Input.clicked = false;
                dispose();
                exitScene();
                return true;
            }
            if (defaultButton.checkVisible()) {
                Input.backPressed = false;
                Input.clicked = false;
                dispose();
                exitScene();
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试用鲜花购买，成功后调用 onPurchase 并记录结果消息。
     */
    protected void tryBuy(int id) {
        // The id is sent as a string together with the field quota, which start sets to 1.
        if (GameState.gameProject.buyItem("" + id, quota)) {
            onPurchase();
            pendingMessage = "success";
        } else {
            pendingMessage = "鲜花不足";
        }
    }

    public void onPurchase() {
    }

    /**
     * 显示购买结果对话框。成功或失败都显示给用户。
     *
     * @param msg 结果消息，"success" 表示成功，否则为错误信息
     */
    private void showResult(String msg) {
        // Success hands display to onSuccess and creates no dialog, so dialog stays null in that
        // case.
        dialogOpen = true;
        if (msg.equals("success")) {
            onSuccess();
        } else {
            dialog = new FailDialog(msg, false);
        }
    }

    /**
     * 关闭购买结果对话框，恢复购买界面。
     */
    private void closeDialog() {
        dialogOpen = false;
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
        onDialogClosed();
    }

    /**
     * 刷新场景资源
     */
    protected void onRefresh() {

    }

    /**
     * 购买成功行为事件
     */
    public void onSuccess() {

    }

    /**
     * 是否自动关闭结果窗口
     */
    public boolean isAutoClose() {
        return false;
    }

    /**
     * 结果对话框关闭回调。
     */
    public void onDialogClosed() {
    }

    /**
     * 重置选择状态。取消项目选择，恢复到等待用户输入的状态。
     */
    private void resetSelection() {
        navigating = false;
        if (hint != null) {
            hint.dispose();
            hint = null;
        }
        if (tip != null) {
            tip.dispose();
            tip = null;
        }
        if (leftButton != null) {
            leftButton.release();
            leftButton = null;
        }
        if (rightButton != null) {
            rightButton.release();
            rightButton = null;
        }
        onCleanup();
    }

    /**
     * 未在确认状态时的每帧更新
     */
    public void onUpdate() {
    }

    /**
     * 确认状态下的每帧更新
     */
    public void onAnimate() {
    }

    /**
     * 清理需要释放的资源
     */
    public void onCleanup() {
    }

    protected void setNavigating() {
        navigating = true;
    }

    /**
     * Subclasses return the price; the default -1 is non-zero, so confirmSelection compares it
     * against the balance instead of granting the item for free.
     */
    public int getCost(int index) {
        return -1;
    }

    public int getQuota(int index) {
        return -1;
    }

    /**
     * 加载资源
     */
    public void loadResources() {

    }

    /**
     * 释放资源
     */
    public void onRelease() {

    }

    /**
     * 对指定的效果数组及计数，按顺序重复应用指定的效果。
     *
     * @param effects 效果数组引用
     * @param count   要应用的次数
     */
    protected void applyEffects(SizeData[] effects, int count) {
        for (int i = 0; i < count; i++) {
            applyEffect(effects);
        }
    }

    /**
     * 依次对变量应用数组中的每个运算（赋值、加、减、乘、除、取余）。
     *
     * @param effects 效果数组引用
     */
    private void applyEffect(SizeData[] effects) {
        // A null array is treated as empty.
        int range = effects != null ? effects.length : 0;
        for (int i = 0; i < range; i++) {
            int value = GameState.saveData.variableTable.get(effects[i].x);
            switch (effects[i].y) {
                case 0:
                    value = effects[i].z;
                    break;
                case 1:
                    value += effects[i].z;
                    break;
                case 2:
                    value -= effects[i].z;
                    break;
                case 3:
                    value *= effects[i].z;
                    break;
                case 4:
                    // Division or remainder by zero is not performed; the variable is set to z,
                    // which is 0, e.g. 10 with op 4 and z 0 becomes 0, while 10 with op 5 and z 3
                    // becomes 1.
                    if (effects[i].z != 0) {
                        value /= effects[i].z;
                    } else {
                        value = effects[i].z;
                    }
                    break;
                case 5:
                    if (effects[i].z != 0) {
                        value %= effects[i].z;
                    } else {
                        value = effects[i].z;
                    }
                    break;
            }
            // An unknown operation leaves the value unchanged but still writes it back.
            GameState.saveData.variableTable.set(effects[i].x, value);
        }
    }

    /**
     * 切换到鲜花购买场景。
     */
    private void switchToShop() {
        // The current scene is disposed before the shop scene replaces it.
        dispose();
        Game.scene = new FlowerPurchaseScene();
    }

    private void moveSelection(int direction) {
        Input.clearKeys();
        GameState.gameProject.system.clickSound.play(1);

        // 表示方向: true: 向下, false: 向上
        boolean down = (direction > 0);
        // 没有选中项时回到第一个
        int index = 0;
        int size = sortedIndices.size();
        SpriteFrame frame = null;
        for (int i = 0; i < size; i++) {
            // The -1 entry, or any index outside 0..itemCount-1, maps to the default button.
            frame = sortedIndices.get(i) >= 0 && sortedIndices.get(i) < itemCount ? buttons[sortedIndices.get(i)] : defaultButton;
            if (frame.alpha) {
                frame.alpha = false; // 取消当前选中
                index = down ? i + 1 : i - 1; // 相邻的选项
                break;
            }
        }

        if (index >= size) {
            index = 0;
        } else if (index < 0) {
            index = size - 1;
        }

        frame = sortedIndices.get(index) >= 0 && sortedIndices.get(index) < itemCount ? buttons[sortedIndices.get(index)] : defaultButton;
        frame.alpha = true;
        syncCursor(); // 焦点框移到新选中的按钮
    }

    /**
     * Finds the first focused frame in sort order and moves the cursor onto it; without the cursor
     * nothing is moved.
     */
    private void syncCursor() {
        if (cursor != null) {
            int size = sortedIndices.size();
            SpriteFrame frame = null;
            for (int index = 0; index < size; index++) {
                frame = sortedIndices.get(index) >= 0 && sortedIndices.get(index) < itemCount ? buttons[sortedIndices.get(index)] : defaultButton;
                if (frame.alpha) {
                    moveCursorTo(frame);
                    break;
                }
            }
        }
    }

    private void exitScene() {
        // Resets the countdown keyed by this class's name plus ".close" before switching scenes.
        GameTimeStats.getInstance().resetCountdown(getClass().getName() + ".close");
        // A save slot of -1 returns to the running game; any other slot reopens the slot selection
        // scene.
        if (GameState.saveSlot != -1) {
            Game.scene = new SelectScene(GameState.saveSlot);
        } else {
            Game.scene = new GameRunState();
        }
    }

    private void confirmSelection() {
        // Zero cost grants the item at once; a cost above the available balance switches to the
        // flower purchase scene; otherwise tryBuy runs.
        int value = getCost(selectedIndex);
        // This local quota hides the field, and tryBuy receives it as its id argument.
        int quota = getQuota(selectedIndex);
        if (value == 0) {
            onPurchase();
            showResult("success");
        } else {
            if (value > GameState.gameProject.availableCoins) {
                switchToShop();
            } else {
                tryBuy(quota);
            }
        }
    }

    /**
     * Swaps focus between the left and right buttons; when only one exists, focus stays put.
     */
    private void moveFocusHorizontal() {
        Input.clearKeys();
        GameState.gameProject.system.clickSound.play(1);
        if (leftButton != null && leftButton.alpha) {
            if (rightButton != null) {
                leftButton.alpha = false;
                rightButton.alpha = true;
                moveCursorTo(rightButton);
            }
        } else if (rightButton != null && rightButton.alpha) {
            if (leftButton != null) {
                rightButton.alpha = false;
                leftButton.alpha = true;
                moveCursorTo(leftButton);
            }
        }
    }

    /**
     * Scales the cursor image to cover the frame; e.g. a 200-pixel-wide button and a
     * 100-pixel-wide cursor give zoomX 2.0.
     */
    private void moveCursorTo(SpriteFrame frame) {
        cursor.x = frame.getX();
        cursor.y = frame.getY();
        cursor.zoomX = frame.getBitmapWidth() * 1.0f / cursor.width;
        cursor.zoomY = frame.getBitmapHeight() * 1.0f / cursor.height;
    }
}
