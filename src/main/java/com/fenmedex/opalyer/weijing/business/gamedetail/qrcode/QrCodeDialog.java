/*
 * Builds a themed dialog that shows a QR code image loaded from the given QRCodeData, with sure
 * and cancel buttons that this object handles by view id. Everything is set up in the constructor,
 * which also logs an analytics event. The event therefore counts dialogs created rather than the
 * times they are shown.
 */
package com.fenmedex.opalyer.weijing.business.gamedetail.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Splash.data.QRCodeData;
import com.fenmedex.opalyer.weijing.business.dialog.ConfirmDialog;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.util.screen.ScreenUtil;
import com.tendcloud.tenddata.TCAgent;

public class QrCodeDialog implements View.OnClickListener{
    private ConfirmDialog.ConfirmListener listener;
    public Dialog dialog;
    public View contentView;
    private Button sureButton, cancelButton;
    private ImageView qrCodeImage;

    public QrCodeDialog(Context content, QRCodeData data) {
        TCAgent.onEvent(content,"open down phone qr code");
        dialog = new Dialog(content, R.style.AppThemeFullscreenNobg);
        // The square's side is 80% of the screen width, truncated: a 1080-pixel screen gives 864.
        int width = (int) (ScreenUtil.getScreenWidth(content) * 0.8);
        contentView = LayoutInflater.from(content).inflate(R.layout.pop_qrcode_dialog, null);
        // The width is passed for both dimensions, which makes the window square.
        dialog.getWindow().setLayout(width, width);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.xml_trans);
        dialog.setContentView(contentView);
        //ok
        sureButton = (Button) contentView.findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
        //cancel
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // imageView
        qrCodeImage = (ImageView) contentView.findViewById(R.id.qr_code_img);

        ImageLoader2.getInstance(content).load(data.pic_path, qrCodeImage,true);

        sureButton.setFocusable(true);
        // Buttons are not focusable in touch mode by default. Without this line, requestFocus
        // would fail while the device is in touch mode.
        sureButton.setFocusableInTouchMode(true);
        sureButton.requestFocus();
    }

    public void show() {
        // The isShowing guards turn repeated show or dismiss calls into no-ops.
        if(!dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == sureButton.getId()) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if( v.getId() == cancelButton.getId()){
            dismiss();
        }
    }
}
