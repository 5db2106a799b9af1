/*
 * Lists the I2of5 check digit verification settings, each with an integer code and a label for
 * display.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum I2of5CheckDigitVerification implements IEnumType {
    Disable(0, "Disable"),
    USSCheckDigit(1, "USS Check Digit"),
    OPCCCheckDigit(2, "OPCC Check Digit");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private I2of5CheckDigitVerification(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Codes 0, 1 and 2 select their constants; any other value returns Disable, so the result is
     * never null.
     */
    public static I2of5CheckDigitVerification valueOf(int code) {
        for (I2of5CheckDigitVerification item : I2of5CheckDigitVerification.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Disable;
    }
}
