/*
 * Two-state enum, NoCharging with code 0 and Charging with code 1, whose toString gives the
 * display names. valueOf(int) searches the cached values array for the code and returns NoCharging
 * for any other value, such as 2, so unknown input reads as not charging.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerControl implements IEnumType {
/* @formatter:off */

	NoCharging(0, "No Phone Charging"), 
	Charging(1, "Phone Charging");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private UsbChargerControl(int code, String name) {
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
	private static final UsbChargerControl[] mItems = UsbChargerControl.values();

	public static UsbChargerControl valueOf(int code) {
		for (UsbChargerControl mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return UsbChargerControl.NoCharging;
	}
}
