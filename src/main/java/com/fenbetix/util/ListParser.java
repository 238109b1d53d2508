/*
 * Splits a string on one literal character, optionally trimming each item.
 */
package com.fenbetix.util;

import java.util.regex.Pattern;

public final class ListParser {
    private ListParser() {
    }

    public static String[] parse(String s, char separator) {
        return parse(s, separator, false);
    }

    public static String[] parse(String s, char separator, boolean trim) {
        // Quoting keeps '.' literal and the limit of -1 keeps trailing empty items, so "a." gives
        // "a" and "". An empty string gives no items rather than one empty item.
        String[] items = s.length() == 0 ? new String[0] : s.split(Pattern.quote(String.valueOf(separator)), -1);
        for (int i = 0; trim && i < items.length; i++) {
            items[i] = items[i].trim();
        }

        return items;
    }
}
