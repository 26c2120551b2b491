/*
 * Reports the result of logging in with a chosen account to the login helper view reached through
 * the item listener: 200 calls loginSuccess and 1 calls loginFailed. Other codes, or a null
 * loginCallback, do nothing.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;

final class AccountLoginResultCallback implements AccountDefine.LoginCallback 
{

	private AccountLoginHelperItemListener itemListener;

	AccountLoginResultCallback(AccountLoginHelperItemListener listener) 
	{
		super();
		this.itemListener = listener;
	}

	public final void callback(int result) 
	{
		if (this.itemListener.loginHelperView.loginCallback != null) 
		{
			if (result == 200)
			{
				this.itemListener.loginHelperView.loginCallback.loginSuccess();
			} 
			else if (result == 1) 
			{
				this.itemListener.loginHelperView.loginCallback.loginFailed();
			}
		}
	}
}
