package com.ellevio.lib.diagnostics;

import android.annotation.SuppressLint;

import com.ellevio.lib.types.ResultCode;

/**
 * Checked exception that carries a ResultCode instead of a message; getMessage stays null because
 * no detail string is passed to Exception.
 */
@SuppressLint("NewApi")
public class ATException extends Exception {

    /****************************************************************************************************
     * Members
     ****************************************************************************************************/

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -4151695467872484869L;

    /** The code. */
    private ResultCode mCode;

    /****************************************************************************************************
     * Constructors
     ****************************************************************************************************/

    /**
     * Instantiates a new AT exception.
     * @param code  Result Code
     */
    public ATException ( ResultCode code ) {

        // The code may be null, since the constructor does not check it.
        mCode = code;

    }

    /****************************************************************************************************
     * Public Methods
     ****************************************************************************************************/

    /**
     * Gets the code.
     * @return the Result Code
     */
    public ResultCode getCode() {

        return mCode;

    }
}
