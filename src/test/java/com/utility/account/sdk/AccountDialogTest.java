/*
 * Runs the pay demo's account step twice in one JVM. The first run signs in by QR and checks that
 * the pay screen then holds that user. The second launch clears AccountHelper's static instance
 * first, so no user is signed in, yet the saved account is listed and can be picked.
 * payInNewProcess holds the launch steps that both runs share.
 */
package com.utility.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alnofen.pay.HeliosPayDemoActivityTest.waitFor;

import com.aliyun.ams.tyid.TYIDManager;
import com.alnofen.pay.HeliosPayDemoActivity;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.utility.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Screens;
import host.Tv;

/** The account step of the pay SDK's demo: QR sign-in, then the saved account picked in a later run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class AccountDialogTest {

    /**
     * Nulling the static instance drops the signed-in user kept in memory, while what was saved
     * stays; OK then starts the pay flow.
     */
    private static Tv payInNewProcess() {
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        Tv tv = Tv.launch(HeliosPayDemoActivity.class.getName());
        tv.key("OK");
        return tv;
    }

    @Test
    public void qrSignInSavesTheAccountThatALaterRunPicks() {
        Tv tv = payInNewProcess();
        // The first argument prints every text on screen if the assertion fails.
        assertTrue(tv.texts().toString(), tv.texts().contains("手机扫描二维码，注册或登录星河账户"));
        // RIGHT and LEFT switch between the two QR panels, each identified by its own prompt text.
        tv.key("RIGHT");
        waitFor(tv, "微信扫描二维码，注册或登录星河账户", 2000);
        tv.key("LEFT");
        waitFor(tv, "手机扫描二维码，注册或登录星河账户", 2000);

        // The sign-in is confirmed from outside the UI, and the assertion requires the
        // confirmation to be accepted.
        assertTrue(TYIDManager.confirmQrSignIn("alice"));
        waitFor(tv, "请选择支付方式", 8000);
        assertEquals("alice", PaySdkManager.getUserInfo(tv.activity()).userId);
        tv.key("BACK");

        tv = payInNewProcess();
        // Null here while alice is listed shows that the account came from storage, not from
        // memory.
        assertNull(PaySdkManager.getUserInfo(tv.activity()).userId);
        assertTrue(tv.texts().toString(), tv.texts().containsAll(java.util.List.of("选择帐户登录", "添加帐户", "alice")));
        tv.key("RIGHT");
        tv.key("OK");
        waitFor(tv, "请选择支付方式", 3000);
        assertEquals("alice", PaySdkManager.getUserInfo(tv.activity()).userId);
    }
}
