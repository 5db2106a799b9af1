/*
 * Maps the codes 0 to 3 to the sessions S0 to S3, with display names returned by toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum SessionTarget implements IEnumType {

    S0(0, "S0"),
    S1(1, "S1"),
    S2(2, "S2"),
    S3(3, "S3");

    private final int mCode;
    private final String mName;

    SessionTarget(int code, String name) {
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


    private static final SessionTarget[] mItems = SessionTarget.values();

    /**
     * This enum has no SL entry, so code 4 and any other unmatched code return S0.
     */
    public static SessionTarget valueOf(int code) {

        for (SessionTarget item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return S0;
    }

}
