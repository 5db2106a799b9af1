/*
 * Protocol for the AT288 whose overrides never touch the transport: start only logs and returns
 * false, stop only logs, both ResultCode post overloads and send return null, and the timed post
 * does nothing.
 */
package com.ellevio.lib.atx88.protocol;

import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATProtocolAT288 extends ATProtocol {

    /**
     * Instantiates a new AT X88 protocol.
     */
    public ATProtocolAT288(ATransport t) {

        super ( t );
        TAG = getClass().getName();

    }

    @Override
    public boolean start() {
        ATLog.debug( TAG, 7, "()");
        // False tells callers the protocol did not start.
        return false;
    }

    @Override
    public void stop() {
        ATLog.debug( TAG, 7, "()");
    }

    @Override
    public ResultCode post(byte cmd, byte xcmd, byte[] param) {
        // Callers get null here rather than a ResultCode.
        return null;
    }

    @Override
    public ResultCode post(byte[] param) {
        return null;
    }

    @Override
    public void post(short nsid, byte cmd, byte[] data, int timeout) {
    }

    @Override
    public Response send(byte cmd, byte xcmd, byte[] data, int timeout) {
        return null;
	}
}
