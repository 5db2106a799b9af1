/*
 * Key up/down state enum with codes 0 and 1 and display names from toString. valueOf(int) returns
 * the constant whose code matches, found by linear search over a cached array, and KeyUp for any
 * other code, such as -1.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum KeyState implements IEnumType {
/* @formatter:off */

	KeyUp(0, "Key Up"),
	KeyDown(1, "Key Down");

/* @formatter:on */

	/*
	 * Members
	 */
	private final int mCode;
	private final String mName;

	/*
	 * Constructor
	 */
	private KeyState(int code, String name) {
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
	private static final KeyState[] mItems = KeyState.values();

	public static KeyState valueOf(int code) {
		for (KeyState mode : mItems) {
			if (mode.getCode() == code) {
				return mode;
			}
		}

		return KeyState.KeyUp;
	}
}
