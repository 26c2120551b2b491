/*
 * Stand-in for the signing library crypto.sign.util (not to be had): the sign of a text is its
 * MD5 digest in lower-case hex.
 */
package crypto.sign.util;

import java.security.MessageDigest;

public class ConfigCreator {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
