package com.ellevio.app.reader.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Separator between the columns of a saved list; the code is the separator character itself.
 */
public enum FileDataSeperatorType implements IEnumType
{
    /**
     * The code is the char widened to int: ',' is 44, ';' is 59, '\t' is 9.
     */
    Comma(',', "Comma"),
    Semicolon(';', "Semicolon"),
    Tab('\t', "Tab");

    /**
     * values() returns a new array on each call, so it is cached once.
     */
    private static final FileDataSeperatorType []mItems = values();

    private final int mCode;
    private final String mName;

    private FileDataSeperatorType(int code, String name)
    {
        mCode = code;
        mName = name;
    }

    @Override
    public int getCode()
    {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * An unknown code falls back to Comma.
     */
    public static FileDataSeperatorType valueOf(int value)
    {
        for (FileDataSeperatorType item : mItems) {
            if (item.getCode() == value) {
                return item;
            }
        }
        // Never returns null.
        return Comma;
    }
}
