/*
 * Holds the library build number both as text and as a packed int.
 */
package com.ellevio.lib.util;

public class Build {

    public static final String NAME = "4.3.2.4";
    public static final int VERSION_NO = 0x0403_0204;
}
