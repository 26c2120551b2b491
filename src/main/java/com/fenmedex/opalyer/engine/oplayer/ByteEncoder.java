package com.fenmedex.opalyer.engine.oplayer;

import android.util.Base64;

/**
 * Turns the bytes of a signed check value into text for a request (Base64, one line).
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
