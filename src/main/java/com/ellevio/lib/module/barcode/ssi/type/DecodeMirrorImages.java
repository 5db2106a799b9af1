/*
 * Enumerates the mirror-image decoding choices Never, Always and Auto with integer codes and
 * labels.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum DecodeMirrorImages implements IEnumType {
    Never(0, "Never"),
    Always(1, "Always"),
    Auto(2, "Auto");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private DecodeMirrorImages(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Searches by code and returns Auto for anything unmatched, so valueOf(3) yields Auto.
     */
    public static DecodeMirrorImages valueOf(int code) {
        for (DecodeMirrorImages item : DecodeMirrorImages.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Auto;
    }
}
