/*
 * Maps the integer codes 0 and 1 to a fixed or dynamic Q algorithm, with a display name returned
 * by toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum  AlgorithmType implements IEnumType {

    FixedQ(0, "Fixed Q Value"),
    DynamicQ(1, "DynamicQ Value");

    private final int mCode;
    private final String mName;

    private AlgorithmType(int code, String name) {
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

    private static final AlgorithmType[] mItems = AlgorithmType.values();

    /**
     * Scans the values linearly for an exact code match. An unknown code such as 5 returns FixedQ
     * instead of null or an exception.
     */
    public static AlgorithmType valueOf(int code) {

        for (AlgorithmType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return FixedQ;
    }

}
