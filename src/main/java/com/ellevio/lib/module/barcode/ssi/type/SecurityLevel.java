/*
 * Enumerates security levels 0 to 3. Each level pairs an integer code with a display label, and
 * valueOf(int) resolves a code back to its constant by scanning values().
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

/**
 * Security Level Type Enumerator
 */
public enum SecurityLevel implements IEnumType {
    Level0(0, "Level 0"),
    Level1(1, "Level 1"),
    Level2(2, "Level 2"),
    Level3(3, "Level 3");

    private final int mCode;
    private final String mName;

    SecurityLevel(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static SecurityLevel valueOf(int code) {
        for (SecurityLevel type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // An unmatched code, for example 4 or -1, yields Level1 rather than Level0, so the
        // fallback is not the lowest level.
        return Level1;
    }
}
