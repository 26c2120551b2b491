package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;

final class SimpleLoginStateCallback implements AccountDefine.LoginStateCallback 
{

	/** login helper view. */
	private AccountLoginHelperView loginHelperView;

	/**
	 * Instantiates a new simple login state callback.
	 *
	 * @param loginHelperView
	 *            the login helper view
	 */
	SimpleLoginStateCallback(final AccountLoginHelperView loginHelperView) 
	{
		super();
		this.loginHelperView = loginHelperView;
	}

	/*
	 * @see com.alnofen.middleware.iservice.AccountDefine.LoginStateCallback#
	 * callback(int)
	 */
	public final void callback(int result) 
	{
		// Same mapping as AccountLoginHelperStateCallback, except that 3 refreshes the view.
		// loginCallback is never called from here.
		switch (result)
		{
		case 1:
			this.loginHelperView.updateLoginView();
			break;

		case 0:
			AccountLoginHelperView.showAddAccount(this.loginHelperView);
			break;

		case 3:
			this.loginHelperView.updateLoginView();
			break;
		}

	}

}
