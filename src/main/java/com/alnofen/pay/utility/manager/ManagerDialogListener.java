/*
 * Relays confirm, cancel and dismiss from the dialog to DialogManager's dialogListener, read at
 * call time, so a listener set after the dialog opens still receives them.
 */
package com.alnofen.pay.utility.manager;

import com.alnofen.pay.utility.dialog.DialogListener;

/**
 * Dialog回调接口实现类，将PayDialog的回调消息转发给用户
 * 
 */
final class ManagerDialogListener implements DialogListener {

	private DialogManager manager;

	ManagerDialogListener(DialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		if (manager.dialogListener != null) {
			manager.dialogListener.onConfirm();
		}
		// Dismissing after the relay clears the manager's dialog reference.
		manager.dismissDialog(false);

	}

	@Override
	public void onCancel() {
		if (manager.dialogListener != null) {
			manager.dialogListener.onCancel();
		}
		manager.dismissDialog(false);
	}

	@Override
	public void onDismiss() {
		if (manager.dialogListener != null) {
			manager.dialogListener.onDismiss();
		}
		manager.dismissDialog(false);
	}

}
