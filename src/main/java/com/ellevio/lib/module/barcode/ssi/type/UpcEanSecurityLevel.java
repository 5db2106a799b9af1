/*
 * Enumerates UPC/EAN security levels 0 to 3 as a type separate from SecurityLevel with the same
 * codes and labels. valueOf(int) scans values() to map a code back to its constant.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

/**
 * UPC/EAN Security Level Type Enumerator
 */
public enum UpcEanSecurityLevel implements IEnumType {
    Level0(0, "Level 0"),
    Level1(1, "Level 1"),
    Level2(2, "Level 2"),
    Level3(3, "Level 3");

    private final int mCode;
    private final String mName;

    UpcEanSecurityLevel(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static UpcEanSecurityLevel valueOf(int code) {
        for (UpcEanSecurityLevel type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Unmatched codes, such as 7, resolve to Level1 and never to null.
        return Level1;
    }
}
