/*
 * Maps Australia Post decoding formats to integer codes and readable labels, where toString gives
 * the label and valueOf(int) turns a stored code back into a constant.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum AustraliaPostFormat implements IEnumType {
    Autodiscriminate(0, "Autodiscriminate (or Smart mode)"),
    RawFormat(1, "Raw Format"),
    AlphanumericEncoding(2, "Alphanumeric Encoding"),
    NumericEncoding(3, "Numeric Encoding");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private AustraliaPostFormat(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Scans the constants for a matching code; an unmatched code such as 9 yields Autodiscriminate
     * rather than null.
     */
    public static AustraliaPostFormat valueOf(int code) {
        for (AustraliaPostFormat item : AustraliaPostFormat.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Autodiscriminate;
    }
}
