package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.AccountHelper;

final class AccountLoginHelperItemListener implements AccountManageView.ClickItem 
{

	/** login helper view. */
	AccountLoginHelperView loginHelperView;

	/**
	 * Instantiates a new account login helper item listener.
	 *
	 * @param loginHelperView
	 *            the login helper view
	 */
	AccountLoginHelperItemListener(AccountLoginHelperView loginHelperView) {

		super();
		this.loginHelperView = loginHelperView;

	}

	public final void AddAccount() {

		// Opens the add-account page on the login helper view.
		AccountLoginHelperView.showAddAccount(this.loginHelperView);
	}

	public final void Login(AccountDefine.AccountInfo account) {

		// The login result is reported through AccountLoginResultCallback.
		AccountHelper.getInstance(this.loginHelperView.context).login(account,
				new AccountLoginResultCallback(this));
	}

	public final void deleteAccount(String recId) {

	}

}
