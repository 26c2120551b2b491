package com.yunos.account.login;

/**
 * Settings of the QR login: debug logging is off.
 */
final class Config {

    private static final boolean DEBUG = false;

    private Config() {
    }

    static boolean isDebug() {
        return DEBUG;
    }
}
