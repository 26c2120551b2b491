/*
 * Shows a pay-by-QR-code screen and polls for the order's result. The constructors inflate the
 * layout and look up child views by tag. setData fills the title, price and QR image, then starts
 * polling through PayFlowManager, whose answers reach mCallbackGetPayResult. On success the
 * callback stores the pay method, informs the state listener, opens the result UI and posts
 * message 200 to mHanlder for a toast. The menu key and setPayMethodStatus both depend on the
 * stored "menthodsize" preference.
 */
package com.alnofen.pay.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.parser.PayResultParser;
import com.alnofen.pay.payFlow.PayFlowManager;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utility.ui.MImageView;
import com.alnofen.pay.utility.ui.MRelativeLayout;
import com.alnofen.pay.utility.ui.MTextView;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.ResourceManager;
import com.alnofen.pay.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PaymentQRCodeView extends PaymentBaseView {
    /**
     * The fully qualified class name, used as the log tag.
     */
    private String TAG = PaymentQRCodeView.class.getName();
    private MTextView mTxtTitle; // 标题
    private MImageView mImgIcon; // 导库Icon
    private MTextView mTxtPrice; // 金额
    private MImageView mImgQRCode; // 二维码图像
    private MTextView mTxtHint; // 提示
    private MRelativeLayout mRelativeLayoutMenu; // 菜单背景
    private MImageView mImgMenu; // 菜单提示
    /**
     * Set only by setPayMethodStatus; the success callback persists it and uses it to pick the BI
     * pay-way label.
     */
    private String mPayMethod; // 支付方式

    /**
     * The constructor's context, later passed to PayFlowManager.initPayFlow.
     */
    private Context mContext;
    /**
     * Created lazily on the first requestData call and reused afterwards; being public, it can
     * also be assigned from outside before that.
     */
    public PayFlowManager mPayFlowManager; // 支付流程控制器

    /**
     * Each constructor calls init after super, so the child views exist as soon as construction
     * ends.
     */
    public PaymentQRCodeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PaymentQRCodeView(Context context, AttributeSet as) {
        super(context, as);
        mContext = context;
        init();
    }

    public PaymentQRCodeView(Context context, AttributeSet as, int style) {
        super(context, as, style);
        mContext = context;
        init();
    }

    /**
     * Replaces the background with a top-to-bottom gradient between two dark, partly transparent
     * colours, then makes the view visible.
     */
    public void show() {
        GradientDrawable drawable = new GradientDrawable();
        drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xd9262626, 0xe61a1a1a});
        setBackgroundDrawable(drawable);
        setVisibility(VISIBLE);
    }

    /**
     * Inflates into this view with attach set to true and finds children by tag. The menu
     * container is dereferenced right away, so its tag must be present in the layout. The menu
     * starts visible until setPayMethodStatus decides otherwise.
     */
    private void init() {
        View view = ResourceManager.getInstance().inflate(getContext(),
                "helios_pay_view_payment_qrcode.xml", this, true);
        Utils.setViewColor(view);
        mTxtTitle = (MTextView) view
                .findViewWithTag("heliospay_payment_qrcode_title");
        mImgIcon = (MImageView) view
                .findViewWithTag("heliospay_payment_qrcode_icon");
        mTxtPrice = (MTextView) view
                .findViewWithTag("heliospay_payment_qrcode_price");

        mImgQRCode = (MImageView) view
                .findViewWithTag("heliospay_payment_qrcode_img");

        mTxtHint = (MTextView) view
                .findViewWithTag("heliospay_payment_qrcode_hint");
        mRelativeLayoutMenu = (MRelativeLayout) view
                .findViewWithTag("heliospay_payment_qrcode_menu");
        mRelativeLayoutMenu.setVisibility(VISIBLE);
        mImgMenu = (MImageView) view
                .findViewWithTag("view_account_setting_menu_img_suggest");
        ResourceManager.getInstance().setViewSrc(getContext(), mImgMenu,
                "drawable/common_icon_menu.png");

        // Runs last so the background and visibility are applied after inflation.
        show();
    }

    /**
     * Calls super first, then builds and initialises the flow manager only once. Repeated calls
     * start a new result request with the same callback object.
     */
    @Override
    public void requestData(String orderId) {
        super.requestData(orderId);
        Log.i(TAG, "requestData==> " + orderId);

        if (mPayFlowManager == null) {
            mPayFlowManager = new PayFlowManager();
            mPayFlowManager.initPayFlow(mContext);
        }

        if (mPayFlowManager != null) {
            Log.i(TAG, "requestData==> mPayFlowManager " + orderId);
            mPayFlowManager
                    .startRequestPayResult(orderId, mCallbackGetPayResult);
        }
    }

    @Override
    public void setPageData() {
        super.setPageData();
    }

    /**
     * 释放UI中的图片
     */
    public void releaseUi() {
        if (mTxtTitle != null) {
            mTxtTitle.setText("");
        }
        if (mTxtPrice != null) {
            mTxtPrice.setText("");
        }
        if (mTxtHint != null) {
            mTxtHint.setText("");
        }
        if (mImgIcon != null) {
            mImgIcon.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), 0));
        }

        if (mImgQRCode != null) {
            // Each view is null-checked because tag lookups can return null.
            mImgQRCode.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), 0));
        }
    }

    /**
     * Title and price come from the inherited mGoodsPayData, not from the argument; the QR image
     * and the polling order number come from data. The BI page view is reported even when data is
     * null.
     */
    public void setData(PayInfo data) {
        if (mGoodsPayData != null) {
            mTxtTitle.setText(mGoodsPayData.goodsName);

            // Double.parseDouble throws on a null or non-numeric price, so the rest of setData is
            // skipped.
            double amount = Double.parseDouble(mGoodsPayData.price);

            // The price is divided by 100 and rounded HALF_UP to two places, so "1999" shows 19.99
            // and "5" shows 0.05.
            BigDecimal decimal = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

            Log.i("amount==> ", amount + " amount:" + decimal);
            mTxtPrice.setText(decimal + "元");
        }
        if (data != null) {
            // The QR bitmap encodes getPay_info() of the PayInfo.
            Bitmap bitmap = Utils.createQRImage(data.getPay_info());
            mImgQRCode.setImageBitmap(bitmap);
        }

        // BI上报
        BIHelper.getInstance().upLoadPageView("payqrcode");

        // 请求支付结果
        if (data != null) {
            requestData(data.order_no);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are acted on, and the method returns false in every case.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (PayDefine.KeyCode.getKeyCode(event)) {
            case KeyEvent.KEYCODE_MENU:
                Log.i("MENU==>", "" + mPayMethod);

                // With a missing preference (default 1) or exactly one method, the menu key does
                // nothing; any other stored count switches method.
                if (PaySdkManager.mPreferences.getInt(
                        "menthodsize", 1) != 1) {
                    // 首先先告诉界面层，停止倒计时。
                    PaySdkManager.getPayUiManager().setChangeMethod_stop();

                    // 然后再去切换方式。
                    PaySdkManager.changePayMethod();
                }

                break;
            }
        }
        return false;
    }

    /**
     * With one method the menu area becomes INVISIBLE, keeping its layout space. Both Alipay codes
     * share one icon and hint, WeChat has its own, and any other method leaves the icon and hint
     * unchanged.
     */
    public void setPayMethodStatus(
            String payMethod) {
        mPayMethod = payMethod;
        Log.i(TAG, "menthodsize: "
                + PaySdkManager.mPreferences.getInt(
                "menthodsize", 1));
        if (PaySdkManager.mPreferences.getInt(
                "menthodsize", 1) == 1) {
            mRelativeLayoutMenu.setVisibility(INVISIBLE);
        } else {
            mRelativeLayoutMenu.setVisibility(VISIBLE);
        }

        if (PayDefine.PayMethod.UPAY_ALIPAY_NOYUN
                .equalsIgnoreCase(payMethod)
                || PayDefine.PayMethod.UPAY_ALIPAY_YUN
                        .equalsIgnoreCase(payMethod)) {
            ResourceManager.getInstance().setViewSrc(getContext(), mImgIcon,
                    "drawable/helios_pay_icon_alipay.png");
            mTxtHint.setText(PayDefine.PaySdkString.text_payment_qrcode_alipay);
        } else if (PayDefine.PayMethod.UPAY_WECHAT
                .equalsIgnoreCase(payMethod)) {
            ResourceManager.getInstance().setViewSrc(getContext(), mImgIcon,
                    "drawable/pay_icon_weixin.png");
            mTxtHint.setText(PayDefine.PaySdkString.text_payment_qrcode_wechat);
        }
    }

    // 操作返回（查询）支付结果的回调
    public HeliosThirdpartyPayCallback mCallbackGetPayResult = new HeliosThirdpartyPayCallback() {

        @Override
        public void onResult(String result) {
            Log.i(TAG, "PaymentQRCodeView->mCallbackGetPayResult==> result:"
                    + result);
            // Statuses are compared ignoring case. A missing response, WAIT_BUYER_PAY or
            // PAY_TIMEOUT takes no action here.
            PayResult info = PayResultParser.parserPayResult(result);
            if (info != null && info.info != null
                    && info.info.order_status.equalsIgnoreCase("PAY_SUCCESS")) {
                // Stored under "paymethod" and committed synchronously before any other success
                // step.
                PaySdkManager.mEditor.putString("paymethod", mPayMethod);
                PaySdkManager.mEditor.commit();
                Log.i(TAG, "onResult==>" + info.info.order_status);

                // The listener gets state 104 before the result UI starts.
                if (mPayAppStateCb != null) {
                    mPayAppStateCb
                            .onPayNormalState(104);
                }
                PaySdkManager.getPayUiManager().startResultUi(info);

                // BI上报
                BIHelper.getInstance().upLoadPageView("paysuccess");
                BIHelper.getInstance().upLoadPayStatus("success");
                // Unlike the status check, these comparisons are case-sensitive, and
                // UPAY_ALIPAY_YUN reports no pay way.
                if (PayDefine.PayMethod.UPAY_ALIPAY_NOYUN.equals(mPayMethod)) {
                    // BI上报
                    BIHelper.getInstance().upLoadPayway("zhifubao");
                } else if (PayDefine.PayMethod.UPAY_WECHAT.equals(mPayMethod)) {
                    // BI上报
                    BIHelper.getInstance().upLoadPayway("weixin");
                }
                // The toast is posted rather than shown here, so it runs on mHanlder's looper.
                mHanlder.sendEmptyMessage(PAY_SUCCES_END);
            } else if (info == null || info.info == null) {
                // 没有订单信息的回复：继续查询。
            } else if (info.info.order_status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
                // 等待支付中。
            } else if (info.info.order_status.equalsIgnoreCase("PAY_TIMEOUT")) {
                // 支付超时。
            } else if (info.info.order_status.equalsIgnoreCase("PAY_FAILED")) {

                // 支付失败
                if (mPayAppStateCb != null) {
                    // A failed payment reports 404 both to the listener and to the exception UI.
                    mPayAppStateCb
                            .onPayExceptionState(404);
                }
                PaySdkManager.getPayUiManager().startPayExceptionUi(
                        404);
                // BI上报
                BIHelper.getInstance().upLoadPayStatus("failure");

            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.i(TAG,
                    "PaymentQRCodeView->mCallbackGetPayResult==> onError: == result:"
                            + errorMsg + " code : " + errorCode);

            // 支付结果查询异常处理
            if (errorCode != 413 && errorCode != 501) {
                PaySdkManager.getPayUiManager().startPayExceptionUi(errorCode);
            }
            if (mPayAppStateCb != null && errorCode != -200) {
                mPayAppStateCb.onPayExceptionState(errorCode);
            }
        }
    };

    // 显示支付成功之后的弹窗。
    private final int PAY_SUCCES_END = 200;
    /**
     * Created during construction, so the handler binds to the constructing thread's looper;
     * mGoodsPayData is read when the message is handled, not when it is posted.
     */
    @SuppressLint("HandlerLeak")
    Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PAY_SUCCES_END:
                Toast.makeText(getContext(),
                        "支付成功，您已获得了" + mGoodsPayData.goodsName, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        };
    };
}
