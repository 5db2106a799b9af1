/*
 * Sends commands to a barcode module through an IProtocol and turns the module's events into
 * listener calls. Each command is two ASCII bytes. Start and stop actions go through post without
 * waiting, while the other commands go through send, which waits up to mTimeout for a Response,
 * and any code other than NoError becomes an ATException. Parameter reads and writes use a
 * length-prefixed frame capped at MAX_PARAM_LENGTH bytes. PumpEvent decodes incoming read events
 * with the charset from setCharset and forwards them to the listener given at construction.
 */
package com.ellevio.lib.module.barcode.module;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.types.ModuleBarcodeType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;

public class ATModuleBarcode {

	protected String TAG = ATModuleBarcode.class.getSimpleName();

	/**
	 * This is the payload limit for parameter frames; longer input is cut to this many bytes
	 * before sending, with no error.
	 */
	private static final int MAX_PARAM_LENGTH = 190;

	protected static final int DEFAULT_TIMEOUT = 3000;

	protected static final int INFO = 6;

	private ModuleBarcodeType mType;
	private IProtocol mProtocol;
	protected IModuleBarcodeEventListener mListener;
	protected int mTimeout;
	private Charset mCharset;

	public ATModuleBarcode(ModuleBarcodeType type, IProtocol protocol, IModuleBarcodeEventListener listener) {

		mType = type;
		mProtocol = protocol;
		mTimeout = DEFAULT_TIMEOUT;
		mListener = listener;
		mCharset = Charset.defaultCharset();

	}

	public ModuleBarcodeType getType() {
		return mType;
	}

	public IProtocol getProtocol() {
		return mProtocol;
	}

	public int getTimeout() {
		return mTimeout;
	}

	/**
	 * The new timeout applies to the send-based calls made afterwards: getVersion, getBarcodeParam
	 * and setBarcodeParam.
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public ResultCode startDecode() {

		ResultCode ret = ResultCode.NoError;

		if ((ret = getProtocol().post((byte) 'a', (byte) 'd', null)) != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. startDecode() - Failed to send action [%s]", ret);
			return ret;
		}

		ATLog.i(TAG, INFO, "INFO. startDecode()");

		return ResultCode.NoError;

	}

	public ResultCode stopAction() {

		ResultCode ret = ResultCode.NoError;

		if ((ret = getProtocol().post((byte) 'a', (byte) 's', null)) != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. stopAction() - Failed to send action [%s]", ret);
			return ret;
		}

		ATLog.i(TAG, INFO, "INFO. stopAction()");

		return ResultCode.NoError;

	}

	public String getVersion() throws ATException {

		Response response = null;
		if ((response = getProtocol().send((byte) 'r', (byte) 'K', null, mTimeout)).getCode() != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. getVersion() - Failed to response [%s]", response.getCode());
			throw new ATException(response.getCode());
		}

		String version = BitConvert.toString(response.getData());

		ATLog.i(TAG, INFO, "INFO. getVersion() - [%s]", version);

		return version;

	}

	public byte[] getBarcodeParam(byte[] param) throws ATException {

		// The frame is one length byte followed by the bytes, so a 3-byte param becomes 4 bytes
		// with sends[0] = 3, and a 200-byte param is cut to 190.
		int length = (param.length > MAX_PARAM_LENGTH) ? MAX_PARAM_LENGTH : param.length;

		byte[] sends = new byte[length + 1];
		sends[0] = (byte) length;

		System.arraycopy(param, 0, sends, 1, length);

		Response response = null;
		if ((response = getProtocol().send((byte) 'r', (byte) 'H', sends, mTimeout)).getCode() != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. getBarcodeParam([%s]) - Failed to response [%s]", Dump.dump(param), response.getCode());
			throw new ATException(response.getCode());
		}

		byte[] response_data = response.getData();

		// The reply uses the same layout: for data {2, x, y}, length 2 plus 1 matches the array
		// length of 3 and values becomes {x, y}, while any mismatch throws InvalidResponseData.
		int response_length = response_data[0];
		if (response_data.length != response_length + 1) {
			ATLog.e(TAG, "ERROR. getBarcodeParam([%s]) - Failed to invalid response data length", Dump.dump(param));
			throw new ATException(ResultCode.InvalidResponseData);
		}

		byte[] values = new byte[response_length];
		System.arraycopy(response_data, 1, values, 0, response_length);

		ATLog.i(TAG, INFO, "INFO. getBarcodeParam([%s]) - [%s]", Dump.dump(param), Dump.dump(values));

		return values;

	}

	public void setBarcodeParam(byte[] values) throws ATException {

		// Builds the same length-prefixed frame as getBarcodeParam; only the response code is
		// checked, and the response data is ignored.
		int value_length = (values.length > MAX_PARAM_LENGTH) ? MAX_PARAM_LENGTH : values.length;

		byte[] sends = new byte[value_length + 1];
		sends[0] = (byte) value_length;

		System.arraycopy(values, 0, sends, 1, value_length);

		Response response = null;
		if ((response = getProtocol().send((byte) 'w', (byte) 'H', sends, mTimeout)).getCode() != ResultCode.NoError) {
			ATLog.e(TAG, "ERROR. setBarcodeParam([%s]) - Failed to response [%s]", Dump.dump(values), response.getCode());
			throw new ATException(response.getCode());
		}

		ATLog.i(TAG, INFO, "INFO. setBarcodeParam(%s)", Dump.dump(values));

	}

	public Charset getCharset() {
		return mCharset;
	}

	public void setCharset(Charset value) throws ATException {

		// Rejects a charset the runtime cannot look up by name and leaves the previous one in
		// place.
		if (!Charset.isSupported(value.name())) {
			ATLog.e(TAG, "ERROR. setCharset() - Not supported [%s]", value.name());
			throw new ATException(ResultCode.NotSupported);
		}

		mCharset = value;

		ATLog.i(TAG, INFO, "INFO. setCharset(%s)", value.name());

	}

	/**
	 * Only event type 'C' is decoded. The payload is decoded as text, its first two characters are
	 * a hexadecimal barcode id, and the rest is the barcode data, so "1A12345" gives id 0x1A and
	 * data "12345". A payload shorter than two characters makes substring throw. Every event type
	 * is logged when INFO logging is on.
	 */
	public void PumpEvent(int eventType, byte[] passing) {

		String rwbuff = null;

		switch (eventType) {

		case (int)'C': // Read Barcode
			rwbuff = new String(passing, mCharset);
			byte barcode_id = StringUtil.toByte(rwbuff.substring(0, 2), 16);
			rwbuff = rwbuff.substring(2);

			if (mListener != null) {
				mListener.onReadBarcode(barcode_id, rwbuff, null);
			}

			break;

		}

		if (ATLog.isLogging(INFO)) {
			ATLog.i(TAG, INFO, "INFO. PumpEvent([%c], [%s])", eventType, Dump.dump(passing));
		}

	}

	public interface IModuleBarcodeEventListener {

		void onReadBarcode(int barcodeId, String barcodeData, Object param);

	}

}
