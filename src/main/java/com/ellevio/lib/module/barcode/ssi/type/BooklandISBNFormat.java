/*
 * Enumerates the two Bookland ISBN output formats, each carrying an integer code and a label
 * returned by toString.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum BooklandISBNFormat implements IEnumType {
    ISBN10(0, "ISBN-10"),
    ISBN13(1, "ISBN-13");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private BooklandISBNFormat(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Linear lookup by code; any value other than 0 or 1 returns ISBN10.
     */
    public static BooklandISBNFormat valueOf(int code) {
        for (BooklandISBNFormat item : BooklandISBNFormat.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return ISBN10;
    }
}
