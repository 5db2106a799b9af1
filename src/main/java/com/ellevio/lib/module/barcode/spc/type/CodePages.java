/*
 * Code page choices numbered from 1 rather than 0, each with a descriptive label returned by
 * toString.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum CodePages implements IEnumType {
	
	ISOIEC_646(1, "ISO/IEC 646 United States"),
	ISOIEC_2022(2, "ISO/IEC 2022 Automatic National Character Replacement"),
	BinaryCodepage(3, "Binary Code page");
	
	private final int mCode;
	private final String mName;
	
	private CodePages(int code, String name) {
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
	 * No constant uses 0, so valueOf(0) and every other unmatched code, such as 4, return
	 * ISOIEC_2022 with code 2, not the first constant.
	 */
	public static CodePages valueOf(int code) {

		for (CodePages type : CodePages.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		return CodePages.ISOIEC_2022;
	}
	
}
