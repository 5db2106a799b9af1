/*
 * Enumerates linear security levels 1 to 4, whose codes equal their level numbers, with labels for
 * display.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum LinearSecurityLevel implements IEnumType {
    Level1(1, "Level 1"),
    Level2(2, "Level 2"),
    Level3(3, "Level 3"),
    Level4(4, "Level 4");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private LinearSecurityLevel(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * No constant has code 0, so valueOf(0) falls through to Level1, the same result as for 5.
     */
    public static LinearSecurityLevel valueOf(int code) {
        for (LinearSecurityLevel item : LinearSecurityLevel.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Level1;
    }
}
