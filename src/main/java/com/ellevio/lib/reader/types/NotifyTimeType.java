/*
 * Enum of notification durations No, Short and Long, with codes 0 to 2 and display names from
 * toString. valueOf(int) matches the code against the cached values array, and any unknown code
 * falls back to No, so valueOf(3) gives No.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum NotifyTimeType implements IEnumType {
/* @formatter:off */

	No(0, "No"),
	Short(1, "Short"),
	Long(2, "Long");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private NotifyTimeType(int code, String name) {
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
	private static final NotifyTimeType[] mItems = NotifyTimeType.values();

	public static NotifyTimeType valueOf(int code) {
		for (NotifyTimeType mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return NotifyTimeType.No;
	}
}
