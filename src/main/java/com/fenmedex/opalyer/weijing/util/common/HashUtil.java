package com.fenmedex.opalyer.weijing.util.common;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex text (32 characters).
 */
public class HashUtil {

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the UTF-8 bytes of the text. */
    public static String md5(String text) {
        try {
            return md5(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
