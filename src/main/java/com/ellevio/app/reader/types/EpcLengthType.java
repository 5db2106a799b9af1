/*
 * Maps each EPC length choice to an integer code and a display label, and resolves a stored code
 * back to its constant. Code 2 is the choice labelled for a length the user enters, not a fixed
 * size.
 */
package com.ellevio.app.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum EpcLengthType implements IEnumType
{
    EPC_96bit(0, "96 bit"),
    EPC_128bit(1, "128 bit"),
    Enter_EPC_Length(2, "Enter EPC Length");

    /**
     * values() builds a new array on every call, so the lookup keeps one copy made once.
     */
    private static final EpcLengthType []mItems = values();

    private final int mCode;
    private final String mName;

    private EpcLengthType(int code, String name)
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
     * Unknown codes fall back to EPC_96bit. For example, valueOf(2) returns Enter_EPC_Length, but
     * valueOf(5) returns EPC_96bit.
     */
    public static EpcLengthType valueOf(int value)
    {
        for(EpcLengthType item : mItems)
        {
            if(item.getCode() == value) {
                return item;
            }
        }
        return EPC_96bit;
    }
}
