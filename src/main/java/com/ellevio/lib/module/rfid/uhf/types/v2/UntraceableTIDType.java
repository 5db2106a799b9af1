package com.ellevio.lib.module.rfid.uhf.types.v2;

import com.ellevio.lib.types.IEnumType;

/**
 * <p>Specifies the TID to hide when it responds Gen2 Tag. This can be updated only when the tag is killed, locked or memory is written. Moreover, it can be applied to the next command stream.</p>
 * <p>In case of using multiple tags, it's good to indicate this.</p>
 * @ingroup Enum
 */
public enum UntraceableTIDType implements IEnumType {
	/**
	 * <p>All TID are responded.</p>
	 */	
	HideNone(0x00, "Hide None"),
	/**
	 * <p>The TID of the tag containing the Sensitivity Range of tags which are spreaded only by the tags where the User Memory's bit "N" is "0" is responded.</p>
	 */
	HideSome(0x01, "Hide Some"),
	/**
	 * <p>The TID of the all tag is not responded.</p>
	 */
	HideAll(0x02, "Hide All");
	
	/**
	 * Cached once so valueOf does not copy the array from values() on every lookup.
	 */
	private static UntraceableTIDType[] mItems = UntraceableTIDType.values();
	private final int mCode;
	private final String mName;
	
	UntraceableTIDType(int code, String name) {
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
	 * Linear search; an unknown code falls back to HideNone, so callers never receive null.
	 */
	public static UntraceableTIDType valueOf(int code) {
		for(UntraceableTIDType item : mItems) {
			if(item.getCode() == code) return item;
		}
		return HideNone;
	}
}
