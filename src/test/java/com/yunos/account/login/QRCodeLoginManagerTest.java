/*
 * Drives QRCodeLoginManager with TYIDManager through a full QR sign-in. The first callback carries
 * code 10006 and a sign-in URL, which must match what the ImageView's QR bitmap decodes to. After
 * the sign-in is confirmed, polling reports 200 and TYIDManager holds the login id. A second test
 * checks that each QRCodeLoginStatus code maps back to its own message.
 */
package com.yunos.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.aliyun.ams.tyid.TYIDManager;
import com.alnofen.pay.HeliosPayDemoActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginManagerTest {

    @Test
    public void showsTheSignInCodeAndReportsTheConfirmedLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> results = new ArrayList<>();
        ImageView image = new ImageView(app);
        QRCodeLoginManager manager = new QRCodeLoginManager(app);
        manager.qrCodeLoginHandle(image, (code, message) -> results.add(code + " " + message));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // Strips the six characters of "10006 " so that only the URL remains for the comparison
        // with the decoded bitmap.
        String url = results.get(0).substring("10006 ".length());
        assertTrue(results.get(0), results.get(0).startsWith("10006 tyid-qrlogin:"));
        assertEquals(url, HeliosPayDemoActivityTest.decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

        assertTrue(TYIDManager.confirmQrSignIn("carol"));
        // Waits up to 8 seconds of real time, draining the main looper every 50 ms, and stops once
        // the second result arrives.
        for (long end = System.currentTimeMillis() + 8000; results.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50); // the poll timer runs in real time
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clearing comes before the assertions, so the poll timer is stopped whichever assertion
        // fails.
        manager.clearQrCodeLoginManager();
        assertEquals("200 login by barcode success", results.get(1));
        assertEquals("carol", TYIDManager.get(app).yunosGetLoginId());
    }

    @Test
    public void eachStatusCodeGetsItsOwnMessage() {
        for (QRCodeLoginStatus status : QRCodeLoginStatus.values()) {
            // getCode is a string, so it is parsed to an int for the static lookup; a code shared
            // by two statuses with different messages would fail here.
            assertEquals(status.getMessage(), QRCodeLoginStatus.getMessage(Integer.parseInt(status.getCode())));
        }
    }
}
