/*
 * Static helpers that convert between byte arrays and text or numbers: bytes are decoded and
 * encoded as ASCII, numbers are parsed from that decimal or radix text, and the EA helpers build
 * or read a length-prefixed block. Failures in toString, toShort, toInteger, toLong and toBytes
 * are logged and turned into 0, "" or null instead of being thrown, so a failed parse looks the
 * same as a real zero. Null and zero-length arrays are short-circuited by isNullOrEmpty before any
 * work.
 */
package com.ellevio.lib.util.converts;

import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class BitConvert {
	
	
	//====================================================================================
	// GLOBAL VARIABLES
	//====================================================================================
	
	/** TAG */
	private static final String TAG = BitConvert.class.getSimpleName();
	
	
	//====================================================================================
	// PUBLIC METHODS
	//====================================================================================

	/** isNullOrEmpty */
	public static boolean isNullOrEmpty(byte[] src) {
		return src == null || src.length <= 0;
	}
	
	/** toEAString */
	public static String toEAString(byte[] src, int offset, int maxlen) {
		if (isNullOrEmpty(src)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();		
		// The first byte holds the block length in its low seven bits; the high bit, which
		// toEABytes sets, is masked off.
		int binLen = src[offset] & 0x7F;
		
		// maxlen caps the bytes rendered, so a length byte of 0x85 with maxlen 3 prints only three
		// bytes as six hex digits.
		if (binLen > maxlen) {
			binLen = maxlen;
		}
		
		for (int i = 0; i < binLen; i++) {
			// Each byte becomes two uppercase hex digits; offset points at the length byte, so
			// data starts at offset + 1.
			sb.append(String.format(Locale.US, "%02X", src[offset + i + 1]));
		}
		return sb.toString();		
	}
	
	/** toEABytes */
	public static byte[] toEABytes(String src) {
		if (StringUtil.isNullOrEmpty(src)) {
			return null;
		}
		
		// Two hex characters make one byte; an odd trailing character is ignored.
		int len = src.length() / 2;
		
		byte[] dst = new byte[len + 1];
		// The length byte has its high bit set, e.g. 3 bytes gives 0x83.
		dst[0] = (byte)((len | 0x80) & 255);

		for (int i = 0; i < len; i++) {
			// Non-hex characters make parseInt throw NumberFormatException, which reaches the
			// caller.
			dst[i + 1] = (byte)Integer.parseInt(src.substring(i * 2, (i * 2) + 2), 16);
		}
		
		return dst;		
	}
	
	/** appendEABytes */
	public static byte[] appendEABytes(byte[] src) {
		if (isNullOrEmpty(src)) {
			return null;
		}
		try {
			byte[] dst = new byte[src.length + 1];

			// Unlike toEABytes this prefix has no high bit, and only the low eight bits of the
			// length are stored, so a 300-byte array gets a prefix of 44.
			dst[0] = (byte)(src.length & 255);
			System.arraycopy(src, 0, dst, 1, src.length);
			
			return dst;
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. appendEABytes([%s]) - Failed to add binary length", Dump.dump(src));
			return null;
		}
	}

	/** toString */
	public static String toString(byte[] src) {
		if (isNullOrEmpty(src)) {
			return "";
		}
		try {
			// An unsupported charset or decode failure is logged and gives "".
			return new String(src, "ASCII");
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toString([%s]) - Failed to get string", Dump.dump(src));
		}
		return "";
	}

	/** toString */
	public static String toString(byte[] src, int offset, int length) {
		// Only the whole array is checked for emptiness; a zero length with a non-empty array
		// decodes to "".
		if (isNullOrEmpty(src)) {
			return "";
		}
		try {
			// A range outside the array throws, which is logged and returns "".
			return new String(src, offset, length, "ASCII");
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toString([%s], %d, %d) - Failed to get string", Dump.dump(src), offset, length);
		}
		return "";
	}
	
	/** toShort */
	public static short toShort(byte[] src) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		int value = 0;
		try {
			// Parses the ASCII text as a signed decimal int; any failure returns 0.
			value = Integer.parseInt(toString(src));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toShort([%s]) - Failed to get integer", Dump.dump(src));
			return 0;
		}
		// Keeps the low 16 bits: "70000" gives 70000 & 0xFFFF = 4464.
		return (short)(value & 0xFFFF);
	}
	
	/** toShort */
	public static short toShort(byte[] src, int offset, int length) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		int value = 0;
		try {
			value = Integer.parseInt(toString(src, offset, length));
		} catch (Exception e) {	
			ATLog.e(TAG, e, "ERROR. toShort([%s], %d, %d) - Failed to get integer", Dump.dump(src), offset, length);
			return 0;
		}
		return (short)(value & 0xFFFF);
	}

	/** toShort */
	public static short toShort(byte[] src, int radix) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		int value = 0;		
		try {
			// The radix applies to the decoded text, e.g. "ff" with radix 16 gives 255.
			value = Integer.parseInt(toString(src), radix);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toShort([%s], %d) - Failed to get integer", Dump.dump(src), radix);
			return 0;
		}
		return (short)(value & 0xFFFF);
	}
	
	/** toShort */
	public static short toShort(byte[] src, int offset, int length, int radix) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		int value = 0;		
		try {
			value = Integer.parseInt(toString(src, offset, length), radix);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toShort([%s], %d, %d, %d) - Failed to get integer", Dump.dump(src), offset, length, radix);
			return 0;
		}
		return (short)(value & 0xFFFF);
	}
	
	/** toInteger */
	public static int toInteger(byte[] src) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value = 0;
		try {
			// Parsing into a long accepts values beyond the int range before narrowing.
			value = Long.parseLong(toString(src));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toInteger([%s]) - Failed to get integer", Dump.dump(src));
			return 0;
		}
		// The (int) cast keeps the low 32 bits, so "4294967297" becomes 1.
		return (int)(value & 0xFFFFFFFF);
	}
		
	/** toInteger */
	public static int toInteger(byte[] src, int offset, int length) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value = 0;
		try {
			value = Long.parseLong(toString(src, offset, length));
		} catch (Exception e) {	
			ATLog.e(TAG, e, "ERROR. toInteger([%s], %d, %d) - Failed to get integer", Dump.dump(src), offset, length);
			return 0;
		}
		return (int)(value & 0xFFFFFFFF);
	}
	
	/** toInteger */
	public static int toInteger(byte[] src, int radix) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value = 0;		
		try {
			value = Long.parseLong(toString(src), radix);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toInteger([%s], %d) - Failed to get integer", Dump.dump(src), radix);
			return 0;
		}
		return (int)(value & 0xFFFFFFFF);
	}
	
	/** toInteger */
	public static int toInteger(byte[] src, int offset, int length, int radix) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value = 0;		
		try {
			value = Long.parseLong(toString(src, offset, length), radix);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toInteger([%s], %d, %d, %d) - Failed to get integer", Dump.dump(src), offset, length, radix);
			return 0;
		}
		return (int)(value & 0xFFFFFFFF);
	}

	/** toLong */
	public static long toLong(byte[] src) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value;
		try {
			value = Long.parseLong(toString(src));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toLong([%s]) - Failed to get long", Dump.dump(src));
			// A parse failure gives 0, the same as the text "0".
			value = 0;
		}
		return value;
	}

	/** toLong */
	public static long toLong(byte[] src, int radix) {
		if (isNullOrEmpty(src)) {
			return 0;
		}
		long value;		
		try {
			value = Long.parseLong(toString(src), radix);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. toLong([%s], %d) - Failed to get long", Dump.dump(src), radix);
			value = 0;
		}
		return value;
	}

	/** toBoolean */
	public static boolean toBoolean(byte[] src) {
		if (isNullOrEmpty(src)) {
			return false;
		}
		int flag = toInteger(src);
		// Only a parsed value above zero counts as true; "0", negative numbers and unparsable text
		// give false.
		return flag > 0 ? true : false;
	}
	
	/** toBytes */
	public static byte[] toBytes(String src) {
		if (StringUtil.isNullOrEmpty(src)) {
			return null;
		}
		try {
			// Characters outside ASCII are replaced by the encoder's replacement byte rather than
			// raising an error.
			return src.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			ATLog.e(TAG, e, "ERROR. toBytes([%s]) - Failed to convert from string", src);
		}
		return null;
	}
	
	/** toBytes */
	public static byte[] toBytes(int d) {
		// Locale.US keeps ASCII digits and a plain minus sign, e.g. -42 becomes the bytes of
		// "-42".
		return toBytes(String.format(Locale.US, "%d", d)); 
	}

	/** toBytes */
	public static byte[] toBytes(long d) {
		return toBytes(String.format(Locale.US, "%d", d)); 
	}

	/** toBytes */
	public static byte[] toBytes(boolean d) {
		// true becomes "1" and false "0", which toBoolean reads back.
		return toBytes(d ? "1" : "0");
	}
}
