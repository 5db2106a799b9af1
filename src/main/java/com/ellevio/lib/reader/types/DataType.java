/*
 * Enum of data kinds with codes 0 to 2, used as the type of each StoredData entry. valueOf(int)
 * calls values() on every lookup, which builds a new array copy each time, and returns Unknown
 * when no code matches.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum DataType implements IEnumType {
/* @formatter:off */

	Unknown(0, "Unknown"),
	Tag(1, "Tag"),
	Barcode(2, "Barcode");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private DataType(int code, String name) {
		mCode = code;
		mName = name;
	}

	/*
	 * Methods
	 */
	@Override
	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return mName;
	}

	/*
	 * Static
	 */
	public static DataType valueOf(int code) {
		for (DataType mode : DataType.values()) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return DataType.Unknown;
	}
}
