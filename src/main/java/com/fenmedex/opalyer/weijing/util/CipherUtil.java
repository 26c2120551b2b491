package com.fenmedex.opalyer.weijing.util;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the play-time report's check value: AES (ECB, PKCS5 padding) under a key made
 * from the MD5 digest of the key text the server handed out.
 */
public class CipherUtil {

    public static Key createKey(String keyText) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(keyText.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
