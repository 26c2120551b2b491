package com.utility.ui;

import android.content.Context;

import com.alnofen.pay.utility.ui.Util;

/**
 * The account SDK's name for the toolkit's screen scaler (com.alnofen.pay.utility.ui.Util), with
 * its init.
 */
public final class ScreenConverter {

    private ScreenConverter() {
    }

    public static void init(Context context) {
        Util.init(context);
    }

    public static int convertIn(int designPx) {
        return Util.convertIn(designPx);
    }
}
