/*
 * Maps postal barcode selections, both single postal symbologies and combinations of them, to
 * integer codes and display labels. The declaration order does not follow the code order, but the
 * 31 constants cover each code from 0 to 30 exactly once. Because no code repeats, the first match
 * that valueOf(int) finds is the only match. Lookup walks a cached array of the constants and
 * falls back to Off when no code matches.
 */
package com.ellevio.lib.module.barcode.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Barcode Postal Type Definitions
 */
public enum BarcodePostType implements IEnumType {
    Off(0, "Post All Off"),
    AustraliaPost(1, "Australian Post"),
    BritishPost(7, "British Post"),
    CanadianPost(30, "Canadian Post"),
    InteliMail(10, "Intelligent Mail Bar Code"),
    JapanPostal(3, "Japanese Post"),
    KixPost(4, "KIX Post"),
    Planet(5, "Planet Code"),
    Postal4i(9, "Postal-4i"),
    Postnet(6, "Postnet"),
    PostnetB(11, "Postnet with B"),
    InfoMail(2, "InfoMail"),
    InfoMail_BritishPost(8, "InfoMail/British Post"),
    InteliMail_PostnetB(20, "Intelligent Mail Bar Code/Postnet with B"),
    Postnet_Postal4i(14, "Postnet/Postal-4i"),
    Postnet_InteliMail(16, "Postnet/Intelligent Mail Bar Code"),
    Postal4i_InteliMail(17, "Postal-4i/Intelligent Mail Bar Code"),
    Postal4i_PostnetB(19, "Postal-4i/Postnet with B"),
    Planet_Postnet(12, "Planet/Postnet"),
    Planet_PostnetB(18, "Planet/Postnet with B"),
    Planet_Postal4i(13, "Planet/Postal-4i"),
    Planet_InteliMail(15, "Planet/Intelligent Mail Bar Code"),
    Planet_Postnet_Postal4i(21, "Planet/Postnet/Postal-4i"),
    Planet_Postnet_InteliMail(22, "Planet/Postnet/Intelligent Mail Bar Code"),
    Planet_Postal4i_InteliMail(23, "Planet/Postal-4i/Intelligent Mail Bar Code"),
    Postnet_Postal4i_InteliMail(24, "Postnet/Postal-4i/Intelligent Mail Bar Code"),
    Planet_Postal4i_PostnetB(25, "Planet/Postal-4i/Postnet with B"),
    Planet_InteliMail_PostnetB(26, "Planet/Intelligent Mail Bar Code/Postnet with B"),
    Postal4i_InteliMail_PostnetB(27, "Postal-4i/Intelligent Mail Bar Code/Postnet with B"),
    Planet_Postal4i_InteliMail_Postnet(28, "Planet/Postal-4i/Intelligent Mail Bar Code/Postnet"),
    Planet_Postal4i_InteliMail_PostnetB(29, "Planet/Postal-4i/Intelligent Mail Bar Code/Postnet with B");

    /**
     * Holds values() computed once at class initialisation; each call to values() returns a fresh
     * array copy, so reusing this one keeps lookups free of allocation.
     */
    private static final BarcodePostType[] mItems = BarcodePostType.values();

    private final int mCode;
    private final String mName;

    BarcodePostType(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return mCode;
    }

    public String toString() {
        return this.mName;
    }

    /**
     * Searches by code instead of indexing by ordinal because the two differ here. For example,
     * CanadianPost is declared fourth (ordinal 3) but has code 30, so valueOf(30) only finds it
     * through this comparison loop.
     */
    public static BarcodePostType valueOf(int code) {
        for (BarcodePostType type : mItems) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // A code outside 0 to 30, such as 31, resolves to Off, the same constant as code 0, so a
        // caller cannot tell an unknown code apart from an explicit off.
        return Off;
    }
}
