/*
 * Defines three UPC composite modes with codes 0 to 2 and labels returned by toString().
 * valueOf(int) scans values() for the constant whose code matches.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

/**
 * UPC Composite Mode Type Enumerator
 */
public enum UpcCompositeMode implements IEnumType {
    UPCNeverLinked(0, "UPC Never Linked"),
    UPCAlwaysLinked(1, "UPC Always Linked"),
    AutodiscriminateUpcComposites(2, "Autodiscriminate UPC Composites");

    private final int mCode;
    private final String mName;

    UpcCompositeMode(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    @Override
    public int getCode() {
        return this.mCode;
    }

    @Override
    public String toString() {
        return this.mName;
    }

    public static UpcCompositeMode valueOf(int code) {
        for (UpcCompositeMode type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Any other code, such as 3, resolves to UPCAlwaysLinked (code 1), so an out-of-range
        // stored value still produces a usable mode instead of null.
        return UPCAlwaysLinked;
    }
}
