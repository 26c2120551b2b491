package com.fenmedex.opalyer.weijing.util.common;

/**
 * Text checks shared by the platform code.
 */
public class StringUtil {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
