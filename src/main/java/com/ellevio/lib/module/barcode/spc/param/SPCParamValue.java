/*
 * Holds one parameter together with a value of any type and a response type. Only the constructors
 * set the name, while the value and the response can be replaced later. Constructors that take no
 * response start it at ResponseType.Unknown, and the one-argument form leaves the value null.
 */
package com.ellevio.lib.module.barcode.spc.param;

import com.ellevio.lib.module.barcode.spc.type.ResponseType;

public class SPCParamValue {


    private SPCParamName mName;
    private ResponseType mResponse;

    private Object mValue;


    // Constructor

    public SPCParamValue(SPCParamName name) {
        mName = name;
        mValue = null;
        mResponse = ResponseType.Unknown;
    }

    public SPCParamValue(SPCParamName name, Object value) {
        mName = name;
        mValue = value;
        mResponse = ResponseType.Unknown;
    }

    public SPCParamValue(SPCParamName name, Object value, ResponseType response) {
        mName = name;
        mValue = value;
        mResponse = response;
    }


    // Properties

    public SPCParamName getName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public ResponseType getResponse() {
        return mResponse;
    }

    public void setResponse(ResponseType response) {
        mResponse = response;
    }

    /**
     * Compares by reference, which for enum constants means identity. This overloads rather than
     * overrides Object.equals, so collections that call equals(Object) do not use it.
     */
    public boolean equals(SPCParamName name) {
        return (mName == name);
    }
}
