/*
 * Pairs a mask pattern string with a length. The Pair constructor takes the pattern from first and
 * the length from second.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import android.util.Pair;

import java.util.Locale;

public class Mask6cPattern {
    private String mPattern = "";
    private int mLength = 0;

    public Mask6cPattern() {
    }

    public Mask6cPattern(Pair<String, Integer> pair) {
        this.mPattern = pair.first;
        // second is unboxed into an int, so a pair whose second is null throws
        // NullPointerException.
        this.mLength = pair.second;
    }

    public Mask6cPattern(String pattern, int length) {
        mPattern = pattern;
        mLength = length;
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
        return String.format(Locale.US, "[%s], %d", mPattern, mLength);
    }
}
