/*
 * Handles add-account outcomes for the manager's select view. Expiry refreshes the view through
 * expire, and a QR request failure shows failure text on both codes.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.AccountHelper;
import com.utility.account.AccountHelper.AddAccountListener;

final class DetailAddAccountListener implements AddAccountListener
{
	DetailAccountManager manager;	
	
	DetailAddAccountListener(DetailAccountManager manager)
	{
		
		super();
		this.manager = manager;
	}
	
	public void AddSuccess(int retCode, AccountDefine.AccountInfo account)
	{
		
		if (retCode == 200)
		{
			 // Acts only on return code 200. The logged-in account is read before logging in to
			 // the new one, and is passed to the callback together with this listener.
			 final AccountDefine.AccountInfo myAccount = AccountHelper.getInstance(manager.context).getLoginAccountInfo();
			 AccountHelper.getInstance(manager.context).login(account, new AddAccountLoginCallback(this, myAccount));
		}	
	}

	public void OperationExpire()
	{
		manager.accountSelectView.expire();
	}

	public void QRCodeRequestFail()
	{
		manager.accountSelectView.showLoadFailText();
	}

}
