/*
 * Drives the demo activity on a TV-sized screen through key presses: QR sign-in, choosing a pay
 * method, reading the order's QR code, switching methods, error dialogs and leaving. Faults set on
 * PayHandlerManager decide which error the pay flow meets. Each test starts with no AccountHelper
 * instance and ends with no fault set.
 */
package com.alnofen.pay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.ams.tyid.TYIDManager;
import com.alnofen.middleware.thirdpartypay.PayHandlerManager;
import com.alnofen.pay.payment.PaymentQRCodeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.utility.account.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Screens;
import host.Tv;

/** The pay SDK's own start: the demo runs the pay flow against the billing stand-in, which never reports paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)

public class HeliosPayDemoActivityTest {
    /**
     * The account step's prompt; payAs checks for it after the first OK.
     */
    static final String SIGN_IN = "手机扫描二维码，注册或登录星河账户";

    /** A new process: saved accounts stay, nobody is logged in. */
    @Before
    public void newProcess() {
        // Nulls the static singleton so no sign-in from an earlier test is reused.
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
    }

    @After
    public void noFault() {
        // fault is static, so a value left here would reach later tests.
        PayHandlerManager.fault = null;
    }

    /** Idles until the screen shows the text, for at most ms. */
    public static void waitFor(Tv tv, String text, long ms) {
        // Idles in 200 ms steps until the text shows or the deadline passes; 8000 ms allows about
        // 40 steps. On failure, the assert message lists the screen's texts.
        for (long end = System.currentTimeMillis() + ms; !tv.texts().contains(text) && System.currentTimeMillis() < end; ) {
            tv.idle(200);
        }
        assertTrue(text + " not in " + tv.texts(), tv.texts().contains(text));
    }

    /** Starts the demo's payment, signs in on its account step, and waits for the pay method list. */
    private static Tv payAs(String user) {
        Tv tv = Tv.launch(HeliosPayDemoActivity.class.getName());
        tv.key("OK");
        assertTrue(tv.texts().toString(), tv.texts().contains(SIGN_IN));
        // Lets the sign-in screen run for a second before the QR sign-in of user is confirmed;
        // confirmQrSignIn must report true.
        tv.idle(1000);
        assertTrue(TYIDManager.confirmQrSignIn(user));
        return tv;
    }

    @Test
    public void signedInBuyerGetsTheOrderQrCodeAndLeavesUnpaid() throws Exception {
        Tv tv = payAs("buyer");
        waitFor(tv, "微信扫码支付", 8000);
        assertTrue(tv.texts().containsAll(java.util.List.of("请选择支付方式", "支付宝扫码支付", "支付宝TV扫码支付")));

        // OK takes the first method, whose page asks for an Alipay scan.
        tv.key("OK");
        waitFor(tv, "10.00元", 3000);
        assertTrue(tv.texts().containsAll(java.util.List.of("188颗砖石游戏包", "请使用支付宝扫描二维码完成支付", "按菜单键更换支付方式")));
        ImageView qr = (ImageView) tv.activity().getWindow().getDecorView().findViewWithTag("heliospay_payment_qrcode_img");
        String payload = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The amount 1000 in the payload matches the 10.00元 on screen. The order number is HP
        // followed by digits, a dash and more digits.
        assertTrue(payload, payload.matches("upay://pay\\?method=upay_alipay&order=HP\\d+-\\d+&amount=1000"));

        // Climbs from the QR image up to its PaymentQRCodeView so a pay result can be fed in by
        // hand.
        View page = qr;
        while (!(page instanceof PaymentQRCodeView)) page = (View) page.getParent();
        ((PaymentQRCodeView) page).mCallbackGetPayResult.onResult("{\"status\":\"200\",\"msg\":\"ok\"}"); // no order info: keep waiting
        tv.idle(3500); // polled: still unpaid
        assertTrue(tv.texts().contains("10.00元"));

        tv.key("MENU");
        waitFor(tv, "微信扫码支付", 3000);
        // Two RIGHT presses move from the first method to the WeChat one.
        tv.key("RIGHT");
        tv.key("RIGHT");
        tv.key("OK");
        waitFor(tv, "请使用微信扫描二维码完成支付", 3000);

        tv.key("BACK"); // 106: the demo closes
        assertNull(tv.activity());
    }

    @Test
    public void backOnTheFirstScreenLeavesWithoutPaying() {
        Tv tv = Tv.launch(HeliosPayDemoActivity.class.getName());
        tv.key("BACK");
        assertNull(tv.activity());
    }

    @Test
    public void errorDialogsRetryChangeMethodOrLeave() {
        // Each fault value (network, failure, timeout) leads to its own dialog.
        PayHandlerManager.fault = "network";
        Tv tv = payAs("buyer");
        waitFor(tv, "网络连接已断开，请检查网络设置", 8000);
        PayHandlerManager.fault = null;
        tv.key("UP"); // 重试
        tv.key("OK");
        waitFor(tv, "微信扫码支付", 3000);

        PayHandlerManager.fault = "failure";
        tv.key("OK");
        waitFor(tv, "本次支付未成功，您可以重试或更换支付方式", 5000);
        tv.key("UP"); // 更换支付方式
        tv.key("OK");
        waitFor(tv, "请选择支付方式", 3000);

        PayHandlerManager.fault = "timeout";
        tv.key("OK");
        waitFor(tv, "支付超时，请重新下单", 3000);
        tv.key("OK"); // 106: the demo closes
        assertNull(tv.activity());
    }

    /** The text of the QR code in the bitmap. */
    public static String decode(Bitmap bitmap) throws Exception {
        // Reads the bitmap as ARGB ints, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] >>> 24 == 0) pixels[i] = 0xffffffff; // a transparent background reads as white
        }
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Transparent pixels have all-zero colour bytes and would read as dark, which is why they
        // were made white above. PURE_BARCODE expects an image holding only the code, and
        // TRY_HARDER trades speed for accuracy.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Map.of(DecodeHintType.PURE_BARCODE, true, DecodeHintType.TRY_HARDER, true)).getText();
    }
}
