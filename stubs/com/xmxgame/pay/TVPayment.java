/*
 * Stand-in for the TV billing SDK com.xmxgame.pay (a billing service, not rebuilt). It keeps the
 * app id it was started with and answers every payment as unpaid: from an activity through its pay
 * screen (PayActivity, whose result the activity receives), else through the callback.
 */
package com.xmxgame.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TVPayment {
    private static String appId;
    /** The request and result code of the pay screen. */
    public static final int RESULT_PAY = 10086;

    /** What a payment request hears back. */
    public interface PayCallback {
        void onResult(boolean paid, String message);
    }

    public static void init(Context context, String id, String secret) {
        appId = id;
    }

    /** Answers the order as unpaid. */
    public static void pay(Context context, String orderNo, String goodsName, int amount, PayCallback callback) {
        if (context instanceof Activity && appId != null) {
            final Activity activity = (Activity) context;
            final Intent intent = new Intent(activity, PayActivity.class).putExtra("orderNo", orderNo)
                    .putExtra("goodsName", goodsName).putExtra("amount", amount);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(intent, RESULT_PAY);
                }
            });
            return;
        }
        callback.onResult(false, appId == null ? "payment not started" : "unpaid");
    }
}
