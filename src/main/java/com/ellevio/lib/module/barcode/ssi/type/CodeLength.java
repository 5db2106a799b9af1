/*
 * Holds a barcode length rule as a CodeLengthType plus up to two lengths. The constructor and
 * setLength classify a pair of numbers into a type, and toString prints the type label followed by
 * only the lengths that type uses.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import java.util.Locale;

public class CodeLength {
    private CodeLengthType mType;
    private int mLength1;
    private int mLength2;

    public CodeLength() {
        mType = CodeLengthType.AnyLength;
        mLength1 = 0;
        mLength2 = 0;
    }

    /**
     * Classifies the pair exactly as setLength does: (0,0) gives AnyLength, (8,0) gives OneLength,
     * (12,8) gives TwoLength because the first is larger, and (4,20) or (5,5) gives Range.
     */
    public CodeLength(int length1, int length2) {
        if (length1 == 0 && length2 == 0) {
            mType = CodeLengthType.AnyLength;
            mLength1 = 0;
            mLength2 = 0;
        } else if(length1 != 0 && length2 == 0) {
            mType = CodeLengthType.OneLength;
            mLength1 = length1;
            mLength2 = 0;
        } else if(length1 > length2) {
            mType = CodeLengthType.TwoLength;
            mLength1 = length1;
            mLength2 = length2;
        } else {
            mType = CodeLengthType.Range;
            mLength1 = length1;
            mLength2 = length2;
        }
    }

    public CodeLengthType getLengthType() {
        return mType;
    }

    /**
     * Replaces only the type; the stored lengths stay as they were, so toString may then print
     * values from the earlier setting.
     */
    public void setLengthType(CodeLengthType value) {
        mType = value;
    }

    public int getLength1() {
        return mLength1;
    }

    public int getLength2() {
        return mLength2;
    }

    /**
     * Reclassifies the pair with the constructor's rules, overwriting the type and both lengths
     * together.
     */
    public void setLength(int length1, int length2) {
        if (length1 == 0 && length2 == 0) {
            mType = CodeLengthType.AnyLength;
            mLength1 = 0;
            mLength2 = 0;
        } else if(length1 != 0 && length2 == 0) {
            mType = CodeLengthType.OneLength;
            mLength1 = length1;
            mLength2 = 0;
        } else if(length1 > length2) {
            mType = CodeLengthType.TwoLength;
            mLength1 = length1;
            mLength2 = length2;
        } else {
            mType = CodeLengthType.Range;
            mLength1 = length1;
            mLength2 = length2;
        }
    }

    @Override
    public String toString() {
        // For OneLength and 8 this gives "One discrete Length, 8"; TwoLength and Range print both
        // numbers, and AnyLength prints the label alone.
        switch (mType) {
            case OneLength:
                return String.format(Locale.US, "%s, %d", mType, mLength1);
            case TwoLength:
            case Range:
                return String.format(Locale.US, "%s, %d,%d", mType, mLength1, mLength2);
            default:
                return String.format(Locale.US, "%s", mType);
        }
    }
}
