/*
 * Stand-in for the TV billing SDK com.xmxgame.pay (a billing service, not rebuilt). It keeps the
 * app id it was started with and answers every payment as unpaid.
 */
package com.xmxgame.pay;

import android.content.Context;

public class TVPayment {
    private static String appId;

    /** What a payment request hears back. */
    public interface PayCallback {
        void onResult(boolean paid, String message);
    }

    public static void init(Context context, String id, String secret) {
        appId = id;
    }

    /** Answers the order as unpaid. */
    public static void pay(Context context, String orderNo, String goodsName, int amount, PayCallback callback) {
        callback.onResult(false, appId == null ? "payment not started" : "unpaid");
    }
}
