/*
 * String keys declared as public static final constants for other code to reference by name. Some
 * values are spaced lower-case phrases and others repeat the identifier in upper snake case.
 */
package com.ellevio.app.reader.data;

public class Constants {
    public static final String SELECTED_READER = "selected reader";

    public static final String RFID_TAG_SPEED = "rfid tag speed";

    public static final String RFID_LIMITED_TAG_COUNT = "rfid limited tag count";

    public static final String RFID_OPTION_TAG_DISPLAY_PC = "rfid option tag display pc";

    public static final String RFID_OPTION_TAG_DISPLAY_EPC_ASCII_STRING = "rfid option tag display epc ascii string";

    public static final String RFID_OPTION_CALLING_VIEW = "rfid option calling view";

    public static final String RFID_BARCODE_OPTION_BATTERY_LOGGING = "rfid barcode option battery logging";

    /**
     * These two values, like the FREQ_SELECT and CW keys below, spell out the identifier itself,
     * not a spaced phrase. Code must use the constant, since retyping the phrase style of the
     * earlier keys would not match.
     */
    public static final String RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR = "RFID_BARCODE_OPTION_FILE_DATA_SEPERATOR";
    public static final String RFID_BARCODE_OPTION_FILE_DATA_FORMAT = "RFID_BARCODE_OPTION_FILE_DATA_FORMAT";

    public static final String BARCODE_RESTART_TIME = "barcode restart time";

    public static final String RFID_OPTION_FREQ_SELECT = "RFID_OPTION_FREQ_SELECT";

    public static final String RFID_OPTION_RFID_CW = "RFID_OPTION_RFID_CW";

}
