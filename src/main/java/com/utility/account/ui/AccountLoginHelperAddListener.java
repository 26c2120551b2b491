/*
 * Turns add-account outcomes into calls on the owning login helper view's loginCallback: a
 * completed add reports success, while an expired operation or a failed QR code request both
 * report failure. Each method does nothing when loginCallback is null.
 */
package com.utility.account.ui;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.AccountHelper.AddAccountListener;

final class AccountLoginHelperAddListener implements AddAccountListener 
{

	private AccountLoginHelperView loginHelperView;

	AccountLoginHelperAddListener(AccountLoginHelperView view) 
	{
		super();
		this.loginHelperView = view;
	}

	public final void AddSuccess(int resultCode, AccountDefine.AccountInfo account) {

		if (this.loginHelperView.loginCallback != null) {
			this.loginHelperView.loginCallback.loginSuccess();
		}
	}

	public final void OperationExpire() {

		if (this.loginHelperView.loginCallback != null) {
			this.loginHelperView.loginCallback.loginFailed();
		}
	}

	public final void QRCodeRequestFail() {

		if (this.loginHelperView.loginCallback != null) {
			this.loginHelperView.loginCallback.loginFailed();
		}
	}

}
