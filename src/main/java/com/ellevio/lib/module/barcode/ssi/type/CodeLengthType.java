/*
 * Enumerates the four kinds of length rule used by CodeLength, each with an integer code and a
 * label that CodeLength.toString prints.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum CodeLengthType implements IEnumType {
    AnyLength(0, "Any Length"),
    OneLength(1, "One discrete Length"),
    TwoLength(2, "Two discrete Length"),
    Range(3, "Length Within Range");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private CodeLengthType(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Unknown codes, for example 7, return AnyLength, the same type CodeLength uses for the pair
     * (0,0).
     */
    public static CodeLengthType valueOf(int code) {
        for (CodeLengthType item : CodeLengthType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return AnyLength;
    }
}
