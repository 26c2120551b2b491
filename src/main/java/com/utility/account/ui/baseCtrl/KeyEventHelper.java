package com.utility.account.ui.baseCtrl;

import android.view.KeyEvent;

import com.alnofen.pay.utils.PayDefine;

/**
 * The account views' name for the toolkit's key mapping (PayDefine.KeyCode): every "OK" key of a
 * remote reads as KEYCODE_ENTER; other keys keep their code.
 */
public final class KeyEventHelper {

	private KeyEventHelper() {
	}

	public static int getKeyCode(KeyEvent event) {
		return PayDefine.KeyCode.getKeyCode(event);
	}
}
