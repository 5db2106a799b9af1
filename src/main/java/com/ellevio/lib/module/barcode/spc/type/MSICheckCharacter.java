/*
 * Seven MSI check character modes numbered 0 to 6: the even codes below 6 validate without
 * transmitting, the odd codes validate and transmit, and 6 disables the check.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum MSICheckCharacter implements IEnumType {

	ValidateTyp10butDonotTransmit(0, "Validate Type 10, but Don\u2019t Transmit"),
	ValidateType10andTransmit(1, "Validate Type 10 and Transmit"),
	Validate2Type10CharsbutDonotTransmit(2, "Validate 2 Type 10 Chars, but Don\u2019t Transmit"),
	Validate2Type10CharsandTransmit(3, "Validate 2 Type 10 Chars and Transmit"),
	ValidateType10thenType11CharbutDonotTransmit(4, "Validate Type 10 then Type 11 Char, but Don\u2019t Transmit"),
	ValidateType10thenType11CharandTransmit(5, "Validate Type 10 then Type 11 Char and Transmit"),
	DisableMSICheckCharacters(6, "Disable MSI Check Characters");
	
	/**
	 * Code for this mode; it is unique across the constants, so valueOf(int) finds at most one
	 * match.
	 */
	private final int mCode;
	private final String mName; 
	
	private MSICheckCharacter(int code, String name) {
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
	 * Falls back to ValidateTyp10butDonotTransmit for unmatched codes such as 7, so a bad code
	 * still selects type 10 validation instead of disabling the check.
	 */
	public static MSICheckCharacter valueOf(int code) {
		for(MSICheckCharacter type : MSICheckCharacter.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return MSICheckCharacter.ValidateTyp10butDonotTransmit;
	}

}
