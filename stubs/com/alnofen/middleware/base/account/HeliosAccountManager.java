// Stand-in for the TV middleware's account manager (a bound system service, not available here).
// It asks the sign-in stand-in (com.aliyun.ams.tyid.TYIDManager) whether an account is signed in
// in this session: an account saved earlier but not signed in since must log in again.
package com.alnofen.middleware.base.account;

import android.content.Context;

import com.aliyun.ams.tyid.TYIDManager;

public class HeliosAccountManager {

    private static HeliosAccountManager instance;
    private final Context context;

    private HeliosAccountManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized HeliosAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeliosAccountManager(context);
        }
        return instance;
    }

    /** Nothing to bind: the stand-in has no service process. */
    public void init() {
    }

    /** True when the account is not signed in with the sign-in service in this session. */
    public boolean needLoginAgain(String accountId) {
        try {
            return !TYIDManager.get(context).isSignedIn(accountId);
        } catch (Exception e) {
            return true;
        }
    }

    /** Nothing to unbind. */
    public void destory() {
    }
}
