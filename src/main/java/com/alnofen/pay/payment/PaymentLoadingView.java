/*
 * Shows a loading screen with a spinning image and one of three title texts, then asks for the
 * available pay methods. requestData creates and initialises a PayFlowManager the first time it
 * runs and asks it for the "buy_app" pay methods. The answer comes back through
 * mCallbackGetPayMethod. That callback either opens the method-selection UI through
 * PaySdkManager's pay UI manager, or reports an exception code to both the app-state callback and
 * the exception UI. resetUiState, getingPayResult and releaseRes change only the title text or the
 * rotation, never the visibility; show and hide change the visibility.
 */
package com.alnofen.pay.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.data.GoodsPayData;
import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.parser.PayMethodParser;
import com.alnofen.pay.payFlow.PayFlowManager;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;
import com.alnofen.pay.utils.Utils;
import com.alnofen.pay.widget.RotateImageView;

public class PaymentLoadingView extends PaymentBaseView {
    private String TAG = PaymentLoadingView.class.getName();

    /**
     * Picks which of the three loading strings show() writes into the title.
     */
    public static enum PAYMENT_LOADING_TEXT {
        TEXT_GENERATE, TEXT_OBTAIN, TEXT_INQUIRY
    }

    private View mView;
    private RotateImageView mProgressBar;
    private MTextView mTxtLoadingTitle;
    private Context mContext;
    /**
     * Left null until the first requestData call, which creates it; later calls reuse the same
     * instance.
     */
    public PayFlowManager mPayFlowManager;

    public PaymentLoadingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PaymentLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PaymentLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Sets the title first and then makes the view visible, so the text is never shown stale. The
     * default branch leaves the title as it was.
     */
    public void show(PAYMENT_LOADING_TEXT sort) {
        switch (sort) {
            case TEXT_GENERATE:
                mTxtLoadingTitle.setText(PayDefine.PaySdkString.text_payment_loading_generate);
                break;
            case TEXT_OBTAIN:
                mTxtLoadingTitle.setText(PayDefine.PaySdkString.text_payment_loading_obtain);
                break;
            case TEXT_INQUIRY:
                mTxtLoadingTitle.setText(PayDefine.PaySdkString.text_payment_loading_inquiry);
                break;
            default:
                break;
        }
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * The layout is inflated straight into this view, and the title is found by its tag. The
     * spinner is added in code as a 180-pixel square with its top-left corner at x 870, y 450. The
     * closing show call means a new instance is already visible with the "generate" text.
     */
    private void init() {
        mView = ResourceManager.getInstance().inflate(getContext(),
                "helios_pay_view_payment_loading.xml", this, true);
        Utils.setViewColor(mView);
        mTxtLoadingTitle = (MTextView) mView.findViewWithTag("heliospay_payment_loading_title");

        mProgressBar = new RotateImageView(getContext());
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 180, 870, 450));
        addView(mProgressBar);

        show(PAYMENT_LOADING_TEXT.TEXT_GENERATE);
    }

    @Override
    public void setGoodsPayData(GoodsPayData goodsPayData) {
        super.setGoodsPayData(goodsPayData);
    }

    @Override
    public void requestData(String data) {
        Log.i(TAG, "requestData==>mPayFlowManager");
        if (mPayFlowManager == null) {
            mPayFlowManager = new PayFlowManager();
            mPayFlowManager.initPayFlow(mContext);
        }
        if (mPayFlowManager != null) {
            Log.i(TAG, "requestData==>requestPayMethod");
            mPayFlowManager.requestPayMethod("buy_app", mCallbackGetPayMethod);
        }
    }

    @Override
    public void setPageData() {
        super.setPageData();
    }

    /**
     * Restarts the rotation and puts back the "generate" title. Visibility is left unchanged.
     */
    public void resetUiState() {
        if (mProgressBar != null) {
            mProgressBar.enableRotate(true);
        }
        if (mTxtLoadingTitle != null) {
            mTxtLoadingTitle.setText(PayDefine.PaySdkString.text_payment_loading_generate);
        }
    }

    /**
     * Switches only the title to the "inquiry" text; the rotation keeps its current state.
     */
    public void getingPayResult() {
        if (mTxtLoadingTitle != null) {
            mTxtLoadingTitle.setText(PayDefine.PaySdkString.text_payment_loading_inquiry);
        }
    }

    /**
     * Stops the rotation only, and the view stays visible. resetUiState is what starts it again.
     */
    public void releaseRes() {
        if (mProgressBar != null) {
            mProgressBar.enableRotate(false);
        }
    }

    public HeliosThirdpartyPayCallback mCallbackGetPayMethod = new HeliosThirdpartyPayCallback() {

        @Override
        public void onResult(String data) {
            Log.i(TAG, "PayUiManager->mCallbackGetPayMethod : " + data);

            // A null result from the parser means the response could not be used as pay-method
            // data.
            PayMethodInfo payMthodInfo = PayMethodParser.parserPayMethod(data);

            // If no pay UI manager exists, the result is dropped without any report.
            if (PaySdkManager.getPayUiManager() != null) {
                if (payMthodInfo != null) {
                    PaySdkManager.getPayUiManager().startMethodUi(payMthodInfo);
                } else {
                    if (mPayAppStateCb != null) {
                        mPayAppStateCb.onPayExceptionState(-302);
                    }
                    PaySdkManager.getPayUiManager().startPayExceptionUi(-302);
                }
            }
        }

        @Override
        public void onError(int code, String data) {
            // The error code is passed on unchanged: first to the app-state callback, then to the
            // exception UI.
            if (mPayAppStateCb != null) {
                mPayAppStateCb.onPayExceptionState(code);
            }
            Log.i(TAG, "PaymentLoading  code: "+ code+" result:"+data);
            PaySdkManager.getPayUiManager().startPayExceptionUi(code);
        }

    };
}
