/*
 * Lists the beep behaviours for composite barcodes, pairing each with an integer code and a
 * display label returned by toString.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum CompositeBeepMode implements IEnumType {
    SingleBeep(0, "Single Beep After Both are Decoded"),
    BeepAsEach(1, "Beep as Each Code Type is Decoded"),
    DoubleBeep(2, "Double Beep After Both are Decoded");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private CompositeBeepMode(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Searches by code; an unmatched value returns BeepAsEach, the middle constant with code 1,
     * rather than the first one.
     */
    public static CompositeBeepMode valueOf(int code) {
        for (CompositeBeepMode item : CompositeBeepMode.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return BeepAsEach;
    }
}
