/*
 * Shows one QR code with a loading spinner over it, moving between the loading, loaded and failed
 * states. initView builds the layers and registers QRCodeImageLoadListener. That listener hides
 * the loading layer when the image arrives, or keeps the layer and adds failure text when loading
 * fails. resetLoadingStatus goes back to the loading state for the next request. getImageView
 * hands the image view to the add-account flow that fills it.
 */
package com.utility.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.utility.account.ui.baseCtrl.AccountNetImageView;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.widget.RotateImageView;
import com.utility.ui.commonCtrl.NetImageView;
import com.alnofen.pay.utils.ResourceManager;

public class AccountQRCodeView extends MAbsoluteLayout 
{
	private View rootView;
	private AccountNetImageView qrCodeImage;
	MAbsoluteLayout loadingLayout;
	private MImageView protocolImage;
	MAbsoluteLayout qrCodeLayout;
	private MAbsoluteLayout protocolLayout;
	private RotateImageView loadingImage;
	MTextView loadFailedText;

	public AccountQRCodeView(Context context) 
	{
		super(context);
		initView(context);
	}

	public AccountQRCodeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public AccountQRCodeView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context)
	{
		rootView = ResourceManager.getInstance().inflate(context, "view_vip_account_qrcode.xml", this, true);
		rootView.setBackgroundColor(Color.parseColor("#00000000"));
		loadingLayout = (MAbsoluteLayout) rootView.findViewWithTag("view_account_qrcode_layout_loadingqrcode");
		qrCodeLayout = (MAbsoluteLayout) rootView.findViewWithTag("view_account_qrcode_layout_showqrcode");
		protocolLayout = (MAbsoluteLayout) rootView.findViewWithTag("view_member_protocol_layout_qrcode");
		loadFailedText = (MTextView) rootView.findViewWithTag("view_account_qrcode_text_loadfailed");
		qrCodeImage = (AccountNetImageView) rootView.findViewWithTag("view_account_qrcode_img_qrcode");
		protocolImage = (MImageView) rootView.findViewWithTag("view_member_protocol_img_qrcode");
		
		// The spinner is added in code on top of the inflated layout, as a 180 by 180 square
		// placed at x 131, y 131 in this AbsoluteLayout.
		loadingImage = new RotateImageView(this.getContext());
		int loadingImageWidth = 180;
		loadingImage.setLayoutParams(new AbsoluteLayout.LayoutParams(loadingImageWidth, loadingImageWidth, 131, 131));
		this.addView(loadingImage);
		
		int loadingLayoutBackgroundColor = Color.parseColor("#19ffffff");
		GradientDrawable mLoadingBackgroundDrawable = new GradientDrawable();
		mLoadingBackgroundDrawable.setColor(loadingLayoutBackgroundColor);
		mLoadingBackgroundDrawable.setCornerRadius(6);
		loadingLayout.setBackgroundDrawable(mLoadingBackgroundDrawable);
		
		int qrCodeLayoutBackgroundColor = Color.parseColor("#ffffff");
		GradientDrawable mCodeLayoutDrawable = new GradientDrawable();
		mCodeLayoutDrawable.setColor(qrCodeLayoutBackgroundColor);
		mCodeLayoutDrawable.setCornerRadius(6);
		qrCodeLayout.setBackgroundDrawable(mCodeLayoutDrawable);
		
		// The protocol layer reuses the white rounded drawable instance of the QR code layer.
		protocolLayout.setBackgroundDrawable(mCodeLayoutDrawable);
		
		String tempRes = "drawableaccount/about_member_protocol.png";
		ResourceManager.getInstance().setViewSrc(context, protocolImage, tempRes);
		
		qrCodeImage.setSrcNoDefault("");
		qrCodeImage.setImageLoadListener(new QRCodeImageLoadListener(this));
	}
	
	public NetImageView getImageView()
	{
		return qrCodeImage;
	}
	
	/**
	 * Keeps the loading layer visible but stops the spinner and shows the failure text, the same
	 * steps that QRCodeImageLoadListener.loadFaild takes.
	 */
	public void loadFaild()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		releaseRes();
		loadFailedText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stops the spinner and fades it to alpha 0.01 instead of changing its visibility;
	 * resetUiState undoes both.
	 */
	@SuppressLint("NewApi")
	public void releaseRes() 
	{
		if (loadingImage != null) 
		{
			loadingImage.setAlpha(0.01f);
			loadingImage.enableRotate(false);
		}
	}
	
	/**
	 * Returns to the loading state: the image source is cleared, the code layer and failure text
	 * are hidden, the spinner restarts and the loading layer is shown.
	 */
	public void resetLoadingStatus()
	{
		qrCodeImage.setSrcNoDefault("");
		qrCodeLayout.setVisibility(View.INVISIBLE);
		loadFailedText.setVisibility(View.INVISIBLE);
		resetUiState();
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi")
	public void resetUiState() 
	{
		if (loadingImage != null) 
		{
			loadingImage.setAlpha(1f);
			loadingImage.enableRotate(true);
		}
	}
	
	/**
	 * No method in this class hides the protocol layer again, and resetLoadingStatus leaves it as
	 * it is.
	 */
	public void showMemberProtocolCode()
	{
		protocolLayout.setVisibility(View.VISIBLE);
	}
	
}
