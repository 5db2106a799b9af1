/*
 * Parses strings into numbers and byte arrays, and pads strings to a width. A parse failure is
 * logged and yields a fallback of 0 or a partly filled array instead of an exception. toAscii
 * reads hex text into bytes and passes them to BitConvert.toString, while toHex prints
 * BitConvert's bytes for a string as hex.
 */
package com.ellevio.lib.util;

import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * Number of hex digits that make one byte in toBytes.
     */
    private static final int EVEN = 2;

    public static boolean isNullOrEmpty(String data) {
        return (data == null || data.length() == 0);
    }

    /**
     * Parses as a long so that values up to the unsigned 32-bit range fit, and the cast keeps the
     * low 32 bits, so "4294967295" returns -1; null or non-numeric input returns 0.
     */
    public static int toInteger(String str) {

        try {
            long value = Long.parseLong(str);
            return (int) (value & 0xFFFFFFFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toInteger([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    /**
     * Same as above with a radix, so toInteger("FFFFFFFF", 16) returns -1.
     */
    public static int toInteger(String str, int radix) {

        try {
            long value = Long.parseLong(str, radix);
            return (int) (value & 0xFFFFFFFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toInteger([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    /**
     * Keeps the low 16 bits, so "65535" returns -1 and "70000" wraps to 4464; failures return 0.
     */
    public static short toShort(String str) {

        try {
            int value = Integer.parseInt(str);
            return (short) (value & 0xFFFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toShort([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    public static short toShort(String str, int radix) {

        try {
            int value = Integer.parseInt(str, radix);
            return (short) (value & 0xFFFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toShort([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    /**
     * Keeps the low 8 bits, so "255" gives -1 and "256" gives 0, the same as a failed parse.
     */
    public static byte toByte(String str) {
        try {
            int value = Integer.parseInt(str);
            return (byte) (value & 0xFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toByte([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    public static byte toByte(String str, int radix) {
        try {
            int value = Integer.parseInt(str, radix);
            return (byte) (value & 0xFF);

        } catch (Exception e) {
            ATLog.e(TAG, "ERROR. toByte([%s]) - Failed to convert string", str);
            return 0;
        }
    }

    /**
     * Reads hex digit pairs, so "0A1b" becomes {0x0A, 0x1B}; null or empty input returns null.
     */
    public static byte[] toBytes(String str) {

        if (isNullOrEmpty(str)) {
            return null;
        }

        // Even number 확인
        if (str.length() % EVEN != 0) {
            str += "0";
        }

        byte[] bytes = new byte[str.length() / EVEN];

        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = (byte) Integer.parseInt(str.substring(i * EVEN, i * EVEN + EVEN), 16);
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to convert data", ATLog.getMethodName(), str);
                break;
            }
        }

        return bytes;
    }

    public static String toAscii(String value) {
        return BitConvert.toString(toBytes(value));
    }

    public static String toHex(String value) {
        byte[] data = BitConvert.toBytes(value);
        if (data == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (byte b : data) {
            builder.append(String.format(Locale.US, "%02X", b));
        }

        return builder.toString();
    }

    /**
     * Prepends padChar until value reaches length, so padLeft("7", 3, '0') gives "007"; a value
     * already that long is returned unchanged, never cut, and a null value is logged and returned
     * as null.
     */
    public static String padLeft(String value, int length, char padChar) {

        StringBuilder builder = new StringBuilder();

        try {
            if (value.length() >= length) {
                return value;
            }

            int max = length - value.length();
            for (int i = 0; i < max; i++) {
                builder.append(padChar);
            }

            return builder.append(value).toString();

        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. padLeft([%s], %d, [%c]) - Failed to pad left", value, length, padChar);
            return value;
        }
    }

    /**
     * Appends padChar on the right, so padRight("ab", 4, ' ') gives "ab  "; longer values come
     * back unchanged.
     */
    public static String padRight(String value, int length, char padChar) {

        StringBuilder builder = new StringBuilder(value);

        try {
            if (value.length() >= length) {
                return value;
            }

            int max = length - value.length();
            for (int i = 0; i < max; i++) {
                builder.append(padChar);
            }

            return builder.toString();

        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. padRight([%s], %d, [%c]) - Failed to pad right", value, length, padChar);
            return value;
        }
    }

    public static String getNull(String value) {
        return (value == null ? "" : value);
    }
}
