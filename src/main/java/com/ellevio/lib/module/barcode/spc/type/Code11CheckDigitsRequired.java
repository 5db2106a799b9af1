/*
 * Encodes how many Code 11 check digits are required: code 0 means one digit and code 1 means two,
 * so the code is one less than the count.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum Code11CheckDigitsRequired implements IEnumType {
	
	CheckDigit1(0, "1 Check Digit"),
	CheckDigit2(1, "2 Check Digit");
	
	private final int mCode;
	private final String mName;
	
	private Code11CheckDigitsRequired(int code, String name) {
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
	 * An unknown code, such as 2, falls back to CheckDigit2 rather than to the code-0 constant.
	 */
	public static Code11CheckDigitsRequired valueOf(int code) {

		for (Code11CheckDigitsRequired type : Code11CheckDigitsRequired.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		return Code11CheckDigitsRequired.CheckDigit2;
	}
	
}
