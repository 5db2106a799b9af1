/*
 * Code 39 check character modes with codes 0 to 2 and labels; getCode, toString and the static
 * valueOf(int) convert between the number, the text and the constant.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum Code39CheckCharacter implements IEnumType {

	NoCheckCharacter(0, "No Check Character"),
	ValidateButDonotTransmit(1, "Validate, But Don\u2019t Transmit"),
	ValidateandTransmit(2, "Validate, and Transmit");
	
	private final int mCode;
	private String mName;
	
	private Code39CheckCharacter(int code, String name) {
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
	 * Returns NoCheckCharacter for any code not in 0..2, so a caller can't tell an unknown input
	 * from a genuine 0.
	 */
	public static Code39CheckCharacter valueOf(int code) {
		for(Code39CheckCharacter type : Code39CheckCharacter.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return Code39CheckCharacter.NoCheckCharacter;
	}
	
}
