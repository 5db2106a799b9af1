/*
 * Notification enum whose constants each carry a numeric code and a message. valueOf(int) maps a
 * code to its constant by linear search and returns Unknown for unmatched codes. toString prints
 * the code as at least four uppercase hex digits, then a colon and the message, so LowBattery
 * gives "FFFE:Low Battery. The device needs to be charged."
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

import java.util.Locale;

public enum NotificationState implements IEnumType {

	/* @formatter:off */
	Unknown(0x0000, "Unknown"), 	
	OverHeatRFID(0x0307, "The RFID module is overheated."),  	
	LowBattery(0xFFFE, "Low Battery. The device needs to be charged.");

	/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mMessage;

	public String getMessage() {
		return mMessage;
	}

	@Override
	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04X:%s", mCode, mMessage);
	}

	/*
	 * Static
	 */
	private static final NotificationState[] mItems = values();

	public static NotificationState valueOf(int code) {
		for (NotificationState mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return Unknown;
	}

	private NotificationState(int code, String message) {
		mCode = code;
		mMessage = message;
	}
}
