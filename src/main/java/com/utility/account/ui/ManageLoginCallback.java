/*
 * Receives the result of a login started from the account management view. Code 200 hides the
 * selection view and notifies the manager's success listener; other codes are ignored.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;

final class ManageLoginCallback implements AccountDefine.LoginCallback{

    private final AccountDefine.AccountInfo accountInfo;
    private AccountManageClickListener owner;

    ManageLoginCallback(AccountManageClickListener accountManageClickListener, AccountDefine.AccountInfo accountInfo2) {
        this.owner = accountManageClickListener;
        this.accountInfo = accountInfo2;
    }
    
    @Override
    public final void callback(int errorCode) {
        // Any code other than 200 leaves the selection view visible and reports nothing.
        if (errorCode == 200) {
            owner.manager.accountSelectView.hide();
            owner.manager.loginSuccessCallBack.loginSuccess();
        }
     }
}
