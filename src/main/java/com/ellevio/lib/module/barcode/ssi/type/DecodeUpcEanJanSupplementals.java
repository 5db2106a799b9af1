/*
 * Lists the UPC/EAN/JAN supplemental decoding modes, each bound to an integer code and a
 * descriptive label. Codes run 0 to 12 in declaration order, so values() order and code order
 * coincide.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum DecodeUpcEanJanSupplementals implements IEnumType {
    Ignore(0, "Ignore Supplementals"),
    Decode(1, "Decode UPC/EAN/JAN Only With Supplementals"),
    Autodiscriminate(2, "Autodiscriminate UPC/EAN/JAN Supplementals"),
    EnableSmart(3, "Enable Smart Supplemental Mode"),
    Enable378_378(4, "Enable 378/379 Supplemental Mode"),
    Enable978_979(5, "Enable 978/979 Supplemental Mode"),
    Enable414_419_434_439(6, "Enable 414/419/434/439 Supplemental Mode"),
    Enable977(7, "Enable 977 Supplemental Mode"),
    Enable491(8, "Enable 491 Supplemental Mode"),
    SupplementalUserProgrammableType1(9, "Supplemental User-Programmable Type 1"),
    SupplementalUserProgrammableType1_2(10, "Supplemental User-Programmable Type 1 and 2"),
    SmartSupplementalPlusUserProgrammable1(11, "Smart Supplemental Plus User-Programmable 1"),
    SmartSupplementalPlusUserProgrammable1_2(12, "Smart Supplemental Plus User-Programmable 1 and 2");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private DecodeUpcEanJanSupplementals(int code, String name) {
        mCode = code;
        mName = name;
    }

    /**
     * Returns the label, not the constant name; the implicit valueOf(String) still expects names
     * such as EnableSmart.
     */
    @Override
    public String toString() {
        return mName;
    }

    /**
     * Walks all thirteen constants for an exact code match; a value like 13 or -1 returns Ignore.
     */
    public static DecodeUpcEanJanSupplementals valueOf(int code) {
        for (DecodeUpcEanJanSupplementals item : DecodeUpcEanJanSupplementals.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Ignore;
    }
}
