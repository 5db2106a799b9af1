package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Module RFID UHF Type Enumeration Class
 * </pre>
 */
public enum ModuleRfidUhfType implements IEnumType {
    /**
     * Module RFID UHF Type : None
     */
    None(0x00, "None"),                 // 0x00
    /**
     * Module RFID UHF Type : I-900MA
     */
    I900MA(0x01, "I900MA"),             // 0x01
    /**
     * Module RFID UHF Type : I-2000MI
     */
    I2000MI(0x02, "I2000MI"),           // 0x02
    /**
     * Module RFID UHF Type : AT-6EM
     */
    AT6EM(0x03, "AT6EM"),               // 0x03
    /**
     * Module RFID UHF Type : AT-9200P
     */
    AT9200P(0x04, "AT9200P"),           // 0x04
    /**
     * Module RFID UHF Type : ATR-500S
     */
    ATR500S(0x05, "ATR500S"),           // 0x05
    /**
     * Module RFID UHF Type : ATR-2000S
     */
    ATR2000S(0x06, "ATR2000S"),         // 0x06
    /**
     * Module RFID UHF Type : Phychips
     */
    PHYCHIPS(0x07, "RED4S");            // 0x07

    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ModuleRfidUhfType[] mItems = values();
    /**
     * The display text and the constant name can differ, e.g. PHYCHIPS prints as "RED4S".
     */
    private final int mCode;
    private final String mName;


    //-----------------------------------------------------------------
    //    Constructor
    //-----------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param code Code Value
     * @param name Name Value
     */
    ModuleRfidUhfType(int code, String name) {

        // toString returns this name, so string comparisons against constant identifiers will not
        // match PHYCHIPS.
        mCode = code;
        mName = name;
    }


    //-----------------------------------------------------------------
    //    Override Methods
    //-----------------------------------------------------------------
    /*
    (Overridden)
     * @see com.ellevio.lib.types.IEnumType#getCode()
    */
    @Override
    public int getCode() {
        return this.mCode;
    }

    /*
    (Overridden)
     * @see java.lang.Enum#toString()
    */
    @Override
    public String toString() {
        return this.mName;
    }


    //-----------------------------------------------------------------
    //    Static Method
    //-----------------------------------------------------------------
    /**
     * Static Method : Value to Enum Type
     *
     * @param code Code Value
     * @return Result
     */
    public static ModuleRfidUhfType valueOf(int code) {

        // Codes 0x00 to 0x07 are contiguous and unique; the first match is returned.
        for (ModuleRfidUhfType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Any code above 0x07 resolves to None, the same as a reader without a UHF module.
        return None;
    }
}
