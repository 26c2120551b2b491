/*
 * Shows a title, a dimmed description and a single button in a transparent layout, and turns key
 * presses into calls on a PromDialog.keyCallBack. Each constructor inflates the layout and reads
 * the button's y position once. setData later fills the texts and places the focus image from that
 * stored y, so the focus image always follows the button position read at construction. With no
 * callback set, code 66 still returns true but nothing runs.
 */
package com.alnofen.pay.utility.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.pay.utility.message.MessageFocusView;
import com.alnofen.pay.utility.ui.MRelativeLayout;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;

public class DialogOneButton extends MRelativeLayout {
    private MTextView titleText;
    private MTextView discritText;
    private MessageFocusView focusImage;
    private DialogButton cancle;
    private PromDialog.keyCallBack keyCb = null;
    /**
     * Filled once by initCoordinate; it stays 0 if the button has no AbsoluteLayout params, which
     * would put the focus image at y 6.
     */
    private int refuseLayoutY; //拒绝坐标
    public static final String TAG = "DialogInstall";

    public DialogOneButton(Context context) {
        super(context);
        initView();
    }

    public DialogOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DialogOneButton(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initView();
    }

    public void setCallBack(PromDialog.keyCallBack cb) {
        keyCb = cb;
    }

    public void setData(String title, String discirt, String cancl) {
        titleText.setText(title);
        discritText.setText(discirt);
        cancle.setData(cancl);
        initFocusView();
    }

    /**
     * Changes only the button text; the title, description and focus image are left as they were.
     */
    public void setData(String cancl) {
        cancle.setData(cancl);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only code 66 reports the event as consumed. Code 4 runs dismissDialog but still returns
        // false, and any other code returns false. There is no key-down check here; PromDialog
        // forwards only key-down events.
        boolean isKey = false;
        switch (PayDefine.KeyCode.getKeyCode(event)) {
            case 66:
                if (keyCb != null) {
                    keyCb.cancle();
                }
                isKey = true;
                break;
            case 4:
                if (keyCb != null) {
                    keyCb.dismissDialog();
                }
                break;
        }
        return isKey;
    }

    private void initView() {
        //加载布局
        View view = ResourceManager.getInstance().inflate(getContext(),
                "message_dialog_onebutton.xml", this, true);
        view.setBackgroundColor(Color.parseColor("#00000000"));
        titleText = (MTextView) view.findViewWithTag("dialog_one_title");
        discritText = (MTextView) view.findViewWithTag("dialog_one_discirt");
        focusImage = (MessageFocusView) view.findViewWithTag("dialog_one_focusview");
        cancle = (DialogButton) view.findViewWithTag("dialog_one_cancle");
        // An alpha of 95 out of 255 shows the description at about 37% opacity.
        discritText.setTextColor(Color.argb(95, 255, 255, 255));
        initCoordinate();
    }

    //初始化按钮坐标
    private void initCoordinate() {
        //初始化坐标点
        AbsoluteLayout.LayoutParams refuseParams = (AbsoluteLayout.LayoutParams) cancle.getMLayoutParams();
        if (refuseParams != null) {
            refuseLayoutY = refuseParams.y;
        }
    }

    private void initFocusView() {
        //设置焦点
        cancle.setViewFocus(0, true, null);
        focusImage.setVisibility(View.VISIBLE);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusImage
                .getMLayoutParams();
        if (params != null) {
            // The focus image sits 6 pixels below the button's top, so a button at y 300 gives y
            // 306. Setting the params again applies the change.
            params.y = refuseLayoutY + 6;
            focusImage.setMLayoutParams(params);
        }
    }
}
