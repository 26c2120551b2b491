/*
 * Drives phone-scan QR login: it asks TYIDManager for a login URL, draws it as a QR bitmap when no
 * Handler was given, reports code 10006 with the URL, and then polls for the scan token on a
 * Timer. Each poll result goes to the callback. A start state after 15 or more ticks, or any state
 * other than scan-success, fetches a fresh code and restarts the cycle. A success result exchanges
 * the returned token for a login. The timer is static, so all instances share one poll, and
 * clearQrCodeLoginManager stops it.
 */
package com.yunos.account.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.aliyun.ams.tyid.TYIDException;
import com.aliyun.ams.tyid.TYIDManager;
import com.aliyun.ams.tyid.TYIDManagerCallback;
import com.aliyun.ams.tyid.TYIDManagerFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 提供手机扫码登录能力
 * 
 */
public class QRCodeLoginManager {
    private final static String TAG = "ACCOUNT";

    private static final String LOGIN_SUCCESS = "success";

    private static final String LOGIN_URL = "url";
    private static final String LOGIN_TIME = "t";
    private static final String LOGIN_AT = "at";

    /**
     * Shared by every instance; getQrToken cancels the old timer before making a new one, so only
     * the most recently started poll keeps ticking.
     */
    private static Timer autoLoginTimer = null;

    /**
     * Written by each successful code fetch and passed to getQrToken; the poll task reads the
     * copies captured as parameters, not these fields.
     */
    private long loginTime = 0;
    private String accessToken = null;

    private TYIDManager mTYIDManager = null;
    /**
     * Counts poll ticks since the last code fetch, including ticks that send no request; a refresh
     * or a token success sets it back to 0.
     */
    private int reTryTimes = 0;
    /**
     * Passed to every TYIDManager call; when null, the code is drawn here, otherwise drawing is
     * left to the caller, which receives the URL through the callback.
     */
    private Handler mHandler = null;

    /**
     * If TYIDManager.get throws, mTYIDManager stays null and qrCodeLoginHandle only logs and
     * returns.
     */
    public QRCodeLoginManager(Context context){
        try {
            mTYIDManager = TYIDManager.get(context);
        }catch (TYIDException e){
            e.printStackTrace();
        }
    }

    public QRCodeLoginManager(Context context, Handler handler){
        try {
            mTYIDManager = TYIDManager.get(context);
        }catch (TYIDException e){
            e.printStackTrace();
        }

        mHandler = handler;
    }

    /**
     * 触发扫码登录流程
     *
     * @param qrCodeImageView 用于显示二维码的ImageView
     * @param qrCodeCallback 返回二维码扫码结果
     */
    public void qrCodeLoginHandle(ImageView qrCodeImageView, QRCodeLoginCallback qrCodeCallback){
        // Both guards return without calling the callback, so the caller gets no result for a null
        // view or a missing manager.
        if(qrCodeImageView == null){
            Log.d(TAG, "qrCodeImageView is null");
            return;
        }

        if(mTYIDManager == null){
            Log.d(TAG, "mTYIDManager is null, please initiate TYIDManager!");
            return;
        }

        refreshQRCodeImage(qrCodeImageView, qrCodeCallback);
    }

    /**
     * A cancelled Timer cannot run again, but getQrToken always creates a new one, so a later
     * qrCodeLoginHandle still starts polling.
     */
    public void clearQrCodeLoginManager(){
        if(autoLoginTimer != null){
            autoLoginTimer.cancel();
        }
    }

    private void refreshQRCodeImage(final ImageView qrCodeImageView, final QRCodeLoginCallback qrCodeResult){
        if(Config.isDebug())
            Log.d(TAG, "go to refreshQRCodeImage");
        reTryTimes = 0;

        mTYIDManager.yunosGetBarCode(new TYIDManagerCallback<Bundle>(){
            @Override
            public void run(TYIDManagerFuture<Bundle> future) {
                try {
                    Bundle resultData = future.getResult();
                    // When the success flag is absent or false, nothing is reported and no polling
                    // starts.
                    if(resultData.getBoolean(LOGIN_SUCCESS, false)){
                        String loginUrl = resultData.getString(LOGIN_URL);

                        // A missing "t" gives -1, and the poll task then only counts ticks without
                        // calling the service.
                        loginTime = resultData.getLong(LOGIN_TIME, -1);
                        accessToken = resultData.getString(LOGIN_AT);

                        if(mHandler == null){
                            Log.d(TAG, "mHandler is null, so refreshQRCodeImage function is in ui thread, so refresh view");
                            showRand(loginUrl, qrCodeImageView);

                        }
                        // Sent whether or not the view was drawn, so a caller with its own Handler
                        // can render the URL itself.
                        qrCodeResult.onQRCodeLoginResult(10006, loginUrl);

                        getQrToken(qrCodeImageView, loginTime, accessToken, qrCodeResult);
                    }
                } catch (TYIDException e) {
                    e.printStackTrace();
                    // Both failures report -10000, which getMessage maps to "login network issue";
                    // no poll is started.
                    qrCodeResult.onQRCodeLoginResult(-10000, QRCodeLoginStatus.getMessage(-10000));
                } catch (IOException e) {
                    e.printStackTrace();
                    qrCodeResult.onQRCodeLoginResult(-10000, QRCodeLoginStatus.getMessage(-10000));
                }


            }
        }, mHandler);
    }

    private void showRand(String str, ImageView mRandIv) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            // An empty string clears the image, and a null view is left untouched.
            if (mRandIv != null && !TextUtils.isEmpty(str)) {
                Bitmap bm = create2DCode(str);
                mRandIv.setImageBitmap(bm);
            } else if (mRandIv != null && TextUtils.isEmpty(str)) {
                mRandIv.setImageBitmap(null);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getQrToken(final ImageView qrCodeImageView, final long loginTime, final String accessToken, final QRCodeLoginCallback qrCodeResult){
        if(Config.isDebug())
            Log.d(TAG, "go to getQrToken");

        try {
            // Stops the previous poll so two timers never run against different codes.
            if(autoLoginTimer != null){
                autoLoginTimer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        autoLoginTimer = new Timer();
        // The first tick runs after 2000 ms and later ticks every 4000 ms, so tick 15 falls about
        // 2 + 14 × 4 = 58 seconds after the code was shown.
        autoLoginTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                reTryTimes ++ ;

                if((loginTime > 0) && accessToken != null){
                    mTYIDManager.yunosGetQrCodeToken(loginTime, accessToken, new TYIDManagerCallback<Bundle>() {
                        @Override
                        public void run(TYIDManagerFuture<Bundle> future){
                            try {
                                Bundle resultData = future.getResult();
                                // With the "" default, parseInt in the else branch throws
                                // NumberFormatException, which is caught, so nothing is reported,
                                // there is no refresh, and polling continues.
                                String code = resultData.getString("code", "");
                                if(code.equalsIgnoreCase(QRCodeLoginStatus.LOGIN_SUCCESS.getCode())){
                                    reTryTimes = 0;
                                    String bearToken =  resultData.getString("token");
                                    Log.d(TAG, "yunosGetQrCodeToken success, code =" + code);
                                    loginByBarCode(bearToken, qrCodeResult);
                                }else{
                                    if(Config.isDebug()) {
                                        Log.d(TAG, "yunosGetQrCodeToken get other code = " + code + " reTryTimes = " + reTryTimes);
                                    }
                                    // Every non-success code is forwarded before it is acted on,
                                    // including the start and scanned states, so the callback sees
                                    // one report per response.
                                    qrCodeResult.onQRCodeLoginResult(Integer.parseInt(code), QRCodeLoginStatus.getMessage(Integer.parseInt(code)));

                                    if(code.equalsIgnoreCase(QRCodeLoginStatus.LOGIN_START.getCode())){
                                        // For example, a start state on tick 15 (about 58 s)
                                        // fetches a new code; that fetch's getQrToken then
                                        // replaces this timer.
                                        if(reTryTimes >= 15){
                                            refreshQRCodeImage(qrCodeImageView, qrCodeResult);
                                            reTryTimes = 0;
                                        }

                                    }else if(code.equalsIgnoreCase(QRCodeLoginStatus.LOGIN_SCAN_SUCCESS.getCode())){
                                        // scanned: keep polling with the current code
                                    }
                                    else{
                                        // Codes 10002 to 10005, or any other number, make the
                                        // current code unusable, so a new one is fetched.
                                        refreshQRCodeImage(qrCodeImageView, qrCodeResult);
                                    }
                                }
                            } catch (TYIDException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }, mHandler);
                }
            }
        }, 2000, 4000);
    }

    private void loginByBarCode(final String bearToken, final QRCodeLoginCallback qrCodeResult){
        if(mTYIDManager == null){
            Log.d(TAG, "mTYIDManager is null");
            return;
        }

        // Exchanges the token from the poll for an actual login.
        mTYIDManager.yunosLoginByBarCode(bearToken, new TYIDManagerCallback<Bundle>() {
            @Override
            public void run(TYIDManagerFuture<Bundle> future) {
                Bundle resultData = null;
                try {
                    resultData = (Bundle) future.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no result, the timer is not cancelled, so polling keeps going.
                if(resultData == null){
                    Log.d(TAG, "yunosLoginByBarCode no result");
                    return;
                }
                int code = resultData.getInt("code");
                // 200 and 71009 both count as success; the callback fires only if the login state
                // then reads 200, otherwise it stays silent.
                if(code == 200 || code == 71009){  //login success
                    if(autoLoginTimer != null){
                        autoLoginTimer.cancel();
                    }
                    if(mTYIDManager.yunosGetLoginState() == 200){
                        Log.d(TAG, "user "+ mTYIDManager.yunosGetLoginId() +" login succeess");
                        qrCodeResult.onQRCodeLoginResult(code, "login by barcode success");
                    }
                }else{
                    Log.d(TAG, "yunosLoginByBarCode failed");
                    qrCodeResult.onQRCodeLoginResult(code, "login by barcode failed");
                }
            }
        }, mHandler);
    }

    /**
     * Encodes at 270×270 with a 1-module margin and UTF-8 text; width and height are read back
     * from the matrix rather than assumed.
     */
    private static Bitmap create2DCode(String str) throws WriterException {
        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        Hashtable<EncodeHintType,Object> hints = new Hashtable<EncodeHintType,Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 270, 270, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Pixels left at 0 are fully transparent in ARGB_8888, so light modules show
                    // whatever is behind the ImageView.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
