/*
 * Enum of four keys with codes 0 to 3 and display names from toString. valueOf(int) walks the
 * cached values array and returns the first code match. Any code outside 0 to 3 falls back to
 * Trigger, the same result as code 0, so callers cannot tell the two cases apart.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum KeyType implements IEnumType {
/* @formatter:off */

	Trigger(0, "Trigger Key"),
	RightMode(1, "Right Mode Key"), 
	LeftMode(2, "Left Mode Key"),
	C_KEY(3, "C_KEY");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private KeyType(int code, String name) {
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
	private static final KeyType[] mItems = KeyType.values();

	public static KeyType valueOf(int code) {
		for (KeyType mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return KeyType.Trigger;
	}
}
