/*
 * Wires an account select view to this package's add-account and item-click listeners, and holds
 * the login-success callback that those listeners can reach through it. The two-argument
 * constructor registers both listeners on the view at once; the no-argument constructor leaves
 * every field null.
 */
package com.utility.account.ui;

import android.content.Context;

import com.utility.account.AccountHelper.AddAccountListener;

public class DetailAccountManager 
{
	private AddAccountListener addAccountListener;
	private AccountManageView.ClickItem clickItemListener;
	Context context;
	AccountSelectView accountSelectView;
	LoginSuccessCallBack loginSuccessCallBack = null;
	
	public DetailAccountManager()
	{
		
	}
	
	public DetailAccountManager(Context context, final AccountSelectView selectView)
	{
		addAccountListener = new DetailAddAccountListener(this);
		clickItemListener = new AccountManageClickListener(this);
		this.context = context;
		this.accountSelectView = selectView;
		
		accountSelectView.setAddAccountLisener(addAccountListener);
		accountSelectView.setSelectLoginCallBack(clickItemListener);
	}
	
	public final void setLoginSuccessCallBack(LoginSuccessCallBack loginSucessCallBack)
	{
		this.loginSuccessCallBack = loginSucessCallBack;
	}
	
	public static interface LoginSuccessCallBack
	{
		void loginSuccess();
	}
		
}
