/*
 * Pairs one 1D parameter name with an untyped value, which starts as null when none is given.
 */
package com.ellevio.lib.module.barcode.ssi.param;

public class SSI1DParamValue {

    private SSI1DParamName mParamName;
    private Object mValue;

    public SSI1DParamValue(SSI1DParamName item) {
        mParamName = item;
        mValue = null;
    }

    public SSI1DParamValue(SSI1DParamName item, Object value) {
        mParamName = item;
        mValue = value;
    }

    public SSI1DParamName getName() { return mParamName; }
    public Object getValue() {
        return mValue;
    }
    public void setValue(Object value) {
        mValue = value;
    }

    /**
     * Overloads rather than overrides Object.equals, matching only when this holds exactly the
     * given enum constant.
     */
    public boolean equals(SSI1DParamName other) {
        return this.mParamName == other;
    }

}
