/*
 * Abstract base for protocols that run over an ATransport. The constructor stores the transport,
 * which getTransport returns, and starts the last error at NoError. Subclasses supply start and
 * stop, and can use the protected integer constants, TAG and both fields.
 */
package com.ellevio.lib.reader.protocol;

import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;

public abstract class ATProtocol implements IProtocol {
	/*
	 * Constants
	 */
	protected static final int DEBUG = 2;
	protected static final int INFO	 = 7;
	protected static final int IO	 = 8;
	protected static final int DETAIL = 9;
	
	/*
	 * Members
	 */
	protected String TAG = ATProtocol.class.getSimpleName();
	
	protected ATransport mTransport;
	protected ResultCode mLastError;
	
	/**
	 * 통신 객체를 반환합니다.
	 */
	public ATransport getTransport( ) {
		return mTransport;
	}
	
	/**
	 * 생성자를 정의합니다.
	 * @param transport 통신 객체
	 */
	public ATProtocol(ATransport transport) {
		mTransport = transport;
		mLastError = ResultCode.NoError;
	}
	

	public abstract boolean start();
	/**
	 * 수신 작업을 종료합니다.
	 */
	public abstract void stop();

}
