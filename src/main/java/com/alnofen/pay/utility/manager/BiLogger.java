/*
 * Builds pay-page BI events as JSON and uploads them through HeliosBIManager to the TV pay log URL
 * with the default strategy. The three public methods fill in the event-specific fields. sendLog
 * then adds fixed version, action, package-type and item fields, uploads the JSON string and
 * writes it to the release log.
 */
package com.alnofen.pay.utility.manager;

import com.alnofen.middleware.bi.HeliosBIManager;
import com.alnofen.middleware.bi.LogUrl;
import com.alnofen.middleware.bi.Strategy;
import com.alnofen.pay.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class BiLogger {

    private static BiLogger instance = null;

    private BiLogger() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static BiLogger getInstance() {
        if (instance == null) {
            instance = new BiLogger();
        }
        return instance;
    }

    /**
     * 页面浏览数
     */
    public void logPageView(String page) {
        JSONObject newRootLog = new JSONObject();
        try {
            newRootLog.put("logType", "paypageview");
            newRootLog.put("event", "view");
            newRootLog.put("page", page);
            sendLog(newRootLog, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面来源
     */
    public void logPageSource(String source) {
        // Shares the paypageview log type with logPageView but sends source instead of event and
        // page.
        JSONObject newRootLog = new JSONObject();
        try {
            newRootLog.put("logType", "paypageview");
            newRootLog.put("source", source);
            sendLog(newRootLog, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logPayStatus(String status) {
        JSONObject newRootLog = new JSONObject();
        try {
            newRootLog.put("logType", "paystatus");
            newRootLog.put("event", status);
            sendLog(newRootLog, LogUrl.TV_PAYLOG, Strategy.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendLog(JSONObject logValue, LogUrl logurl,
            Strategy strategy) {
        try {
            // These fixed fields overwrite any same-named keys set by the callers; a JSONException
            // skips both the upload and the release log.
            logValue.put("logVersion", "02");
            logValue.put("action", "购买");
            logValue.put("vipPackageType", "应用商店");
            logValue.put("buyThing", "应用商店");
            HeliosBIManager.getInstance().uploadLog(logurl, strategy,
                    logValue.toString());
            LogHelper.releaseLog("mineBI-->paysdk", logValue.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
