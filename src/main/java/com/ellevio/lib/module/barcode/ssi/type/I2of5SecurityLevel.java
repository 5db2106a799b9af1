/*
 * Enumerates I2of5 security levels 0 to 3, whose codes equal their level numbers, with matching
 * labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum I2of5SecurityLevel implements IEnumType {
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

    private I2of5SecurityLevel(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * An unmatched code, for example 4, returns Level1 rather than Level0, the first constant.
     */
    public static I2of5SecurityLevel valueOf(int code) {
        for (I2of5SecurityLevel item : I2of5SecurityLevel.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Level1;
    }
}
