package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

/**
 * Plain holder for an EPC mask; offset, length and pattern are stored as given, with no range or
 * format check.
 */
public class EpcMaskParam {
    private int mOffset = 0;
    /**
     * Defaults to an empty pattern with zero offset and length, so a default instance never holds
     * null.
     */
    private String mPattern = "";
    private int mLength = 0;

    public EpcMaskParam() {
    }

    /**
     * Instantiates a new Epc mask param.
     *
     * @param offset  Offset of the EPC pattern.
     * @param length  Length of the pattern to match.
     * @param pattern Pattern to match against EPC.
     */
    public EpcMaskParam(int offset, int length, String pattern) {
        mOffset = offset;
        mPattern = pattern;
        mLength = length;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public String getPattern() {
        return mPattern;
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d, [%s], %d", mOffset, mPattern, mLength);
    }
}
