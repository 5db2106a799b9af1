package com.ellevio.lib.module.rfid.uhf;

/**
 * Version constants for the UHF module package.
 */
public class Build {
    public static final String NAME = "1.0.1.0";
    public static final int VERSION_NO = 0x01000100;
}
