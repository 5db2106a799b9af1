/*
 * Parses a reader's version string into a device type and packed version numbers and keeps them,
 * along with a serial number set separately. Until setVersion runs, the type is Unknown, both
 * numbers are 0 and the version string is null. The public constants use the same
 * one-byte-per-part packing that setVersion produces.
 */
package com.ellevio.lib.util;

import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

@SuppressWarnings("WeakerAccess")
public class Version {

    private final static String TAG = Version.class.getSimpleName();

    public final static int V_X_2_2_5 = 0x0002_0205;
    /**
     * Adding to a base raises only its last byte while that byte stays below 256, so V_X_2_2_5 +
     * 13 is 0x00020212, the value for 2.2.18.
     */
    public final static int V_X_2_2_18 = V_X_2_2_5 + 13;
    public final static int V_X_2_2_20 = V_X_2_2_5 + 15;
    public final static int V_X_2_2_29 = V_X_2_2_5 + 24;
    public final static int V_5_2_2_28 = 0x0502_021c;
    public final static int V_7_2_5_2 = 0x0702_0502;
    public final static int V_7_2_5_13 = V_7_2_5_2 + 11;
    public final static int V_6_0_0_00 = 0x0600_0000;

    public final static int AT388_V_X_2_2_2 = 0x0002_0202;
    public final static int ATS100_V_X_1_0_5 = 0x0001_0005;
    public final static int ATS100_V_X_1_1_9 = 0x0001_0109;
    public final static int ATS100_FULL_V_5_1_1_10 = 0x0501_010a;

    public final static int ATS200_V_5_1_2_0 = 0x0501_0200;

    public final static int V_X_2_2_1 = 0x0002_0201;

    private final static int HW_MASK = 0xFF00_0000;
    /**
     * Keeps the low three bytes, which drops the first part of a four-part version.
     */
    private final static int MASK = 0x00FF_FFFF;

    private final static int MAX_VERSION = 4;

    private final static String PREFIX_RFBLASTER = "bl-";
    private final static String PREFIX_AT188 = "df-";
    private final static String PREFIX_AT188NP = "pa-";
    private final static String PREFIX_AT388 = "bd-";
    private final static String PREFIX_AT388_OLD = "sp-";
    private final static String PREFIX_ATS100_OLD = "at-";
    private final static String PREFIX_ATS100_NEW = "ats-";
    private final static String PREFIX_ATS200 = "ats2-";
    private final static String PREFIX_ASR250G = "ar-";
    private final static String PREFIX_ATD100 = "dt-";
    private final static String PREFIX_AT288NS = "tg-";

    private int mFWVersionHexa = 0;
    private int mFullVersion = 0;
    private DeviceType mType = DeviceType.Unknown;
    private String mVersionString;
    private String mSerialNo = "";

    /**
     * The dash-ended prefix picks the device type, with both "bd-" and "sp-" giving AT388 and both
     * "at-" and "ats-" giving ATS100; matching is case-sensitive and value must not be null.
     */
    public void setVersion(String value) {
        mVersionString = value;

        if (value.startsWith(PREFIX_RFBLASTER)) {
            mType = DeviceType.RFPrisma;
            value = value.replace(PREFIX_RFBLASTER, "");

        } else if (value.startsWith(PREFIX_AT188)) {
            mType = DeviceType.AT188N;
            value = value.replace(PREFIX_AT188, "");

        } else if (value.startsWith(PREFIX_AT188NP)) {
            mType = DeviceType.AT188NP;
            value = value.replace(PREFIX_AT188NP, "");

        } else if (value.startsWith(PREFIX_AT388)) {
            mType = DeviceType.AT388;
            value = value.replace(PREFIX_AT388, "");

        } else if (value.startsWith(PREFIX_AT388_OLD)) {
            mType = DeviceType.AT388;
            value = value.replace(PREFIX_AT388_OLD, "");

        } else if (value.startsWith(PREFIX_ATS100_OLD)) {
            mType = DeviceType.ATS100;
            value = value.replace(PREFIX_ATS100_OLD, "");

        } else if (value.startsWith(PREFIX_ATS100_NEW)) {
            mType = DeviceType.ATS100;
            value = value.replace(PREFIX_ATS100_NEW, "");

        } else if (value.startsWith(PREFIX_ATS200)) {
            mType = DeviceType.ATS200;
            value = value.replace(PREFIX_ATS200, "");

        } else if (value.startsWith(PREFIX_ASR250G)) {
            mType = DeviceType.ASR250G;
            value = value.replace(PREFIX_ASR250G, "");

        } else if (value.startsWith(PREFIX_ATD100)) {
            mType = DeviceType.ATD100;
            value = value.replace(PREFIX_ATD100, "");

        } else if (value.startsWith(PREFIX_AT288NS)) {
            mType = DeviceType.AT288NS;
            value = value.replace(PREFIX_AT288NS, "");

        } else {
            mType = DeviceType.Unknown;
            ATLog.e(TAG, "ERROR. setVersion([%s]) - Failed to not supported device", value);
            return;
        }

        // . 또는 - 로 분리해서 하나씩 추출
        int temp = 0, max = 0, version = 0;
        String[] split = value.split("[.-]");
        max = (split.length <= MAX_VERSION ? split.length : MAX_VERSION);

        for (int i = 0; i < max; i++) {
            try {
                // A non-numeric part counts as 0, so "1.x.3" packs to 0x010003.
                temp = Integer.parseInt(split[i]);
            } catch (Exception e) {
                temp = 0;
            }

            // The first part goes in the highest used byte, because part i is shifted left by (max
            // - i - 1) * 8 bits.
            version |= (temp << ((max - (i + 1)) * 8));
        }

        mFullVersion = version;
        mFWVersionHexa = (version & MASK);
    }

    public DeviceType getDeviceType() {
        return mType;
    }

    public int getVersionHexa() {
        return mFWVersionHexa;
    }

    public int getFullVersionHexa() {
        return mFullVersion;
    }

    public String getVersionString() {
        return mVersionString;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    /**
     * Stored exactly as given and never derived from the version string.
     */
    public void setSerialNo(String value) {
        mSerialNo = value;
    }

}
