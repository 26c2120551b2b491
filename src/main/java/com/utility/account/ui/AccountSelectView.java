/*
 * Hosts the saved-account list and the QR login view in one overlay and decides which of the two
 * is visible. show picks the list when AccountHelper reports saved accounts and the QR login
 * otherwise. The key handler moves back from the QR login to the list, or closes the overlay
 * through ClickBackCallBack. Callers set the item callback, the add-account listener and the back
 * callback before show.
 */
package com.utility.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.utility.account.AccountHelper;
import com.utility.account.AccountHelper.AddAccountListener;
import com.utility.account.ui.baseCtrl.KeyEventHelper;
import com.alnofen.pay.utils.Utils;
import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.alnofen.pay.utils.ResourceManager;

import java.util.ArrayList;

public class AccountSelectView extends MAbsoluteLayout 
{
	private View rootView;
	private Context context;
	private AccountManageView manageView;
	private AccountQRCodeLoginView loginView;
	private MAbsoluteLayout selectLayout;
	private AccountManageView.ClickItem clickItemCallback;
	private ClickBackCallBack clickBackCallback;
	/**
	 * Filled from AccountHelper by show and expire; the back key checks it to decide whether there
	 * is a list to return to.
	 */
	private ArrayList accountList;
	/**
	 * Account count from the last show, 0 when the list was null; read back through
	 * setAccountListData.
	 */
	private int accountCount = 0;
	
	public AccountSelectView(Context context) 
	{
		super(context);
		initView(context);
	}

	public AccountSelectView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public AccountSelectView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context)
	{
		this.context = context;
		rootView = ResourceManager.getInstance().inflate(getContext(), "view_vip_account_select.xml", this, true);
		Utils.setViewColor(rootView);
		selectLayout = (MAbsoluteLayout) rootView.findViewWithTag("view_account_view_select");
		manageView = (AccountManageView) rootView.findViewWithTag("account_text_select_view_manager");
		loginView = (AccountQRCodeLoginView) rootView.findViewWithTag("view_account_select_view_login");
	}
	
	/**
	 * Key-down events go to the active child: the QR login view when it is shown, otherwise the
	 * list. If that child does not consume the event and the key is back or code 111, the overlay
	 * steps back. It returns from the QR login to the list when accounts exist; otherwise it hides
	 * and calls clickBackCallback, which must be non-null by then. Key-up events are never
	 * consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean consume = false;
		
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(loginView.isShown())
			{
				consume = loginView.dispatchKeyEvent(event);
			}
			else
			{
				consume = manageView.dispatchKeyEvent(event);
			}
			
			if(consume == false)
			{
				if ((KeyEventHelper.getKeyCode(event) == KeyEvent.KEYCODE_BACK) || (KeyEventHelper.getKeyCode(event) == 111))
				{
					if(loginView.isShown())
					{
						if(accountList != null && accountList.size() > 0)
						{
							selectLayout.setVisibility(View.VISIBLE);
							manageView.setMFocus(true);
							loginView.hide();
							consume = true;
						}
						else
						{
							this.setVisibility(View.INVISIBLE);
							clickBackCallback.backKey();
							consume = true;
						}
					}
					else
					{
						this.setVisibility(View.INVISIBLE);
						clickBackCallback.backKey();
						consume = true;
					}
				}
			}
			
		}
		
		return consume;
	}
	
	/**
	 * With saved accounts, this refreshes and shows the list and hides the QR login, which also
	 * stops the flow; with none, it hides the whole overlay.
	 */
	public void expire()
	{
		accountList = AccountHelper.getInstance(context).getAllAccountInfo();
		if(accountList != null && accountList.size() > 0)
		{
			accountList = AccountHelper.getInstance(context).getAllAccountInfo();
			manageView.setData(accountList);
			selectLayout.setVisibility(View.VISIBLE);
			loginView.hide();
		}
		else
		{
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hide()
	{
		this.setVisibility(View.INVISIBLE);
	}
	
	public void onResume()
	{
		if(rootView != null)
		{
			rootView.setBackgroundColor(Color.parseColor("#e0000000"));
		}
		
		if(loginView != null)
		{
			loginView.onResume();
		}
	}

	@SuppressLint("NewApi")
	public void onStop() 
	{
		if (rootView != null) 
		{
			rootView.setBackground(null);
		}
		
		if(loginView != null)
		{
			loginView.onStop();
		}
	}

	/**
	 * Returns the count stored by show; it sets nothing.
	 */
	public int setAccountListData()
	{
		return accountCount;
	}
	
	public void setAddAccountLisener(AddAccountListener listener)
	{
		loginView.setAddAccountLisener(listener);
	}
	
	public void setClickBackCallBack(ClickBackCallBack callBackCallback)
	{
		clickBackCallback = callBackCallback;
	}
	
	public boolean setFocusData()
	{
		boolean result = false;
		
		if(loginView != null)
		{
			result = loginView.isShown();
		}
		
		return result;
	}
	
	public void setSelectLoginCallBack(AccountManageView.ClickItem clickItem)
	{
		clickItemCallback = clickItem;
	}
	
	/**
	 * Example: three saved accounts give the focused list with the item callback, the QR login
	 * hidden and accountCount 3. A null or empty list starts the QR login instead and stores 0. In
	 * both cases the overlay becomes visible.
	 */
	public void show()
	{
		accountList = AccountHelper.getInstance(context).getAllAccountInfo();
		if(accountList != null && accountList.size() > 0)
		{
			accountList = AccountHelper.getInstance(context).getAllAccountInfo();
			manageView.setData(accountList);
			selectLayout.setVisibility(View.VISIBLE);
			manageView.setCallback(clickItemCallback);
			manageView.setMFocus(true);
			loginView.hide();
		}
		else
		{
			loginView.show();
			selectLayout.setVisibility(View.INVISIBLE);
		}
		this.setVisibility(View.VISIBLE);
		accountCount = accountList != null ? accountList.size() : 0;
	}
	
	public void showLoadFailText()
	{
		loginView.showLoadFailText();
	}
	
	/**
	 * Starts the QR login directly, with a new add-account flow, even when accounts exist.
	 */
	public void showLoginView()
	{
		loginView.show();
		selectLayout.setVisibility(View.INVISIBLE);
	}
	
	public static interface ClickBackCallBack
	{
		public void backKey();
	}
}
