/*
 * Collects scanner parameters in insertion order and turns them into a single query string. add
 * accepts single items or arrays and logs and returns false for a null argument. getQueryCommand
 * joins each item's token followed by "?" with ";" and ends the result with ".". getCount and both
 * add methods are synchronized on the instance.
 */
package com.ellevio.lib.module.barcode.spc.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

public class SPCParamNameList {

    // Constants

    private static final String TAG = "SPCParamNameList";

    private static final String STORE_COMMAND = ".";
    private static final String QUERY_COMMAND = "?";


    // Variables

    private ArrayList<SPCParamName> mList;


    // Properties

    public synchronized int getCount() {
        return mList.size();
    }


    // Constructor

    public SPCParamNameList() {
        mList = new ArrayList<>();
    }

    public SPCParamNameList(SPCParamName item) {
        mList = new ArrayList<>();
        add(item);
    }

    public SPCParamNameList(SPCParamName[] items) {
        mList = new ArrayList<>();
        add(items);
    }


    // Methods

    public synchronized boolean add(SPCParamName item) {

        if (item == null) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }

        return mList.add(item);
    }

    public synchronized boolean add(SPCParamName[] items) {

        if (items == null) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }

        // ArrayList.add always returns true, so for any non-null array, including an empty one
        // that adds nothing, the result stays true.
        boolean result = true;
        for (SPCParamName item : items) {
            result &= mList.add(item);
        }

        return result;
    }

    /**
     * Return the query command for the parameter list as a String.
     *
     * @return Returns the query command string.
     *
     * @throws ATException if the parameter list is empty
     */
    public String getQueryCommand(int length) throws ATException {

        // Example: a list holding Code39Append and QRCodeAppend yields "C39APP?;QRCAPP?.".
        return getCommand(QUERY_COMMAND, length);
    }

    // Joins each parameter command followed by the given suffix with ';' and terminates with '.'
    private String getCommand(String prefix, int length) throws ATException {

        StringBuilder stringBuilder = new StringBuilder();

        // An empty list is logged and throws ATException with InvalidParameter, so at least one
        // parameter must be added before building a command.
        if (mList == null || mList.size() == 0) {

            ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
            throw new ATException(ResultCode.InvalidParameter);
        }

        for (SPCParamName param : mList) {

            // The separator goes in only once something has been appended, so the result has no
            // leading ";".
            if (stringBuilder.length() > 0) {
                stringBuilder.append(";");
            }

            stringBuilder.append(param.getCommand());
            stringBuilder.append(prefix);
        }

        // Every result ends with this "." after the last entry's suffix.
        stringBuilder.append(STORE_COMMAND);
        return stringBuilder.toString();
    }
}
