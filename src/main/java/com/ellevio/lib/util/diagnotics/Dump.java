/*
 * Formats arrays as one-line strings for log messages: bytes as uppercase two-digit hex separated
 * by spaces, ints as comma-separated decimals in braces, and Object elements by type in braces.
 * Each short overload checks for null and forwards with an offset of 0. The three-argument forms
 * rejects an offset outside the array and trims the count to the end.
 */
package com.ellevio.lib.util.diagnotics;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class Dump {

    public static String dump(byte[] data) {

        // A null array yields the marker "[NULL]" instead of throwing.
        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        return Dump.dump(data, 0, data.length);
    }

    public static String dump(byte[] data, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        return Dump.dump(data, 0, nCount);
    }

    public static String dump(byte[] data, int nOffset, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // An offset outside the array yields an empty string; a zero or negative count also leaves
        // the output empty.
        if (nOffset < 0 || nOffset >= data.length) {
            return "";
        }

        // Example: length 5, offset 3, count 10 gives count 2, so indices 3 and 4 are printed.
        if (nOffset + nCount > data.length) {
            nCount = data.length - nOffset;
        }

        int nTotal = nCount + nOffset;
        for (int i = nOffset; i < nTotal; i++) {

            if (sb.length() > 0) {
                sb.append(" ");
            }

            // A negative byte prints as its unsigned value, so {0x0A, -1} becomes "0A FF".
            sb.append(String.format(Locale.US, "%02X", data[i]));
        }

        return sb.toString();
    }

    public static String dump(int[] data) {

        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        return Dump.dump(data, 0, data.length);
    }

    public static String dump(int[] data, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        return Dump.dump(data, 0, nCount);
    }

    public static String dump(int[] data, int nOffset, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        if (data.length <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (nOffset < 0 || nOffset >= data.length) {
            return "";
        }

        if (nOffset + nCount > data.length) {
            nCount = data.length - nOffset;
        }

        int nTotal = nCount + nOffset;
        for (int i = nOffset; i < nTotal; i++) {

            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(String.format(Locale.US, "%d", data[i]));
        }

        return String.format(Locale.US, "{%s}",
                sb.toString());
    }

    /**
     * No length check here: an empty array reaches the offset test in the three-argument form and
     * returns "" rather than "{}".
     */
    public static String dump(Object[] data) {

        if (data == null) {
            return "[NULL]";
        }

        return Dump.dump(data, 0, data.length);
    }

    public static String dump(Object[] data, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        return Dump.dump(data, 0, nCount);
    }

    public static String dump(Object[] data, int nOffset, int nCount) {

        if (data == null) {
            return "[NULL]";
        }

        StringBuilder sb = new StringBuilder();

        if (nOffset < 0 || nOffset >= data.length) {
            return "";
        }

        if (nOffset + nCount > data.length) {
            nCount = data.length - nOffset;
        }

        int nTotal = nCount + nOffset;
        for (int i = nOffset; i < nTotal; i++) {

            if (sb.length() > 0) {
                sb.append(", ");
            }

            // Only Integer, String and Byte elements produce text; Byte uses the same two-digit
            // hex as the byte[] form.
            if (data[i] instanceof Integer) {
                sb.append(String.format(Locale.US, "%d", (Integer) data[i]));
            } else if (data[i] instanceof String) {
                sb.append(String.format(Locale.US, "%s", (String) data[i]));
            } else if (data[i] instanceof Byte) {
                sb.append(String.format(Locale.US, "%02X", (Byte) data[i]));
            }
        }

        return String.format(Locale.US, "{%s}",
                sb.toString());
    }
}
