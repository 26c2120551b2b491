/*
 * Shows a title and two stacked buttons, moves a focus image between them with short transitions,
 * and reports the chosen button through a PromDialog.keyCallBack. index holds the selection: 0 for
 * the cancle button and -1 for the commit button. Code 19 moves focus from cancle to commit and
 * code 20 moves it back. While a move runs, further moves are blocked, and index and button focus
 * change only when the move finishes. Code 66 then calls cancle or operation for the current
 * index, code 4 calls dismissDialog, and setData resets the selection to cancle with the focus
 * image placed on it.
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
import com.alnofen.pay.utils.LogHelper;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;

public class DialogQuit extends MAbsoluteLayout {
    private MTextView titleText;
    private DialogButton cancle, commit;
    private MessageFocusView focusView;
    /**
     * Button tops, read once at construction; the focus image is always placed 6 below one of
     * them.
     */
    private int quitLayoutY, cancleLayoutY;// 默认y坐标
    /**
     * 0 means cancle is selected and -1 means commit; no other value is ever assigned.
     */
    private int index = 0;
    private PromDialog.keyCallBack keyCb = null;
    /**
     * True from a transition's onStart until its onFinish; while it is set, codes 19 and 20 do
     * nothing.
     */
    private boolean isMoving = false;

    public DialogQuit(Context context) {
        super(context);
        initView();
    }

    public DialogQuit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DialogQuit(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initView();
    }

    public void setCallBack(PromDialog.keyCallBack cb) {
        keyCb = cb;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts true, so codes 4, 19, 20 and 66 report the event as consumed even when nothing
        // moves; only the default case clears it. No key-down check is made here; PromDialog
        // forwards only key-down events.
        boolean isKey = true;
        switch (PayDefine.KeyCode.getKeyCode(event)) {
            case 4:
                if (keyCb != null) {
                    keyCb.dismissDialog();
                }
                break;
            case 19:
                //移动到确定
                if (index == 0 && !isMoving) {
                    // Targets x 470 and the commit button's y plus 6; for example, commit at y 200
                    // puts the focus image at 206.
                    TransFlash flash = new TransFlash(focusView, 470, quitLayoutY + 6);
                    flash.setFlashListener(new IFlashListener() {

                        @Override
                        public void onStart() {
                            isMoving = true;
                        }

                        @Override
                        public void onFinish() {

                            // index changes only after the transition ends, so a code 66 pressed
                            // during the move still acts on cancle.
                            index = -1;
                            commit.setViewFocus(1, true, "commit");
                            cancle.setViewFocus(1, false, "cancle");
                            isMoving = false;
                        }

                        @Override
                        public void onCancel(boolean isStop) {

                        }
                    });
                    flash.setDuration(200);
                    flash.start();
                }
                break;
            case 20:
                //移动到取消
                if (-1 == index && !isMoving) {
                    // Returns to cancle's y plus 6, the same spot initFocusView uses.
                    TransFlash flash = new TransFlash(focusView, 470, cancleLayoutY + 6);
                    flash.setFlashListener(new IFlashListener() {

                        @Override
                        public void onStart() {
                            isMoving = true;
                        }

                        @Override
                        public void onFinish() {
                            index = 0;
                            commit.setViewFocus(1, false, "commit");
                            cancle.setViewFocus(1, true, "cancle");
                            isMoving = false;
                        }

                        @Override
                        public void onCancel(boolean isStop) {

                        }
                    });
                    flash.setDuration(200);
                    flash.start();
                }
                break;

            case 66:
                // Neither branch closes the dialog here; PromDialog's keyCallBack methods dismiss
                // it after notifying their listener.
                if (0 == index) {
                    if (keyCb != null) {
                        keyCb.cancle();
                    }
                } else if (-1 == index) {
                    if (keyCb != null) {
                        keyCb.operation();
                    }
                }
                break;

            default:
                isKey = false;
                break;
        }

        return isKey;
    }

    /**
     * 数据更新
     *
     * @param title     标题
     * @param commitStr 确定按钮文字
     * @param cancleStr 取消按钮文字
     */
    public void setData(String title, String commitStr, String cancleStr) {
        titleText.setText(title);
        commit.setData(commitStr);
        cancle.setData(cancleStr);
        // Resets the selection to cancle to match the focus placement that initFocusView makes
        // next.
        index = 0;
        initFocusView();
    }

    private void initView() {
        //加载布局
        View view = ResourceManager.getInstance().inflate(getContext(),
                "message_dialog_quit.xml", this, true);
        view.setBackgroundColor(Color.parseColor("#00000000"));

        titleText = (MTextView) view.findViewWithTag("dialog_quit_title");
        commit = (DialogButton) view.findViewWithTag("dialog_quit_commit");
        cancle = (DialogButton) view.findViewWithTag("dialog_quit_cancle");
        focusView = (MessageFocusView) view.findViewWithTag("dialog_quit_fousview");
        index = 0;
        initCoordinate();
    }

    private void initCoordinate() {
        //初始化坐标点
        AbsoluteLayout.LayoutParams commitParams = (AbsoluteLayout.LayoutParams) commit.getMLayoutParams();
        AbsoluteLayout.LayoutParams cancleParams = (AbsoluteLayout.LayoutParams) cancle.getMLayoutParams();
        if (commitParams != null) {
            quitLayoutY = commitParams.y;
        }
        if (cancleParams != null) {
            cancleLayoutY = cancleParams.y;
        }
        LogHelper.debugLog("TAG", "quitLayoutY = " + quitLayoutY + "  cancleLayoutY="+cancleLayoutY);
    }

    private void initFocusView() {
        // Commit unfocused, cancle focused and the focus image at cancle's y plus 6: the state
        // that index 0 stands for.
        commit.setViewFocus(1, false, "commit");
        cancle.setViewFocus(1, true, "cancle");
        focusView.setVisibility(View.VISIBLE);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusView
                .getMLayoutParams();
        if (params != null) {
            params.y = cancleLayoutY + 6;
            focusView.setMLayoutParams(params);
            LogHelper.debugLog("TAG", "params = " + params.y);
        }
    }


}
