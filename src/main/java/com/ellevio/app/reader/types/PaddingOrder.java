/*
 * Maps the two padding sides, Left and Right, to integer codes 0 and 1 with display labels, and
 * resolves a code back to its constant.
 */
package com.ellevio.app.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum PaddingOrder implements IEnumType
{
    Left(0, "Left"),
    Right(1, "Right");

    private static final PaddingOrder []mItems = values();

    private final int mCode;
    private final String mName;

    private PaddingOrder(int code, String name)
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
     * Only code 1 gives Right. Code 0 and any out-of-range value, such as -1 or 2, give Left.
     */
    public static PaddingOrder valueOf(int value)
    {
        for(PaddingOrder item : mItems)
        {
            if(item.getCode() == value) {
                return item;
            }
        }
        return Left;
    }
}
