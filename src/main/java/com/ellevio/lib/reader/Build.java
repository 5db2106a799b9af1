/*
 * Holds the library version as text and packed one byte per part.
 */
package com.ellevio.lib.reader;

public class Build {
	public final static String NAME = "1.0.0.8";
	public final static int VERSION_NO = 0x01000008;
}
