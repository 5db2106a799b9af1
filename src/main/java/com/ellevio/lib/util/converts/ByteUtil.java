/*
 * Maps a signed byte to its unsigned value, e.g. -1 becomes 255.
 */
package com.ellevio.lib.util.converts;

public class ByteUtil {

	public static int toUChar(byte src) {
		int i = src;
		return src < 0 ? i + 256 : i;
	}
}
