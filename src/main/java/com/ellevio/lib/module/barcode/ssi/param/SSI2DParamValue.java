/*
 * Pairs one parameter name with an untyped value, whose runtime type must match what
 * SSI2DParamValueList.getBytes casts it to for that name.
 */
package com.ellevio.lib.module.barcode.ssi.param;

public class SSI2DParamValue {

	private SSI2DParamName mParamName;
	private Object mValue;

	public SSI2DParamValue(SSI2DParamName param) {
		mParamName = param;
		mValue = null;
	}

	public SSI2DParamValue(SSI2DParamName param, Object value) {
		mParamName = param;
		mValue = value;
	}

	public SSI2DParamName getName() {
		return mParamName;
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = value;
	}

	/**
	 * Enum constants compare by reference here.
	 */
	public boolean equals(SSI2DParamName item) {
		return mParamName == item ? true : false;
	}
}
