/*
 * Enumerates whether one or two MSI check digits are used, with codes 0 and 1 and short labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum MSICheckDigits implements IEnumType {
    OneCheckDigit(0, "One"),
    TwoCheckDigit(1, "Two");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private MSICheckDigits(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Any code other than 0 or 1 returns OneCheckDigit.
     */
    public static MSICheckDigits valueOf(int code) {
        for (MSICheckDigits item : MSICheckDigits.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return OneCheckDigit;
    }
}
