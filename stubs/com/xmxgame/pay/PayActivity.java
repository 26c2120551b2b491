/*
 * Stand-in for the TV billing SDK's pay screen (com.xmxgame.pay, a billing service, not rebuilt): started for a
 * result by TVPayment.pay, it answers the order as unpaid at once, as the caller reads a pay result
 * (result code 10086, extra "state": 0 = not paid, "info": the order).
 */
package com.xmxgame.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        setResult(TVPayment.RESULT_PAY, new Intent().putExtra("state", 0)
                .putExtra("info", "unpaid: " + request.getStringExtra("orderNo")));
        finish();
    }
}
