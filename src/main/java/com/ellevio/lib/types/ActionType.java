/*
 * Maps each action to a one-byte code and a display label; getCode and valueOf(int) convert
 * between constant and code, and toString gives the label rather than the constant name.
 */
package com.ellevio.lib.types;

/**
 * <pre>
 *
 * Description	: Action Type Enumeration Class
 * </pre>
 */
public enum ActionType implements IEnumType {
    /**
     * Codes are unique, so valueOf(int) can match at most one constant; declaration order, not
     * code order, sets the scan order.
     */
    InventoryAndDecode(0x65, "Inventory and Decode"),
    Inventory(0x66, "Inventory"),
    ReadMemory(0x72, "Read Memory"),
    WriteMemory(0x77, "Write Memory"),
    Lock(0x6C, "Lock Tag"),
    PermaLock(0x70, "PermaLock Tag"),
    Untraceable(0x74, "Untraceable Tag"),
    Kill(0x6B, "Kill Tag"),
    BlockWrite(0x57, "Block Write"),
    BlockErase(0x46, "Blcok Erase"),
    StartDecode(0x64, "Start Decode"),
    LoadStoredTag(0x4C, "Load Stored Tag"),
    SaveStoredTag(0x54, "Save Stored Tag"),
    RemoveAllStoredTag(0x44, "Remove All Stored Tag"),
    SoftReset(0x62, "Soft Reset"),
    HardReset(0x68, "Hard Reset"),
    DefaultParameter(0x61, "Default Parameter"),
    SaveParameter(0x53, "Save Parameter"),
    EnterBypassMode(0x42, "Enter Bypass Mode"),
    EnterBarcodeBypassMode(0x59, "Enter Barcode Bypass Mode"),
    LeaveBypassMode(0x43, "Leave Bypass Mode"),
    Stop(0x73, "Stop Operation");

    //-----------------------------------------------------------------
    //    Declare
    //-----------------------------------------------------------------
    private static final ActionType[] mItems = values();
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
    ActionType(int code, String name) {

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
        // Because the label differs from the constant name, Enum.valueOf(String) on this text
        // fails, e.g. "Read Memory" against the constant ReadMemory.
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
    public static ActionType valueOf(int code) {

        // Scans the array cached once in mItems, since values() builds a new array on each call.
        for (ActionType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Unmatched codes fall back to Stop (0x73); e.g. valueOf(0x00) returns Stop, so an unknown
        // code reads the same as a real 0x73.
        return Stop;
    }
}
