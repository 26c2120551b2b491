/*
 * Forwards dialog state changes from a PromDialog to the listener registered on
 * PromptDialogManager, closing the dialog first for the states that end it.
 */
package com.utility.prompt;

import com.utility.widget.message.dialog.AccesstokenState;
import com.alnofen.pay.utility.dialog.PromDialog;

final class AccesstokenAdapter implements PromDialog.AccesstokenListener {

    private PromptDialogManager manager;

    AccesstokenAdapter(PromptDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDialogState(AccesstokenState accesstokenState) {
        // The four back and login outcomes close the dialog with hideDialog(false), so the manager
        // does not add its own STATE_DIALOG_CLICK_BACK on top of this state.
        switch (accesstokenState) {
            case STATE_DIALOG_CLICK_BACK:
            case STATE_LOGIN_CLICK_BACK:
            case STATE_LOGIN_SUCCESS:
            case STATE_LOGIN_FAILURE:
                manager.hideDialog(false);
                break;
            default:
                break;
        }
        if (manager.accesstokenListener != null) {
            manager.accesstokenListener.onDialogState(accesstokenState);
        }
    }
}
