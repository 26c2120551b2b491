package com.alnofen.pay.utility.dialog;

/**
 * Two-button prompt kinds: DIALOG_NORMOL title, text and two buttons (type 0), DIALOG_NO_CONTENT
 * title and two buttons (type 1), DIALOG_HAS_CONTENT title, text and two buttons (type 2).
 */
public enum DialogEnum {
	DIALOG_NORMOL, DIALOG_NO_CONTENT, DIALOG_HAS_CONTENT
}
