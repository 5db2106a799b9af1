/*
 * Pairs each barcode protocol with an integer code and descriptive name, and maps a code back to
 * its constant.
 */
package com.ellevio.lib.types;

public enum ModuleBarcodeProtocolType implements IEnumType {
    Unknown(0x0000, "Unknown"),
    SSI(0x0001, "Simple Serial Interface"),
    SPC(0x0002, "Serial Programming Commands");

    private final int mCode;
    private final String mName;

    ModuleBarcodeProtocolType(int code, String name) {
        mCode = code;
        mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static ModuleBarcodeProtocolType valueOf(int code) {
        // values() builds a fresh array on every call, so each lookup copies all three constants
        // before scanning.
        ModuleBarcodeProtocolType[] items = ModuleBarcodeProtocolType.values();
        for (ModuleBarcodeProtocolType item : items) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Unmatched codes yield Unknown, the same as code 0.
        return Unknown;
    }
}
