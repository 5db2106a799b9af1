/*
 * Maps the integer codes 0 to 3 to the four tag memory banks, with display names returned by
 * toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum BankType implements IEnumType {

    Reserved(0, "Reserved"),
    EPC(1, "EPC"),
    TID(2, "TID"),
    User(3, "User");

    private final int mCode;
    private final String mName;

    private BankType(int code, String name) {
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

    private static final BankType[] mItems = BankType.values();

    /**
     * An unmatched code such as 7 returns EPC, so the result cannot tell a bad code from code 1.
     */
    public static BankType valueOf(int code) {

        for (BankType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return EPC;
    }

}
