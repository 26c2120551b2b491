package com.utility.account;

import android.content.Context;

import com.utility.prompt.UtilityBootstrap;

/**
 * Sets the account SDK up for the application: image loader, account service, broadcasts and
 * screen scaling (UtilityBootstrap).
 */
public final class AccountSdkManager {

	private AccountSdkManager() {
	}

	public static void initAccountData(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		UtilityBootstrap.init(appContext);
	}
}
