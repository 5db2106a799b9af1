/*
 * Enumerates four GS1 DataBar Limited security levels whose codes start at 1, each with a display
 * label.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum GS1DataBarLimitedSecurityLevel implements IEnumType {
    Level1(1, "Security Level 1"),
    Level2(2, "Security Level 2"),
    Level3(3, "Security Level 3"),
    Level4(4, "Security Level 4");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private GS1DataBarLimitedSecurityLevel(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * No constant has code 0, so valueOf(0) finds nothing and returns Level3, as does any value
     * above 4.
     */
    public static GS1DataBarLimitedSecurityLevel valueOf(int code) {
        for (GS1DataBarLimitedSecurityLevel item : GS1DataBarLimitedSecurityLevel.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Level3;
    }
}
