package com.fenmedex.opalyer.weijing.Root;

import android.util.Base64;

/**
 * Bytes as request-safe text (Base64, no line breaks) for the signed parameters.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
