/*
 * Three settings for extended coupon codes on UPC-A and EAN-13, namely off, allow concatenation
 * and require concatenation, coded 0, 1 and 2.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum UPCAEAN13ExtendedCouponCode implements IEnumType {

	Off(0, "Off"),
	AllowConcatenation(1, "Allow Concatenation"),
	RequireConcatenation(2, "Require Concatenation");
	
	private final int mCode;
	private final String mName;
	
	private UPCAEAN13ExtendedCouponCode(int code, String name) {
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
	 * Searches the three constants linearly; out-of-range input such as -3 returns Off, so every
	 * code other than 1 or 2 reads as Off.
	 */
	public static UPCAEAN13ExtendedCouponCode valueOf(int code) {
		for(UPCAEAN13ExtendedCouponCode type : UPCAEAN13ExtendedCouponCode.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return UPCAEAN13ExtendedCouponCode.Off;
	}
	
	
}
