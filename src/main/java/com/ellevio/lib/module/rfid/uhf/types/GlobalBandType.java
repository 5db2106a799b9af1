/*
 * Maps integer region codes to regulatory band entries with display names. Unknown is both a
 * listed entry and the fallback for codes not found.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum GlobalBandType implements IEnumType {

    /**
     * Code -1 lies outside the range of every real band, so it can serve as a "no band" value.
     */
    Unknown(-1, "Unknown"),
    Korea(0, "Korea"),
    Europe(1, "Europe"),
    NorthAmerica(2, "North America"),
    China(3, "China"),
    Taiwan(4, "Taiwan"),
    Brazil(5, "Brazil"),
    Malaysia(6, "Malaysia"),
    Hongkong(7, "Hongkong"),
    Japan1W(8, "Japan (1W)"),
    Japan250mW(9, "Japan (250mW)"),
    India(10, "India"),
    Indonesia(11, "Indonesia"),
    Japan125mW(12, "Japan (125mW)"),
    Israel(13, "Israel"),
    Australia(14, "Australia"),
    Newzealand(15, "Newzealand"),
    Philippines(16, "Philippines"),
    Singapore(17, "Singapore"),
    Thailand(18, "Thailand"),
    Uruguay(19, "Uruguay"),
    Vietnam(20, "Vietnam"),
    SouthAfrica(21, "South Africa"),
    /**
     * Codes jump from 21 to 27, so 22 to 26 have no entry.
     */
    Chile_0_5W(27, "Chile_0.5W"),
    Chile_1W(28, "Chile_1W");

    private final int mCode;
    private final String mName;

    private GlobalBandType(int code, String name) {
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

    private static final GlobalBandType[] mItems = GlobalBandType.values();

    /**
     * Linear exact-match search. Codes -1, 22 and 99 all return Unknown, so a caller cannot tell
     * an explicit -1 from an unmatched code.
     */
    public static GlobalBandType valueOf(int code) {

        for (GlobalBandType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return Unknown;
    }

}
