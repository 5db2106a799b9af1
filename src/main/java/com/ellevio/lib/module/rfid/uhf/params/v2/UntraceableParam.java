/*
 * Holds the six settings of an untraceable configuration and packs them into one int for the
 * device through getValue. The no-argument constructor gives a preset, and the six-argument
 * constructor and the setters overwrite fields without checking them. The enum fields take part
 * only through their getCode values, and no field changes another.
 */
package com.ellevio.lib.module.rfid.uhf.params.v2;

import com.ellevio.lib.module.rfid.uhf.types.v2.UntraceableRangeType;
import com.ellevio.lib.module.rfid.uhf.types.v2.UntraceableTIDType;

import java.util.Locale;

public class UntraceableParam {

    private boolean mUFlag;
    private int mEpcLength;
    private boolean mEpcHide;
    private UntraceableTIDType mTidMode;
    private boolean mUserHide;
    private UntraceableRangeType mRange;

    public UntraceableParam() {
        mUFlag = false;
        // The default EPC length of 6 packs into bits 1 to 5 as 6 << 1 = 12.
        mEpcLength = 6;
        mEpcHide = false;
        mTidMode = UntraceableTIDType.HideNone;
        mUserHide = false;
        mRange = UntraceableRangeType.Normal;
    }

    /**
     * Arguments are stored as given; a null tidMode or range is accepted here, but getValue then
     * throws a NullPointerException when it calls getCode on it.
     */
    public UntraceableParam(boolean uflag, int epcLength, boolean epcHide, UntraceableTIDType tidMode, boolean userHide, UntraceableRangeType range) {
        mUFlag = uflag;
        mEpcLength = epcLength;
        mEpcHide = epcHide;
        mTidMode = tidMode;
        mUserHide = userHide;
        mRange = range;
    }

    public boolean getUFlag() {
        return mUFlag;
    }

    public void setUFlag(boolean value) {
        mUFlag = value;
    }

    public int getEpcLength() {
        return mEpcLength;
    }

    public void setEpcLength(int value) {
        mEpcLength = value;
    }

    public boolean getEpcHide() {
        return mEpcHide;
    }

    public void setEpcHide(boolean value) {
        mEpcHide = value;
    }

    public UntraceableTIDType getTidMode() {
        return mTidMode;
    }

    public void setTidMode(UntraceableTIDType value) {
        mTidMode = value;
    }

    public boolean getUserHide() {
        return mUserHide;
    }

    public void setUserHide(boolean value) {
        mUserHide = value;
    }

    public UntraceableRangeType getRange() {
        return mRange;
    }

    public void setRange(UntraceableRangeType value) {
        mRange = value;
    }

    /**
     * Bit layout: bit 0 is the U flag, bits 1-5 the EPC length, bit 6 EPC hide, bits 8-9 the TID
     * mode code, bit 10 user hide, bits 11-12 the range code; bit 7 is never set. Each field is
     * masked before shifting, so a length of 33 packs as 33 & 0x1F = 1. With the U flag set and a
     * length of 6, the low bits are 1 | 12 = 13.
     */
    public int getValue() {
        int ret = 0;
        if (mUFlag) {
            ret |= (1 << 0);
        }
        ret |= ((mEpcLength & 0x1F) << 1);
        ret |= (mEpcHide ? ((1 << 6)) : 0);
        ret |= ((mTidMode.getCode() & 0x03) << 8);
        ret |= (mUserHide ? ((1 << 10)) : 0);
        ret |= ((mRange.getCode() & 0x03) << 11);
        return ret;
    }

    @Override
    public String toString() {
        // The output order puts EPC hide before EPC length, unlike the field order.
        return String.format(Locale.US, "%s, %s, %d, %s, %s, %s", mUFlag, mEpcHide, mEpcLength, mTidMode, mUserHide, mRange);
    }
}
