/*
 * Holds three on/off notification flags, indexed by the BEEP, VIBRATE and LIGHT constants, and
 * converts them to and from an int mask where flag i is bit i. The int constructor and setValue
 * decode a mask, getValue encodes one, and toString joins the names of the enabled flags with
 * commas.
 */
package com.ellevio.lib.reader.params;

public class NotifyMethod {
	/*
	 * Constants
	 */
	public static final int BEEP   		= 0;
	public static final int VIBRATE		= 1;
	public static final int LIGHT		= 2;
	public static final int MAX_METHOD 	= 3;

	
	/*
	 * Members
	 */
	private final String[] mNames = new String[] {
		"Beep", "Vibrate", "Light"
	};
	
	private boolean[] mIsMethods;
	
	
	/*
	 * Constructor
	 */
	public NotifyMethod() {
		mIsMethods = new boolean[] { false, false, false };
	}
	
	public NotifyMethod(boolean beep, boolean vibrate, boolean light) {
		mIsMethods = new boolean[] { beep, vibrate, light };
	}
	
	public NotifyMethod(int value) {
		mIsMethods = new boolean[] { false, false, false };
		setValue(value);
	}
	
	
	/*
	 * Methods
	 */
	public String getName(int index) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException here and in getMethod and
		// setMethods.
		return mNames[index];
	}
	
	public synchronized boolean getMethod(int nIndex)
	{
		return mIsMethods[nIndex];
	}
	
	public synchronized void setMethods(int index, boolean isEnable)
	{
		mIsMethods[index] = isEnable;
	}
	
	public synchronized int getValue()
	{
		int value = 0;
		
		for (int i = 0; i < MAX_METHOD; i++) {
			// Adds bit i for each enabled flag; beep and light on give 1 + 4 = 5.
			value += mIsMethods[i] ? (1 << i) : 0;
		}
		
		return value;
	}
	
	public synchronized void setValue(int value)
	{
		for (int i = 0; i < MAX_METHOD; i++) {
			// Only bits 0 to 2 are read, so higher bits are ignored, and every flag is
			// overwritten, so a mask of 0 clears all three.
			if ((value & (1 << i)) > 0) {
				mIsMethods[i] = true;
			} else {
				mIsMethods[i] = false;
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		for (int index = 0; index < MAX_METHOD; index++) {
			if (mIsMethods[index]) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				
				builder.append(mNames[index]);
			}
		}
		
		return builder.toString();
	}
}
