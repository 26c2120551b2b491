/*
 * Drives the payment screen through its states and links it to PayFlowManager, which creates the
 * pay QR code for an order and stops polling its result. pay() reads the saved pay method from
 * PaySdkManager.mPreferences: with none it shows the loading UI, and with one it goes straight to
 * startCreateOrder. That method reports a method-specific state, sets the flow and layout state,
 * and asks PayFlowManager for a QR code. mCallbackGetPayQrcode parses the reply into a PayInfo and
 * shows either the QR UI or the exception UI. mTempPayInfo keeps the last PayInfo shown; its
 * order_no is used to stop polling on a result, an exception, a method change or a release.
 */
package com.alnofen.pay.paySdkManager;

import android.content.Context;
import android.util.Log;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayCallback;
import com.alnofen.pay.data.GoodsPayData;
import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.middlewareAdapter.PayStateCallback;
import com.alnofen.pay.parser.PayInfoParser;
import com.alnofen.pay.payFlow.PayFlowManager;
import com.alnofen.pay.payment.PaymentLayout;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utils.PayDefine;

public class PayUiManager {

    private Context mContext;
    private String TAG = PayUiManager.class.getName();
    private PaymentLayout mPaymentLayout;

    // 支付流程管理，负责创建订单和停止查询支付结果
    public PayFlowManager mPayFlowManager;

    /**
     * Set only by retryPayUi, from the cached PayInfo.
     */
    public String mOrderNo;

    private String mPayMethod;
    private GoodsPayData mGoodsPayData;
    /**
     * Last PayInfo shown; null until a QR code has been displayed.
     */
    private PayInfo mTempPayInfo = null;
    private PayStateCallback mPayAppStateCb;

    public PayUiManager() {
    }

    public void initPayUi(Context context) {

        mContext = context;
        initPayFlowManager();
    }

    private void initPayFlowManager() {
        // The guard creates PayFlowManager once per PayUiManager, so a later initPayUi updates
        // mContext but the flow keeps the context it was first given.
        if (mPayFlowManager == null) {
            mPayFlowManager = new PayFlowManager();
            mPayFlowManager.initPayFlow(mContext);
        }
    }

    public void setPayLayout(PaymentLayout layout) {
        mPaymentLayout = layout;
    }

    public void setPayMethod(String payMethod) {
        Log.i(TAG, "PayUiManager->setPayMethod "+payMethod);

        // Keeps the flow state and the layout UI on the same pay method.
        if (mPayFlowManager != null) {
            mPayFlowManager.setPayFlowState(payMethod);
        }
        if (mPaymentLayout != null) {
            mPaymentLayout.setPayUiState(payMethod);
        }
    }

    public void pay(GoodsPayData goodsPayData, PayStateCallback callback) {
        if (mPaymentLayout != null) {

            mPayAppStateCb = callback;

            //获取保存在本地的支付方式
            String PayMethod_ = PaySdkManager.mPreferences.getString("paymethod", null);

            if (goodsPayData != null) {
                goodsPayData.payMethod = PayMethod_;
            }
            mGoodsPayData = goodsPayData;
            mPaymentLayout.setGoodsPayData(mGoodsPayData);

            Log.i(TAG, "pay==> " + PayMethod_);

            if (goodsPayData == null || goodsPayData.payMethod == null) {
                BIHelper.getInstance().upLoadSource("buyApp");
                startLoadingUi();
            } else {

                try {
                    // An exception here is ignored so that order creation still goes ahead.
                    mPaymentLayout.payLoadingUi(false);
                }catch (Exception e){

                }

                startCreateOrder(goodsPayData.payMethod);
            }
            // State 102 comes after either branch, so with a saved WeChat method the callback gets
            // 112 from startCreateOrder first and 102 after it.
            if (mPayAppStateCb != null) {
                mPayAppStateCb.onPayNormalState(102);
            }
        } else {
            // mPayAppStateCb is set only in the branch above. The failure goes to this call's
            // callback.
            if (callback != null) {
                callback.onPayExceptionState(-302);
            }

            startPayExceptionUi(-302);
        }
    }

    public GoodsPayData getGoodsPayData() {
        return mGoodsPayData;
    }

    public PayStateCallback getPayStateCallback() {
        return mPayAppStateCb;
    }

    public void retryPayUi() {
        // Retry picks its action by which view is attached: with the loading view shown, a missing
        // PayInfo means pay() runs again, while a cached one redisplays its QR code.
        mTempPayInfo = mPaymentLayout.mPayInfo;
        if (mPaymentLayout.mPayLoadingView != null && mPaymentLayout.mPayLoadingView.getParent() != null) {

            if (mTempPayInfo == null) {
                Log.i("retryPayUi==>", "pay");
                pay(mGoodsPayData, mPayAppStateCb);
            } else {
                Log.i("retryPayUi==>", "startQrcodeUi");
                mOrderNo = mTempPayInfo.order_no;
                startQrcodeUi(mTempPayInfo);

                if (mPayAppStateCb != null) {
                    mPayAppStateCb.onPayNormalState(103);
                }
            }
        } else if (mPaymentLayout.mPayQrcodeView != null && mPaymentLayout.mPayQrcodeView.getParent() != null) {
            // With the QR view shown and no cached PayInfo, nothing happens.
            if (mTempPayInfo != null) {
                mOrderNo = mTempPayInfo.order_no;
                Log.i("retryPayUi==>UPAY_ALIPAY", "startQrcodeUi");
                startQrcodeUi(mTempPayInfo);

                if (mPayAppStateCb != null) {
                    mPayAppStateCb.onPayNormalState(103);
                }
            }
        } else {
            // Neither view is attached, so the flow restarts from the loading UI.
            Log.i("retryPayUi==>", "View==null");
            startLoadingUi();
        }
    }

    public void startLoadingUi() {
        Log.i(TAG, "PayUiManager->startLoadingUi");
        mPaymentLayout.payLoadingUi(true);
    }

    // 支付码页面
    public void startQrcodeUi(PayInfo payInfo) {

        // Cached so that later stop calls know which order's polling to end.
        mTempPayInfo = payInfo;
        Log.i("TAG==>","mTempPayInfo==>"+mTempPayInfo.order_no);
        mPaymentLayout.payQrcodeUi(payInfo);
    }

    public void startMethodUi(PayMethodInfo mPayMethodinfo) {
        mPaymentLayout.payMethodUi(mPayMethodinfo);
    }

    public void startResultUi(PayResult result) {
        mPaymentLayout.payResultUi(result);

        // Polling ends once a result is shown, for the last order whose QR code was displayed.
        if (mPayFlowManager != null && mTempPayInfo != null) {
            Log.i(TAG, "startResultUi==>"+mTempPayInfo.order_no);
            mPayFlowManager.stopRequestPayResult(mTempPayInfo.order_no);
        }
    }

    public void startPayExceptionUi(int resultCode) {
        Log.i(TAG, "startPayExceptionUi:" + resultCode);
        if (mPaymentLayout != null) {
            mPaymentLayout.payExceptionUi(resultCode);
        }

        if (mPayFlowManager != null && mTempPayInfo != null) {
           // An empty or null order number skips the stop call here.
           if(mTempPayInfo.order_no != null && !mTempPayInfo.order_no.equals("")){
               mPayFlowManager.stopRequestPayResult(mTempPayInfo.order_no);
           }
        }
    }

    public void setChangeMethod_stop() {
        if (mPayFlowManager != null && mTempPayInfo != null) {
            Log.i(TAG, "setChangeMethod_stop==>"+mTempPayInfo.order_no);
            mPayFlowManager.stopRequestPayResult(mTempPayInfo.order_no);
        }
    }

    public void stopRequestPayResult() {
        if (mPayFlowManager != null && mTempPayInfo != null) {
            try {
                // The order number is checked for null before polling for it is stopped.
                if (mTempPayInfo.order_no != null) {
                    mPayFlowManager.stopRequestPayResult(mTempPayInfo.order_no);
                }
            } catch (NullPointerException e) {

            }
        }

        // The layout is released even when no order was ever created.
        if (mPaymentLayout != null) {
            mPaymentLayout.releasePaymentLayout();
        }
    }

    public void startCreateOrder(String payMethod) {
        Log.i(TAG, "startCreateOrder,payMethod : " + payMethod);
        if (mPayAppStateCb != null) {
            if (payMethod != null) {
                // Both Alipay variants report 111 and WeChat reports 112; a null or other method
                // sends no state before the order is created.
                if (payMethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_ALIPAY_NOYUN)) {

                    mPayAppStateCb.onPayNormalState(111);
                } else if (payMethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_ALIPAY_YUN)) {

                    mPayAppStateCb.onPayNormalState(111);
                } else if (payMethod.equalsIgnoreCase(PayDefine.PayMethod.UPAY_WECHAT)) {

                    mPayAppStateCb.onPayNormalState(112);
                }
            }
        }

        // Routed through the shared manager from PaySdkManager, which updates the flow state and
        // the layout UI together.
        PaySdkManager.getPayUiManager().setPayMethod(payMethod);

        if (mPayFlowManager != null) {
            mPayFlowManager.setPayFlowState(payMethod);
        }

        if (mPayFlowManager != null) {

            try {
                Log.i(TAG, "PayUiManager->createPayQrcode " + " payMethod: " + payMethod + " orderNo: " + mGoodsPayData.orderNo + " notifyUrl: " + mGoodsPayData.notifyUrl + " goodsNo: " + mGoodsPayData.goodsNo + " price: " + mGoodsPayData.price + " companyId: " + mGoodsPayData.companyId);
            } catch (Exception e) {
            }
            // All order fields come from the mGoodsPayData stored by pay(), and the reply arrives
            // in mCallbackGetPayQrcode.
            mPayFlowManager.createPayQrcode(mGoodsPayData.companyId, mGoodsPayData.appName, mGoodsPayData.notifyUrl, mGoodsPayData.goodsNo, mGoodsPayData.orderNo, mGoodsPayData.price, mGoodsPayData.goodsName, payMethod, mCallbackGetPayQrcode);
        }
    }

    /**
     * 创建订单的回调
     */
    public HeliosThirdpartyPayCallback mCallbackGetPayQrcode = new HeliosThirdpartyPayCallback() {
        @Override
        public void onResult(String result) {
            Log.i(TAG, "mCallbackGetPayQrcode,onResult == result : " + result);

            // A reply that does not parse gives null and is reported as -302, with the exception
            // UI.
            PayInfo payInfo = PayInfoParser.parserPayInfo(result);
            if (PaySdkManager.getPayUiManager() != null) {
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
        public void onError(int errorCode, String message) {
            Log.i(TAG, "mCallbackGetPayQrcode,onError == result : " + message);
            // 这几个错误码不显示异常页面，只回调给调用方
            if (errorCode != 413 && errorCode != 505 && errorCode != 501) {
                PaySdkManager.getPayUiManager().startPayExceptionUi(errorCode);
            }

            // Every error code, including 413, 505 and 501, still reaches the app callback.
            if (mPayAppStateCb != null) {
                mPayAppStateCb.onPayExceptionState(errorCode);
            }
        }
    };
}
