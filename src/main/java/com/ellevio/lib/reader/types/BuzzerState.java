/*
 * Buzzer state enum with codes 0 to 2, whose display names come from toString. valueOf(int) scans
 * the cached values array for a matching code and returns Off for any unknown code, so valueOf(5)
 * gives Off.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum BuzzerState implements IEnumType {
/* @formatter:off */

	Off(0, "Off"),
	Low(1, "Low"),
	High(2, "High");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private BuzzerState(int code, String name) {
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
	private static final BuzzerState[] mItems = BuzzerState.values();

	public static BuzzerState valueOf(int code) {
		for (BuzzerState mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return BuzzerState.Off;
	}
}
