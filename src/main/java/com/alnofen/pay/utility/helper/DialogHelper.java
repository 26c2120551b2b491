/*
 * Keeps at most one PromDialog open at a time and routes its key presses to listeners the caller
 * supplies. The singleton stores a context, a two-key listener and a three-key listener. Each of
 * these persists across dialogs until it is replaced. Every public showDialog closes any open
 * dialog, builds a new one from the stored context with a numeric layout type, installs a proxy
 * listener and shows it. Each proxy forwards a key to the caller's listener first and then closes
 * through hideDialog(false), so the caller is not notified a second time.
 */
package com.alnofen.pay.utility.helper;

import android.content.Context;

import com.alnofen.pay.utility.dialog.DialogEnum;
import com.alnofen.pay.utility.dialog.PromDialog;

public class DialogHelper {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance
     * that another thread published.
     */
    private volatile static DialogHelper dialogHelper = null;

    private PromDialog currentDialog = null;
    private Context curContext = null;

    private PromDialog.KeyClickListener mListenerUser;
    private PromDialog.KeyClickListener mListenerProxy = new PromDialog.KeyClickListener() {
        @Override
        public void operation() {

            PromDialog pressedDialog = currentDialog;
            if (mListenerUser != null) {
                mListenerUser.operation();
            }

            // Closes the dialog whose key was pressed. A dialog opened from inside the caller's
            // callback has already replaced it and is left open.
            if (currentDialog == pressedDialog) {
                hideDialog(false);
            }
        }

        @Override
        public void cancle() {

            if (mListenerUser != null) {
                mListenerUser.cancle();
            }

            // Unlike operation, cancel and back close whatever dialog is current after forwarding.
            hideDialog(false);
        }

        @Override
        public void backDismiss() {

            if (mListenerUser != null) {
                mListenerUser.backDismiss();
            }

            hideDialog(false);
        }
    };

    private PromDialog.ThreeKeyListener mThreeListenerUser;
    private PromDialog.ThreeKeyListener mThreeListenerProxy = new PromDialog.ThreeKeyListener() {
        @Override
        public void operation() {

            if (mThreeListenerUser != null) {
                mThreeListenerUser.operation();
            }

            // Every three-key action forwards and then closes whichever dialog is current.
            hideDialog(false);
        }

        @Override
        public void middle() {

            if (mThreeListenerUser != null) {
                mThreeListenerUser.middle();
            }

            hideDialog(false);
        }


        @Override
        public void cancle() {

            if (mThreeListenerUser != null) {
                mThreeListenerUser.cancle();
            }

            hideDialog(false);
        }
    };

    public static DialogHelper getInstance() {

        if (dialogHelper == null) {

            synchronized (DialogHelper.class) {
                if (dialogHelper == null) {
                    dialogHelper = new DialogHelper();
                }
            }
        }

        return dialogHelper;
    }

    private DialogHelper() {

    }

    /**
     * Every dialog built afterwards uses this context; an already open dialog keeps the one it was
     * built with.
     */
    public void setContext(Context context) {
        curContext = context;
    }

    /**
     * The listener stays set for all later two-key and prompt dialogs until it is replaced.
     */
    public void setKeyClickListener(PromDialog.KeyClickListener listener) {
        mListenerUser = listener;
    }

    public void setThreeKeyListener(PromDialog.ThreeKeyListener listener) {
        mThreeListenerUser = listener;
    }

    private void showDialog(String title, String msg, String left, String middle, String right, int type) {
        // Dismissing first keeps a single dialog open. This goes through hideDialog(false), so no
        // listener hears about the replaced dialog.
        if (currentDialog != null) {
            hideDialog(false);
        }

        currentDialog = new PromDialog(curContext, type);
        // Types 0, 1, 2 and 4 take two button texts and type 3 takes three. middle is ignored for
        // the two-button types, and any other type gets no setData call.
        if (type == 0 || type == 1 || type == 2 || type == 4){
            currentDialog.setData(title, msg, left, right);
        } else if (type == 3){
            currentDialog.setData(title, msg, left, middle, right);
        }

    }

    /**
     * 提示弹窗
     *
     * @param title        文案
     * @param msg          文案
     * @param right        文案
     */
    public void showDialog(String title, String msg, String right) {
        // The prompt dialog is type 4 with no left text, so only the right button text is given.
        showDialog(title, msg, null, null, right, 4);
        if (currentDialog != null) {
            currentDialog.setListener(mListenerProxy);
            currentDialog.show();
        }
    }

    /**
     * 两按钮弹窗
     *
     * @param title        文案
     * @param msg          文案
     * @param left         文案
     * @param right        文案
     * @param dialogType   弹窗类型
     */
    public void showDialog(String title, String msg, String left, String right, DialogEnum dialogType) {

        // DIALOG_NORMOL, DIALOG_NO_CONTENT and DIALOG_HAS_CONTENT map to types 0, 1 and 2.
        switch (dialogType) {
            case DIALOG_NORMOL:
                showDialog(title, msg, left, null, right, 0);
                break;
            case DIALOG_NO_CONTENT:
                showDialog(title, msg, left, null, right, 1);
                break;
            case DIALOG_HAS_CONTENT:
                showDialog(title, msg, left, null, right, 2);
                break;
            default:
                break;
        }
        if (currentDialog != null) {
            currentDialog.setListener(mListenerProxy);
            currentDialog.show();
        }
    }

    /**
     *
     * @param title
     * @param msg
     * @param left             左按钮
     * @param middle           中间按钮
     * @param right            右按钮
     */
    public void showDialog(String title, String msg, String left, String middle, String right){
        showDialog(title, msg, left, middle, right, 3);
        if(currentDialog != null){
            // The three-button dialog gets the three-key proxy, so calls go to the listener from
            // setThreeKeyListener, not the two-key one.
            currentDialog.setThreeListener(mThreeListenerProxy);
            currentDialog.show();
        }
    }

    /**
     * 取消
     */
    public void hideDialog(boolean bcall) {

        // With bcall true, both kinds of listener are told of a cancel before the dismiss,
        // whichever kind the open dialog used. The proxies pass false because they have already
        // forwarded the key.
        if (bcall) {
            // 通知listener弹窗被取消
            if (mListenerUser != null) {
                mListenerUser.backDismiss();
            }

            if (mThreeListenerUser != null){
                mThreeListenerUser.cancle();
            }
        }

        if (currentDialog != null) {
            currentDialog.dismiss();
            // Clearing the field makes isShowing report false and lets the next showDialog skip
            // its dismiss.
            currentDialog = null;
        }
    }

    public boolean isShowing(){

        if(currentDialog != null){
            return currentDialog.isShowing();
        }
        return false;
    }
}
