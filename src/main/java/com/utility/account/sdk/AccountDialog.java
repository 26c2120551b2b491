package com.utility.account.sdk;

import android.content.Context;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.AccountHelper;
import com.utility.account.AccountSuccessListener;
import com.utility.account.ui.AccountSelectView;
import com.utility.account.ui.DetailAccountManager;

/**
 * The account picker as a host places it: shows the saved accounts, or the QR sign-in when there
 * are none, each time it is attached, and tells the AccountSuccessListener who logged in.
 */
public class AccountDialog extends AccountSelectView {

	private AccountSuccessListener accountSuccessListener;
	private DetailAccountManager accountManager;

	public AccountDialog(Context context) {
		super(context);
		accountManager = new DetailAccountManager(context, this);
		accountManager.setLoginSuccessCallBack(new DetailAccountManager.LoginSuccessCallBack() {
			@Override
			public void loginSuccess() {
				AccountDefine.AccountInfo info = AccountHelper.getInstance(getContext()).getLoginAccountInfo();
				if (accountSuccessListener != null && info != null) {
					accountSuccessListener.Success(info.accountid, info.nickname, info.avatar);
				}
			}
		});
		// Back closes the picker (AccountSelectView hides itself); the host decides what follows.
		setClickBackCallBack(new ClickBackCallBack() {
			@Override
			public void backKey() {
				AccountHelper.getInstance(getContext()).stopAddAccount();
			}
		});
	}

	public void setAccountSuccessListener(AccountSuccessListener listener) {
		accountSuccessListener = listener;
	}

	/** Number of saved accounts when the picker was last shown. */
	public int setAccountListAllData() {
		return setAccountListData();
	}

	/** Whether the QR sign-in page is showing. */
	public boolean setFocusDataLogin() {
		return setFocusData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		show();
	}

	@Override
	protected void onDetachedFromWindow() {
		AccountHelper.getInstance(getContext()).stopAddAccount();
		super.onDetachedFromWindow();
	}
}
