/*
 * Builds payment analytics records as JSON and hands them to HeliosBIManager for upload. One
 * lazily created instance holds the context and an optional init listener. init passes the context
 * to the manager and calls the listener's onBind when the manager answers. Each public upLoad
 * method puts a log type and one event field into a fresh JSONObject. uploadLog then adds the
 * fields common to every record and sends the serialized string to LogUrl.TV_PAYLOG with
 * Strategy.DEFAULT. BaseInfo supplies the values and BaseCode the keys.
 */
package com.alnofen.pay.utility.helper;

import android.content.Context;

import com.alnofen.middleware.bi.HeliosBIManager;
import com.alnofen.middleware.bi.HeliosBIServiceCallback;
import com.alnofen.middleware.bi.LogUrl;
import com.alnofen.middleware.bi.Strategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据打点helper类
 */
public class BIHelper {

    //base
    private Context mContext;
    private BIInitCallBack mCallBack;
    private static BIHelper mBIHelper = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares the stored context and listener.
     */
    public static BIHelper getInstance(){
        if(mBIHelper == null){
            mBIHelper = new BIHelper();
        }
        return mBIHelper;
    }

    private BIHelper(){
    }

    /**
     * Sets the listener told through onBind once the BI manager answers init.
     */
    public void setBIInitCallBack(BIInitCallBack callBack){
        mCallBack = callBack;
    }

    public void init(Context context){
        mContext = context;
        // A null context is still stored, but the manager is not initialized, so onBind is never
        // called for that init.
        if(context != null) {
            HeliosBIManager.getInstance().init(mContext, new HeliosBIServiceCallback() {
                @Override
                public void onCallback(boolean success) {
                    // onBind fires whether success is true or false; the flag only reaches the
                    // release log.
                    LogHelper.releaseLog("mineBI-->paysdk", "" + success);
                    // The listener is read when the answer arrives, so a listener set after init
                    // but before that moment is still told.
                    if (mCallBack != null) {
                        mCallBack.onBind();
                    }
                }
            });
        }
    }

    /**
     * 上传日志信息，给出基础字段
     * @param logJson 日志Json
     * @param url 上传日志路径
     * @param strategy 上传日志方法
     */
    private void uploadLog(JSONObject logJson, LogUrl url, Strategy strategy) {
        try {
            // Common fields are added after the caller's type and event fields. Their keys differ,
            // so nothing the caller put is replaced. For upLoadPageView("payqrcode") the record
            // holds logType paypageview, event view, page payqrcode, logVersion 02 and the three
            // fixed BaseInfo texts.
            logJson.put(BaseCode.LOG_VERSION, BaseInfo.BI_VER);
            logJson.put(BaseCode.LOG_ACTION, BaseInfo.BI_ACTION);
            logJson.put(BaseCode.LOG_VIPPACKAGETYPE, BaseInfo.BI_VIPPACKAGETYPE);
            logJson.put(BaseCode.LOG_BUYTHING, BaseInfo.BI_BUYTHING);
            HeliosBIManager.getInstance().uploadLog(url, strategy, logJson.toString());
            LogHelper.releaseLog("mineBI-->paysdk", logJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 界面浏览
     * @param pageView
     */
    public void upLoadPageView(String pageView){
        JSONObject logJson = new JSONObject();
        try {
            logJson.put(BaseCode.LOG_TYPE, BaseInfo.BI_TYPE_PAGE);
            logJson.put(BaseCode.LOG_EVENT, BaseInfo.BI_EVENT_PAGE);
            logJson.put(BaseCode.LOG_PAG, pageView);
            uploadLog(logJson, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 来源
     * @param source
     */
    public void upLoadSource(String source){
        JSONObject logJson = new JSONObject();
        try {
            // A source record uses the page type but carries no event field, only the source, e.g.
            // BI_SOURCE_BUYAPP.
            logJson.put(BaseCode.LOG_TYPE, BaseInfo.BI_TYPE_PAGE);
            logJson.put(BaseCode.LOG_SOURCE, source);
            uploadLog(logJson, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付状态
     * @param payStatus
     */
    public void upLoadPayStatus(String payStatus){
        JSONObject logJson = new JSONObject();
        try {
            // The status itself, such as BI_EVENT_STATUS_SUCCESS, goes into the event field under
            // the paystatus type.
            logJson.put(BaseCode.LOG_TYPE, BaseInfo.BI_TYPE_STATUS);
            logJson.put(BaseCode.LOG_EVENT, payStatus);
            uploadLog(logJson, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付方式
     * @param payWay
     */
    public void upLoadPayway(String payWay){
        JSONObject logJson = new JSONObject();
        try {
            // Shares the paystatus type with upLoadPayStatus but sends the way under payWay, with
            // no event field.
            logJson.put(BaseCode.LOG_TYPE, BaseInfo.BI_TYPE_STATUS);
            logJson.put(BaseCode.LOG_PAYWAY, payWay);
            uploadLog(logJson, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 打点基础信息
     */
    public class BaseInfo {
        /**
         * Values written into records. BI_SOURCE_SELECTPAYWAY and BI_PAGE_SELECTPAYWAY are the
         * same text, told apart only by the key they go under.
         */
        public static final String BI_VER = "02";

        public static final String BI_TYPE_PAGE = "paypageview";
        public static final String BI_TYPE_STATUS = "paystatus";

        public static final String BI_EVENT_PAGE = "view";
        public static final String BI_EVENT_STATUS_SUCCESS = "success";
        public static final String BI_EVENT_STATUS_FAILURE = "failure";
        public static final String BI_EVENT_STATUS_EXIT = "exit";

        public static final String BI_SOURCE_BUYAPP = "buyApp";
        public static final String BI_SOURCE_SELECTPAYWAY = "selectpayway";
        public static final String BI_SOURCE_RESELECTPAYWAY = "reselectPayway";

        public static final String BI_PAGE_SELECTPAYWAY = "selectpayway";
        public static final String BI_PAGE_PAYQRCODE = "payqrcode";
        public static final String BI_PAGE_PAYSUCCESS = "paysuccess";

        public static final String BI_PAYWAY_WEIXIN = "weixin";
        public static final String BI_PAYWAY_ZHIFUBAO = "zhifubao";
        public static final String BI_PAYWAY_YINLIAN = "yinlian";
        public static final String BI_PAYWAY_JINGBI = "jingbi";

        /**
         * Fixed texts that uploadLog adds to every record alongside BI_VER.
         */
        public static final String BI_ACTION = "购买";
        public static final String BI_VIPPACKAGETYPE = "应用商店";
        public static final String BI_BUYTHING = "应用商店";

    }

    /**
     * 打点KEY
     */
    public class BaseCode{

        /**
         * The keys are private yet reachable from BIHelper's own methods, because Java lets an
         * enclosing class use its nested classes' private members.
         */
        private static final String LOG_VERSION = "logVersion";

        private static final String LOG_TYPE =  "logType";
        private static final String LOG_EVENT = "event";
        private static final String LOG_SOURCE = "source";
        private static final String LOG_PAYWAY = "payWay";
        private static final String LOG_PAG = "page";

        private static final String LOG_ACTION = "action";
        private static final String LOG_VIPPACKAGETYPE = "vipPackageType";
        private static final String LOG_BUYTHING = "buyThing";
        private static final String LOG_SYSTEMERROR = "isSystemError";

    }

    /**
     * Called once the manager answers init, with no success flag passed on.
     */
    public interface BIInitCallBack{
        public void onBind();
    }

}
