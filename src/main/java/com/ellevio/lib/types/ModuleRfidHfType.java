package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Module RFID HF Type Enumeration Class
 * </pre>
 */
public enum ModuleRfidHfType implements IEnumType {
    /**
     * Module RFID HF Type : None
     */
    None(0x00, "None"),                         // 0x00
    /**
     * Module RFID HF Type : AT SR NFC
     */
    ATSRNFC(0x07, "AT SR NFC");                // 0x07
    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ModuleRfidHfType[] mItems = values();
    /**
     * Only codes 0x00 and 0x07 exist; the gap is intentional, as no other HF module codes are
     * defined.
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
    ModuleRfidHfType(int code, String name) {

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
    public static ModuleRfidHfType valueOf(int code) {

        // The scan covers just two entries, so any code except 0x07 ends in the fallback.
        for (ModuleRfidHfType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // An unlisted code is reported as None, the same as having no HF module fitted.
        return None;
    }
}
