/*
 * Holds a fixed pair of power gain limits set once in the constructor. toString joins them as "min
 * ~ max", so 0 and 300 give "0 ~ 300".
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

/**
 * The power gain range a UHF module accepts.
 */
public class PowerRange {
    private final int mMin;
    private final int mMax;

    public PowerRange(int min, int max) {
        mMin = min;
        mMax = max;
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d ~ %d", mMin, mMax);
    }
}
