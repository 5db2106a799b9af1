/*
 * Maps the codes 0 to 3 to four link profiles, whose display names come from toString.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum LinkProfileType implements IEnumType {

    Profile0(0, "Profile 0"),
    Profile1(1, "Profile 1"),
    Profile2(2, "Profile 2"),
    Profile3(3, "Profile 3");

    private final int mCode;
    private final String mName;

    private LinkProfileType(int code, String name) {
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

    private static final LinkProfileType[] mItems = LinkProfileType.values();

    /**
     * The fallback is Profile1, not the first entry, so valueOf(9) and valueOf(1) both return
     * Profile1.
     */
    public static LinkProfileType valueOf(int code) {

        for (LinkProfileType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }


        return Profile1;
    }

}
