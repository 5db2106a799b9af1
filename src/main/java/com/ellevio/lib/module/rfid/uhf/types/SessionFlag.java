/*
 * Maps the codes 0 to 2 to the inventoried-flag choices: A only, B only, or either.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum SessionFlag implements IEnumType {

    A(0, "A Only"),
    B(1, "B Only"),
    AB(2, "A or B");

    private final int mCode;
    private final String mName;

    SessionFlag(int code, String name) {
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

    private static final SessionFlag[] mItems = SessionFlag.values();

    /**
     * Unmatched codes such as 3 fall back to AB, the "A or B" choice with code 2.
     */
    public static SessionFlag valueOf(int code) {

        for (SessionFlag item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return AB;
    }

}
