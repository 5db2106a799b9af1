/*
 * Enumerates the ISBT concatenation choices Disable, Enable and Autodiscriminate with integer
 * codes and labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum ISBTConcatenation implements IEnumType {
    Disable(0, "Disable"),
    Enable(1, "Enable"),
    Autodiscriminate(2, "Autodiscriminate");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private ISBTConcatenation(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Returns the constant whose code matches; values outside 0 to 2 give Disable.
     */
    public static ISBTConcatenation valueOf(int code) {
        for (ISBTConcatenation item : ISBTConcatenation.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Disable;
    }
}
