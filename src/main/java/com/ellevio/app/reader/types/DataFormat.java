/*
 * Maps each data display format to a fixed integer code and a display label. It also turns a
 * stored code back into its constant, and falls back to HexString for any code it does not know.
 */
package com.ellevio.app.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum DataFormat implements IEnumType
{
    HexString(0, "Hex String"),
    AsciiString(1, "Ascii String");

    private static final DataFormat []mItems = values();

    private final int mCode;
    private final String mName;

    private DataFormat(int code, String name)
    {
        mCode = code;
        mName = name;
    }

    @Override
    public int getCode()
    {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Searches the cached values in order. For example, valueOf(1) gives AsciiString, while
     * valueOf(7) matches nothing and gives HexString.
     */
    public static DataFormat valueOf(int value)
    {
        for(DataFormat item : mItems)
        {
            if(item.getCode() == value) {
                return item;
            }
        }
        return HexString;
    }
}
