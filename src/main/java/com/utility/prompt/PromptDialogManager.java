/*
 * Keeps one shared PromDialog at a time and shows it in two-key, three-key or access-token form.
 * Each show method builds a new dialog through createDialog, which first dismisses any current
 * one, then attaches one of three adapter objects as the dialog's listener. The adapters call the
 * app listener set on this manager and then close the dialog. setContext should be called before
 * showing, since createDialog passes the stored context, null until set, to PromDialog.
 */
package com.utility.prompt;

import android.content.Context;

import com.utility.common.CommonContext;
import com.utility.widget.message.dialog.AccesstokenState;
import com.alnofen.pay.utility.dialog.DialogEnum;
import com.alnofen.pay.utility.dialog.PromDialog;

public class PromptDialogManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile PromptDialogManager instance = null;

    /*
     * 弹窗
     */
    private PromDialog dialog = null;

    /*
     * 上下文
     */
    private Context context = null;

    /*
     * 弹窗按钮点击监听
     */
    PromDialog.KeyClickListener keyClickListener;

    /*
     * 三键弹窗监听
     */
    PromDialog.ThreeKeyListener threeKeyListener;

    /*
     * accesstoken弹窗状态监听
     */
    PromDialog.AccesstokenListener accesstokenListener;

    /*
     * 弹窗按钮点击弹窗适配
     */
    private PromDialog.KeyClickListener keyClickAdapter = new KeyClickAdapter(this);

    /*
     * 三键弹窗适配
     */
    private PromDialog.ThreeKeyListener threeKeyAdapter = new ThreeKeyAdapter(this);

    /*
     * accesstoken弹窗状态适配
     */
    private PromDialog.AccesstokenListener accesstokenAdapter = new AccesstokenAdapter(this);

    private PromptDialogManager() {
    }

    // 类型 0、1、2、4、5 使用四个文本，类型 3 使用五个文本
    private void createDialog(String middleText, String rightText, String leftText
            , String firstText, String secondText, int dialogType) {
        // Closes the old dialog without notifying listeners (false), so replacing a dialog does
        // not report a back or cancel to the app.
        if (dialog != null) {
            hideDialog(false);
        }
        dialog = new PromDialog(context, dialogType);
        // firstText is dropped for these types; any other type value gets no setData call at all.
        if (dialogType == 0 || dialogType == 1
                || dialogType == 2 || dialogType == 4 ||
                dialogType == 5) {
            dialog.setData(middleText, rightText, leftText, secondText);
        } else if (dialogType == 3) {
            dialog.setData(middleText, rightText, leftText, firstText, secondText);
        }
    }

    /**
     * 获取单例弹窗管理器
     *
     * @return PromptDialogManager
     */
    public static PromptDialogManager getInstance() {
        if (instance == null) {
            synchronized (PromptDialogManager.class) {
                if (instance == null) {
                    instance = new PromptDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 隐藏弹窗
     *
     * @param captrue boolean
     */
    public void hideDialog(boolean captrue) {
        // With true, every registered listener is told the dialog was backed out of, whichever
        // dialog kind is open: backDismiss, cancle and STATE_DIALOG_CLICK_BACK.
        if (captrue) {
            if (keyClickListener != null) {
                keyClickListener.backDismiss();
            }
            if (threeKeyListener != null) {
                threeKeyListener.cancle();
            }
            if (accesstokenListener != null) {
                accesstokenListener.onDialogState(AccesstokenState.STATE_DIALOG_CLICK_BACK);
            }
        }
        // Clearing the field makes isShowing return false and lets the next createDialog skip its
        // hide step.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 是否在展示中
     *
     * @return boolean
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * accesstoken弹窗状态监听
     *
     * @param accesstokenListener
     */
    public void setAccesstokenListener(PromDialog.AccesstokenListener accesstokenListener) {
        this.accesstokenListener = accesstokenListener;
    }

    /**
     * 存入上下文
     *
     * @param context Context
     */
    public void setContext(Context context) {
        // A null argument falls back to CommonContext.getContext().
        if (context == null) {
            context = CommonContext.getContext();
        }
        this.context = context;
    }

    /**
     * 双键弹窗按钮点击监听
     *
     * @param keyListener KeyClickListener
     */
    public void setKeyClickListener(PromDialog.KeyClickListener keyListener) {
        this.keyClickListener = keyListener;
    }

    /**
     * 三键弹窗按钮点击监听
     *
     * @param threeKeyListener ThreeKeyListener
     */
    public void setThreeKeyListener(PromDialog.ThreeKeyListener threeKeyListener) {
        this.threeKeyListener = threeKeyListener;
    }

    /**
     * 展示双键弹窗
     */
    public void showDialog(String message,String firstButtonLabel, String secondButtonLabel) {
        // Type 4: message goes in the middle slot, firstButtonLabel in the right slot and
        // secondButtonLabel in the last slot; the left slot is null.
        createDialog(message,firstButtonLabel, null, null, secondButtonLabel
                , 4);
        if (dialog != null) {
            dialog.setListener(keyClickAdapter);
            dialog.show();
        }
    }

    /**
     * 按模式展示双键弹窗
     *
     * @param dialogType 弹窗模式
     */
    public void showDialog(String description, String description1, String firstButtonLabel, String secondButtonLabel, DialogEnum dialogType) {
        // A null dialogType throws NullPointerException at the switch; an enum value other than
        // the three listed creates nothing, so the block below reshows whatever dialog is still
        // open, if any.
        switch (dialogType) {
            case DIALOG_NORMOL:
                createDialog(description, description1, firstButtonLabel, null, secondButtonLabel,
                        0);
                break;
            case DIALOG_NO_CONTENT:
                createDialog(description, description1,  firstButtonLabel,null, secondButtonLabel,
                        1);
                break;
            case DIALOG_HAS_CONTENT:
                createDialog(description, description1,  firstButtonLabel, null,secondButtonLabel,
                        2);
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.setListener(keyClickAdapter);
            dialog.show();
        }
    }

    /**
     * 展示三键弹窗
     */
    public void showDialog(String description, String description1, String description2, String firstButtonLabel, String secondButtonLabel) {
        // Type 3 is the only one that uses all five texts, and it gets threeKeyAdapter instead of
        // keyClickAdapter.
        createDialog(description, description1, description2, firstButtonLabel, secondButtonLabel,
                3);
        if (dialog != null) {
            dialog.setThreeListener(threeKeyAdapter);
            dialog.show();
        }
    }


    /**
     * accesstoken状态弹窗
     */
    public void showDialogAccesstoken(String message, String description, String firstButtonLabel) {
        // Type 5 with a single button label placed in the last slot; state changes go through
        // accesstokenAdapter.
        createDialog(message, description, null, null, firstButtonLabel,
                5);
        if (dialog != null) {
            dialog.setAccesstokenListener(accesstokenAdapter);
            dialog.show();
        }
    }


}
