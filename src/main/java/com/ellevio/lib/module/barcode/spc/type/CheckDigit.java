/*
 * Pairs each check digit mode with its integer code 0, 1 or 2 and a label, so settings can be sent
 * as numbers and shown as text.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum CheckDigit implements IEnumType {
	
	NoCheckDigit(0, "No Check Digit"),
	ValidateButDonotTransmit(1, "Validate, But Don\u2019t Transmit"),
	ValidateandTransmit(2, "Validate and Transmit");
	
	private final int mCode;
	private final String mName;
	
	private CheckDigit(int code, String name) {
		mCode = code;
		mName = name;
	}
	
	@Override
	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return mName;
	}
	
	/**
	 * Overloads the String-based valueOf that Java generates for every enum; an unmatched code
	 * such as -1 yields NoCheckDigit, never null.
	 */
	public static CheckDigit valueOf(int code) {

		for (CheckDigit type : CheckDigit.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		return CheckDigit.NoCheckDigit;
	}
	
}
