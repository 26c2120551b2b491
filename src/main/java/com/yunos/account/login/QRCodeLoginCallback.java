package com.yunos.account.login;

/**
 * Receives the steps of a QR login: 10006 with the QR code's text when a code is shown, the
 * QRCodeLoginStatus codes while polling, and the code of the final login (200 on success).
 */
public interface QRCodeLoginCallback {
    void onQRCodeLoginResult(int code, String message);
}
