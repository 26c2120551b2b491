/*
 * Shows a title, a description and two DialogButtons, with a focus image that DPAD up and down
 * slide between them through TransFlash. ENTER and BACK are passed to a PromDialog.keyCallBack.
 * The selection lives in index (-1 for commit, 0 for cancle) and changes only when a slide
 * finishes, while isMoving rejects moves during a slide. Buttons are styled with typeID 0, which
 * ignores the tag, so null is passed.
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
import com.alnofen.pay.utility.ui.MRelativeLayout;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;

public class DialogInstall extends MRelativeLayout{
	public static final String TAG = "DialogInstall";

	private MTextView titleText;
	private MTextView discritText;
	private DialogButton commit;
	private DialogButton cancle;
	private MessageFocusView focusImage;

	/**
	 * y of commit and cancle, read once in initCoordinate; both stay 0 when the layout params are
	 * null.
	 */
	private int allowLayoutY;
	private int refuseLayoutY;
	private PromDialog.keyCallBack keyCb = null;
	private int index = 0;
	private boolean isMoving = false;
	
	public DialogInstall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DialogInstall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DialogInstall(Context context) {
		super(context);
		initView();
	}

	/**
	 * 设置keyCallBack回调
	 * 
	 * @param cb
	 */
	public void setCallBack(PromDialog.keyCallBack cb) {
		keyCb = cb;
	}

	public void setData(String title, String discritText, String cText,
			String rText) {
		titleText.setText(title);
		this.discritText.setText(discritText);
		commit.setData(cText);
		cancle.setData(rText);
		// initFocusView styles cancle as selected and moves the image onto it; index is set to 0
		// afterwards to match.
		initFocusView();
		index = 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// true marks BACK, DPAD up/down and ENTER as handled even when they do nothing; other keys
		// return false.
		boolean idDispatch = true;
		switch (PayDefine.KeyCode.getKeyCode(event)) {
		case KeyEvent.KEYCODE_BACK:
			if (keyCb != null) {
				keyCb.dismissDialog();
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			// Up from cancle slides the focus image to commit's y plus 6. index flips to -1 only
			// in onFinish, so a second up press before the slide ends is dropped by isMoving.
			if (index == 0 && !isMoving) {
				TransFlash transFlash = new TransFlash(focusImage, 0, allowLayoutY + 6);
				transFlash.setFlashListener(new IFlashListener() {

					@Override
					public void onStart() {
						isMoving = true;
					}

					@Override
					public void onFinish() {
						index = -1;
						commit.setViewFocus(0, true, null);
						cancle.setViewFocus(0, false, null);
						isMoving = false;
					}

					@Override
					public void onCancel(boolean isFling) {

					}

				});
				transFlash.setDuration(200);
				transFlash.start();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			// Down is accepted only from commit; otherwise the key is consumed with no effect.
			if (-1 == index && !isMoving) {
				TransFlash transFlash = new TransFlash(focusImage, 0, refuseLayoutY + 6);
				transFlash.setFlashListener(new IFlashListener() {

					@Override
					public void onStart() {
						isMoving = true;

					}

					@Override
					public void onFinish() {
						index = 0;
						commit.setViewFocus(0, false, null);
						cancle.setViewFocus(0, true, null);
						isMoving = false;
					}

					@Override
					public void onCancel(boolean isFling) {

					}

				});
				transFlash.setDuration(200);
				transFlash.start();
			}

			break;
		case KeyEvent.KEYCODE_ENTER:
			// -1 runs operation() and 0 runs cancle(); with no callback set, ENTER does nothing
			// but is still reported as handled.
			if (-1 == index) {
				if (keyCb != null) {
					keyCb.operation();
				}
			} else if (index == 0) {
				if (keyCb != null) {
					keyCb.cancle();
				}
			}
			break;

		default:
			idDispatch = false;
		}
		return idDispatch;
	}

	private void initView() {

		View view = ResourceManager.getInstance().inflate(getContext(),
				"message_dialog_install.xml", this, true);
		view.setBackgroundColor(Color.parseColor("#00000000"));
		titleText = (MTextView) view.findViewWithTag("dialog_install_title");
		discritText = (MTextView) view.findViewWithTag("dialog_install_discirt");
		commit = (DialogButton) view.findViewWithTag("dialog_install_commit");
		cancle = (DialogButton) view.findViewWithTag("dialog_install_cancle");
		focusImage = (MessageFocusView) view
				.findViewWithTag("dialog_install_focusview");
		index = 0;
		// Description text is drawn as white at alpha 95 of 255.
		discritText.setTextColor(Color.argb(95, 255, 255, 255));
		initCoordinate();
	}

	/**
	 * 获取焦点图片和确认取消text键的坐标
	 */
	private void initCoordinate() {
		AbsoluteLayout.LayoutParams commitParam = (AbsoluteLayout.LayoutParams) commit
				.getMLayoutParams();
		AbsoluteLayout.LayoutParams cancleParam = (AbsoluteLayout.LayoutParams) cancle
				.getMLayoutParams();
		if (commitParam != null)
			this.allowLayoutY = commitParam.y;
		if (cancleParam != null)
			this.refuseLayoutY = cancleParam.y;
	}

	private void initFocusView() {
		commit.setViewFocus(0, false, null);
		cancle.setViewFocus(0, true, null);
		focusImage.setVisibility(View.VISIBLE);
		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) focusImage
				.getMLayoutParams();
		if (param != null) {
			param.y = this.refuseLayoutY + 6;
			focusImage.setMLayoutParams(param);
		}
	}
}
