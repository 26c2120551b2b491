/*
 * Dialog button inflated from a layout resource, made of a text label, a shadow image and a
 * rounded color background. setData sets the label, and setViewFocus restyles all three parts for
 * the focused or unfocused state. typeID 0 styles a plain button, while typeID 1 picks the focused
 * background from the tag "commit" or "cancle".
 */
package com.alnofen.pay.utility.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alnofen.pay.utility.message.RoundCornerView;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.ResourceManager;

public class DialogButton extends MAbsoluteLayout {

	public DialogButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DialogButton(Context context) {
		super(context);
		initView();
	}

	private MTextView mText;
	private MImageView mImage;
	private RoundCornerView mColor;

	/**
	 * 设置内容
	 */
	public void setData(String text) {
		Log.i("setData", "" + text);
		// Null or empty text leaves the previous label in place.
		if (text == null || "".equals(text)) {
			return;
		}
		mText.setText(text);
	}

	/**
	 * 设置view状态
	 * 
	 * @param tag
	 */
	@SuppressLint("ResourceAsColor")
	public void setViewFocus(int typeID, boolean isFocus, String tag) {
		// Focused means full white text, a visible shadow and background type 1, or type 2 for a
		// focused "commit" under typeID 1. Unfocused means text at alpha 95, a hidden shadow and
		// type 0.
		if (0 == typeID) {
			if (isFocus) {
				mText.setTextColor(Color.rgb(255, 255, 255));
				mColor.setViewType(1);
				mImage.setVisibility(View.VISIBLE);
			} else {
				mText.setTextColor(Color.argb(95, 255, 255, 255));
				mColor.setViewType(0);
				mImage.setVisibility(View.INVISIBLE);
			}
		} else if (1 == typeID) {
			// Under typeID 1, a null tag or any tag other than "commit" or "cancle" changes
			// nothing.
			if (isFocus) {
				if (tag != null && "commit".equals(tag)) {
					mText.setTextColor(Color.rgb(255, 255, 255));
					mColor.setViewType(2);
					mImage.setVisibility(View.VISIBLE);
				} else if (tag != null && "cancle".equals(tag)) {
					mText.setTextColor(Color.rgb(255, 255, 255));
					mColor.setViewType(1);
					mImage.setVisibility(View.VISIBLE);
				}
			} else {
				if (tag != null && "commit".equals(tag)) {
					mText.setTextColor(Color.argb(95, 255, 255, 255));
					mColor.setViewType(0);
					mImage.setVisibility(View.INVISIBLE);
				} else if (tag != null && "cancle".equals(tag)) {
					mText.setTextColor(Color.argb(95, 255, 255, 255));
					mColor.setViewType(0);
					mImage.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void initView() {
		View view = ResourceManager.getInstance().inflate(getContext(),
				"message_view_dialogbutton.xml", this, true);
		// Sets the inflated root to a fully transparent color (alpha 0).
		view.setBackgroundColor(Color.parseColor("#00000000"));
		// Children are looked up by tag, so the layout resource must carry these exact tags for
		// the fields to be set.
		mText = (MTextView) view.findViewWithTag("dialogbutton_text");
		mImage = (MImageView) view.findViewWithTag("dialogbutton_shadow");
		mColor = (RoundCornerView) view.findViewWithTag("dialogbutton_color");
		ResourceManager.getInstance().setViewBg_Point9Icon(getContext(), mImage,
				"drawable/message_common_square_shadow.9.png");
	}

}
