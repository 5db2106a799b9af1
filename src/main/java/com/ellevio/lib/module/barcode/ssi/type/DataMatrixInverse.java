/*
 * Maps the Data Matrix inverse-reading choices to integer codes and labels, using the same codes
 * and labels as the other inverse enums.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum DataMatrixInverse implements IEnumType {
    Regular(0, "Regular Only"),
    Inverse(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private DataMatrixInverse(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Unmatched codes fall back to Regular, whereas AztecInverse falls back to InverseAutodetect.
     */
    public static DataMatrixInverse valueOf(int code) {
        for (DataMatrixInverse item : DataMatrixInverse.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Regular;
    }
}
