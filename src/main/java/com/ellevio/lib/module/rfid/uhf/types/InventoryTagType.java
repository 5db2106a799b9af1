/*
 * Maps the codes 1, 2 and 4 to the three tag protocols that can be inventoried, with display names
 * returned by toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum InventoryTagType implements IEnumType {

    ISO18000_6C(1, "ISO18000_6C"),
    ISO18000_6B(2, "ISO18000_6B"),
    Rail_Tag(4, "Rail Tag");

    private final int mCode;
    private final String mName;

    private InventoryTagType(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }

    private static final InventoryTagType[] mItems = InventoryTagType.values();

    /**
     * The match is exact, so a code that combines values, such as 3, is not split apart; it falls
     * back to ISO18000_6C, as does 0.
     */
    public static InventoryTagType valueOf(int code) {

        for (InventoryTagType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return ISO18000_6C;
    }

}
