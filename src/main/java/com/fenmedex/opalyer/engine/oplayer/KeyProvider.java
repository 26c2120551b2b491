/*
 * Supplies the two fixed strings that start2 passes to KeyDecoder.decode to form passKey.
 */
package com.fenmedex.opalyer.engine.oplayer;

public class KeyProvider {
    public static String getPrimaryKey() {
        return "PRIMARY_KEY_PLACEHOLDER";
    }

    public static String getSecondaryKey() {
        return "qvyk1qc{3ysx7887NJWRWchgiowhpbyg";
    }
}
