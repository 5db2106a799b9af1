/*
 * Holds this package's numeric build version and dotted version name as constants.
 */
package com.ellevio.lib.atx88;

public class Build {

    public static final int VERSION_NO = 16974081;
    public static final String NAME = "1.3.1.1";
}
