/*
 * Maps the codes 1 to 3 to the tag selection choices SL, ~SL and All, with display names returned
 * by toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum SelectFlag implements IEnumType {

    SL(1, "SL"),
    NotSL(2, "~SL"),
    All(3, "All");

    private final int mCode;
    private final String mName;

    SelectFlag(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }

    private static final SelectFlag[] mItems = SelectFlag.values();

    /**
     * Codes start at 1, so 0, like any other unmatched value, returns All.
     */
    public static SelectFlag valueOf(int code) {

        for (SelectFlag item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return All;
    }

}
