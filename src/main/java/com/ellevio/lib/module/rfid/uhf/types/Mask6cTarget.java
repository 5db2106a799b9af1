/*
 * Lists the targets an action can act on: codes 0 to 3 for the sessions S0 to S3 and code 4 for
 * SL. Display names come from toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum Mask6cTarget implements IEnumType {

    S0(0, "S0"),
    S1(1, "S1"),
    S2(2, "S2"),
    S3(3, "S3"),
    SL(4, "SL");

    private final int mCode;
    private final String mName;

    Mask6cTarget(int code, String name) {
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

    private static final Mask6cTarget[] mItems = Mask6cTarget.values();

    /**
     * An unmatched code such as 9 falls back to SL, the last entry.
     */
    public static Mask6cTarget valueOf(int code) {

        for (Mask6cTarget item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return SL;
    }

}
