/*
 * Collects parameter names in insertion order and serialises them into one byte array by joining
 * each member's command bytes. Callers build the list through the constructors or add, then call
 * getBytes. getBytes refuses an empty list with an exception.
 */
package com.ellevio.lib.module.barcode.ssi.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SSI1DParamNameList {

    private static final String TAG = SSI1DParamNameList.class.getSimpleName();

    private ArrayList<SSI1DParamName> mList;

    public SSI1DParamNameList() {
        mList = new ArrayList<>();
    }

    public SSI1DParamNameList(SSI1DParamName data) {
        mList = new ArrayList<>();
        add(data);
    }

    public SSI1DParamNameList(SSI1DParamName[] data) {
        mList = new ArrayList<>();
        add(data);
    }

    public synchronized int getCount() {
        return mList.size();
    }

    /**
     * Rejects a null name with false and a logged error instead of storing it.
     */
    public synchronized boolean add(SSI1DParamName item) {
        if (item == null) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }

        return mList.add(item);
    }

    /**
     * A null array is rejected, but the elements are added without a null check. The result is the
     * AND of each individual add.
     */
    public synchronized boolean add(SSI1DParamName[] data) {
        if (data == null) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }

        boolean result = true;
        for (SSI1DParamName item : data)
            result &= mList.add(item);

        return result;
    }

    /**
     * For example, the list [Bookland_ISBN_Format, Decode_UPC_EAN_JAN_Supplementals] yields {0xF1,
     * 0x40, 0x10}. Members with empty command arrays contribute nothing. timeout is not used here.
     */
    public byte[] getBytes(int timeout) throws ATException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (mList == null || mList.size() == 0) {
            ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
            throw new ATException(ResultCode.InvalidParameter);
        }

        for (SSI1DParamName p : mList) {
            try {
                stream.write(p.getCommand());
            } catch (IOException e) {
                ATLog.e(TAG, "ERROR. getBytes() - Failed to write %s parameter name", p.toString());
            }
        }

        try {
            stream.flush();
        } catch (IOException e) {
            ATLog.e(TAG, "ERROR. getBytes() - Failed to flush parameter");
            return null;
        }

        byte[] nameBytes = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            ATLog.e(TAG, "ERROR. getBytes() - Failed to close parameter");
            return null;
        }

        return nameBytes;
    }

}
