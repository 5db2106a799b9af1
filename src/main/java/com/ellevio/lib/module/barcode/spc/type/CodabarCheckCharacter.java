/*
 * Codabar check character modes keyed by codes 0 to 2; getCode gives the number, toString the
 * label stored by the constructor, and valueOf(int) turns a number back into a constant.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum CodabarCheckCharacter implements IEnumType {

	NoCheckCharacter(0, "No Check Character"),
	ValidateModulo16ButDonotTransmit(1, "Validate Modulo 16, But Don\u2019t Transmit"),
	ValidateModulo16andTransmit(2, "Validate Modulo 16, and Transmit");
	
	private final int mCode;
	private final String mName; 
	
	private CodabarCheckCharacter(int code, String name) {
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
	 * The first constant whose code equals the argument wins, and since the codes are distinct at
	 * most one matches; anything else, for example 3, returns NoCheckCharacter.
	 */
	public static CodabarCheckCharacter valueOf(int code) {
		for(CodabarCheckCharacter type : CodabarCheckCharacter.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return CodabarCheckCharacter.NoCheckCharacter;
	}

}
