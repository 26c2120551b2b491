/*
 * Wires a payment screen into a host app through static state only. initBasicData sets up the
 * analytics helper, account data and the third-party pay service, and seeds a shared GoodsPayData
 * with the company id. initPayLayout builds the PaymentLayout and the PayUiManager that drives it.
 * setPayOrderData then copies one order's goods fields into that shared GoodsPayData and starts
 * payment. initBasicData must run before setPayOrderData, which writes into mGoodsPayData, and
 * initPayLayout must run before payOrder hands valid data to mPayUiManager. Payment starts at once
 * only for a logged-in account with a non-empty nickname; otherwise the layout is asked to show
 * account data.
 */
package com.alnofen.pay.paySdkManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alnofen.middleware.base.account.HeliosAccountManager;
import com.alnofen.middleware.bi.HeliosBIManager;
import com.alnofen.middleware.iservice.AccountDefine;
import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayServiceCallback;
import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayServiceManager;
import com.alnofen.pay.data.GoodsInfo;
import com.alnofen.pay.data.GoodsPayData;
import com.alnofen.pay.data.UserInfo;
import com.alnofen.pay.middlewareAdapter.PayStateCallback;
import com.alnofen.pay.payment.PaymentLayout;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utility.ui.Util;
import com.utility.account.AccountHelper;
import com.utility.account.AccountSdkManager;
import com.utility.account.sdk.AccountDialog;

public class PaySdkManager {

    private static String TAG = PaySdkManager.class.getName();

    /**
     * Assigned by initPayLayout before its null check, and read by setPayOrderData for the account
     * lookup.
     */
    public static Context mContext;
    private static PaymentLayout mPayLayout;
    private static PayUiManager mPayUiManager;
    private static HeliosThirdpartyPayServiceManager heliosThirdpartyPayServiceManager;

    /**
     * mEditor and mPreferences point at the same private "PayMethodData" file; PayUiManager.pay
     * reads the saved "paymethod" key from mPreferences.
     */
    public static SharedPreferences.Editor mEditor;
    public static SharedPreferences mPreferences;

    /**
     * Created by initConstant; setPayOrderData overwrites its order fields in place, so every
     * order reuses this object and keeps its companyId, appName and notifyUrl.
     */
    public static GoodsPayData mGoodsPayData;
    public static UserInfo mUserInfo;

    private PaySdkManager() {
    }

    /**
     * 支付接口
     */
    public static void payOrder(GoodsPayData payData, PayStateCallback callback) {

        // The callback is attached to the layout before validation, so the layout holds the newest
        // callback even when the call is rejected.
        if (mPayLayout != null) {
            mPayLayout.setPayStateCallback(callback);
        }
        // A null payData or callback ends with code -302; with a null callback nothing is reported
        // and no exception UI is shown.
        if (payData == null || callback == null) {
            if (callback != null) {
                callback.onPayExceptionState(-302);
                if (mPayLayout != null) {
                    mPayLayout.payExceptionUi(-302);
                }
            }
        } else {
            mPayUiManager.pay(payData, callback);
        }
    }

    /**
     * 重新申请支付
     */
    public static void retryPayOrder() {
        // Retry only acts after an earlier pay() stored both goods data and a callback; otherwise
        // the call does nothing.
        if (mPayUiManager != null && mPayLayout != null && mPayUiManager.getGoodsPayData() != null
                && mPayUiManager.getPayStateCallback() != null) {
            if (mPayUiManager != null) {
                mPayUiManager.retryPayUi();
            }
        }
    }

    /**
     * 重新选择支付差方式
     */
    public static void changePayMethod() {
        // Going back to the loading UI lets the user choose a method again, and the
        // "reselectPayway" event is uploaded for analytics.
        if (mPayUiManager != null) {
            mPayUiManager.startLoadingUi();
            BIHelper.getInstance().upLoadSource("reselectPayway");
        }
    }

    /**
     * init pay layout
     */
    public static View initPayLayout(Context context) {

        // Stored before the null check, so a null context also clears mContext and returns no
        // view.
        mContext = context;
        if (context == null) {
            return null;
        }
        mEditor = context.getSharedPreferences("PayMethodData", Context.MODE_PRIVATE).edit();
        mPreferences = context.getSharedPreferences("PayMethodData", Context.MODE_PRIVATE);

        // The PayUiManager is kept across calls, but each call builds a new PaymentLayout and
        // hands it to the manager, replacing the previous one.
        if (mPayUiManager == null) {
            mPayUiManager = new PayUiManager();
        }
        mPayUiManager.initPayUi(context);

        mPayLayout = new PaymentLayout(context);
        mPayUiManager.setPayLayout(mPayLayout);

        return mPayLayout;
    }

    public static void setPayStart() {
        // Uses the goods data and callback stored by setPayOrderData.
        payOrder(mGoodsPayData, mCallback);
    }

    public static PayStateCallback mCallback;
    public static AccountDialog mAccountDialog;
    public static void setPayOrderData(GoodsInfo goodsInfo, PayStateCallback callback) {
        mGoodsPayData.orderNo = goodsInfo.orderNo;
        mGoodsPayData.goodsName = goodsInfo.goodsName;
        mGoodsPayData.goodsNo = goodsInfo.goodsNo;
        mGoodsPayData.price = goodsInfo.price;
        mCallback = callback;
        try {
            Log.i(TAG, "info.orderNo:"+goodsInfo.orderNo+" companyId: " +mGoodsPayData.companyId + " goodsName: " + mGoodsPayData.goodsName + " goodsNo: " + mGoodsPayData.goodsNo + " price: " + mGoodsPayData.price + " notifyUrl: " + mGoodsPayData.notifyUrl);
        }catch (Exception e) {

        }
        // The login check picks the path: a nickname of "" has length 0, so the order waits on the
        // account UI instead of starting payment.
        AccountDefine.AccountInfo accountInfo = AccountHelper.getInstance(mContext).getLoginAccountInfo();
        Log.i(TAG, "PaySdkManager==>setPayOrderData " + accountInfo);

        if (accountInfo != null &&accountInfo.nickname != null && accountInfo.nickname.length() > 0) {

            setPayStart();
        } else {

            // Without a layout the order data and callback stay stored, and setPayStart can start
            // payment later.
            if (mPayLayout != null) {
                mPayLayout.setPayStateCallback(callback);
                mPayLayout.setAccountData();
            }
        }
    }

    /**
     * Builds a fresh UserInfo on each call and caches it in mUserInfo; it requires a logged-in
     * account, since accountInfo is read without a null check.
     */
    public static  UserInfo getUserInfo(Context context){

        mUserInfo = new UserInfo();
        AccountDefine.AccountInfo accountInfo = AccountHelper.getInstance(context).getLoginAccountInfo();
        Log.i(TAG, "PaySdkManager==>getUserInfo " + accountInfo);
        mUserInfo.userId = accountInfo.accountid;
        mUserInfo.userName = accountInfo.nickname;
        mUserInfo.userAvatar = accountInfo.avatar;

        Log.i(TAG, "PaySdkManager=mUserInfo==>  userId:"+mUserInfo.userId +" userName:"+mUserInfo.userName);
        return mUserInfo;
    }

    /**
     * 初始化基础数据
     */
    public static void initBasicData(Context context, String companyId) {
        // initData runs first, then initConstant replaces mGoodsPayData, dropping any order fields
        // set earlier.
        initData(context);
        initConstant(companyId);
        Log.i(TAG, "----> initBasicData");
    }
    public static void initData(Context context) {
        BIHelper.getInstance().init(context);

        initAccountManager(context);
        initServiceManager(context);
    }
    public static void initConstant(String companyId) {

        mGoodsPayData = new GoodsPayData();
        mGoodsPayData.companyId = companyId;
        mGoodsPayData.appName = "商店应用";
        mGoodsPayData.notifyUrl = "http://xxxxxxx/orders_api/notify_system/";
        Log.i(TAG, "initConstant--> appId:" + companyId);
    }

    /**
     * 停止查询订单支付状态并释放支付布局，
     * 在调取方销毁页面的时候需要调用此方法
     */
    public static void stopPayRequestResult() {
        // The layout release also happens inside PayUiManager.stopRequestPayResult.
        if (mPayUiManager != null) {
            mPayUiManager.stopRequestPayResult();
        }
    }

    public static PayUiManager getPayUiManager() {
        return mPayUiManager;
    }

    private static void initAccountManager(Context mContext) {
        AccountSdkManager.initAccountData(mContext);
    }

    private static void initServiceManager(Context context) {
        Util.init(context);
        // A new service manager is created and started on each call; its init callback only logs
        // the returned code.
        heliosThirdpartyPayServiceManager = HeliosThirdpartyPayServiceManager.newInstance();
        heliosThirdpartyPayServiceManager.init(context, new HeliosThirdpartyPayServiceCallback() {
            @Override
            public void onCallback(int i) {
                Log.d("TAG", "===> heliosThirdpartyPayServiceManagercode" + i);
            }
        });
        heliosThirdpartyPayServiceManager.onStart();
    }

    public static void setDestory(Context context){
        // Teardown runs in the order BI, account, pay service; an exception from any step is
        // swallowed and skips the steps after it.
        try {
            HeliosBIManager.getInstance().destory();
            HeliosAccountManager.getInstance(context).destory();
            heliosThirdpartyPayServiceManager.onDestory();
        }catch (Exception e) {

        }
    }

    WindowManager wm;

}
