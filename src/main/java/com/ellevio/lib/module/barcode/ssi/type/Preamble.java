/*
 * Lists the preamble options, from none to system character plus country code, each with an
 * integer code and a label.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum Preamble implements IEnumType {
    NoPreamble(0, "No Preamble"),
    SystemCharacter(1, "System Character"),
    SystemCharacterCoutryCode(2, "System Character & Country Code");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private Preamble(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * An unmatched code, for example 5, returns SystemCharacter rather than NoPreamble.
     */
    public static Preamble valueOf(int code) {
        for (Preamble item : Preamble.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return SystemCharacter;
    }
}
