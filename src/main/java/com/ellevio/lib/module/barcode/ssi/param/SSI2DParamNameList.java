/*
 * Collects barcode parameter names and turns them into one byte array by writing each name's
 * command bytes back to back, in the order they were added. The add methods and getCount use the
 * instance lock to guard the list. getBytes then walks the list, throws when the list is empty,
 * and otherwise returns the joined commands.
 */
package com.ellevio.lib.module.barcode.ssi.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SSI2DParamNameList {

	private final static String TAG = SSI2DParamNameList.class.getSimpleName();

	/**
	 * Names are kept in insertion order, which is the order getBytes emits them, and duplicates
	 * are kept.
	 */
	private ArrayList<SSI2DParamName> mList;

	public SSI2DParamNameList() {
		mList = new ArrayList<SSI2DParamName>();
	}

	public SSI2DParamNameList(SSI2DParamName param) {
		mList = new ArrayList<SSI2DParamName>();
		add(param);
	}

	public SSI2DParamNameList(SSI2DParamName[] params) {
		mList = new ArrayList<SSI2DParamName>();
		add(params);
	}

	public synchronized int getCount() {
		return mList.size();
	}

	public synchronized boolean add(SSI2DParamName item) {
		if (item == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		return mList.add(item);
	}

	/**
	 * Each element is appended as given, in order; an empty array adds nothing and returns true.
	 */
	public synchronized boolean add(SSI2DParamName[] items) {
		if (items == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		boolean bResult = true;
		for (SSI2DParamName pram : items) {
			bResult &= mList.add(pram);
		}
		return bResult;
	}

	public byte[] getBytes(int timeout) throws ATException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// An empty list is treated as an error rather than producing an empty array.
		if (mList == null || mList.size() == 0) {
			ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
			throw new ATException(ResultCode.InvalidParameter);
		}

		for (SSI2DParamName obj : mList) {
			try {
				baos.write(obj.getCommand());
			} catch (IOException e) {
				ATLog.e(TAG,
						"ERROR. getBytes() - Failed to write %s parameter name",
						obj.toString());
			}
		}

		try {
			baos.flush();
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. getBytes() - Failed to flush parameter");
			return null;
		}

		byte[] buffer = baos.toByteArray();

		try {
			baos.close();
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. getBytes() - Failed to close parameter");
			return null;
		}

		return buffer;
	}
}
