/*
 * Wraps a device reply as a result code plus optional payload. The byte-array constructor passes
 * the buffer to getResultCode, which reads the first four bytes, and then copies the rest into
 * mData.
 */
package com.ellevio.lib.protocol;

import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.util.Locale;

public class Response {
	private static final String TAG = Response.class.getSimpleName();
	private static final int INFO = 8;
	
	private static final byte RES_CODE_LENGTH = 0x04;
	
	private ResultCode mCode;
	private byte[] mData;
	
	
	public Response(int code) {
		this.mCode = ResultCode.valueOf(code);
		mData = null;
	}
	public Response(ResultCode code) {
		this.mCode = code;
		mData = null;
	}
	public Response(byte[] buffer) throws Exception {
		
		mCode = getResultCode(buffer);
		
		// A 10-byte buffer yields a 6-byte payload, while exactly four bytes leaves mData null, so
		// callers of getData must handle null.
		if(buffer.length > RES_CODE_LENGTH) {
			mData = new byte[buffer.length - RES_CODE_LENGTH];
			System.arraycopy(buffer, RES_CODE_LENGTH, mData, 0, buffer.length - RES_CODE_LENGTH);
		}
		else {
			mData = null;
		}
	}
	
	public ResultCode getCode() {
		return mCode;
	}
	public byte[] getData() {
		return mData;
	}
	
	
	@Override
    public String toString() {
		return String.format(Locale.US, "%s, [%s]", mCode, Dump.dump(mData));
    }
	
	
	public static ResultCode getResultCode(byte[] buffer) throws Exception {
		// Null or fewer than four bytes throws before parsing, which also guards the constructor.
		if(buffer == null || buffer != null && buffer.length < RES_CODE_LENGTH) {
			throw new Exception("Invalid response data");
		}
		
		ResultCode code = ResultCode.valueOf(BitConvert.toInteger(buffer, 0, RES_CODE_LENGTH, 16));
	
		ATLog.i(TAG, INFO, "INFO. getResultCode([%s]) - [%s]", Dump.dump(buffer), code);
		
    	return code;
	}
}
