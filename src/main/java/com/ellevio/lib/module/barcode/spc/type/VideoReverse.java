/*
 * Video reverse modes coded 0 to 2, meaning off, reverse only, or reverse together with standard
 * bar codes, with toString giving the full label.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum VideoReverse implements IEnumType {

	ReverseOff(0, "Video Reverse Off"),
	ReverseOnly(1, "Video Reverse Only"),
	ReverseAndStandardBar(2, "Video Reverse and Standard Bar Codes");
	
	private final int mCode;
	private final String mName;
	
	private VideoReverse(int code, String name) {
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
	 * Maps a code back to its mode; codes outside 0..2, for example 3, return ReverseOff.
	 */
	public static VideoReverse valueOf(int code) {
		for(VideoReverse type : VideoReverse.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		
		return VideoReverse.ReverseOff;
	}
	
}
