/*
 * Holds this library's numeric build version and dotted version name as constants.
 */
package com.ellevio.lib;

public class Build {

    public static final int VERSION_NO = 16844806;
    public static final String NAME = "1.1.8.6";
}
