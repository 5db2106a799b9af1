/*
 * Names the Code 11 check digit verification settings, each tied to an integer code and a label
 * that toString returns for display.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum Code11CheckDigitVerification implements IEnumType {
    Disable(0, "Diable"),
    OneCheckDigit(1, "One Check Digit"),
    TwoCheckDigit(2, "Two Check Digits");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private Code11CheckDigitVerification(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Codes 0 to 2 map to their constants; anything else, like 3, falls back to Disable.
     */
    public static Code11CheckDigitVerification valueOf(int code) {
        for (Code11CheckDigitVerification item : Code11CheckDigitVerification.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Disable;
    }
}
