package com.ellevio.lib.module.rfid.hf;

/**
 * Version constants for the HF module package.
 */
public class Build {
    public static final String NAME = "1.0.0.1";
    public static final int VERSION_NO = 0x01000001;
}
