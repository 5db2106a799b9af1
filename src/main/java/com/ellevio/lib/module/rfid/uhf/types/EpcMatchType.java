/*
 * Pairs the codes 0 and 1 with a match or non-match choice and gives each a readable name.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum EpcMatchType implements IEnumType {

    Match(0, "Match"),
    NonMatch(1, "Non-Match");

    private final int mCode;
    private final String mName;

    private EpcMatchType(int code, String name) {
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

    private static final EpcMatchType[] mItems = EpcMatchType.values();

    /**
     * Looks up by exact code. Any other value, for example -1 or 2, falls back to Match.
     */
    public static EpcMatchType valueOf(int code) {

        for (EpcMatchType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return Match;
    }

}
