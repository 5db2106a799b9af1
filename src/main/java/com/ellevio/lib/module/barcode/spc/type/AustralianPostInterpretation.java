/*
 * Maps the integer codes 0 to 3 of an Australian Post interpretation setting to enum constants
 * with display labels, through getCode for the outgoing number, toString for the label and
 * valueOf(int) for the reverse lookup.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum AustralianPostInterpretation implements IEnumType {
	
	BarOutput(0, "Bar Output"),
	NumericNTable(1, "Numeric N Table"),
	AlphanumericCTable(2, "Alphanumeric C Table"),
	CombinationNandCTables(3, "Combination N and C Tables");
	
	private final int mCode;
	private final String mName;
	
	private AustralianPostInterpretation(int code, String name) {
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
	 * Scans values() in declaration order; any code outside 0..3, such as 7, falls back to
	 * BarOutput instead of throwing or returning null.
	 */
	public static AustralianPostInterpretation valueOf(int code) {

		for (AustralianPostInterpretation type : AustralianPostInterpretation.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		return AustralianPostInterpretation.BarOutput;
	}
	
}
