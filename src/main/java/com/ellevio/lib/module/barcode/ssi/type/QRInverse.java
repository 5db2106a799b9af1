/*
 * Maps the QR inverse-reading options to integer codes 0 to 2 and readable labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum QRInverse implements IEnumType {
    Regular(0, "Regular Only"),
    Inverse(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private QRInverse(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Matches by code over values(); unknown codes such as 3 return Regular.
     */
    public static QRInverse valueOf(int code) {
        for (QRInverse item : QRInverse.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Regular;
    }
}
