package com.ellevio.lib.module.rfid.uhf.types.v2;

import com.ellevio.lib.types.IEnumType;

/**
 * <p>Specifies the tag respond level.</p>
 * <p>Only in the case of 'Reduced', it makes it possible to be read in the 0~1M range.</p>
 * @ingroup Enum
 */
public enum UntraceableRangeType implements IEnumType {
	/**
	 * <p>The tag responds regardless of the User Memory's bit "N"</p>
	 */
	Normal(0x00, "Normal"),
	/**
	 * <p>In case of displaying the User Memory's bit "N" so that it is '0"</p>
	 * <p>Tag responds at EPCC1G2 mode of normal.</p>
	 * <p>Tag doesn't respond at privacy mode.</p>
	 */
	ToggleTemporarily(0x01, "Toggle Temporarily"),
	/**
	 * <p>Reduced response range</p>
	 */
	Reduced(0x02, "Reduced");
	
	/**
	 * Cached once so valueOf does not copy the array from values() on every lookup.
	 */
	private static UntraceableRangeType[] mItems = UntraceableRangeType.values();
	private final int mCode;
	private final String mName;
	
	UntraceableRangeType(int code, String name) {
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
	 * Linear search over the three entries; an unknown code falls back to Normal instead of
	 * returning null or throwing.
	 */
	public static UntraceableRangeType valueOf(int code) {
		for(UntraceableRangeType item : mItems) {
			if(item.getCode() == code) return item;
		}
		return Normal;
	}
}
