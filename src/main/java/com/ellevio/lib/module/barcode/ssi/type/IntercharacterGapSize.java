/*
 * Pairs the two intercharacter gap sizes with codes 6 and 10 and their labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum IntercharacterGapSize implements IEnumType {
    Normal(6, "Normal"),
    Large(10, "Large");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private IntercharacterGapSize(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Codes are not ordinal positions, so lookup must compare getCode(); valueOf(1) matches
     * nothing and returns Normal.
     */
    public static IntercharacterGapSize valueOf(int code) {
        for (IntercharacterGapSize item : IntercharacterGapSize.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Normal;
    }
}
