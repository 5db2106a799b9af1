package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Action State Enumeration Class
 * </pre>
 */
public enum ActionState implements IEnumType {
    /**
     * Action State : Stop Operation
     */
    Stop(0x0000, "Stop Operation"),                                 //    0x0000
    /**
     * Action State : Inventory (ISO6c)
     */
    Inventory6c(0x0003, "Inventory (6c)"),                          //    0x0003
    /**
     * Action State : Inventory (ISO6b)
     */
    Inventory6b(0x0004, "Inventory (6b)"),                          //    0x0004
    /**
     * Action State : Read Memory (ISO6c)
     */
    ReadMemory6c(0x0005, "Read Memory (6c)"),                       //    0x0005
    /**
     * Action State : Read Memory (ISO6b)
     */
    ReadMemory6b(0x0006, "Read Memory (6b)"),                       //    0x0006
    /**
     * Action State : Write Memory (ISO6c)
     */
    WriteMemory6c(0x0007, "Write Memory (6c)"),                     //    0x0007
    /**
     * Action State : Write Memory (ISO6b)
     */
    WriteMemory6b(0x0008, "Write Memory (6b)"),                     //    0x0008
    /**
     * Action State : Lock Memory (ISO6c)
     */
    Lock(0x0009, "Lock Memory"),                                    //    0x0009
    /**
     * Action State : Perma Lock Memory (ISO6c)
     */
    PermaLock(0x000A, "Perma Lock Memory"),                         //    0x000A
    /**
     * Action State : Kill Memory (ISO6c)
     */
    Kill(0x000B, "Kill Memory"),                                    //    0x000B
    /**
     * Action State : Block Erase (ISO6b)
     */
    BlockErase(0x000C, "Block Erase"),                              //    0x000C
    /**
     * Action State : Block Write (ISO6b)
     */
    BlockWrite(0x000D, "Block Write"),                              //    0x000D
    /**
     * Action State : Untraceable
     */
    Untraceable(0x010D, "Untraceable"),                             //    0x010D
    /**
     * Action State : Decoding
     */
    Decoding(0x00010001, "Decoding"),                               //    0x00010001
    /**
     * Action State : Load Stored Data
     */
    LoadStoredData(0x00020001, "Load Stored Data"),                 //    0x00020001
    /**
     * Action State : Save Stored Data
     */
    SaveStoredData(0x00020002, "Save Stored Data"),                 //    0x00020002
    /**
     * Action State : Remove All Stored Data
     */
    RemoveAllStoredData(0x00020003, "Remove All Stored Data"),      //    0x00020003
    /**
     * Action State : Default Parameter
     */
    DefaultParameter(0x00020004, "Default Parameter"),              //    0x00020004
    /**
     * Action State : Inventory And Decode
     */
    InventoryAndDecode(0x00030001, "Inventory And Decode");         //    0x00030001


    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ActionState[] mItems = values();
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
    ActionState(int code, String name) {

        // Codes are sparse. The upper 16 bits group the actions: 0x0000 for tag operations, 0x0001
        // for decoding, 0x0002 for stored-data and parameter actions, and 0x0003 for the combined
        // operation.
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
    public static ActionState valueOf(int code) {

        // First match wins, so codes must stay unique or later constants become unreachable.
        for (ActionState item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Unknown codes fall back to Stop, which looks the same as a real 0x0000 result.
        return Stop;
    }
}
