/*
 * A two-button confirm dialog driven by the remote, with a focus highlight (focusView) that sits
 * over one button. DPAD up and down slide the highlight between commit and cancle with a
 * TransFlash, and ENTER and BACK are forwarded to a PromDialog.keyCallBack. index holds the
 * selection, 0 for cancle and -1 for commit. isMoving, set in the flash's onStart and cleared in
 * onFinish, blocks new moves while a slide runs. initView records the buttons' y positions once,
 * and setData puts the focus back on cancle.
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

public class DialogDete extends MRelativeLayout {

	private MTextView titleText;
	private MTextView discritText;
	private DialogButton commit;
	private DialogButton cancle;
	private MessageFocusView focusView;


	private int index = 0;
	private PromDialog.keyCallBack keyCb = null;

	/**
	 * Button y coordinates taken from their layout params at inflation; the highlight is always
	 * placed 6 below the chosen one.
	 */
	private int deteLayoutY;
	private int cancleLayoutY;
	private boolean isMoving = false;
	
	public DialogDete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DialogDete(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DialogDete(Context context) {
		super(context);
		initView();
	}

	/**
	 * 设置按键回调
	 * 
	 * @param keyCallBack
	 */
	public void setCallBack(PromDialog.keyCallBack keyCallBack) {
		keyCb = keyCallBack;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDispatch = true;
		// BACK, DPAD up/down and ENTER return true even when they do nothing, so those keys are
		// consumed; every other key returns false.
		switch (PayDefine.KeyCode.getKeyCode(event)) {
		case KeyEvent.KEYCODE_BACK:
			if (keyCb != null) {
				keyCb.dismissDialog();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up only works from cancle with no slide running. index and the button styles change
			// only in onFinish, so a press during the slide is ignored.
			if (index == 0 && !isMoving) {
				TransFlash transFlash = new TransFlash(focusView, 0, deteLayoutY + 6);
				transFlash.setFlashListener(new IFlashListener() {

					@Override
					public void onStart() {
						isMoving = true;
					}

					@Override
					public void onFinish() {
						index = -1;
						commit.setViewFocus(1, true,
								"commit");
						cancle.setViewFocus(1, false,
								"cancle");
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
			if (-1 == index && !isMoving) {
				TransFlash transFlash = new TransFlash(focusView, 0, cancleLayoutY + 6);
				transFlash.setFlashListener(new IFlashListener() {

					@Override
					public void onStart() {
						isMoving = true;
					}

					@Override
					public void onFinish() {
						index = 0;
						commit.setViewFocus(1, false,
								"commit");
						cancle.setViewFocus(1, true,
								"cancle");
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
			// ENTER on cancle (index 0) calls cancle() and on commit (-1) calls operation();
			// without a callback nothing happens.
			if (index == 0) {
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
			isDispatch = false;
		}

		return isDispatch;
	}

	/**
	 * 设置数据
	 */
	public void setData(String title, String discritText, String commitText,
			String cancleText) {
		titleText.setText(title);
		this.discritText.setText(discritText);
		commit.setData(commitText);
		cancle.setData(cancleText);
		// Resetting index and calling initFocusView puts the selection back on cancle each time
		// new data is shown.
		index = 0;
		initFocusView();
	}

	/**
	 * 记录确认、取消按钮的纵坐标
	 */
	private void initCoordinate() {
		AbsoluteLayout.LayoutParams commitParam = (AbsoluteLayout.LayoutParams) commit
				.getMLayoutParams();
		AbsoluteLayout.LayoutParams cancleParam = (AbsoluteLayout.LayoutParams) cancle
				.getMLayoutParams();
		// A null layout param leaves the coordinate at 0.
		if (commitParam != null)
			this.deteLayoutY = commitParam.y;
		if (cancleParam != null)
			this.cancleLayoutY = cancleParam.y;
	}

	/**
	 * 初始化焦点view
	 */
	private void initFocusView() {
		commit.setViewFocus(1, false, "commit");
		cancle.setViewFocus(1, true, "cancle");
		focusView.setVisibility(View.VISIBLE);
		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) focusView
				.getMLayoutParams();
		if (param != null) {
			// Uses the same +6 offset as the slides, so the first up move starts from where the
			// highlight already sits.
			param.y = this.cancleLayoutY + 6;
			focusView.setMLayoutParams(param);
		}
	}


	private void initView() {
		View view = ResourceManager.getInstance().inflate(getContext(),
				"message_dialog_dete.xml", this, true);
		view.setBackgroundColor(Color.parseColor("#00000000"));
		titleText = (MTextView) view.findViewWithTag("dialog_dete_title");
		discritText = (MTextView) view.findViewWithTag("dialog_dete_discirt");
		commit = (DialogButton) view.findViewWithTag("dialog_dete_commit");
		cancle = (DialogButton) view.findViewWithTag("dialog_dete_cancle");
		focusView = (MessageFocusView) view.findViewWithTag("dialog_dete_focusview");
		index = 0;
		discritText.setTextColor(Color.argb(95, 255, 255, 255));
		initCoordinate();
	}
}
