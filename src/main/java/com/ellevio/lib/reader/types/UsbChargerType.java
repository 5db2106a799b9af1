/*
 * Two-state enum, PC with code 0 and PowerAdaptor with code 1, with display names from toString.
 * valueOf(int) searches the cached values array by code, and an unknown code such as 9 falls back
 * to PowerAdaptor, the constant for code 1, not to the code 0 constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerType implements IEnumType {
/* @formatter:off */

	PC(0, "PC"), PowerAdaptor(1, "Power Adaptor");

	/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private UsbChargerType(int code, String name) {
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
	private static final UsbChargerType[] mItems = UsbChargerType.values();

	public static UsbChargerType valueOf(int code) {
		for (UsbChargerType mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return UsbChargerType.PowerAdaptor;
	}
}
