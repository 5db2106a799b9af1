/*
 * Maps the Han Xin inverse-reading options to integer codes 0 to 2 and readable labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum HanXinInverse implements IEnumType {
    Regular(0, "Regular Only"),
    Inverse(1, "Inverse Only"),
    InverseAutodetect(2, "Inverse Autodetect");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private HanXinInverse(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Exact code match over values(); unmatched codes such as 3 return Regular, unlike
     * AztecInverse.
     */
    public static HanXinInverse valueOf(int code) {
        for (HanXinInverse item : HanXinInverse.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Regular;
    }
}
