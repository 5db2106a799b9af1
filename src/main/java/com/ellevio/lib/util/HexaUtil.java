/*
 * Formats byte arrays as uppercase hex text, two digits per byte.
 */
package com.ellevio.lib.util;

import java.util.Locale;

public class HexaUtil {

    public static boolean isNullOrEmpty(byte[] data) {
        return (data == null || data.length <= 0);
    }

    public static String toString(byte[] data) {
        return toString(data, 0, data == null ? 0 : data.length);
    }

    /**
     * The range is start inclusive and end exclusive; null or empty data gives "" whatever the
     * range, and a byte of -1 prints as "FF".
     */
    public static String toString(byte[] data, int start, int end) {
        if (isNullOrEmpty(data)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = start; i < end; i++) {
            builder.append(String.format(Locale.US, "%02X", data[i]));
        }

        return builder.toString();
    }
}
