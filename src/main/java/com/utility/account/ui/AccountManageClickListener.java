/*
 * Routes clicks from the account management view to the account manager. Adding an account opens
 * the login view, choosing an account starts a login whose result goes to a ManageLoginCallback,
 * and deleting does nothing here.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.AccountHelper;

final class AccountManageClickListener implements AccountManageView.ClickItem{

	DetailAccountManager manager;
    
    AccountManageClickListener(DetailAccountManager detailAccountManager) {
        this.manager = detailAccountManager;
    }
	
	@Override
	public void deleteAccount(String logcode) {
	}
	
    @Override
    public final void AddAccount() {
        manager.accountSelectView.showLoginView();
        
    }

    @Override
    public final void Login(AccountDefine.AccountInfo accountInfo) {
        // The account logged in before this call is read first, so the callback receives the
        // previous account rather than the one being logged in.
        AccountDefine.AccountInfo accountInfo2 = AccountHelper.getInstance(manager.context).getLoginAccountInfo();
        
        AccountHelper.getInstance(manager.context).login(accountInfo, new ManageLoginCallback(this, accountInfo2));

    }
}
