/*
 * Shows a title, a dimmed description and three stacked buttons, moves a focus image among them
 * with short transitions, and reports the selected button through a
 * PromDialog.ThreeKeyClickCallBack. index tracks the selection: 0 for commit, 1 for middle and 2
 * for cancle, starting at 2. Code 19 steps from 2 to 1 to 0, and code 20 steps from 0 to 1 to 2,
 * with no wrap at either end. A move in progress blocks new ones, and index and button focus
 * change only when it finishes. Code 66 calls the callback for the current index and then always
 * asks for dismissal.
 */
package com.alnofen.pay.utility.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.pay.utility.flash.IFlashListener;
import com.alnofen.pay.utility.flash.TransFlash;
import com.alnofen.pay.utility.message.MessageFocusView;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;

public class DialogThree extends MAbsoluteLayout {
    private MTextView titleText;
    private MTextView discritText;
    private DialogButton commit, cancle, middle;
    private MessageFocusView focusImage;
    /**
     * Each button's top y, read once in initCoordinate. A value stays 0 if that button has no
     * AbsoluteLayout params, which would put the focus image at y 6 for that button.
     */
    private int allowLayoutY; // 同意坐标
    private int refuseLayoutY; // 拒绝坐标
    private int middleLayoutY;// 中间键坐标
    private PromDialog.ThreeKeyClickCallBack threeCb;
    /**
     * 0 is commit, 1 is middle and 2 is cancle; the start value matches the focused cancle button
     * that initFocusView sets.
     */
    private int index = 2;
    /**
     * Set in a transition's onStart and cleared in onFinish; it blocks overlapping moves so index
     * cannot skip past a button.
     */
    private boolean isMoving = false;

    public DialogThree(Context context) {
        super(context);
        initView();
    }

    public DialogThree(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DialogThree(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initView();
    }

    public void setCallBack(PromDialog.ThreeKeyClickCallBack cb) {
        threeCb = cb;
    }

    public void setData(String title, String discrit, String commitStr,
                        String midString, String cancleString) {
        titleText.setText(title);
        discritText.setText(discrit);
        commit.setData(commitStr);
        cancle.setData(cancleString);

        middle.setData(midString);
        // initFocusView does not read index, so setting index after placing the focus image still
        // leaves both in the cancle state.
        initFocusView();
        index = 2;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up and other actions return false, as do codes other than 66, 19 and 20.
        boolean isKey = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (PayDefine.KeyCode.getKeyCode(event)) {
                case 66:
                    isKey = onKeyOK();
                    break;
                case 20:
                    isKey = onKeyDown();
                    break;
                case 19:
                    isKey = onKeyUp();
                    break;

                default:
                    break;
            }
        }
        return isKey;
    }

    /**
     * From cancle the focus moves to middle, and from middle to commit. At commit (index 0)
     * nothing happens, but the key is still reported as consumed.
     */
    private boolean onKeyUp() {
        // 焦点在取消按钮上
        if (2 == index) {
            if (!isMoving) {
                // Uses x 0 and the middle button's y plus 6; for example, middle at y 250 gives
                // 256.
                TransFlash flash = new TransFlash(focusImage, 0, middleLayoutY + 6);
                flash.setFlashListener(new IFlashListener() {

                    @Override
                    public void onStart() {
                        isMoving = true;
                    }

                    @Override
                    public void onFinish() {

                        // The selection is updated only when the move ends, so a code 66 pressed
                        // during the move still uses the old index.
                        index = 1;

                        commit.setViewFocus(0, false, null);
                        cancle.setViewFocus(0, false, null);
                        middle.setViewFocus(0, true, null);
                        isMoving = false;
                    }

                    @Override
                    public void onCancel(boolean isStop) {

                    }
                });
                flash.setDuration(200);
                flash.start();
            }
        } else if (1 == index) {
            if (!isMoving) {
                TransFlash flash = new TransFlash(focusImage, 0, allowLayoutY + 6);
                flash.setFlashListener(new IFlashListener() {

                    @Override
                    public void onStart() {
                        isMoving = true;
                    }

                    @Override
                    public void onFinish() {

                        index = 0;

                        commit.setViewFocus(0, true, null);
                        cancle.setViewFocus(0, false, null);
                        middle.setViewFocus(0, false, null);
                        isMoving = false;
                    }

                    @Override
                    public void onCancel(boolean isStop) {

                    }
                });
                flash.setDuration(200);
                flash.start();
            }

        }
        return true;
    }

    /**
     * The mirror of onKeyUp: commit moves to middle, and middle moves to cancle. At cancle it does
     * nothing and still returns true.
     */
    private boolean onKeyDown() {
        if (index == 0) {
            if (!isMoving) {
                TransFlash flash = new TransFlash(focusImage, 0, middleLayoutY + 6);
                flash.setFlashListener(new IFlashListener() {

                    @Override
                    public void onStart() {
                        isMoving = true;
                    }

                    @Override
                    public void onFinish() {

                        index = 1;

                        commit.setViewFocus(0, false, null);
                        cancle.setViewFocus(0, false, null);
                        middle.setViewFocus(0, true, null);
                        isMoving = false;
                    }

                    @Override
                    public void onCancel(boolean isStop) {

                    }
                });
                flash.setDuration(200);
                flash.start();
            }
        } else if (1 == index) {
            if (!isMoving) {
                // Back to cancle's y plus 6, the position initFocusView uses.
                TransFlash flash = new TransFlash(focusImage, 0, refuseLayoutY + 6);
                flash.setFlashListener(new IFlashListener() {

                    @Override
                    public void onStart() {
                        isMoving = true;
                    }

                    @Override
                    public void onFinish() {

                        index = 2;

                        commit.setViewFocus(0, false, null);
                        cancle.setViewFocus(0, true, null);
                        middle.setViewFocus(0, false, null);
                        isMoving = false;
                    }

                    @Override
                    public void onCancel(boolean isStop) {

                    }
                });
                flash.setDuration(200);
                flash.start();
            }
        }
        return true;
    }

    /**
     * Calls exactly one of cancle, middleKey or operation for the current index, then
     * dismissDialog in every case. For example, with index 1, middleKey runs and then the dialog
     * is asked to close. With no callback set, nothing is called, but the key is still consumed.
     */
    private boolean onKeyOK() {
        if (2 == index) {
            if (threeCb != null) {
                threeCb.cancle();
            }
        } else if (1 == index) {
            if (threeCb != null) {
                threeCb.middleKey();
            }
        } else if (index == 0) {
            if (threeCb != null) {
                threeCb.operation();
            }
        }
        if (threeCb != null) {
            threeCb.dismissDialog();
        }
        return true;
    }

    private void initView() {
        //加载布局
        View view = ResourceManager.getInstance().inflate(getContext(),
                "message_dialog_three.xml", this, true);
        view.setBackgroundColor(Color.parseColor("#00000000"));
        titleText = (MTextView) view.findViewWithTag("dialog_three_title");
        discritText = (MTextView) view.findViewWithTag("dialog_three_discirt");
        commit = (DialogButton) view.findViewWithTag("dialog_three_commit");
        cancle = (DialogButton) view.findViewWithTag("dialog_three_cancle");
        focusImage = (MessageFocusView) view.findViewWithTag("dialog_three_focusview");
        middle = (DialogButton) view.findViewWithTag("dialog_three_middle");
        // An alpha of 95 out of 255 shows the description at about 37% opacity.
        discritText.setTextColor(Color.argb(95, 255, 255, 255));
        initCoordinate();
    }

    /**
     * Only cancle is focused and the focus image sits at cancle's y plus 6: the state that index 2
     * stands for.
     */
    private void initFocusView() {
        commit.setViewFocus(0, false, null);
        middle.setViewFocus(0, false, null);
        cancle.setViewFocus(0, true, null);
        focusImage.setVisibility(View.VISIBLE);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusImage
                .getMLayoutParams();
        if (params != null) {
            params.y = refuseLayoutY + 6;
            focusImage.setMLayoutParams(params);
        }
    }

    private void initCoordinate() {
        // 初始化坐标点
        AbsoluteLayout.LayoutParams allowParams = (AbsoluteLayout.LayoutParams) commit
                .getMLayoutParams();
        AbsoluteLayout.LayoutParams refuseParams = (AbsoluteLayout.LayoutParams) cancle
                .getMLayoutParams();
        AbsoluteLayout.LayoutParams middleParams = (AbsoluteLayout.LayoutParams) middle
                .getMLayoutParams();
        if (allowParams != null) {
            allowLayoutY = allowParams.y;
        }
        if (refuseParams != null) {
            refuseLayoutY = refuseParams.y;
        }
        if (middleParams != null) {
            middleLayoutY = middleParams.y;
        }
    }
}
