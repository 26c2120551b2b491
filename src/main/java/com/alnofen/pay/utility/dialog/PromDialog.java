/*
 * Hosts one of several prompt layouts in a full-screen translucent dialog, chosen by the type
 * passed to the constructor, and turns their button presses into listener calls. The child view
 * receives an internal callback object, which notifies the outside listener and closes the dialog.
 * Back is handled here for every type, and other key-down events go to the child for the current
 * type. A HomeWatcher started in the constructor closes the dialog on home presses, and every
 * dismiss() call here is followed by stopWatch. Listeners may be set after construction, since the
 * callbacks read them only when fired.
 */
package com.alnofen.pay.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alnofen.pay.utils.LogHelper;
import com.utility.widget.message.dialog.AccesstokenState;

/**
 * 对话框类
 */
public class PromDialog extends Dialog {

    public static final String TAG = "PromDialog";

    public static final String MESSAGE_DIALOG = "com.alnofen.message.operation";

    /**
     * 点击确定
     */
    public final static int BORADCASE_ACTION_OPERATION = 0;

    /**
     * 点击取消
     */
    public final static int BORADCASE_ACTION_CANCLE = 1;

    /**
     * 自定义返回按钮操作
     */
    public interface KeyClickListener {
        public void operation();

        public void backDismiss();

        public void cancle();
    }

    /**
     * 按键监听器
     */
    private KeyClickListener mListener;

    /**
     * The outside listener for type 3, reached through threecb, which passes each call on without
     * dismissing.
     */
    public interface ThreeKeyListener {
        void operation();

        void middle();

        void cancle();
    }

    private ThreeKeyListener threeListener;

    /**
     * Told what became of the access-token prompt (type 5).
     */
    public interface AccesstokenListener {
        void onDialogState(AccesstokenState state);
    }

    private AccesstokenListener accesstokenListener;

    /**
     * 获取按键回调
     */
    public interface keyCallBack {
        void operation();

        void cancle();

        void dismissDialog();
    }

    /**
     * Called by DialogThree; threecb below is the implementation it receives.
     */
    public interface ThreeKeyClickCallBack {
        void operation();

        void middleKey();

        void cancle();

        void dismissDialog();
    }

    private Context mContext;
    /**
     * 显示类型 0:安装 1：退出 2：删除 3：三按键 4：单按键 5：accesstoken提示（单按键）
     */
    private int showType = -1;
    private DialogInstall install;
    private DialogDete dete;
    private DialogQuit quit;
    private DialogOneButton one;
    private DialogThree three;

    /**
     * Created and started in the constructor, and stopped after each dismiss().
     */
    private HomeWatcher mHomeWatcher = null;

    /**
     * Only the child for type is created and wired; the others stay null. setData and
     * dispatchKeyEvent switch on the same showType, so they touch only that child. A type outside
     * 0..5 gets no content and ignores setData and every key but back.
     */
    public PromDialog(Context context, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        showType = type;
        mContext = context;
        // The callback fields are declared below this constructor, but their initializers run
        // before its body, so keyCallBack, threecb and accesstokenCallBack are non-null when
        // handed to the child.
        if (type == 0) {
            if (install == null)
                install = new DialogInstall(getContext());
            setContentView(install, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            install.setCallBack(keyCallBack);
        } else if (1 == type) {
            if (quit == null)
                quit = new DialogQuit(getContext());
            setContentView(quit, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            quit.setCallBack(keyCallBack);
        } else if (2 == type) {
            if (dete == null)
                dete = new DialogDete(getContext());
            setContentView(dete, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dete.setCallBack(keyCallBack);
        } else if (3 == type) {
            if (three == null)
                three = new DialogThree(getContext());
            setContentView(three, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            three.setCallBack(threecb);
        } else if (4 == type || 5 == type) {
            if (one == null)
                one = new DialogOneButton(getContext());
            setContentView(one, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Types 4 and 5 share the one-button layout and differ only in the callback, so type 5
            // reports through accesstokenListener instead of mListener.
            one.setCallBack(5 == type ? accesstokenCallBack : keyCallBack);
        }

        // Makes this a system-alert window instead of one tied to an activity window.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        mHomeWatcher = new HomeWatcher(mContext);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            // A home press reports to mListener as a back dismissal; accesstokenListener and
            // threeListener are not told.
            @Override
            public void onHomePressed() {
                LogHelper.releaseLog(TAG, "onHomePressed");
                if (mListener != null) {
                    mListener.backDismiss();
                }
                dismiss();
                mHomeWatcher.stopWatch();
            }

            @Override
            public void onHomeLongPressed() {
                LogHelper.releaseLog(TAG, "onHomeLongPressed");
                if (mListener != null) {
                    mListener.backDismiss();
                }
                dismiss();
                mHomeWatcher.stopWatch();
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Used by types 0, 1, 2 and 4. Each method notifies mListener, if it is set, before calling
     * dismiss(), so the listener runs while the dialog is still showing.
     */
    private keyCallBack keyCallBack = new keyCallBack() {

        @Override
        public void operation() {
            if (mListener != null) {
                mListener.operation();
            }
            dismiss();
            mHomeWatcher.stopWatch();
        }

        @Override
        public void dismissDialog() {
            if (mListener != null) {
                mListener.backDismiss();
            }
            dismiss();
            mHomeWatcher.stopWatch();

        }

        @Override
        public void cancle() {
            if (mListener != null) {
                mListener.cancle();
            }
            dismiss();
            mHomeWatcher.stopWatch();
        }
    };

    /**
     * Type 5: its one key and BACK both leave the prompt.
     */
    private keyCallBack accesstokenCallBack = new keyCallBack() {

        @Override
        public void operation() {
            dismissDialog();
        }

        // All three methods end here and report STATE_DIALOG_CLICK_BACK, so the listener cannot
        // tell the button apart from back.
        @Override
        public void dismissDialog() {
            if (accesstokenListener != null) {
                accesstokenListener.onDialogState(AccesstokenState.STATE_DIALOG_CLICK_BACK);
            }
            dismiss();
            mHomeWatcher.stopWatch();
        }

        @Override
        public void cancle() {
            dismissDialog();
        }
    };

    /**
     * Unlike keyCallBack, operation, middleKey and cancle only notify threeListener; the dialog
     * closes when DialogThree then calls dismissDialog.
     */
    private ThreeKeyClickCallBack threecb = new ThreeKeyClickCallBack() {

        @Override
        public void operation() {
            if (threeListener != null)
                threeListener.operation();

        }

        @Override
        public void middleKey() {
            if (threeListener != null)
                threeListener.middle();

        }

        @Override
        public void dismissDialog() {
            dismiss();
            mHomeWatcher.stopWatch();
        }

        @Override
        public void cancle() {
            if (threeListener != null)
                threeListener.cancle();
        }
    };

    /**
     * Type 1 ignores discrit, and types 4 and 5 ignore commit. Type 3 is not handled by this
     * overload and needs the five-string setData.
     */
    public void setData(String title, String discrit, String commit,
                        String cancle) {
        switch (showType) {
            case 0:
                // 安装
                install.setData(title, discrit, commit, cancle);
                break;
            case 1:
                // 退出
                quit.setData(title, commit, cancle);
                break;
            case 2:
                // 删除
                dete.setData(title, discrit, commit, cancle);
                break;
            case 4:
            case 5:
                one.setData(title, discrit, cancle);
                break;
            default:
                break;
        }
    }

    /**
     * 更新三个按钮文字
     */
    public void setData(String title, String discrit, String allow, String middle,
                        String refuse) {
        // Other types ignore this call; for them the three field is null.
        if (showType == 3) {
            three.setData(title, discrit, allow, middle, refuse);
        }
    }

    public void setListener(KeyClickListener listener) {
        mListener = listener;
    }

    public void setThreeListener(ThreeKeyListener listener) {
        threeListener = listener;
    }

    public void setAccesstokenListener(AccesstokenListener listener) {
        accesstokenListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super.dispatchKeyEvent is never called, so keys not consumed here get no default Dialog
        // handling, and key-up events always return false.
        boolean isKeyed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes every type without reaching the child. For type 5, both mListener and
            // accesstokenListener are notified when both are set.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mListener != null) {
                    mListener.backDismiss();
                }
                if (showType == 5 && accesstokenListener != null) {
                    accesstokenListener.onDialogState(AccesstokenState.STATE_DIALOG_CLICK_BACK);
                }
                dismiss();
                mHomeWatcher.stopWatch();
                isKeyed = true;
            } else {
                // A type outside 0 to 5 falls to the default and reports the key as not consumed.
                switch (showType) {
                    case 0:
                        isKeyed = install.dispatchKeyEvent(event);
                        break;
                    case 1:
                        isKeyed = quit.dispatchKeyEvent(event);
                        break;
                    case 2:
                        isKeyed = dete.dispatchKeyEvent(event);
                        break;
                    case 3:
                        isKeyed = three.dispatchKeyEvent(event);
                        break;
                    case 4:
                    case 5:
                        isKeyed = one.dispatchKeyEvent(event);
                        break;
                    default:
                        break;
                }
            }
        }
        return isKeyed;
    }

}
