/*
 * Holds the library version twice: as dotted text and as one int packing its four parts, one byte
 * each, highest first.
 */
package com.ellevio.lib.transport;

//==============================================================================================
//	CLASS( Build )
//==============================================================================================
public class Build {

    public static final String NAME = "1.0.3.1";

    public static final int VERSION_NO = (0x01 << 24) | (0x00 << 16) | (0x03 << 8) | 0x01;
}
