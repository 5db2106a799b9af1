/*
 * Enumerates 1D quiet zone levels 0 to 3, whose codes equal their level numbers, with matching
 * labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum QuietZoneLevel1D implements IEnumType {
    Level0(0, "Level 0"),
    Level1(1, "Level 1"),
    Level2(2, "Level 2"),
    Level3(3, "Level 3");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private QuietZoneLevel1D(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * An unmatched code, for example 4, returns Level1 rather than Level0.
     */
    public static QuietZoneLevel1D valueOf(int code) {
        for (QuietZoneLevel1D item : QuietZoneLevel1D.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Level1;
    }
}
