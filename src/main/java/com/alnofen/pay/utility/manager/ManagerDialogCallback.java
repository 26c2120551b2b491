/*
 * Forwards a PayDialog's custom-dialog callbacks to the DialogCallback set on DialogManager, then
 * dismisses the manager's current dialog.
 */
package com.alnofen.pay.utility.manager;

import com.alnofen.pay.utility.dialog.DialogCallback;

final class ManagerDialogCallback implements DialogCallback {

	private DialogManager manager;
	ManagerDialogCallback(DialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConfirm() {
		// The user callback may be null and runs before dismissal; the dialog is dismissed either
		// way.
		if (manager.dialogCallback != null) {
			manager.dialogCallback.onConfirm();
		}
		manager.dismissDialog(false);
	}

	@Override
	public void onCancel() {
		if (manager.dialogCallback != null) {
			manager.dialogCallback.onCancel();
		}
		manager.dismissDialog(false);
	}

	@Override
	public void onDismiss() {
		if (manager.dialogCallback != null) {
			manager.dialogCallback.onDismiss();
		}
		manager.dismissDialog(false);
	}

}
