/*
 * Two-state enum, Release with code 0 and Insert with code 1, with display names from toString.
 * valueOf(int) finds the constant by code in the cached values array, and any code other than 0 or
 * 1 falls back to Release, the same as code 0.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerState implements IEnumType {
/* @formatter:off */

	Release(0, "Release"), Insert(1, "Insert");

	/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private UsbChargerState(int code, String name) {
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
	private static final UsbChargerState[] mItems = UsbChargerState.values();

	public static UsbChargerState valueOf(int code) {
		for (UsbChargerState mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return UsbChargerState.Release;
	}
}
