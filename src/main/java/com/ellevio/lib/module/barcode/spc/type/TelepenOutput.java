/*
 * Two Telepen output formats, AIM at code 0 and original at code 1, each with a label for display.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum TelepenOutput implements IEnumType {

	AIMTelepenOutput(0, "AIM Telepen Output"),
	OriginalTelepenOutput(1, "Original Telepen Output");
	

	private final int mCode;
	private final String mName;
	
	private TelepenOutput(int code, String name) {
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
	 * Every code other than 1, for example 2, ends up as AIMTelepenOutput, since 0 matches it
	 * directly and the rest fall back to it.
	 */
	public static TelepenOutput valueOf(int code) {
		for(TelepenOutput type : TelepenOutput.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return TelepenOutput.AIMTelepenOutput;
	}
	
}
