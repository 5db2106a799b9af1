package com.ellevio.lib.protocol;

import com.ellevio.lib.types.ResultCode;

/**
 * @ingroup Interface
 * @page IProtocol IProtocol Interface
 * 응답을 받은 데이터를 보낼 프로토콜의 명령을 작성한다.<br>
 * 하드웨어에 명령을 해당 프로토콜 명령에 맞춰서 전송한다.<br>
 * 응답이 오면 해당 명령을 Response class 로 변환한다.<br>
 *
 */
public interface IProtocol {
	/**
	 * Asynchronous send addressed by handle; returns nothing, so any result must arrive by another
	 * path.
	 */
	public abstract void post(short handle, byte cmd, byte[] data, int timeout);
	public abstract ResultCode post(byte cmd, byte action, byte[] data);
	public abstract ResultCode post(byte[] data);
	/**
	 * Blocking request that waits up to timeout for a reply and returns it as a Response.
	 */
	public abstract Response send(byte cmd, byte action, byte[] data, int timeout);
}
