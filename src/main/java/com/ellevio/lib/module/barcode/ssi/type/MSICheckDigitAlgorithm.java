/*
 * Pairs the two MSI check digit algorithm choices with integer codes and labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum MSICheckDigitAlgorithm implements IEnumType {
    Mod11(0, "MOD 10/MOD 11"),
    Mod10(1, "MOD 10/MOD 10");

    @Override
    public int getCode() { return mCode; }
    private final int mCode;
    private final String mName;

    private MSICheckDigitAlgorithm(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Mod11 has code 0 and Mod10 code 1; an unmatched code returns Mod10, not the first constant.
     */
    public static MSICheckDigitAlgorithm valueOf(int code) {
        for (MSICheckDigitAlgorithm item : MSICheckDigitAlgorithm.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Mod10;
    }
}
