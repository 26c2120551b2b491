/*
 * Reacts to a login-state result code on the login helper view: 1 refreshes the login view, 0
 * opens the add-account screen, and 3 reports success through loginCallback when one is set. Any
 * other code is ignored.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;

final class AccountLoginHelperStateCallback implements AccountDefine.LoginStateCallback 
{

	/** login helper view. */
	private AccountLoginHelperView loginHelperView;

	AccountLoginHelperStateCallback(AccountLoginHelperView view) 
	{
		super();
		this.loginHelperView = view;
	}

	/*
	 * @see com.alnofen.middleware.iservice.AccountDefine.LoginStateCallback#
	 * callback(int)
	 */
	public final void callback(int result) 
	{
		switch (result) 
		{
		case 1:
			this.loginHelperView.updateLoginView();
			break;

		case 0:
			AccountLoginHelperView.showAddAccount(this.loginHelperView);
			break;

		case 3:
			if (this.loginHelperView.loginCallback != null) 
			{
				this.loginHelperView.loginCallback.loginSuccess();
			}
			break;
		}

	}

}
