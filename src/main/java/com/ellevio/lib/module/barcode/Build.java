package com.ellevio.lib.module.barcode;

public class Build {

    /** Library version hexa code */
    public static final int     VERSION_NO              = 0x0100_0007;

    /** Library version string */
    public static final String  NAME                    = "1.0.0.7";

}
