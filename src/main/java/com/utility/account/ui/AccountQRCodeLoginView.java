/*
 * Shows two QR codes for adding an account, one for the app account and one for WeChat, and lets
 * the D-pad switch between them with fade and slide animations. show resets the view to app mode
 * and starts the add-account flow with both QR image views and the stored listener. hide stops
 * that flow and returns both QR views to their loading state. The key handler and the animation
 * listeners in this package share the mode field and the animating flag. setAddAccountLisener has
 * to be called before show, because show hands the listener over when the flow starts.
 */
package com.utility.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.utility.account.AccountHelper;
import com.utility.account.AccountHelper.AddAccountListener;
import com.utility.account.ui.baseCtrl.KeyEventHelper;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.ResourceManager;

public class AccountQRCodeLoginView extends MAbsoluteLayout 
{
	private View rootView;
	private MTextView titleText;
	private MImageView backImage;
	AccountQRCodeView weChatQRCodeView;
	AccountQRCodeView appQRCodeView;
	private MImageView weChatImage;
	private MImageView appImage;
	private MImageView leftArrowImage;
	private MImageView rightArrowImage;
	private MTextView accountNameText;
	private AddAccountListener addAccountListener;
	private int mode = MODE_APP;
	/**
	 * Package-visible so QRCodeLoginAnimListener can set it; while it is true, dispatchKeyEvent
	 * consumes every key without acting on it.
	 */
	boolean animating = false;
	private static final int MODE_WECHART = 0;
	private static final int MODE_APP = 1;
	private MImageView roundCornerImage;
	/**
	 * This one listener goes on whichever mode icon fades in, so the 400 ms icon fade is what
	 * blocks key input.
	 */
	private Animator.AnimatorListener animatorListener = new QRCodeLoginAnimListener(this);
	
	public AccountQRCodeLoginView(Context context) 
	{
		super(context);
		initView(context);
	}

	public AccountQRCodeLoginView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public AccountQRCodeLoginView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Puts every view back to app mode: the app QR code is fully shown, the WeChat QR code is
	 * transparent, and both translations are cleared to 0, so the relative slides start from a
	 * known place. The int setAlpha values use a 0-255 scale, so 0x33 (51) dims the left arrow and
	 * 0xcc (204) brightens the right one.
	 */
	@SuppressLint("NewApi")
	private void resetState() 
	{
		mode = MODE_APP;
		titleText.setText("手机扫描二维码，注册或登录星河账户");
		accountNameText.setText("星河帐户");
		leftArrowImage.setAlpha(0x33);
		rightArrowImage.setAlpha(0xcc);
		weChatQRCodeView.setAlpha(0);
		appQRCodeView.setAlpha(1);
		weChatQRCodeView.setTranslationX(0);
		appQRCodeView.setTranslationX(0);
		appQRCodeView.setVisibility(View.VISIBLE);
		appImage.setAlpha(1f);
		weChatImage.setAlpha(0.4f);
	}

	private void initView(Context context) 
	{
		// Every tag looked up below must exist in the inflated layout, because resetState at the
		// end of this method uses these fields straight away.
		rootView = ResourceManager.getInstance().inflate(context, "view_vip_qrcodelogin.xml", this, true);
		titleText = (MTextView) rootView.findViewWithTag("view_qrcodelogin_text_title");
		roundCornerImage = (MImageView) rootView.findViewWithTag("image_account_round_corner");
		backImage = (MImageView) rootView.findViewWithTag("view_qrcodelogin_img_back");
		weChatQRCodeView = (AccountQRCodeView) rootView.findViewWithTag("view_qrcodelogin_view_weichartqrcode");
		appQRCodeView = (AccountQRCodeView) rootView.findViewWithTag("view_qrcodelogin_view_whaleyqrcode");
		appImage = (MImageView) rootView.findViewWithTag("view_qrcodelogin_img_whaley");
		weChatImage = (MImageView) rootView.findViewWithTag("view_qrcodelogin_img_wechart");
		leftArrowImage = (MImageView) rootView.findViewWithTag("view_qrcodelogin_img_leftarrow");
		rightArrowImage = (MImageView) rootView.findViewWithTag("view_qrcodelogin_img_rightarrow");
		accountNameText = (MTextView) rootView.findViewWithTag("view_qrcodelogin_text_accountname");
		rootView.setBackgroundColor(Color.parseColor("#00000000"));
		
		String tempRes = "drawableaccount/common_icon_arow_left.png";
		ResourceManager.getInstance().setViewSrc(context, leftArrowImage, tempRes);
		tempRes = "drawableaccount/common_icon_arow_right.png";
		ResourceManager.getInstance().setViewSrc(context, rightArrowImage, tempRes);
		tempRes = "drawableaccount/wizard_icon_whaley.png";
		ResourceManager.getInstance().setViewSrc(context, appImage, tempRes);
		tempRes = "drawableaccount/wizard_icon_weixin.png";
		ResourceManager.getInstance().setViewSrc(context, weChatImage, tempRes);
		tempRes = "drawableaccount/common_icon_back.png";
		ResourceManager.getInstance().setViewSrc(context, backImage, tempRes);
		
		int backGroundPressColor = Color.parseColor("#000000");
		int backgroundColor = Color.parseColor("#0078ff");
		
		GradientDrawable mContentDrawable = new GradientDrawable();
		mContentDrawable.setColor(backgroundColor);
		mContentDrawable.setCornerRadius(6);
		mContentDrawable.setStroke(0, backGroundPressColor);
		roundCornerImage.setBackgroundDrawable(mContentDrawable);

		resetState();
	}
	
	/**
	 * Applies the texts, arrow brightness and QR visibility for the mode that dispatchKeyEvent has
	 * just set, before the slides start. In WeChat mode the WeChat QR code is made visible at
	 * alpha 0, so ReturnWeChatAnimListener can fade it in after the app code has slid out.
	 */
	@SuppressLint("NewApi")
	private void updateModeViews() 
	{
		switch (mode) 
		{
		case MODE_APP:
			titleText.setText("手机扫描二维码，注册或登录星河账户");
			accountNameText.setText("星河帐户");
			appQRCodeView.setVisibility(View.VISIBLE);
			leftArrowImage.setAlpha(0x33);
			rightArrowImage.setAlpha(0xcc);
			break;
		case MODE_WECHART:
			titleText.setText("微信扫描二维码，注册或登录星河账户");
			accountNameText.setText("用微信注册或登录");
			weChatQRCodeView.setVisibility(View.VISIBLE);
			weChatQRCodeView.setAlpha(0);
			leftArrowImage.setAlpha(0xcc);
			rightArrowImage.setAlpha(0x33);
			break;
		default:
			break;
		}
	}

	/**
	 * Only key-down events can switch the mode: left acts only in WeChat mode and right only in
	 * app mode, and only those switches return true. Every other key returns false so that the
	 * parent can handle it, the back key for example.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean consume = false;
		
		if(animating == false)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (KeyEventHelper.getKeyCode(event)) 
				{
			        case KeyEvent.KEYCODE_DPAD_LEFT:
						switch (mode) 
						{
						case MODE_WECHART:
							mode = MODE_APP;
							// The icon fade runs 400 ms, which matches the 200 ms slide-out plus
							// the 200 ms slide-in that follow, so input stays blocked for the
							// whole switch.
							ViewPropertyAnimator.animate(appImage).alpha(1).setDuration(400).setListener(animatorListener);
							ViewPropertyAnimator.animate(weChatImage).alpha(0.4f).setDuration(400);
							updateModeViews();
							// Translations are relative. Starting from resetState, a right press
							// leaves both QR views at +45, and this left press brings both back to
							// 0.
							ViewPropertyAnimator.animate(weChatQRCodeView).translationXBy(-45).alpha(0).setDuration(200).setListener(new ReturnAppAnimListener(this));
							consume = true;
							break;
						default:
							break;
						}
						break;
			        case KeyEvent.KEYCODE_DPAD_RIGHT:
			        	switch (mode) 
			        	{
						case MODE_APP:
							mode = MODE_WECHART;
							ViewPropertyAnimator.animate(weChatImage).alpha(1).setDuration(400).setListener(animatorListener);
							ViewPropertyAnimator.animate(appImage).alpha(0.4f).setDuration(400);
							updateModeViews();
							ViewPropertyAnimator.animate(appQRCodeView).translationXBy(45).alpha(0).setDuration(200).setListener(new ReturnWeChatAnimListener(this));
			        		consume = true;
							break;
			        	default:
			        		break;
			        	}
			        	break;
		        }
			}
		}
		else
		{
			// key events are swallowed while the switch animation runs
			consume = true;
		}
		
		return consume;
	}
	
	/**
	 * Stops the add-account flow before hiding, then puts both QR views back into the spinner
	 * state so that a later show starts from loading.
	 */
	public void hide()
	{
		AccountHelper.getInstance(getContext()).stopAddAccount();
		setVisibility(View.INVISIBLE);
		weChatQRCodeView.resetLoadingStatus();
		appQRCodeView.resetLoadingStatus();
	}
	
	public void onResume()
	{
		if(rootView != null)
		{
			rootView.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

	@SuppressLint("NewApi")
	public void onStop() 
	{
		if (rootView != null) 
		{
			rootView.setBackground(null);
		}
	}
	
	public void setAddAccountLisener(AddAccountListener listener)
	{
		addAccountListener = listener;
	}
	
	public void show()
	{
		resetState();
		setVisibility(View.VISIBLE);
		// The app and WeChat image views receive the QR images, and addAccountListener receives
		// the outcome; if setAddAccountLisener was not called first, null is passed.
		AccountHelper.getInstance(getContext()).startAddAccount("0", "1", null, appQRCodeView.getImageView(), weChatQRCodeView.getImageView(), addAccountListener);
	}
	
	public void showLoadFailText()
	{
		appQRCodeView.loadFaild();
		weChatQRCodeView.loadFaild();
	}
}
