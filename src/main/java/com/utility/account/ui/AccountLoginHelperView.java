/*
 * A login panel holding two overlaid children: a strip of saved accounts and a full-screen QR
 * sign-in. Both stay hidden until show() asks AccountHelper for the login state. updateLoginView
 * chooses the visible child from the saved accounts, and key events go to whichever child is
 * showing. Leaving the window stops any running add-account request in the shared AccountHelper.
 */
package com.utility.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.alnofen.pay.utility.ui.MAbsoluteLayout;
import com.utility.account.AccountHelper;

import java.util.ArrayList;

/**
 * A login inside another screen: the saved accounts to pick from, or the QR sign-in when there
 * are none. The outcome goes to its LoginCallback.
 */
public class AccountLoginHelperView extends MAbsoluteLayout
{
	Context context;
	LoginCallback loginCallback;
	private AccountManageView manageView;
	private AccountQRCodeLoginView loginView;

	public AccountLoginHelperView(Context context)
	{
		super(context);
		initView(context);
	}

	public AccountLoginHelperView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		this.context = context;
		manageView = new AccountManageView(context);
		manageView.setCallback(new AccountLoginHelperItemListener(this));
		// Uses fixed 1920x1080 design coordinates: the account strip is 394 tall at y 380, and the
		// sign-in page covers the whole panel.
		addView(manageView, new AbsoluteLayout.LayoutParams(1920, 394, 0, 380));
		loginView = new AccountQRCodeLoginView(context);
		loginView.setAddAccountLisener(new AccountLoginHelperAddListener(this));
		addView(loginView, new AbsoluteLayout.LayoutParams(1920, 1080, 0, 0));
		manageView.setVisibility(View.INVISIBLE);
		loginView.setVisibility(View.INVISIBLE);
	}

	public void setLoginCallback(LoginCallback callback)
	{
		loginCallback = callback;
	}

	/** Opens the saved accounts, or the QR sign-in when there are none, even when logged in. */
	public void show()
	{
		AccountHelper.getInstance(context).checkLoginState(new SimpleLoginStateCallback(this));
	}

	static void showAddAccount(AccountLoginHelperView view)
	{
		view.manageView.setMFocus(false);
		view.manageView.setVisibility(View.INVISIBLE);
		view.loginView.show();
	}

	void updateLoginView()
	{
		// Re-reads the saved list on every call, so accounts added or removed elsewhere show up.
		ArrayList accounts = AccountHelper.getInstance(context).getAllAccountInfo();
		if (accounts.isEmpty())
		{
			showAddAccount(this);
			return;
		}
		loginView.hide();
		manageView.setData(accounts);
		manageView.setVisibility(View.VISIBLE);
		manageView.setMFocus(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The sign-in page takes precedence; otherwise the strip receives keys, even before show()
		// has made it visible.
		if (loginView.getVisibility() == View.VISIBLE)
			return loginView.dispatchKeyEvent(event);
		return manageView.dispatchKeyEvent(event);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Ends any add-account request in the shared AccountHelper so its QR polling does not
		// outlive this panel.
		AccountHelper.getInstance(context).stopAddAccount();
		super.onDetachedFromWindow();
	}

	public interface LoginCallback
	{
		void loginSuccess();

		void loginFailed();
	}
}
