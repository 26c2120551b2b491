package com.utility.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aliyun.ams.tyid.TYIDManager;
import com.alnofen.middleware.iservice.AccountDefine;
import com.utility.ui.commonCtrl.NetImageView;
import com.yunos.account.login.QRCodeLoginCallback;
import com.yunos.account.login.QRCodeLoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The account SDK's entry point: the accounts saved on this box, the account logged in now, and
 * adding an account by a QR sign-in (QRCodeLoginManager over the TYID sign-in service).
 */
public final class AccountHelper {

	private static final String PREFS = "utility_account";
	private static final String KEY_ACCOUNTS = "accounts";

	private static AccountHelper instance;

	private final Context context;
	private AccountDefine.AccountInfo loginAccount;
	private QRCodeLoginManager qrCodeLoginManager;
	/** The add-account request running now; null when none is. */
	private Object addRequest;

	private AccountHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AccountHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AccountHelper(context);
		}
		return instance;
	}

	/** The account logged in now; with nobody logged in, an account without id or name (callers read it directly). */
	public AccountDefine.AccountInfo getLoginAccountInfo() {
		return loginAccount != null ? loginAccount : new AccountDefine.AccountInfo();
	}

	/** The saved accounts (AccountDefine.AccountInfo), the most recently added first. */
	public ArrayList getAllAccountInfo() {
		ArrayList<AccountDefine.AccountInfo> accounts = new ArrayList<AccountDefine.AccountInfo>();
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				accounts.add(new AccountDefine.AccountInfo(item.optString("accountid"), item.optString("nickname"),
						item.optString("avatar")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accounts;
	}

	/** Logs in with a saved account: 200 when it is one, 1 when it is not. */
	public void login(AccountDefine.AccountInfo account, AccountDefine.LoginCallback callback) {
		AccountDefine.AccountInfo saved = account != null ? findAccount(account.accountid) : null;
		if (saved != null) {
			loginAccount = saved;
		}
		if (callback != null) {
			callback.callback(saved != null ? 200 : 1);
		}
	}

	/** 3 when an account is logged in, else 1 when accounts are saved, else 0. */
	public void checkLoginState(AccountDefine.LoginStateCallback callback) {
		callback.callback(loginAccount != null ? 3 : getAllAccountInfo().isEmpty() ? 0 : 1);
	}

	/**
	 * Shows a sign-in QR code in both image views and waits for the phone to confirm it. The new
	 * account is then saved, logged in and handed to listener.AddSuccess(200, account). from, mode and extra
	 * are the caller's request details; the QR sign-in does not depend on them.
	 */
	public void startAddAccount(String from, String mode, Object extra, final NetImageView appQRCodeView,
			final NetImageView weChatQRCodeView, final AddAccountListener listener) {
		stopAddAccount();
		if (qrCodeLoginManager == null) {
			qrCodeLoginManager = new QRCodeLoginManager(context);
		}
		final Object request = new Object();
		addRequest = request;
		qrCodeLoginManager.qrCodeLoginHandle(appQRCodeView, new QRCodeLoginCallback() {
			@Override
			public void onQRCodeLoginResult(int code, String message) {
				if (addRequest != request) {
					// A stopped request: end the polling it left behind, unless another one runs.
					if (addRequest == null) {
						qrCodeLoginManager.clearQrCodeLoginManager();
					}
					return;
				}
				if (code == 10006) {
					// A new code is shown in the app view; the WeChat page shows the same code.
					Drawable drawable = appQRCodeView.getDrawable();
					if (weChatQRCodeView != null && drawable instanceof BitmapDrawable) {
						weChatQRCodeView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
					}
				} else if (code == 200 || code == 71009) {
					stopAddAccount();
					AccountDefine.AccountInfo account = saveAccount(signedInId());
					if (account != null) {
						loginAccount = account;
					}
					if (listener != null && account != null) {
						listener.AddSuccess(200, account);
					} else if (listener != null) {
						listener.QRCodeRequestFail();
					}
				} else if (code == 10004) {
					stopAddAccount();
					if (listener != null) {
						listener.OperationExpire();
					}
				} else if (code == -10000) {
					stopAddAccount();
					if (listener != null) {
						listener.QRCodeRequestFail();
					}
				}
			}
		});
	}

	public void stopAddAccount() {
		if (addRequest != null) {
			addRequest = null;
			qrCodeLoginManager.clearQrCodeLoginManager();
		}
	}

	public void release() {
		stopAddAccount();
	}

	private String signedInId() {
		try {
			return TYIDManager.get(context).yunosGetLoginId();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private AccountDefine.AccountInfo findAccount(String accountId) {
		for (Object item : getAllAccountInfo()) {
			AccountDefine.AccountInfo account = (AccountDefine.AccountInfo) item;
			if (account.accountid != null && account.accountid.equals(accountId)) {
				return account;
			}
		}
		return null;
	}

	/** Saves the account signed in as accountId at the head of the list; its name is its id. */
	private AccountDefine.AccountInfo saveAccount(String accountId) {
		if (accountId == null || accountId.length() == 0) {
			return null;
		}
		AccountDefine.AccountInfo account = findAccount(accountId);
		if (account == null) {
			account = new AccountDefine.AccountInfo(accountId, accountId, "");
		}
		JSONArray array = new JSONArray();
		try {
			array.put(toJson(account));
			for (Object item : getAllAccountInfo()) {
				AccountDefine.AccountInfo other = (AccountDefine.AccountInfo) item;
				if (!accountId.equals(other.accountid)) {
					array.put(toJson(other));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs().edit().putString(KEY_ACCOUNTS, array.toString()).commit();
		return account;
	}

	private static JSONObject toJson(AccountDefine.AccountInfo account) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("accountid", account.accountid);
		item.put("nickname", account.nickname);
		item.put("avatar", account.avatar);
		return item;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Outcome of startAddAccount: an account was added (200), the code expired, or no code could
	 * be had.
	 */
	public interface AddAccountListener {
		void AddSuccess(int resultCode, AccountDefine.AccountInfo account);

		void OperationExpire();

		void QRCodeRequestFail();
	}
}
