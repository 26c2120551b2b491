package com.fenmedex.opalyer.weijing.business.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public class ConfirmDialog implements View.OnClickListener {
    public Dialog dialog;
    private Button confirmButton, cancelButton;
    private ConfirmListener listener;

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            // Without a listener, a confirm click does nothing and the dialog stays open. With
            // one, the dialog closes before onConfirm runs.
            if (listener != null) {
                dismiss();
                listener.onConfirm();
            }
        } else if (v.getId() == cancelButton.getId()) {
            dismiss();
        }
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
