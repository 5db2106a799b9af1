/*
 * Operation mode enum whose codes are 0, 1, 2 and 4, with no constant for 3. valueOf(int) scans
 * the cached values for an exact code match, so 3 or any other unlisted code returns Normal rather
 * than an error. toString gives the display name.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum OperationMode implements IEnumType {
/* @formatter:off */

	Normal(0, "Normal"),	
	Barcode(1, "Barcode"),	
	TID(2, "TID"),
	KeyEventOnly(4, "Key Event Only");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private OperationMode(int code, String name) {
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
	private static final OperationMode[] mItems = OperationMode.values();

	public static OperationMode valueOf(int code) {
		for (OperationMode mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return OperationMode.Normal;
	}
}
