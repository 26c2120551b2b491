/*
 * A focusable payment-method tile. init inflates the item layout, finds its images and label by
 * tag, and applies default skins. setData then picks the icon and label colour for a method, and
 * setMFocus fades the shadow, focus frame and pointer in or out. Every constructor calls init, so
 * the fields are set before either method runs.
 */
package com.alnofen.pay.payment.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alnofen.pay.data.PayMethodMent;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;
import com.nineoldandroids.view.ViewPropertyAnimator;

@SuppressLint("NewApi")
public class PaymentMethodPageItemView extends MAbsoluteLayout {
	private MImageView mImgShadow;
	private MImageView mFocusImgShadow;
	private MImageView mImgBg;
	private MImageView mImgPayIcon;
	
	private MTextView mTxtMethod;
	private MImageView mImgFocusPointer;
	
	public PaymentMethodPageItemView(Context context) {
		super(context);
		init();
	}
	
	public PaymentMethodPageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PaymentMethodPageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();	
	}
	
	public void setData(PayMethodMent data) {
		if (data != null) {
			// The label is the method name followed by a fixed suffix. Null data leaves the tile
			// unchanged.
			mTxtMethod.setText(data.getPayMethodName()+ "扫码支付");
			
			Log.i("mTxtMethod==>", "" + data.getPayMethodNo() + " / " + data.getPayMethodName());
			// Any method number containing "ali", such as "alipay", gets the Ali logo and colour.
			// Every other value falls back to the WeChat logo and colour.
			if (data.getPayMethodNo().contains("ali")) {
				ResourceManager.getInstance().setViewSrc(getContext(), mImgPayIcon, "drawable/pay_payment_logo_ali.png");
				mTxtMethod.setBackgroundColor(PayDefine.PaySdkColor.color_ali_pay_bg);
			} else {
				ResourceManager.getInstance().setViewSrc(getContext(), mImgPayIcon, "drawable/pay_payment_logo_weixin.png");
				mTxtMethod.setBackgroundColor(PayDefine.PaySdkColor.color_wechat_pay_bg);
			}
		}
	}
	
	@Override
	public void setMFocus(boolean focus) {
		// Gaining focus fades the shadow in over 100 ms and the pointer and frame over 200 ms.
		// Losing focus reverses this, but the pointer only drops to 0.2 alpha, the same resting
		// value init gives it.
		if (focus) {
			ViewPropertyAnimator.animate(mImgShadow).alpha(1.f).setDuration(100)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();	
			ViewPropertyAnimator.animate(mImgFocusPointer).alpha(1.f).setDuration(200)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();
			ViewPropertyAnimator.animate(mFocusImgShadow).alpha(1.f).setDuration(200)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();
		} else {
			ViewPropertyAnimator.animate(mImgShadow).alpha(0.f).setDuration(100)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();	
			ViewPropertyAnimator.animate(mImgFocusPointer).alpha(0.2f).setDuration(200)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();
			ViewPropertyAnimator.animate(mFocusImgShadow).alpha(0.f).setDuration(200)
			.setInterpolator(new AccelerateDecelerateInterpolator()).start();
		}
	}
	
	/**
	 * Each child is found by its tag in the inflated layout, so a tag renamed in the layout XML
	 * leaves its field null and the calls that follow fail.
	 */
	private void init() {
		View view = ResourceManager.getInstance().inflate(getContext(), "view_payment_method_item.xml", this, true);
		mImgShadow = (MImageView) view.findViewWithTag("payment_method_item_shadow");
		ResourceManager.getInstance().setViewBg(getContext(), mImgShadow, "drawable/pay_pricetag_focus_shadow.png");
		// The shadow and focus frame start fully transparent, so only setMFocus(true) reveals
		// them.
		mImgShadow.setAlpha(0.f);
		mFocusImgShadow = (MImageView) view.findViewWithTag("payment_method_item_focus_shadow");
		ResourceManager.getInstance().setViewBg(getContext(), mFocusImgShadow, "drawable/pay_pricetag_focusframe.png");
		mFocusImgShadow.setAlpha(0.f);
		
		mImgBg = (MImageView) view.findViewWithTag("payment_method_item_bg");
		ResourceManager.getInstance().setViewBg(getContext(), mImgBg, "drawable/pay_payment_bg.png");
		
		mImgPayIcon = (MImageView) view.findViewWithTag("payment_item_pay_icon");
		// The Ali logo is shown by default until setData chooses the icon.
		ResourceManager.getInstance().setViewSrc(getContext(), mImgPayIcon, "drawable/pay_payment_logo_ali.png");
		
		mImgFocusPointer = (MImageView) view.findViewWithTag("payment_method_item_focus_pointer");
		ResourceManager.getInstance().setViewBg(getContext(), mImgFocusPointer, "drawable/pay_focus_pointer.png");
		// The pointer stays faintly visible while unfocused, and setMFocus(false) returns it to
		// this same value.
		mImgFocusPointer.setAlpha(0.2f);
		
		mTxtMethod = (MTextView) findViewWithTag("payment_method_item_paystyle");
	}
}
