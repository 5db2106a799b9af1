/*
 * Immutable holder that converts a tag's raw RSSI, phase and optional frequency readings into
 * scaled values. Each scaled value is kept as a double and as a float cast from it, and the raw
 * input is kept too.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

public class TagExtParam {
    private static final String TAG = "TagExtParam";
    private static final double KHz = 1000.0;

    private final int mRssiRaw;
    private final int mPhaseRaw;
    private final int mFrequencyRaw;
    private final double mRssiDouble;
    private final double mPhaseDouble;
    private final double mFrequencyDouble;
    private final float mRssi;
    private final float mPhase;
    private final float mFrequency;

    /**
     * Tag extend parameter.
     * @param rssi - RSSI
     * @param phase - Phase
     */
    public TagExtParam(int rssi, int phase) {
        mRssiRaw = rssi;
        mPhaseRaw = phase;
        // Without a frequency argument, all three frequency values stay 0.
        mFrequencyRaw = 0;
        // The raw RSSI is in tenths, so -655 becomes -65.5.
        mRssiDouble = rssi / 10.0;
        // Only the low 7 bits count. Values from 65 to 127 stand for negatives, so 96 becomes
        // -(128 - 96) = -32, while 64 stays 64.
        int rawPhase = phase & 0x7F;
        int signPhase = rawPhase > 64 ? (128 - rawPhase) * (-1) : rawPhase;
        // 64 steps map to 180, so 32 gives 90.0, -32 gives -90.0 and 64 gives 180.0.
        mPhaseDouble = signPhase / 64.0 * 180.0;
        mFrequencyDouble = 0.0;
        mRssi = (float) mRssiDouble;
        mPhase = (float) mPhaseDouble;
        mFrequency = (float) mFrequencyDouble;
    }

    /**
     * Tag extend parameter.
     * @param rssi - RSSI
     * @param phase - Phase
     * @param frequency - Frequency
     */
    public TagExtParam(int rssi, int phase, int frequency) {
        mRssiRaw = rssi;
        mPhaseRaw = phase;
        mFrequencyRaw = frequency;
        mRssiDouble = rssi / 10.0;
        int rawPhase = phase & 0x7F;
        int signPhase = rawPhase > 64 ? (128 - rawPhase) * (-1) : rawPhase;
        mPhaseDouble = signPhase / 64.0 * 180.0;
        // Divides by 1,000,000, so 920250 becomes 0.92025.
        mFrequencyDouble = (double) frequency / (1000.0 * KHz);
        mRssi = (float) mRssiDouble;
        mPhase = (float) mPhaseDouble;
        mFrequency = (float) mFrequencyDouble;
    }

    public float getRssi() {
        return mRssi;
    }

    public double getRssiD() {
        return mRssiDouble;
    }

    public int getRssiRaw() {
        return mRssiRaw;
    }

    public float getPhase() {
        return mPhase;
    }

    public double getPhaseD() {
        return mPhaseDouble;
    }

    public int getPhaseRaw() {
        return mPhaseRaw;
    }

    public float getFrequency() {
        return mFrequency;
    }

    public double getFrequencyD() {
        return mFrequencyDouble;
    }

    public int getFrequencyRaw() {
        return mFrequencyRaw;
    }

    @Override
    public String toString() {
        // Prints the float values, rounded to 2, 2 and 3 decimals.
        return String.format(Locale.US, "%.2f, %.2f, %.3f", mRssi, mPhase, mFrequency);
    }
}
