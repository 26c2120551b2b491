package com.utility.widget.message.dialog;

/**
 * What became of the access-token prompt (PromDialog type 5) and of a login started from it.
 */
public enum AccesstokenState {
	STATE_DIALOG_CLICK_BACK, STATE_LOGIN_CLICK_BACK, STATE_LOGIN_SUCCESS, STATE_LOGIN_FAILURE
}
