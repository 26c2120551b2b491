/*
 * Relays three-key dialog button events (cancle, middle, operation) to the manager's
 * threeKeyListener, then closes the dialog.
 */
package com.utility.prompt;

import com.alnofen.pay.utility.dialog.PromDialog;

final class ThreeKeyAdapter implements PromDialog.ThreeKeyListener {


    private PromptDialogManager manager;

    ThreeKeyAdapter(PromptDialogManager manager) {
        this.manager = manager;
    }


    @Override
    public final void cancle() {
        if (manager.threeKeyListener != null) {
            manager.threeKeyListener.cancle();
        }
        // hideDialog(false) avoids a second cancle to the app listener, and the dialog closes
        // after any of the three buttons.
        manager.hideDialog(false);
    }


    @Override
    public final void middle() {
        if (manager.threeKeyListener != null) {
            manager.threeKeyListener.middle();
        }
        manager.hideDialog(false);
    }


    @Override
    public final void operation() {
        if (manager.threeKeyListener != null) {
            manager.threeKeyListener.operation();
        }
        manager.hideDialog(false);
    }
}
