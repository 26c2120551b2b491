package com.utility.account;

/**
 * Told when an account has logged in: its id, name and avatar URL.
 */
public interface AccountSuccessListener {
	void Success(String uid, String name, String nickUrl);
}
