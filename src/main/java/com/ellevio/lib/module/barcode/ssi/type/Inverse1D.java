/*
 * Maps the 1D inverse-reading choices to integer codes 0 to 2 and display labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum Inverse1D implements IEnumType {
    Regular(0, "Regular Only"),
    Inverse(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private Inverse1D(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Any unmatched code, such as 9, returns Regular, never null.
     */
    public static Inverse1D valueOf(int code) {
        for (Inverse1D item : Inverse1D.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Regular;
    }
}
