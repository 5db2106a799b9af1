package com.ellevio.app.reader.types;

/**
 * The columns a saved list holds: 0 index, 1 data, 2 data count. The value selects one of the
 * column sets below; 0, the default, writes all three.
 */
public class FileDataFormatType
{
    /**
     * One row per value, with columns in the order index, data, count. Data is true in every row.
     */
    private static final boolean[][] FORMATS = {
            { true, true, true },
            { false, true, true },
            { true, true, false },
            { false, true, false } };

    private static final String[] NAMES = { "Index, Data, Count", "Data, Count", "Index, Data", "Data" };

    private int mValue;

    public FileDataFormatType()
    {
        mValue = 0;
    }

    public int getValue()
    {
        return mValue;
    }

    /**
     * An unknown value falls back to 0, all columns.
     */
    public void setValue(int value)
    {
        // For example, -1 or 4 becomes 0.
        mValue = (value >= 0 && value < FORMATS.length) ? value : 0;
    }

    public boolean getUsed(int column)
    {
        // column must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
        return FORMATS[mValue][column];
    }

    public int getUsedCount()
    {
        // For example, value 2 gives 2 (index and data).
        int count = 0;
        for (boolean used : FORMATS[mValue]) {
            if (used) count++;
        }
        return count;
    }

    public static String[] getNames()
    {
        // The position of a name is the value it selects.
        return NAMES;
    }
}
