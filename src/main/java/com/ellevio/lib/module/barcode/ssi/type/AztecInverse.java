/*
 * Pairs each Aztec inverse-reading option with an integer code and a display label, and converts
 * codes back to constants through valueOf(int).
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum AztecInverse implements IEnumType {
    Regular(0, "Regular Only"),
    Inverse(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private AztecInverse(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Unknown codes, for example 5, fall back to InverseAutodetect, not to the first constant
     * Regular.
     */
    public static AztecInverse valueOf(int code) {
        for (AztecInverse item : AztecInverse.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return InverseAutodetect;
    }
}
