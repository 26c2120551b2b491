/*
 * Demo screen that builds its layout from resources looked up by name. A button press, or any
 * non-back key, swaps in the payment SDK's layout and submits a fixed test order. Payment progress
 * comes back through callback, whose handlers post to mHanlder and finish the activity on states
 * 106 and 104 or on a PAY_SUCCESS result. While the payment layout is shown, key presses go to it
 * first. onDestroy tells the SDK to tear down.
 */
package com.alnofen.pay;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnofen.middleware.thirdpartypay.HeliosThirdpartyPayServiceManager;
import com.alnofen.pay.data.GoodsInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.data.UserInfo;
import com.alnofen.pay.middlewareAdapter.PayStateCallback;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.payment.PaymentLayout;
import com.alnofen.pay.utils.ResourceManager;

public class HeliosPayDemoActivity extends Activity {

    private String TAG = HeliosPayDemoActivity.class.getName();
    private PaymentLayout mPaymentLayout;
    private Button paybutton;
    private EditText orderIdEdit;
    private String mGoodsTag;

    /**
     * Created on the main thread when the activity is constructed, so posted runnables run on the
     * UI thread even if a callback arrives on another thread.
     */
    Handler mHanlder = new Handler() {
    };
    
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pay();
        }
    };

    HeliosThirdpartyPayServiceManager heliosThirdpartyPayServiceManager;

    PayStateCallback callback = new PayStateCallback() {
        @Override
        public void onPayNormalState(final int p) {
            Log.i("PayStateCallback==>payState:", " " + p);
            // State 106 queues a toast showing the number and closes the screen, 104 closes it
            // with no message, and any other state is only logged.
            if(p== 106){
                mHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HeliosPayDemoActivity.this, "106", Toast.LENGTH_SHORT).show();;
                    }
                });
                finish();
                return;
            }else if(p==  104){
                mHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                finish();
                return;
            }
            mHanlder.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        @Override
        public void onPayExceptionState(final int p) {
            mHanlder.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onPayResult(final PayResult result) {
            mHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Only an exact, case-sensitive "PAY_SUCCESS" order status finishes the
                    // activity. A null result, missing info or any other status leaves the payment
                    // screen up.
                    if(result!=null && result.info!=null && result.info.order_status!=null
                            && !result.info.order_status.equals("")
                            && result.info.order_status.equals("PAY_SUCCESS")){
                        finish();
                    }
                }
            });
        }

        @Override
        public void onPayAccountState(UserInfo info) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        XmlResourceParser xmp =null;
        View view=null;
        try {
            // The layout is found by name at runtime through getIdentifier. A missing resource
            // gives id 0, getLayout then throws Resources.NotFoundException, and the exception is
            // caught here.
            xmp= getResources().getLayout(getResources().getIdentifier("activity_demo", "layout", getPackageName()));
            view = LayoutInflater.from(this).inflate(xmp, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResourceManager.getInstance().setViewBg(this, view ,"drawable/bg.jpg");

        // Widgets are found by view tag rather than id, so the layout must tag them "orderid" and
        // "paybutton".
        orderIdEdit = (EditText) view.findViewWithTag("orderid");
        paybutton = (Button) view.findViewWithTag("paybutton");
        paybutton.setText("确认支付");

        setContentView(view);

        // The SDK is initialised before the click listener is attached, so it is ready before any
        // button press can call pay().
        PaySdkManager.initBasicData(this,"YOUR_APP_ID");

        orderIdEdit.setText("basic_12");

        paybutton.setOnClickListener(mOnClickListener);
        // After this line mGoodsTag holds "basic_12", the text preset just above.
        mGoodsTag = orderIdEdit.getText() + "";
    }

    private void pay() {
        // The payment layout is created once and reused, so each later pay() shows the same view
        // again.
        if(mPaymentLayout == null){
            mPaymentLayout = (PaymentLayout)PaySdkManager.initPayLayout(this);
        }

        setContentView(mPaymentLayout);

        GoodsInfo goodsInfo = new GoodsInfo();
        // The current time in milliseconds is appended to the fixed prefix, so orders placed in
        // different milliseconds get different numbers.
        String orderId = "abcd1234567891234567891" + System.currentTimeMillis();
        goodsInfo.orderNo = orderId;
        goodsInfo.goodsName ="188颗砖石游戏包";
        goodsInfo.goodsNo="001";
        goodsInfo.price="1000";

        // Submits the order to the SDK; progress and results come back through callback.
        PaySdkManager.setPayOrderData(goodsInfo, callback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; key-up and other actions go straight to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPaymentLayout != null) {
                // Keys the payment layout does not consume fall through to the activity's normal
                // dispatch.
                if (!mPaymentLayout.dispatchKeyEvent(event)) {
                    return super.dispatchKeyEvent(event);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            } else {
                // Before the payment layout exists, any key other than back starts payment, just
                // as the button does.
                pay();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the application context, since this activity is being destroyed.
        PaySdkManager.setDestory(getApplicationContext());
    }

}
