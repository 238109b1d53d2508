/*
 * Digit test that MibLoader uses to tell OID numbers from names.
 */
package com.fenbetix.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }

        // An empty string counts as not digits.
        return s.length() > 0;
    }
}
