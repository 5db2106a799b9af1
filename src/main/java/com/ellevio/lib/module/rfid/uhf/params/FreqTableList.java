/*
 * Builds an ordered list of frequency slots from two 64-bit masks. Each set bit among the low 50
 * bits of mask becomes one item whose slot is that bit index, and the item is marked used when the
 * same bit is set in table. Frequencies start at 0 and are filled in with setFrequency. sort
 * reorders the items by frequency, so after it every index-based accessor refers to list position,
 * not slot. getTable rebuilds the used-slot bitmask from the items.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class FreqTableList {

    private long mMask;
    /**
     * Only bits 0 to 49 of the masks are examined; higher bits of mask never produce items.
     */
    private static final int MAX_TABLE_COUNT = 50;
    private ArrayList<FreqTableList.FreqTableItem> mTable;

    public FreqTableList(long table, long mask) {
        mMask = mask;
        mTable = new ArrayList<>();

        // Example: mask 0b1011 and table 0b0010 give items for slots 0, 1 and 3, where only slot 1
        // is used, so getCount returns 3.
        for(int index = 0; index < MAX_TABLE_COUNT; ++index) {
            long offset = 1L << index;
            if ((mMask & offset) > 0L) {
                mTable.add(new FreqTableItem(index, (offset & table) > 0L));
            }
        }

    }

    public int getCount() {
        return mTable.size();
    }

    /**
     * index is the position in the list, which matches the slot only while the mask's bits are
     * contiguous from 0 and the list is unsorted.
     */
    public int getSlot(int index) {
        return mTable.get(index).mSlot;
    }

    public int getFrequency(int index) {
        return mTable.get(index).mFreq;
    }

    public String getFreqName(int index) {
        return mTable.get(index).getFreqName();
    }

    public String[] getFreqNames() {
        String[] names = new String[mTable.size()];
        for (int index = 0; index < mTable.size(); ++index) {
            names[index] = mTable.get(index).getFreqName();
        }

        return names;
    }

    public void setFrequency(int index, int freq) {
        mTable.get(index).mFreq = freq;
    }

    public boolean isUsed(int index) {
        return mTable.get(index).mIsUsed;
    }

    public void setUsed(int index, boolean isUsed) {
        mTable.get(index).mIsUsed = isUsed;
    }

    public long getTable() {
        // Only used items set a bit, so unused slots from the original mask are dropped. For the
        // constructor example this returns 0b0010.
        long table = 0L;
        Iterator<FreqTableList.FreqTableItem> it = mTable.iterator();

        while (it.hasNext()) {
            FreqTableList.FreqTableItem item = it.next();
            if (item.mIsUsed) {
                table |= (1L << item.mSlot);
            }
        }

        return table;
    }

    public void sort() {
        // Ascending by frequency; Collections.sort is stable, so items with equal frequency keep
        // their slot order.
        Collections.sort(mTable, new Comparator<FreqTableList.FreqTableItem>() {
            @Override
            public int compare(FreqTableList.FreqTableItem o1, FreqTableList.FreqTableItem o2) {
                return (int) (o1.mFreq - o2.mFreq);
            }
        });
    }

    @Override
    public String toString() {
        // Prints the current used-slot bitmask first, then the original mask, each as 16 hex
        // digits.
        return String.format(Locale.US, "0x%016X, 0x%016X", getTable(), mMask);
    }

    private class FreqTableItem {
        protected final int mSlot;
        protected int mFreq;
        protected boolean mIsUsed;

        private FreqTableItem(int slot, boolean isUsed) {
            mSlot = slot;
            mFreq = 0;
            mIsUsed = isUsed;
        }

        public String getFreqName() {
            String name;

            // The thresholds are strict, so exactly 1000000 falls to the KHz branch and prints
            // "1000.00 KHz", while 920000000 prints "920.00 MHz".
            if (mFreq > 1000000000) {
                name = String.format(Locale.US, "%.2f GHz", (mFreq / 1000000000.0));
            } else if (mFreq > 1000000) {
                name = String.format(Locale.US, "%.2f MHz", (mFreq / 1000000.0));
            } else if (mFreq > 1000) {
                name = String.format(Locale.US, "%.2f KHz", (mFreq / 1000.0));
            } else {
                name = String.format(Locale.US, "%d Hz", mFreq);
            }

            return name;

        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%d, %d, %s", mSlot, mFreq, mIsUsed);
        }
    }
}
