/*
 * Enumerates four redundancy levels. Each level carries an integer code from 1 to 4 and a display
 * label that toString() returns, and valueOf(int) maps a stored code back to its constant.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

/**
 * Redundancy Level Type Enumerator
 */
public enum RedundancyLevel implements IEnumType {
    Level1(1, "Level 1"),
    Level2(2, "Level 2"),
    Level3(3, "Level 3"),
    Level4(4, "Level 4");

    private final int mCode;
    private final String mName;

    RedundancyLevel(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static RedundancyLevel valueOf(int code) {
        for (RedundancyLevel type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // A code outside 1 to 4, such as 0 or 5, falls back to Level1; it never yields null and
        // never throws.
        return Level1;
    }
}
