/*
 * Stand-in for a key decoding library that is not part of this project and not served. It does
 * not decode: the stored key material is handed back as it is, so the play-time records are marked
 * with one fixed value, written and compared consistently.
 */
package security.codec.key;

public class KeyDecoder {

    public static String decode(String secondary, String primary) {
        return secondary == null ? "" : secondary;
    }
}
