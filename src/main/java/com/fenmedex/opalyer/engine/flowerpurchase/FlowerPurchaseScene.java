/*
 * Runs an in-game flower purchase panel. init lays out the sprites and four interactive
 * SpriteFrames. Each frame, update redraws the labels and reacts to taps, the back key and button
 * activations, then handleInput moves a keyboard selection. Choosing an amount opens an Android
 * dialog on the UI thread, and its listeners write quantity and clear dialogShown. The buy button
 * starts a payment on the UI thread and blocks interaction until onPaymentResult shows a success
 * or failure image with a result button. Every exit (tap outside, back, close or dialog action 2)
 * calls release, then sets Game.scene to SelectScene for a set save slot or GameRunState
 * otherwise.
 */
package com.fenmedex.opalyer.engine.flowerpurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.TextLabel;
import app.scene.Scene;

import app.engine.core.BitmapUtils;
import app.engine.core.Color2;
import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;

import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.FlowerStorage;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.PayManager;
import com.alnofen.pay.paySdkManager.PaySdkManager;

/**
 * Each button's angle field doubles as its action index for handleDialogAction, and its alpha
 * field marks the keyboard selection. For all four entries of buttons, buttons[i].angle equals i.
 */
public class FlowerPurchaseScene extends Scene {
    /**
     * Built once, lazily, on the UI thread in init, and shown from update when the quantity button
     * is activated.
     */
    private AmountInputDialog amountDialog;
    private SpriteFrame buyButton, closeButton, quantityButton, resultButton;
    /**
     * Order matters: quantity, buy, close, result, so an array index equals that button's angle
     * and action index.
     */
    private SpriteFrame[] buttons;
    private Sprite successImage, failureImage, selectionHighlight, selectorFrame;
    private Sprite panelBackground, dialogPanel, sentTextArea, rechargeTitle, flowerUnitLabel, flowerIcon, rateLabel, hintText;
    /**
     * Number of flowers to buy. It starts at 1, is written by both amount dialogs and is reset to
     * 1 after a successful payment.
     */
    private int quantity;
    private ProgressDialog progressDialog = null;
    private String input;
    /**
     * True while the amount dialog is up. It stops the quantity label redraw, the sent-count
     * redraw, close and buy, and it is cleared by the dialog listeners and onStop.
     */
    private boolean dialogShown;
    /**
     * selectedIndex is the keyboard-selected slot in buttons, and the value 3 hides the selector
     * frame. lastSelectedIndex caches the slot the selector was last zoomed for.
     */
    private int selectedIndex, lastSelectedIndex;
    /**
     * Set to false when buy is triggered, and back to true only when the result button is
     * dismissed.
     */
    private boolean canInteract;

    @Override
    public void init() {
        // Resets state on every init, so a reused scene starts with quantity 1, no dialog flag and
        // interaction enabled.
        input = "";
        quantity = 1;
        dialogShown = false;
        canInteract = true;

        // The background (y 143 to 211) and dialogPanel below it (y 211 to 398) together span x
        // 273 to 685. update uses that rectangle as the tap area that keeps the scene open.
        this.panelBackground = new Sprite(412, 68, new Color2(239, 239, 239));
        this.panelBackground.x = 273;
        this.panelBackground.y = 143;
        this.panelBackground.setZ(10001);

        this.dialogPanel = new Sprite(412, 187, new Color2(251, 251, 251));
        this.dialogPanel.x = 273;
        this.dialogPanel.y = 211;
        this.dialogPanel.setZ(this.panelBackground.z);

        // Transparent strip that update clears and redraws each frame with the current
        // FlowerTask.flowerCount.
        this.sentTextArea = new Sprite(412, 27, new Color2(0, 0, 0, 0));
        this.sentTextArea.x = this.panelBackground.x + 36;
        this.sentTextArea.y = this.dialogPanel.y + 20;
        this.sentTextArea.setZ(this.dialogPanel.z + 1);

        this.rechargeTitle = new Sprite(44, 51, new Color2(0, 0, 0, 0));
        this.rechargeTitle.x = this.panelBackground.x + 36;
        // Stacked under the sent text: 231 + 27 + 20 gives y 278, at x 273 + 36 = 309.
        this.rechargeTitle.y = this.sentTextArea.y + this.sentTextArea.height + 20;
        this.rechargeTitle.setZ(this.panelBackground.z + 1);

        Bitmap b = createFilledBitmap(83, 31, new Color2(255, 255, 255));
        this.quantityButton = new SpriteFrame(b, null, "1", null, false, false, 0, new Color2(0, 0, 0, 0));
        // Placed right of the title: x = 309 + 44 + 4 = 357, y = 278 - 2 = 276. Its bitmap is a
        // plain white 83 by 31 box, and update draws the number on its layer.
        this.quantityButton.setX(this.rechargeTitle.x + this.rechargeTitle.width + 4);
        this.quantityButton.setY(this.rechargeTitle.y - 2);
        this.quantityButton.setLayer(this.rechargeTitle.z + 1);
        this.quantityButton.fadeTo(1.0F, 1);
        this.quantityButton.setVisible(true);
        this.quantityButton.angle = 0;

        String hint = "点击输入框可更改购买鲜花数量。";
        // Sized to the measured width of the hint at text size 18, so the sprite bitmap is just
        // wide enough for the string.
        this.hintText = new Sprite((int)measureTextWidth(hint, 18), 21, new Color2(0, 0, 0, 0));
        this.hintText.x = this.rechargeTitle.x;
        this.hintText.y = this.quantityButton.getY() + this.quantityButton.getBitmapHeight() + 10;
        this.hintText.setZ(this.rechargeTitle.z);

        // Orange box 4 px larger than the quantity box and offset by 2, giving a 2 px border
        // around it at the same z as the title.
        this.selectionHighlight = new Sprite(this.quantityButton.getBitmapWidth() + 4, this.quantityButton.getBitmapHeight() + 4, new Color2(241, 123, 9));
        this.selectionHighlight.x = this.quantityButton.getX() - 2;
        this.selectionHighlight.y = this.quantityButton.getY() - 2;
        this.selectionHighlight.setZ(this.rechargeTitle.z);

        this.flowerUnitLabel = new Sprite(23, 51, new Color2(0, 0, 0, 0));
        this.flowerUnitLabel.x = this.quantityButton.getX() + this.quantityButton.getBitmapWidth() + 2;
        this.flowerUnitLabel.y = this.rechargeTitle.y;
        this.flowerUnitLabel.setZ(this.rechargeTitle.z);

        // Each following label is chained to the right edge of the previous one, so changing one
        // width shifts the rest of the row.
        this.flowerIcon = new Sprite(BitmapUtils.loadAsset("system/newalone/flowers.png"));
        this.flowerIcon.x = this.flowerUnitLabel.x + this.flowerUnitLabel.width + 11;
        this.flowerIcon.y = this.rechargeTitle.y;
        this.flowerIcon.setZ(this.rechargeTitle.z);
        this.flowerIcon.setZoom(1.0F, 1);
        this.flowerIcon.visible = true;

        this.rateLabel = new Sprite(184, 27, new Color2(0, 0, 0, 0));
        this.rateLabel.x = this.flowerIcon.x + this.flowerIcon.width + 11;
        this.rateLabel.y = this.rechargeTitle.y;
        this.rateLabel.setZ(this.rechargeTitle.z);

        int buttonWidth = 89;
        int buttonHeight = 53;
        // The buy button has no fill; its only visible content is the text painted into the
        // transparent 89 by 53 bitmap below.
        Bitmap purchaseBg = createFilledBitmap(buttonWidth, buttonHeight, new Color2(0, 0, 0, 0));
        Canvas canvas = new Canvas(purchaseBg);
        Paint paint = new Paint();
        paint.setTextSize(23.0F);
        Color2 orange = new Color2(255, 102, 0);
        paint.setColor(orange.getColor());
        // drawText uses y as the text baseline, so baseline 23 at size 23 puts the glyph tops near
        // the top of the bitmap.
        canvas.drawText("立即购买", 0, 23, paint);

        this.buyButton = new SpriteFrame(purchaseBg, null, "", null, false, false, 0, null);
        this.buyButton.setX(this.panelBackground.x + 286);
        this.buyButton.setY(this.rechargeTitle.y + this.rechargeTitle.height + 20);
        this.buyButton.setLayer(this.rechargeTitle.z);
        this.buyButton.fadeTo(1.0F, 1);
        this.buyButton.setVisible(true);
        this.buyButton.angle = 1;

        Bitmap closeIcon = BitmapUtils.loadAsset("system/newalone/close.png");
        this.closeButton = new SpriteFrame(closeIcon, null, "", null, false, false, 1, new Color2(0, 0, 0, 0));
        // Integer division happens before the multiply. For a 30 px wide icon, 30 / 3 * 2 = 20, so
        // x = 685 - 20 = 665 and the icon overhangs the panel's top-right corner.
        this.closeButton.setX(this.panelBackground.x + this.panelBackground.width - this.closeButton.getBitmapWidth() / 3 * 2);
        this.closeButton.setY(this.panelBackground.y - this.closeButton.getBitmapHeight() / 3);
        this.closeButton.setLayer(this.panelBackground.z + 1);
        this.closeButton.fadeTo(1.0F, 1);
        this.closeButton.angle = 2;

        // Success and failure images share one centred position and z, and onPaymentResult makes
        // only one of them visible per result.
        Bitmap checkIcon = BitmapUtils.loadAsset("system/other/buysuess.png");
        this.successImage = new Sprite(checkIcon);
        this.successImage.x = (Game.width - this.successImage.width) / 2;
        this.successImage.y = (Game.height - this.successImage.height) / 2;
        this.successImage.setZ(this.rechargeTitle.z + 10);
        this.successImage.visible = false;

        Bitmap close2Icon = BitmapUtils.loadAsset("system/other/buyfail.png");
        this.failureImage = new Sprite(close2Icon);
        this.failureImage.x = this.successImage.x;
        this.failureImage.y = this.successImage.y;
        this.failureImage.setZ(this.successImage.z);
        this.failureImage.visible = false;

        int resultButtonWidth = 183;
        int resultButtonHeight = 60;
        Bitmap resultBg = createFilledBitmap(resultButtonWidth, resultButtonHeight, new Color2(0, 0, 0, 0));
        this.resultButton = new SpriteFrame(resultBg, null, "", null, false, false, 1, new Color2(0, 0, 0, 0));
        this.resultButton.setX((Game.width - this.resultButton.getBitmapWidth()) / 2);
        // Scales a vertical position given for a 540-high layout. For example, Game.height 720
        // gives 720 * 286 / 540 = 381 (integer math, multiply first).
        int buttonY = Game.height * 286 / 540;
        this.resultButton.setY(buttonY);
        this.resultButton.setLayer(this.failureImage.z + 1);
        this.resultButton.fadeTo(1.0F, 1);
        this.resultButton.setVisible(false);
        this.resultButton.angle = 3;

        Color2 textColor = new Color2(92, 92, 92);
        Color2 orange2 = new Color2(255, 102, 0);

        // These labels are drawn once into their bitmaps here, unlike the sent-count strip, which
        // update refreshes.
        this.panelBackground.drawText("充值", 33, 22, textColor, 26.0F, 0, textColor);
        this.rechargeTitle.drawText("充值", 0, 0, textColor, 23.0F, 0, textColor);
        this.flowerUnitLabel.drawText("朵", 0, 0, textColor, 23.0F, 0, textColor);
        this.rateLabel.drawText("(1朵花=1元)", 0, 0, orange2, 23.0F, 0, textColor);
        this.hintText.drawText(hint, 0, 0, orange2, 18.0F, 0, textColor);

        // The Dialog is constructed inside runOnUiThread because Android views must be created on
        // the UI thread. The null check keeps a single instance. The arguments 5, 1, 4, 9 pick the
        // kind, variant and IME switch cases in onCreate and set a 9-character limit.
        OrgPlayerActivity context = (OrgPlayerActivity) Game.context;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (FlowerPurchaseScene.this.amountDialog == null) {
                    String title = "输入要充值的鲜花数量";
                    String hint = "";
                    FlowerPurchaseScene.this.amountDialog = new FlowerPurchaseScene.AmountInputDialog(Game.context, title,
                            hint, 5, 1, 4, 9);
                }
            }
        });

        this.buttons = new SpriteFrame[4];
        this.buttons[0] = this.quantityButton;
        this.buttons[1] = this.buyButton;
        this.buttons[2] = this.closeButton;
        this.buttons[3] = this.resultButton;

        Bitmap selectBmp = ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select_b.png");
        // copy with true returns a mutable ARGB_8888 bitmap for the selector sprite.
        selectBmp = selectBmp.copy(Bitmap.Config.ARGB_8888, true);
        this.selectorFrame = new Sprite(selectBmp);
        this.selectorFrame.x = 0;
        this.selectorFrame.y = 0;
        this.selectorFrame.setZ(this.failureImage.z + 100);
        // -1 never equals a slot index, so the first updateSelectorFrame call always computes the
        // zoom.
        this.lastSelectedIndex = -1;
        // Under key control the quantity box starts selected. Otherwise selectedIndex keeps its
        // default of 0, so the selector is still drawn over slot 0.
        if (Game.keyControl) {
            this.buttons[0].alpha = true;
            this.selectedIndex = 0;
        }
    }

    @Override
    public void release() {
        // Each sprite is disposed and nulled behind a null check, so a second call does nothing.
        // The buttons array still holds references to the disposed frames, and amountDialog is
        // left as it is.
        if (this.panelBackground != null) {
            this.panelBackground.dispose();
            this.panelBackground = null;
        }
        if (this.dialogPanel != null) {
            this.dialogPanel.dispose();
            this.dialogPanel = null;
        }
        if (this.sentTextArea != null) {
            this.sentTextArea.dispose();
            this.sentTextArea = null;
        }
        if (this.rechargeTitle != null) {
            this.rechargeTitle.dispose();
            this.rechargeTitle = null;
        }
        if (this.flowerUnitLabel != null) {
            this.flowerUnitLabel.dispose();
            this.flowerUnitLabel = null;
        }
        if (this.flowerIcon != null) {
            this.flowerIcon.dispose();
            this.flowerIcon = null;
        }
        if (this.quantityButton != null) {
            this.quantityButton.dispose();
            this.quantityButton = null;
        }
        if (this.buyButton != null) {
            this.buyButton.dispose();
            this.buyButton = null;
        }
        if (this.rateLabel != null) {
            this.rateLabel.dispose();
            this.rateLabel = null;
        }
        if (this.closeButton != null) {
            this.closeButton.dispose();
            this.closeButton = null;
        }
        if (this.selectionHighlight != null) {
            this.selectionHighlight.dispose();
            this.selectionHighlight = null;
        }
        if (this.hintText != null) {
            this.hintText.dispose();
            this.hintText = null;
        }
        if (this.resultButton != null) {
            this.resultButton.dispose();
            this.resultButton = null;
        }
        if (this.failureImage != null) {
            this.failureImage.dispose();
            this.failureImage = null;
        }
        if (this.successImage != null) {
            this.successImage.dispose();
            this.successImage = null;
        }
        if (this.selectorFrame != null) {
            this.selectorFrame.dispose();
            this.selectorFrame = null;
        }
    }

    @Override
    public void update() {
        String flowerText;
        // Refreshed every frame so a count changed elsewhere shows immediately; skipped while the
        // amount dialog is open.
        if ((this.sentTextArea != null) && (!this.dialogShown)) {
            this.sentTextArea.clearBitmap();
            flowerText = "您已送过 " + FlowerTask.flowerCount + " 朵鲜花";
            this.sentTextArea.drawText(flowerText, 0, 0, new Color2(92, 92, 92), 23.0F, 0, new Color2(92, 92, 92));
            this.sentTextArea.updateBitmap();
        }
        // A tap outside the panel closes the scene
        if ((Input.clicked) && (this.canInteract)) {
            // Converts screen pixels to game coordinates. For example, Game.width 960 with
            // displayWidth 1920 maps touchX 600 to 300, which is inside the 273 to 685 panel
            // range.
            int mouseX = Input.touchX * Game.width / Game.displayWidth;
            int mouseY = Input.touchY * Game.height / Game.displayHeight;
            if ((mouseX < this.panelBackground.x) || (mouseX > this.panelBackground.x + this.panelBackground.width)
                    || (mouseY < this.panelBackground.y) || (mouseY > this.dialogPanel.y + this.dialogPanel.height)) {
                // Clearing the touch flags keeps the next scene from seeing this same tap.
                Input.clicked = false;
                Input.pressed = false;
                release();
                if (GameState.saveSlot != -1) {
                    Game.scene = new SelectScene(GameState.saveSlot);
                } else {
                    Game.scene = new GameRunState();
                }
                return;
            }
        }
        // The back key exits only when interaction is allowed, so it is ignored while a payment
        // result is pending. The else branch means nothing else runs in the frame where the scene
        // is left.
        if ((this.canInteract) && (Input.backPressed)) {
            Input.backPressed = false;
            release();
            if (GameState.saveSlot != -1) {
                Game.scene = new SelectScene(GameState.saveSlot);
            } else {
                Game.scene = new GameRunState();
            }
        } else {
            // While a result image shows, slot 3 is forced so the selector hides. Activating the
            // result button hides both images, re-enables interaction and moves selection back to
            // slot 0.
            if ((this.failureImage.visible) || (this.successImage.visible)) {
                this.selectedIndex = 3;
                if ((this.resultButton != null) && (this.resultButton.checkVisible())) {
                    this.resultButton.setVisible(false);
                    this.failureImage.visible = false;
                    this.successImage.visible = false;
                    this.canInteract = true;
                    this.selectedIndex = 0;
                }
            }
            int maxTextLength;
            if (!this.dialogShown) {
                // Centres the number in the 83 by 31 box. For example, a text width of 24 gives x
                // = (83 - 24) / 2 = 29. The layer is cleared first so old digits don't pile up.
                flowerText = "" + this.quantity;
                maxTextLength = Game.font.textWidth(flowerText);
                int textHeight = Game.font.textHeight();
                this.quantityButton.layer.clear();
                int textX = (this.quantityButton.getBitmapWidth() - maxTextLength) / 2;
                int textY = (this.quantityButton.getBitmapHeight() - textHeight) / 2;
                this.quantityButton.layer.addLabel(new TextLabel(flowerText, textX, textY, new Color2(0, 0, 0)));
            }
            // Setting dialogShown before posting to the UI thread stops later frames from posting
            // show again before the dialog appears.
            if ((this.quantityButton != null) && (this.quantityButton.checkVisible()) && (this.canInteract)) {
                if (!this.dialogShown) {
                    this.dialogShown = true;
                    OrgPlayerActivity context = (OrgPlayerActivity) Game.context;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            FlowerPurchaseScene.this.amountDialog.show();
                        }
                    });
                }
            }
            if ((this.closeButton != null) && (this.closeButton.checkVisible()) && (!this.dialogShown) && (this.canInteract)) {
                release();
                if (GameState.saveSlot != -1) {
                    Game.scene = new SelectScene(GameState.saveSlot);
                } else {
                    Game.scene = new GameRunState();
                }
                return;
            }
            // Buy needs a positive quantity and no open dialog. canInteract is dropped at once so
            // repeated frames trigger only one payment, and it stays false until the result button
            // is dismissed.
            if ((this.buyButton != null) && (this.buyButton.checkVisible()) && (!this.dialogShown)
                    && (this.quantity > 0) && (this.canInteract)) {
                this.canInteract = false;
                OrgPlayerActivity context = (OrgPlayerActivity) Game.context;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        PaySdkManager.getUserInfo(Game.context);
                        new PayManager().pay(FlowerPurchaseScene.this.quantity);
                    }
                });
            }
            // The selector is positioned from the previous frame's selection, then handleInput may
            // change selectedIndex for the next frame.
            updateSelectorFrame();
            handleInput();
        }
    }

    /**
     * Full-screen translucent dialog with a title, a one-line amount field and a confirm button.
     * Both confirm paths parse the field into the outer quantity and clear the outer dialogShown.
     */
    class AmountInputDialog extends Dialog {
        private EditText amountEdit;
        private TextView titleView;
        private Button confirmButton;
        private final int kindText = 0;
        private final int kindEmail = 1;
        private final int kindPassword = 2;
        private final int kindPhone = 3;
        private final int kindDecimal = 4;
        private final int kindNumber = 5;
        private final int kindUri = 6;
        private final int variantPassword = 0;
        private final int variantText = 1;
        private final int variantDate = 2;
        private final int variantTime = 3;
        private final int variantWeb = 4;
        private final int imeDefault = 0;
        private final int imeDone = 1;
        private final int imePrevious = 2;
        private final int imeSearch = 3;
        private final int imeGo = 4;
        private final String title;
        private final String hint;
        private int inputType;
        private final int inputKindIndex;
        private boolean signed;
        private final int variantIndex;
        private int inputVariant;
        private final int imeIndex;
        private final int maxLength;

        /**
         * The constructor only stores its arguments. inputType, inputKind and imeFlags become the
         * indexes that select the switch cases in onCreate, while the inputType field is computed
         * there.
         */
        public AmountInputDialog(Context context, String title, String hint, int inputType, int inputKind, int imeFlags, int maxLength) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            this.title = title;
            this.hint = hint;
            this.inputKindIndex = inputType;
            this.variantIndex = inputKind;
            this.imeIndex = imeFlags;
            this.maxLength = maxLength;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Integer.MIN_VALUE as an ARGB color has alpha 0x80 and zero RGB, giving a
            // half-transparent black backdrop behind the controls.
            getWindow().setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));

            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            this.titleView = new TextView(getContext());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = textParams.rightMargin = dpToPixels(10.0F);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            mainLayout.addView(this.titleView, textParams);

            LinearLayout inputLayout = new LinearLayout(getContext());
            inputLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The field takes weight 1 in this horizontal row, so it fills the width left over
            // after the wrap-content confirm button.
            LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            this.amountEdit = new EditText(getContext());
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            editParams.leftMargin = editParams.rightMargin = dpToPixels(10.0F);
            editParams.weight = 1;
            inputLayout.addView(this.amountEdit, editParams);

            this.confirmButton = new Button(getContext());
            this.confirmButton.setText("确定");
            this.confirmButton.setOnClickListener(new ConfirmClickListener());
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.leftMargin = dpToPixels(0.0F);
            buttonParams.rightMargin = dpToPixels(10.0F);
            inputLayout.addView(this.confirmButton, buttonParams);

            mainLayout.addView(inputLayout, inputLayoutParams);
            setContentView(mainLayout, layoutParams);
            getWindow().addFlags(1024);

            this.titleView.setText(this.title);
            this.amountEdit.setText(hint);

            // The options are re-read after the OR so that the IME case below combines with it
            // instead of replacing it.
            int imeOptions = this.amountEdit.getImeOptions();
            this.amountEdit.setImeOptions(imeOptions | 2);
            imeOptions = this.amountEdit.getImeOptions();

            // The case labels match the kind constants above. With index 5 from init, the number
            // case applies, and an index outside 0 to 6 leaves inputType at 0.
            switch (this.inputKindIndex) {
                case 0: // kindText
                    this.inputType = 131073;
                    break;
                case 1: // kindEmail
                    this.inputType = 33;
                    break;
                case 2: // kindPassword
                    this.inputType = 4098;
                    break;
                case 3: // kindPhone
                    this.inputType = 3;
                    break;
                case 4: // kindDecimal
                    this.inputType = 17;
                    break;
                case 5: // kindNumber
                    this.inputType = 2;
                    break;
                case 6: // kindUri
                    this.inputType = 1;
                    break;
            }

            if (this.signed) {
                this.inputType |= 0x20000;
            }

            this.amountEdit.setInputType(this.inputType | this.inputVariant);

            // The variant switch uses the index passed second. init passes 1, which selects the
            // text-variant case. The following setInputType combines variant and kind.
            switch (this.variantIndex) {
                case 0: // variantPassword
                    this.inputVariant = 129;
                    break;
                case 1: // variantText
                    this.inputVariant = 524288;
                    break;
                case 2: // variantDate
                    this.inputVariant = 8192;
                    break;
                case 3: // variantTime
                    this.inputVariant = 16384;
                    break;
                case 4: // variantWeb
                    this.inputVariant = 4096;
                    break;
            }

            this.amountEdit.setInputType(this.inputVariant | this.inputType);

            // init passes 4, selecting the go case. Out-of-range indexes fall to the same value as
            // the default case.
            switch (this.imeIndex) {
                case 0: // imeDefault
                    this.amountEdit.setImeOptions(imeOptions | 1);
                    break;
                case 1: // imeDone
                    this.amountEdit.setImeOptions(imeOptions | 6);
                    break;
                case 2: // imePrevious
                    this.amountEdit.setImeOptions(imeOptions | 4);
                    break;
                case 3: // imeSearch
                    this.amountEdit.setImeOptions(imeOptions | 3);
                    break;
                case 4: // imeGo
                    this.amountEdit.setImeOptions(imeOptions | 2);
                    break;
                default:
                    this.amountEdit.setImeOptions(imeOptions | 1);
                    break;
            }

            // A limit of 9 digits keeps any typed value at or below 999999999, which fits in an
            // int, so Integer.valueOf fails only on empty or non-digit text.
            if (this.maxLength > 0) {
                this.amountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
            }

            // Deferred 200 ms after creation, this focuses the field, moves the caret to the end
            // so typing appends to the prefilled number, and opens the soft keyboard.
            Handler localHandler = new Handler();
            localHandler.postDelayed(new Runnable() {
                public void run() {
                    AmountInputDialog.this.amountEdit.requestFocus();
                    AmountInputDialog.this.amountEdit.setSelection(AmountInputDialog.this.amountEdit.length());
                    showKeyboard();
                }
            }, 200L);

            // When the new text has at least one character and starts with "0", the whole field is
            // emptied. For example, typing "0" into an empty field leaves it empty, so a leading
            // zero never stays.
            this.amountEdit.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    System.out.println("cc  " + arg0 + " " + arg1 + " " + arg2 + " " + arg3);
                    // A leading zero clears the field
                    if (arg3 >= 1) {
                        String startPosition = arg0.toString().subSequence(0, 1).toString();
                        if (startPosition.equals("0")) {
                            amountEdit.setText("");
                        }
                    }
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                public void afterTextChanged(Editable arg0) {
                }
            });

            this.amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean processed = false;
                    // Accepts any real action id, or IME_NULL that comes with a key-down event,
                    // such as Enter from a hardware keyboard. Key-up repeats with IME_NULL are
                    // ignored.
                    if ((actionId != EditorInfo.IME_NULL) || ((actionId == EditorInfo.IME_NULL) && (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                        input = AmountInputDialog.this.amountEdit.getText().toString();
                        try {
                            // Empty or invalid text shows a toast and falls back to quantity 1.
                            // Unlike the confirm button, this path still closes the dialog.
                            quantity = Integer.valueOf(input).intValue();
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast(Game.context, "输入的数字不合法");
                            quantity = 1;
                        }
                        FlowerPurchaseScene.this.dialogShown = false;
                        // The field is reset to "1" before dismissing. onStart refills it from
                        // quantity on the next show anyway.
                        AmountInputDialog.this.amountEdit.setText("1");
                        hideKeyboard();
                        AmountInputDialog.this.dismiss();
                        processed = true;
                    }
                    return processed;
                }
            });
        }

        /**
         * Converts dp to pixels with rounding. For example, 10 dp at density 2.0 gives 20 px, and
         * at 1.5 gives 15.
         */
        private int dpToPixels(float dp) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            return Math.round(dp * metrics.density);
        }

        private void showKeyboard() {
            ((InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(this.amountEdit, 0);
        }

        private void hideKeyboard() {
            ((InputMethodManager) getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.amountEdit.getWindowToken(), 0);
        }

        /**
         * Each time the dialog appears, the field is prefilled with the current quantity, such as
         * a preset chosen earlier.
         */
        protected void onStart() {
            super.onStart();
            this.amountEdit.setText("" + quantity);
        }

        /**
         * Clearing the outer flag on stop covers every way the dialog closes, including the system
         * back key, so the scene's label redraw and buttons resume.
         */
        protected void onStop() {
            super.onStop();
            dialogShown = false;
        }

        class ConfirmClickListener implements View.OnClickListener {
            ConfirmClickListener() {
            }

            /**
             * Invalid input shows a toast, resets quantity and the field to 1, and returns early,
             * so the dialog stays open for another try. Valid input closes it.
             */
            public void onClick(View v) {
                input = AmountInputDialog.this.amountEdit.getText().toString();
                try {
                    quantity = Integer.valueOf(input).intValue();
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(Game.context, "输入的数字不合法,请重新输入");
                    quantity = 1;
                    AmountInputDialog.this.amountEdit.setText("1");
                    return;
                }
                dialogShown = false;
                hideKeyboard();
                AmountInputDialog.this.dismiss();
            }
        }
    }

    /**
     * Toast and progress-dialog cleanup run on the UI thread. The image, counter and result-button
     * changes below run on the calling thread right away.
     */
    public void onPaymentResult(final String message, final int resultCode) {
        Activity context = (Activity) Game.context;
        context.runOnUiThread(new Runnable() {
            public void run() {
                // The toast appears only for a non-zero code with a non-empty message. Any
                // exception from cancelling the progress dialog is printed and ignored.
                if ((message != null) && (!"".equals(message)) && (resultCode != 0)) {
                    ToastUtil.showToast(Game.context, message);
                }
                try {
                    FlowerPurchaseScene.this.progressDialog.cancel();
                    FlowerPurchaseScene.this.progressDialog = null;
                } catch (Exception e) {
                    System.out.println("pay_progressDialog error_" + e.toString());
                }
            }
        });

        // A resultCode of 0 counts as success. For example, flowerCount 5 and quantity 3 make 8,
        // which is mirrored into offlineFlowerCount and saved with the bought amount. Then
        // quantity returns to 1.
        if (resultCode == 0) {
            this.successImage.visible = true;
            FlowerTask.flowerCount += quantity;
            FlowerTask.offlineFlowerCount = FlowerTask.flowerCount;
            FlowerStorage.saveFlowers(quantity, FlowerTask.flowerCount);
            quantity = 1;
        } else {
            this.failureImage.visible = true;
        }

        // Shown for both outcomes. canInteract stays false until this button is activated in
        // update or through handleDialogAction(3).
        this.resultButton.setVisible(true);
    }

    /**
     * With a null color, the empty bitmap from BitmapUtils is returned unpainted. Otherwise the
     * whole width by height area is filled.
     */
    private Bitmap createFilledBitmap(int width, int height, Color2 color) {
        Bitmap bitmap = BitmapUtils.createEmpty(width, height);
        if (color != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(color.getColor());
            canvas.drawRect(new Rect(0, 0, width, height), paint);
        }
        return bitmap;
    }

    /**
     * Runs the action for a button's angle value when it is confirmed from the keyboard. 0 opens
     * the preset list, 1 pays, 2 exits, and 3 dismisses a result.
     */
    private void handleDialogAction(int dialogIndex) {
        if (dialogIndex == 0) {
            // Under key control the quantity slot opens the fixed preset list, not the text-entry
            // dialog that a tap opens.
            Activity context = (Activity) Game.context;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    showAmountChoices();
                }
            });
        } else if (dialogIndex == 1) {
            Activity context = (Activity) Game.context;
            // Unlike the tap path in update, this path neither checks quantity nor clears
            // canInteract before paying.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    PaySdkManager.getUserInfo(Game.context);
                    new PayManager().pay(FlowerPurchaseScene.this.quantity);
                }
            });
        } else if (dialogIndex == 2) {
            // Input.reset clears the confirm press so the next scene does not receive it.
            Input.reset();
            release();
            if (GameState.saveSlot != -1) {
                Game.scene = new SelectScene(GameState.saveSlot);
            } else {
                Game.scene = new GameRunState();
            }
        } else if ((dialogIndex == 3) && (this.resultButton != null)) {
            this.resultButton.setVisible(false);
            this.failureImage.visible = false;
            this.successImage.visible = false;
            this.canInteract = true;
            this.selectedIndex = 1;
        }
    }

    /**
     * Works only under key control. Confirm first dismisses a visible result, otherwise it runs
     * the action of the button whose alpha is set. Direction keys move that flag among visible
     * buttons. Input.reset consumes each handled key so it acts once.
     */
    public boolean handleInput() {
        if (Game.keyControl) {
            if (Input.confirmPressed) {
                Input.reset();
                if ((this.failureImage.visible) || (this.successImage.visible)) {
                    handleDialogAction(3);
                    return true;
                }
                for (SpriteFrame button : this.buttons) {
                    if ((button != null) && (button.alpha)) {
                        try {
                            int dialogIndex = button.angle;
                            handleDialogAction(dialogIndex);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if ((!this.failureImage.visible) && (!this.successImage.visible)) {
                int i;
                // Backward search with wraparound, skipping null or hidden frames. From slot 0, j
                // becomes -1, wraps to 3, skips the hidden result button to land on 2 (close) when
                // close is visible, and the flag moves there.
                if ((Input.upPressed) || (Input.leftPressed)) {
                    Input.reset();
                    for (i = 0; i < this.buttons.length; i++) {
                        if (this.buttons[i] != null) {
                            try {
                                if (this.buttons[i].alpha) {
                                    // Step backwards, wrapping around, to the previous visible button
                                    int j = i - 1;
                                    while ((j < 0) || (j >= this.buttons.length) || (this.buttons[j] == null)
                                            || (!this.buttons[j].mainTexture.visible)) {
                                        if (--j < 0) {
                                            j = this.buttons.length - 1;
                                        }
                                    }
                                    this.buttons[j].alpha = true;
                                    this.selectedIndex = j;
                                    this.buttons[i].alpha = false;
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
                // Forward search with wraparound. From slot 2 (close), k = 3 is the hidden result
                // button, so k goes to 4, wraps to 0, and selects the quantity box.
                if ((Input.downPressed) || (Input.rightPressed)) {
                    Input.reset();
                    for (i = 0; i < this.buttons.length; i++) {
                        if (this.buttons[i] != null) {
                            try {
                                if (this.buttons[i].alpha) {
                                    // Step forwards, wrapping around, to the next visible button
                                    int k = i + 1;
                                    while ((k < 0) || (k >= this.buttons.length) || (this.buttons[k] == null)
                                            || (!this.buttons[k].mainTexture.visible)) {
                                        k++;
                                        if (k >= this.buttons.length) {
                                            k = 0;
                                        }
                                    }
                                    this.buttons[k].alpha = true;
                                    this.selectedIndex = k;
                                    this.buttons[i].alpha = false;
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hides the frame for the last slot (the result button). Otherwise it places the frame 10 px
     * up and left of the selected button and rescales it only when the selection changed.
     */
    private void updateSelectorFrame() {
        if (this.selectedIndex == this.buttons.length - 1) {
            this.selectorFrame.visible = false;
        } else {
            this.selectorFrame.visible = true;
            this.selectorFrame.x = (this.buttons[this.selectedIndex].getX() - 10);
            this.selectorFrame.y = (this.buttons[this.selectedIndex].getY() - 10);
            if (this.lastSelectedIndex != this.selectedIndex) {
                // Scales so the frame covers the button plus 10 px on every side. For example, the
                // 89 by 53 buy button needs 109 by 73, so a 109 px wide selector bitmap gets
                // scaleX 1.0.
                float scaleX = (this.buttons[this.selectedIndex].getBitmapWidth() * 1.0F + 20.0F) / (this.selectorFrame.width * 1.0F);
                float scaleY = (this.buttons[this.selectedIndex].getBitmapHeight() * 1.0F + 20.0F) / (this.selectorFrame.height * 1.0F);
                this.selectorFrame.setZoomXY(scaleX, scaleY, 1);
                this.lastSelectedIndex = this.selectedIndex;
            }
        }
    }

    /**
     * Six fixed amounts map list positions 0 to 5 to 1, 3, 6, 12, 18 and 30 flowers. Any other
     * position leaves quantity unchanged.
     */
    public void showAmountChoices() {
        String[] options = {"充值 1 朵花", "充值 3 朵花", "充值 6 朵花", "充值 12 朵花", "充值 18 朵花", "充值 30 朵花"};
        new AlertDialog.Builder(Game.context)
                .setTitle("请选择充值金额")
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                quantity = 1;
                                break;
                            case 1:
                                quantity = 3;
                                break;
                            case 2:
                                quantity = 6;
                                break;
                            case 3:
                                quantity = 12;
                                break;
                            case 4:
                                quantity = 18;
                                break;
                            case 5:
                                quantity = 30;
                                break;
                        }
                        // Cleared after any pick so update redraws the label with the chosen
                        // amount.
                        dialogShown = false;
                    }
                })
                .show();
    }

    /**
     * Measures with a fresh anti-aliased Paint at the given size. The returned float is truncated
     * by the caller when it sizes a sprite.
     */
    private float measureTextWidth(String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(-1);
        return paint.measureText(text);
    }
}
