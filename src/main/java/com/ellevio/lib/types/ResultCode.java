/*
 * Lists result codes, each an integer code with a readable message; valueOf(int) turns a raw code
 * into its constant and toString renders both as hex plus text. Codes sit in bands 0x0000-0x000F,
 * 0x4000s, 0x5000s, 0x6000s, 0x7000s, 0xF001-0xF009 and 0xFFFB-0xFFFF, and each code appears once,
 * so a lookup matches at most one constant.
 */
package com.ellevio.lib.types;

import java.util.Locale;

/**
 * <pre>
 *
 * Description	: Result Code Enumeration Class
 * </pre>
 */
public enum ResultCode implements IEnumType {
    /**
     * NoError is the only constant with code zero; every other constant has a nonzero code.
     */
    NoError(0x0000, "No Error"),                                    //    0x0000
    OtherError(0x0001, "Other Error"),                              //    0x0001
    Undefined(0x0002, "Undefined"),                                 //    0x0002
    MemoryOverrun(0x0003, "Memory Overrun"),                        //    0x0003
    MemoryLocked(0x0004, "Memory Locked"),                          //    0x0004
    InsufficientPower(0x000B, "Insufficient Power"),                //    0x000B
    NonSpecificError(0x000F, "Non-Specific Error"),                 //    0x000F
    InvalidModule(0x4000, "Invalid Module Object"),                 //    0x4000
    NotSupported(0x4001, "Not Supported"),                          //    0x4001
    InOperation(0x4002, "In Operation"),                            //    0x4002
    OutOfRange(0x4003, "Out of Range"),                             //    0x4003
    NotSupportedBeep(0x4010, "Not Supported Beep Function"),        //    0x4010
    NotSupportedVibrate(0x4011, "Not Supported Vibration Function"),//    0x4011
    NotSupportedLight(0x4012, "Not Supported Light Function"),      //    0x4012
    NotSupportedNormalMode(0x4013, "Not Supported Normal Mode"),    //    0x4013
    NotSupportedBarcodeMode(0x4014, "Not Supported Barcode Mode"),  //    0x4014
    NotSupportedKeyMode(0x4015, "Not Supported Key Mode"),          //    0x4015
    InvalidResponse(0x5000, "Invalid Response"),                    //    0x5000
    InvalidResponseIndex(0x5001, "Invalid Response Index"),         //    0x5001
    InvalidParameter(0x5002, "Invalid Parameter"),                  //    0x5002
    InvalidResponseData(0x5003, "Invalid Response Data"),           //    0x5003
    InvalidResponseExParam(0x5004, "Invalid Response Extend Parameter"),//  0x5004
    FailedParameter(0x5005, "Failed to process Parameter"),         //    0x5005
    NotFoundParameter(0x5006, "Not Found Parameter"),         //    0x5006
    SendFail(0x6000, "Send Failed"),                                //    0x6000
    ReceiveFail(0x6001, "Receive Failed"),                          //    0x6001
    SendTimeout(0x6002, "Send Timeout"),                            //    0x6002
    ReceiveTimeout(0x6003, "Receive Timeout"),                      //    0x6003
    InvalidSendPacket(0x6004, "Invalid Send Packet"),               //    0x6004
    InvalidReceivePacket(0x6005, "Invalid Receive Packet"),         //    0x6005
    ConnectFail(0x6006, "Connection Failed"),                       //    0x6006
    /**
     * UnknownError at 0x7FFE doubles as the fallback that valueOf(int) returns for unmatched
     * codes.
     */
    Timeout(0x7000, "Timeout"),                                     //    0x7000
    UnknownError(0x7FFE, "Unknown Error"),                          //    0x7FFE
    SystemError(0x7FFF, "System Error"),                            //    0x7FFF
    /**
     * The codes from here on are at or above 0x8000, so they match only when passed as unsigned
     * ints; a value read as a signed 16-bit number, such as -1 for 0xFFFF, matches none of them.
     */
    HandleMismatch(0xF001, "Handle mismatch"),                      //    0xF001
    CRCError(0xF002, "CRC error on tag response"),                  //    0xF002
    NoTagReply(0xF003, "No tag reply"),                             //    0xF003
    InvalidPassword(0xF004, "Invalid password"),                    //    0xF004
    ZeroKillPassword(0xF005, "Zero kill password"),                 //    0xF005
    TagLost(0xF006, "Tag lost"),                                    //    0xF006
    CommandFormatError(0xF007, "Command format error"),             //    0xF007
    ReadCountInvalid(0xF008, "Read count invalid"),                 //    0xF008
    OutOfRetries(0xF009, "Out of retries"),                         //    0xF009
    ParamError(0xFFFB, "Parameter error"),                          //    0xFFFB
    BusyDevice(0xFFFC, "Busy Device"),                              //    0xFFFC
    InvalidCommand(0xFFFD, "Invalid command"),                      //    0xFFFD
    LowBattery(0xFFFE, "Low battery"),                              //    0xFFFE
    OperationFailed(0xFFFF, "Operation failed");                    //    0xFFFF


    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ResultCode[] mItems = values();
    private final int mCode;
    /**
     * Bare message text, returned by getMessage without the hex prefix that toString adds.
     */
    private final String mMessage;


    //-----------------------------------------------------------------
    //    Constructor
    //-----------------------------------------------------------------
    /**
     * Constructor<br>
     *
     * @param code    Code Value
     * @param message Message Value
     */
    ResultCode(int code, String message) {

        mCode = code;
        mMessage = message;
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
        // Returns the numeric code as declared, which lies between 0x0000 and 0xFFFF for every
        // constant.
        return this.mCode;
    }

    /**
     * Get Resource Message
     *
     * @return Message Value
     */
    public String getMessage() {
        // Returns only the text, e.g. "Send Timeout" for SendTimeout, while toString also carries
        // the code as "6002".
        return this.mMessage;
    }

    /*
    (Overridden)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Formats as at least four upper-case hex digits, a colon and the message, e.g.
        // InvalidParameter gives "5002:Invalid Parameter" and NoError gives "0000:No Error"; no
        // declared code needs more than four digits.
        return String.format(Locale.US, "%04X:%s", this.mCode, this.mMessage);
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
    public static ResultCode valueOf(int code) {

        // Linear scan over the cached mItems array, which avoids the copy values() makes on each
        // call.
        for (ResultCode item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Any unmatched code, e.g. 0x1234, yields UnknownError, whose toString prints
        // "7FFE:Unknown Error", so the raw code does not survive the lookup.
        return UnknownError;
    }
}
