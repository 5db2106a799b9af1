/*
 * Five GS1 emulation modes carry codes 0 to 4; the code is the number exchanged through getCode
 * and valueOf(int), and the label is what toString shows.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum GS1Emulation implements IEnumType {
	
	GS1EmulationOff(0, "GS1 Emulation Off"),
	GS1128Emulation(1, "GS1-128 Emulation"),
	GS1DataBarEmulation(2, "GS1 DataBar Emulation"),
	GS1CodeExpansionOff(3, "GS1 Code Expansion Off"),
	EAN8toEAN13Conversion(4, "EAN8 to EAN13 Conversion");
	
	private final int mCode;
	private final String mName;
	
	private GS1Emulation(int code, String name) {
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
	 * Unmatched codes, such as 9, resolve to GS1CodeExpansionOff with code 3, not to
	 * GS1EmulationOff with code 0.
	 */
	public static GS1Emulation valueOf(int code) {
		
		for(GS1Emulation type : GS1Emulation.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return GS1Emulation.GS1CodeExpansionOff;
	}
	
}
