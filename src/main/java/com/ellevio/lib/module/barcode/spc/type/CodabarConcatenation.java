/*
 * Holds the three Codabar concatenation choices Off, On and Require as codes 0, 1 and 2 with
 * matching labels.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum CodabarConcatenation implements IEnumType {

	Off(0, "Off"),
	On(1, "On"),
	Require(2, "Require");
	
	private final int mCode;
	private final String mName; 
	
	private CodabarConcatenation(int code, String name) {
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
	 * Looks up a constant by code; values() returns a new array on each call, and a code with no
	 * match, such as 5, gives Off.
	 */
	public static CodabarConcatenation valueOf(int code) {
		for(CodabarConcatenation type : CodabarConcatenation.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return CodabarConcatenation.Off;
	}

}
