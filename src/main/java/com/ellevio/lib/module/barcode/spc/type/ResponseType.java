/*
 * Classifies a device reply byte: 6, 5 and 21 are the ASCII ACK, ENQ and NAK control codes named
 * in the labels, and 0 stands for Unknown.
 */
package com.ellevio.lib.module.barcode.spc.type;

import com.ellevio.lib.types.IEnumType;

public enum ResponseType implements IEnumType {

	Unknown(0, "Unknown"),
	Success(6, "Success , ACK"),
	InvalidCommand(5, "Invalid Command , ENQ"),
	InvalidData(21, "Invalid Data , NAK");
	
	private final int mCode;
	private final String mName;
	
	private ResponseType(int code, String name) {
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
	 * Any other value, such as 7, maps to Unknown, just as 0 does, so only 6 ever yields Success.
	 */
	public static ResponseType valueOf(int code) {

		for (ResponseType type : ResponseType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		return ResponseType.Unknown;
	}
	
}
