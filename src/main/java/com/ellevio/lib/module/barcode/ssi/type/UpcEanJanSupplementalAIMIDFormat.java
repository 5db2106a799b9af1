/*
 * Defines three UPC/EAN/JAN supplemental AIM ID formats coded 0 to 2, each with a display label
 * that toString() returns.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

/**
 * UPCEAN JAN Supplemental AIMID Format Type Enumerator
 */
public enum UpcEanJanSupplementalAIMIDFormat implements IEnumType {
    Separate(0, "Separate"),
    Combined(1, "Combined"),
    SeparateTransmissions(2, "Separate Transmissions");

    private final int mCode;
    private final String mName;

    UpcEanJanSupplementalAIMIDFormat(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    @Override
    public int getCode() {
        return this.mCode;
    }

    @Override
    public String toString() {
        return this.mName;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by numeric code, using a linear
     * scan of values().
     */
    public static UpcEanJanSupplementalAIMIDFormat valueOf(int code) {
        for (UpcEanJanSupplementalAIMIDFormat type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Codes outside 0 to 2 default to Combined (code 1), not to the first constant, Separate.
        return Combined;
    }
}
