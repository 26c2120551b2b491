/*
 * Lets the user choose a payment method from a horizontal list and then requests a payment QR code
 * for that method. setData stores the PayMethodInfo, saves the method count through
 * PaySdkManager.mEditor, centres the list for one or two items and installs an adapter with focus
 * on item 0. Key-down events go to the list. A click posts a "busy" message and calls
 * startCreateOrder. startCreateOrder notifies the app-state callback, records the method with the
 * pay UI manager and the flow manager, and asks for a QR code built from mGoodsPayData.
 * mCallbackGetPayQrcode first posts an "idle" message, then opens either the QR-code UI or the
 * exception UI.
 */
package com.alnofen.pay.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.data.PayMethodMent;
import com.alnofen.pay.parser.PayInfoParser;
import com.alnofen.pay.payFlow.PayFlowManager;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.payment.adapter.PaymentMethodPageAdapter;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utility.ui.list.ItemAttr;
import com.alnofen.pay.utility.ui.list.ListAttr;
import com.alnofen.pay.utility.ui.list.MOmnipotentListView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;
import com.alnofen.pay.utils.Utils;
import com.alnofen.pay.widget.RotateImageView;

public class PaymentPayMethodsView extends PaymentBaseView {
    private String TAG = PaymentPayMethodsView.class.getName();
    /**
     * These are the message codes for mHandler: 0 calls resetUiState(false) and 1 calls
     * resetUiState(true).
     */
    private final int mRefsUI_false = 0;
    private final int mRefsUI_true = 1;
    private MTextView mTxtTitle;

    private PaymentMethodPageAdapter mAdapter;

    private MOmnipotentListView mListView;

    /**
     * Created in init, so it is already set up before setData or any click can reach
     * startCreateOrder.
     */
    public PayFlowManager mPayFlowManager;

    private MTextView mTxtCash;

    /**
     * Holds the list passed to the last valid setData call. Click indices are checked against its
     * size.
     */
    private PayMethodInfo mMethodInfo;

    private RotateImageView mProgressBar;

    private MTextView mTextView;

    private Context mContext;

    private MImageView mFocusView;

    public PaymentPayMethodsView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PaymentPayMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PaymentPayMethodsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @SuppressLint("NewApi")
    public void hide() {
        // onRevert runs on the list before the view is hidden, so mListView must already have been
        // found by init.
        mListView.onRevert();
        this.setVisibility(GONE);
    }

    /**
     * When data or its payment list is null, the list setup is skipped and the list shown before
     * stays in place. The view is still made visible and the title and prompt text are still set.
     */
    public void setData(PayMethodInfo data) {
        if (data != null && data.getPayment() != null) {
            mMethodInfo = data;
            Log.i(TAG, "menthodsize: " + mMethodInfo.getPayment().size());

            // The count is saved under the key "menthodsize", and commit writes it synchronously
            // before the list is built.
            PaySdkManager.mEditor.putInt("menthodsize", mMethodInfo.getPayment().size());
            PaySdkManager.mEditor.commit();

            // Width and x position are set before the adapter goes in, so the first layout uses
            // the new geometry.
            setListViewX(mMethodInfo.getPayment().size());

            mAdapter = new PaymentMethodPageAdapter(getContext(), mMethodInfo.getPayment());
            mListView.getBuilder().setSelectedIndex(0).setFocusIndex(0)
                    .setAdapter(mAdapter).apply();
            mListView.setMFocus(true);

            BIHelper.getInstance().upLoadPageView("selectpayway");
            BIHelper.getInstance().upLoadSource("selectpayway");
        }
        this.setVisibility(VISIBLE);
        mTxtTitle.setText("");
        mTxtCash.setText("请选择支付方式");
    }

    public int getSelectedIndex() {
        // Returns the focused index. A click can happen on this index, while the selected index
        // was only set to 0 by setData.
        return mListView.getFocusedIndex();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events reach the list. Every other action returns false, which marks it as
        // not handled.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        return mListView.dispatchKeyEvent(event);
    }

    private MOmnipotentListView.OnFocusChangedListener mOnFocusChangedListener = new MOmnipotentListView.OnFocusChangedListener() {

        @Override
        public void onFocusChanged(int newIndex) {
        }

        @Override
        public void onViewClicked(int clickIndex) {
            // Clicks outside the stored list are ignored. For example, with two methods a
            // clickIndex of 2 returns here.
            if (mMethodInfo == null || mMethodInfo.getPayment() == null
                    || mMethodInfo.getPayment().size() <= clickIndex)
                return;
            // Queued rather than called directly: the busy state appears when the handler runs,
            // and startCreateOrder is called right away without waiting for it.
            mHandler.sendEmptyMessage(mRefsUI_true);
            startCreateOrder(((PayMethodMent) mMethodInfo.getPayment().get(clickIndex)).getPayMethodNo());
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. Busy and
     * idle changes from clicks and from network callbacks all run there, in the order they were
     * posted.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case mRefsUI_false:
                    resetUiState(false);
                    break;

                case mRefsUI_true:
                    resetUiState(true);
                    break;
            }
        };
    };

    private void init() {

        View view = ResourceManager.getInstance().inflate(getContext(),
                "view_payment_method_page.xml", this, true);
        Utils.setViewColor(view);
        mTxtTitle = (MTextView) view.findViewWithTag("payment_method_title");
        mListView = (MOmnipotentListView) view.findViewWithTag("payment_method_gridview");
        mTxtCash = (MTextView) view.findViewWithTag("payment_method_cash");

        mProgressBar = new RotateImageView(getContext());
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 180, 870, 450));
        addView(mProgressBar);

        mTextView = new MTextView(getContext());
        mTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(280, 280, 870, 639));
        mTextView.setMTextSize(28);
        mTextView.setTextColor(Color.parseColor("#FFFFFF"));
        mTextView.setText(PayDefine.PaySdkString.text_payment_loading_requestqrcode);
        addView(mTextView);
        // Queues the idle state, so a new view starts with the list fully opaque and the spinner
        // and its text almost invisible.
        mHandler.sendEmptyMessage(mRefsUI_false);

        initListviewAttr();
        if (mPayFlowManager == null) {
            mPayFlowManager = new PayFlowManager();
            mPayFlowManager.initPayFlow(mContext);
        }
    }

    /**
     * True means busy: the spinner rotates, the list fades to alpha 0.1, and the spinner and text
     * become opaque. False reverses this, down to alpha 0.01. The overlay stays laid out and is
     * never removed.
     */
    @SuppressLint("NewApi")
    public void resetUiState(boolean state) {
        if (mProgressBar != null) {
            mProgressBar.enableRotate(state);
        }
        if (state) {
            mListView.setAlpha(0.1f);
            mProgressBar.setAlpha(1);
            mTextView.setAlpha(1);
        } else {
            mListView.setAlpha(1);
            mProgressBar.setAlpha(0.01f);
            mTextView.setAlpha(0.01f);
        }
    }

    /**
     * Centres the list on x 960. With one item, x 720 plus half of width 480 gives 960; with two
     * items, x 480 plus half of 960 gives 960. Any other count keeps the position from the layout.
     */
    private void setListViewX(int size) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mListView
                .getLayoutParams();
        switch (size) {
            case (1):
                params.x = 720;
                params.width = 480;
                break;
            case (2):
                params.x = 480;
                params.width = 960;
                break;
            default:
                break;
        }
        mListView.setLayoutParams(params);
    }

    /**
     * Sets up the list: no padding or gap, horizontal direction, 480 by 510 items to match the
     * widths in setListViewX. mFocusView is added to this view to draw the focus, and
     * mOnFocusChangedListener receives the clicks.
     */
    private void initListviewAttr() {
        mFocusView = new MImageView(getContext());
        addView(mFocusView);

      //listview系列属性
        ItemAttr focusAttr = new ItemAttr();
        focusAttr.paddingLeft = 0;
        focusAttr.paddingTop = 0;
        focusAttr.paddingRight = 0;
        focusAttr.paddingBottom = 0;

        ListAttr listAttr = new ListAttr();
        listAttr.paddingLeft = 0;
        listAttr.paddingTop = 0;
        listAttr.paddingRight = 0;
        listAttr.paddingBottom = 0;
        listAttr.gap = 0;
        listAttr.mOrientation = ListAttr.Orientation.HORIZONTAL;

        ItemAttr itemAttr = new ItemAttr();
        itemAttr.width = 480;
        itemAttr.height = 510;
        itemAttr.paddingLeft = 0;
        itemAttr.paddingTop = 0;
        itemAttr.paddingRight = 0;
        itemAttr.paddingBottom = 0;

        mListView.getBuilder().setUseGlobalFocus(true).setIsFilter(true)
                .setCanSelected(true).setFocusAttr(focusAttr)
                .setGlobalViewX(0).setGlobalViewY(0)
                .setItemAttr(itemAttr).setListAttr(listAttr)
                .setFocusView(mFocusView)
                .setOnFocusChangedListener(mOnFocusChangedListener);
    }

    public void startCreateOrder(final String paymethod) {
        Log.i(TAG, "PaymentPayMethodsView->startCreateOrder,payMethod : " + paymethod);
        // The match ignores case. Both Alipay constants send state 111, WeChat sends 112, and any
        // other method sends no normal-state code.
        if (mPayAppStateCb != null && paymethod != null) {
            if (paymethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_ALIPAY_NOYUN)) {
                mPayAppStateCb.onPayNormalState(111);
            } else if (paymethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_ALIPAY_YUN)) {
                mPayAppStateCb.onPayNormalState(111);
            } else if (paymethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_WECHAT)) {
                mPayAppStateCb.onPayNormalState(112);
            }
        }
        // The method is recorded with the pay UI manager and the flow state before the QR request,
        // so both already hold it when the callback fires.
        PaySdkManager.getPayUiManager().setPayMethod(paymethod);

        if (mPayFlowManager != null) {
            mPayFlowManager.setPayFlowState(paymethod);
        }

        if (mPayFlowManager != null) {
            // The log line is built inside the try block, so any exception raised while building
            // it is swallowed.
            try {
                Log.i(TAG, "PaymentPayMethodsView->createPayQrcode  payMethod: " + paymethod + ""
                        + " orderNo: " + mGoodsPayData.orderNo + " notifyUrl: "
                        + mGoodsPayData.notifyUrl + " goodsNo: " + mGoodsPayData.goodsNo + ""
                        + " price: " + mGoodsPayData.price + " companyId: " + mGoodsPayData.companyId);
            } catch (Exception e) {
            }
            // Sends the order fields in the order createPayQrcode expects, with the chosen method.
            // The reply comes back through mCallbackGetPayQrcode.
            mPayFlowManager.createPayQrcode(mGoodsPayData.companyId, mGoodsPayData.appName,
                    mGoodsPayData.notifyUrl, mGoodsPayData.goodsNo, mGoodsPayData.orderNo,
                    mGoodsPayData.price, mGoodsPayData.goodsName, paymethod, mCallbackGetPayQrcode);
        }
    }

    public HeliosThirdpartyPayCallback mCallbackGetPayQrcode = new HeliosThirdpartyPayCallback() {

        @Override
        public void onResult(String data) {
            // The idle state is queued first on both the success and the error path, so the list
            // becomes usable again whatever happens.
            mHandler.sendEmptyMessage(mRefsUI_false);
            Log.i(TAG, "PaymentPayMethodsView->mCallbackGetPayQrcode,onResult == result : " + data);
            PayInfo payInfo = PayInfoParser.parserPayInfo(data);

            if (PaySdkManager.getPayUiManager() != null) {
                // A parsed PayInfo opens the QR-code UI and then sends state 103. A null parse
                // sends -302 to the callback and to the exception UI.
                if (payInfo != null) {
                    PaySdkManager.getPayUiManager().startQrcodeUi(payInfo);
                    if (mPayAppStateCb != null) {
                        mPayAppStateCb.onPayNormalState(103);
                    }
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
            mHandler.sendEmptyMessage(mRefsUI_false);
            Log.i(TAG, "PaymentPayMethodsView->mCallbackGetPayQrcode,onError == result : " + data + " code: " + code);
            // Codes 413 and 501 skip the exception UI but are still sent to the app-state
            // callback. Every other code goes first to the exception UI and then to the callback.
            if (code != 413 
                    && code != 501) {
                PaySdkManager.getPayUiManager().startPayExceptionUi(code);

            }
            if(mPayAppStateCb!=null){
                Log.i("onPayExceptionState==>","PayMethods: "+code);
                mPayAppStateCb.onPayExceptionState(code);
            }
        }
    };
}
