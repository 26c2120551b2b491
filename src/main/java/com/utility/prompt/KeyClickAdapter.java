/*
 * Relays two-key dialog button events to the listener the app set on PromptDialogManager, then
 * closes the dialog.
 */
package com.utility.prompt;

import com.alnofen.pay.utility.dialog.PromDialog;

final class KeyClickAdapter implements PromDialog.KeyClickListener {

    private PromptDialogManager manager;

    KeyClickAdapter(PromptDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void backDismiss() {
        if (manager.keyClickListener != null) {
            manager.keyClickListener.backDismiss();
        }
        // Passing false keeps hideDialog from calling keyClickListener.backDismiss a second time;
        // the dialog closes even when no app listener is set.
        manager.hideDialog(false);
    }

    @Override
    public final void cancle() {
        if (manager.keyClickListener != null) {
            manager.keyClickListener.cancle();
        }
        manager.hideDialog(false);
    }

    @Override
    public final void operation() {
        if (manager.keyClickListener != null) {
            manager.keyClickListener.operation();
        }
        manager.hideDialog(false);
    }

}
