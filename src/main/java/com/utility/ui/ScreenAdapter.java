package com.utility.ui;

import com.alnofen.pay.utility.ui.Util;

/**
 * The account SDK's name for the toolkit's screen scaler (com.alnofen.pay.utility.ui.Util): turns
 * design pixels into screen pixels.
 */
public final class ScreenAdapter {

    private ScreenAdapter() {
    }

    public static int convertIn(int designPx) {
        return Util.convertIn(designPx);
    }
}
