package com.utility.data.account;

import com.alnofen.middleware.iservice.AccountDefine;

/**
 * One entry of the account strip. The "add account" entry has no account.
 */
public class AccountItemData {

	public AccountDefine.AccountInfo accountInfo;

	public AccountItemData(AccountDefine.AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
}
