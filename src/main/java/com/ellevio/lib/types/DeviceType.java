package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Device Type Enumeration Class
 * </pre>
 */
public enum DeviceType implements IEnumType {
    /**
     * Device Type : Unknown
     */
    Unknown(0x0000, "Unknown"),             //    0x0000
    /**
     * Device Type : AT911
     */
    AT911(0x0001, "AT911"),                 //    0x0001
    /**
     * Device Type : AT911N
     */
    AT911N(0x0002, "AT911N"),               //    0x0002
    /**
     * Device Type : AT511
     */
    AT511(0x0003, "AT511"),                 //    0x0003
    /**
     * Device Type : AT311
     */
    AT311(0x0004, "AT311"),                 //    0x0004
    /**
     * Device Type : AT312
     */
    AT312(0x0005, "AT312"),                 //    0x0005
    /**
     * Device Type : AT911 US
     */
    AT911_HILTI_US(0x0006, "AT911(HILTI[US])"),                 //    0x0006
    /**
     * Device Type : AT911 EU
     */
    AT911_HILTI_EU(0x0007, "AT911(HILTI[EU])"),         //    0x0007
    /**
     * Device Type : XCRF-1003(INVENGO)
     */
    XCRF1003(0x0008, "XCRF1003 (INVENGO)"),     //    0x0008
    /**
     * Device Type : AT911N US
     */
    AT911N_HILTI_US(0x0009, "AT911N(HILTI[US])"),                 //  0x0009
    /**
     * Device Type : AT911N EU
     */
    AT911N_HILTI_EU(0x000A, "AT911N(HILTI[EU])"),                 //  0x000A
    /**
     * Device Type : AT870A
     */
    AT870A(0x000B, "AT870A"),                 //    0x000B
    /**
     * Device Type : AT288
     */
    AT288(0x000C, "AT288"),                 //    0x000C
    /**
     * Device Type : AT188
     */
    AT188(0x000D, "AT188"),                 //    0x000D
    /**
     * Device Type : RFBlaster
     */
    RFBlaster(0x000E, "RF Blaster"),         //  0x000E
    /**
     * Device Type : RFPrisma
     */
    RFPrisma(0x000F, "RF Prisma"),         //  0x000F
    /**
     * Device Type : AT288N
     */
    AT288N(0x0010, "AT288N"),         //    0x0010
    /**
     * Device Type : AT188N
     */
    AT188N(0x0011, "AT188N"),         //    0x0011
    /**
     * Device Type : AT388
     */
    AT388(0x0012, "AT388"),         //    0x0012
    /**
     * Device Type : ATS100
     */
    ATS100(0x0013, "ATS100"),        //    0x0013
    /**
     * Device Type : ASR 250G
     */
    ASR250G(0x0014, "ASR-250G"),        //  0x0014
    /**
     * Device Type : ATD100
     */
    ATD100(0x0015, "ATD100"),        //  0x0015
    /**
     * Codes run in sequence from 0x0000. A new model needs the next unused code, because a
     * duplicate would shadow the later constant in valueOf.
     */
    AT288NS(0x0016, "AT288NS"),        //  0x0016
    ATS200(0x0017, "ATS200"),        //    0x0017
    AT188NP(0x0018, "AT188NP");        //  0x0018

    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final DeviceType[] mItems = values();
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
    DeviceType(int code, String name) {

        // The name is the display text returned by toString. Use name() when the constant
        // identifier is needed, e.g. "AT911(HILTI[US])" versus AT911_HILTI_US.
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
    public static DeviceType valueOf(int code) {

        // Linear scan over all models; the array is cached so no copy is made per call.
        for (DeviceType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Any unlisted code, such as 0x0019, returns Unknown (0x0000) instead of throwing.
        return Unknown;
    }
}
