/*
 * Passes list item actions from the account manage view on to its clickCallback, and does nothing
 * when no callback is set. It also shows or hides the view's left and right arrows when asked.
 */
package com.utility.account.ui;

import android.view.View;

import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.account.ui.baseCtrl.ManageItemShowAdapter;

final class ManageItemForwarder implements ManageItemShowAdapter.ManageItemInterface 
{

	private AccountManageView manageView;

	ManageItemForwarder(AccountManageView view) 
	{
		super();
		this.manageView = view;
	}

	public final void AddAccount() 
	{
		if (this.manageView.clickCallback != null) 
		{
			this.manageView.clickCallback.AddAccount();
		}
	}

	public final void Login(AccountDefine.AccountInfo account) 
	{
		if (this.manageView.clickCallback != null) 
		{
			this.manageView.clickCallback.Login(account);
		}
	}

	public final void deleteAccount(String recId) 
	{
		if (this.manageView.clickCallback != null) 
		{
			this.manageView.clickCallback.deleteAccount(recId);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps each arrow's space in the layout while it is hidden.
	 */
	public final void showLeftArrow(boolean isShow) 
	{
		if (isShow) 
		{
			this.manageView.leftArrow.setVisibility(View.VISIBLE);
		}
		else
		{
			this.manageView.leftArrow.setVisibility(View.INVISIBLE);
		}
	}

	public final void showRightArrow(boolean isShow) 
	{
		if (isShow)
		{
			this.manageView.rightArrow.setVisibility(View.VISIBLE);
		}
		else 
		{
			this.manageView.rightArrow.setVisibility(View.INVISIBLE);
		}
	}

}
