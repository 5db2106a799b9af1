/*
 * Communication mode enum pairing code 0 with ASCII and code 1 with HEX, with display names from
 * toString. valueOf(int) searches the cached values for the code and falls back to ASCII, so an
 * unknown code such as 7 reads as ASCII mode.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum CommType implements IEnumType {
/* @formatter:off */

	ASCII(0, "ASCII Mode"),	
	HEX(1, "Hex Mode");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private CommType(int code, String name) {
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
	private static final CommType[] mItems = CommType.values();

	public static CommType valueOf(int code) {
		for (CommType mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return CommType.ASCII;
	}
}
