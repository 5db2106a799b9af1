package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Module Barcode Type Enumeration Class
 * </pre>
 */
public enum ModuleBarcodeType implements IEnumType {
    /**
     * Module Barcode Type : None
     */
    None(0x00, "None"),                     // 0x00
    /**
     * Module Barcode Type : AT1D SE955
     */
    AT1DSE955(0x01, "AT1D SE955"),          // 0x01
    /**
     * Module Barcode Type : AT1D SE965
     */
    AT1DSE965(0x02, "AT1D SE965"),          // 0x02
    /**
     * Module Barcode Type : AT2D IT5X80
     */
    AT2DIT5X80(0x03, "AT2D IT5X80"),        // 0x03
    /**
     * Module Barcode Type : AT2D SE4710
     */
    AT2DSE4710(0x04, "AT2D SE4710"),        // 0x04
    /**
     * Module Barcode Type : AT2D N368X
     */
    AT2DN368X(0x05, "AT2D N368X"),          // 0x05
    /**
     * Module Barcode Type : AT2D N668X
     */
    AT2DN668X(0x06, "AT2D N668X");          // 0x06

    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ModuleBarcodeType[] mItems = values();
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
    ModuleBarcodeType(int code, String name) {

        // The name is the display text used by toString; it differs in spacing from the constant
        // identifier.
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
    public static ModuleBarcodeType valueOf(int code) {

        // The first entry with a matching code is returned; codes 0x00 to 0x06 are contiguous.
        for (ModuleBarcodeType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Unlisted codes, e.g. 0x07, return None, which is the same as a reader with no barcode
        // module.
        return None;
    }
}
