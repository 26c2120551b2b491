/*
 * Wraps a full-screen themed Dialog that shows one message with confirm and cancel buttons. This
 * object is the click handler for both buttons and routes each click by view id. Callers build it,
 * may attach a listener through the chaining setter, then call show.
 */
package com.fenmedex.opalyer.weijing.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmedex.opalyer.weijing.R;

public class ConfirmDialog implements View.OnClickListener {
    public Dialog dialog;
    private Button confirmButton, cancelButton;
    private ConfirmListener listener;

    public ConfirmDialog(Context context, String message) {
        dialog = new Dialog(context, R.style.AppThemeFullscreenNobg);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_confirm_dialog, null);
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.confirm_message_tv)).setText(message);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_b);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_b);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Gives the confirm button initial focus so key navigation starts there.
        confirmButton.requestFocus();
    }

    /**
     * Returns this, so new ConfirmDialog(ctx, msg).setListener(l).show() works in one expression.
     */
    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (!dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            if (listener != null) {
                // The dialog is dismissed before onConfirm runs. With no listener set, a confirm
                // tap does nothing and the dialog stays open.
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
