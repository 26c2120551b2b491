/*
 * Checks that BIHelper sends page-view, source, pay-status and pay-way records to the TV's BI
 * service once that service is bound, and drops records sent before it is bound. The singleton is
 * initialised twice: first with no bound service, then again after Tv.host() binds one. Each
 * recorded call is a string of the form "upload 24 1 " followed by a JSON record, which is parsed
 * and compared key by key.
 */
package com.alnofen.pay.utility.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Tv;

@RunWith(RobolectricTestRunner.class)
public class BIHelperTest {

    @Test
    public void recordsReachTheBIServiceAndAreDroppedWithoutIt() throws Exception {
        BIHelper bi = BIHelper.getInstance();
        bi.init(RuntimeEnvironment.getApplication()); // no BI service before the TV's host binds it
        // Runs the work queued on the main looper, so whatever init started there has finished
        // before records are sent.
        shadowOf(Looper.getMainLooper()).idle();
        bi.upLoadPageView("payqrcode"); // dropped

        Tv.host(); // binds the TV's BI service
        bi.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        bi.upLoadPageView("payqrcode");
        bi.upLoadSource("buyApp");
        bi.upLoadPayStatus("exit");
        bi.upLoadPayway("weixin");

        // Four calls, not five: the page view sent before the service was bound is not among them.
        assertEquals(4, Tv.biService.calls.size());
        String[] expected = {
                "{logType:paypageview,event:view,page:payqrcode}", "{logType:paypageview,source:buyApp}",
                "{logType:paystatus,event:exit}", "{logType:paystatus,payWay:weixin}"};
        for (int i = 0; i < 4; i++) {
            String call = Tv.biService.calls.get(i);
            // The first 12 characters are the fixed call prefix; the JSON record starts right
            // after it.
            assertEquals(call, "upload 24 1 ", call.substring(0, 12));
            JSONObject record = new JSONObject(call.substring(12));
            JSONObject want = new JSONObject(expected[i]);
            // Each record holds the expected keys plus four more, so the first record, with 3
            // expected keys, has 7 in all; logVersion and action, checked below, are two of those
            // four.
            assertEquals(call, want.length() + 4, record.length());
            for (java.util.Iterator<String> keys = want.keys(); keys.hasNext(); ) {
                String key = keys.next();
                assertEquals(call, want.getString(key), record.getString(key));
            }
            assertEquals("02", record.getString("logVersion"));
            assertEquals("购买", record.getString("action"));
        }
    }
}
