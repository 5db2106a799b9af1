package com.ellevio.lib.module.rfid.uhf.params;

import com.ellevio.lib.module.rfid.uhf.types.EpcMatchType;

import java.util.Locale;

/**
 * Holder for an EPC match filter; mIsUsed decides whether the other fields apply at all.
 */
public class EpcMatchParam {
    private boolean mIsUsed = false;
    /**
     * Defaults to unused, Match mode, zero offset and length and an empty pattern.
     */
    private EpcMatchType mMatchType = EpcMatchType.Match;
    private int mOffset = 0;
    private int mLength = 0;
    private String mPattern = "";

    public EpcMatchParam() {
    }

    /**
     * Instantiates a new Epc match param.
     *
     * @param isUsed    Flag indicating whether the mask should be used.
     * @param matchType Match mode.
     * @param offset    Offset of the EPC pattern.
     * @param length    Length of the pattern to match.
     * @param pattern   Pattern to match against EPC.
     */
    public EpcMatchParam(boolean isUsed, EpcMatchType matchType, int offset, int length, String pattern) {
        mIsUsed = isUsed;
        mMatchType = matchType;
        mOffset = offset;
        mLength = length;
        mPattern = pattern;
    }

    public boolean isUsed() {
        return mIsUsed;
    }

    public void setUsed(boolean isUsed) {
        mIsUsed = isUsed;
    }

    public EpcMatchType getMatchType() {
        return mMatchType;
    }

    public void setMatchType(EpcMatchType matchType) {
        mMatchType = matchType;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public String getPattern() {
        return mPattern;
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %d, %d, [%s]", mIsUsed, mMatchType, mOffset, mLength, mPattern);
    }
}
