/*
 * Lists the Codabar start/stop character case choices with integer codes and display labels, and
 * recovers a constant from its code.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum CodabarStartStopCharactersDetection implements IEnumType {
    UpperCase(0, "Upper Case"),
    LowerCase(1, "Lower Case");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private CodabarStartStopCharactersDetection(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Matching is exact on getCode(); a code outside 0 and 1, such as -1, returns UpperCase
     * instead of throwing.
     */
    public static CodabarStartStopCharactersDetection valueOf(int code) {
        for (CodabarStartStopCharactersDetection item : CodabarStartStopCharactersDetection.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return UpperCase;
    }
}
