package com.ellevio.lib.reader.device;

import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;

/**
 * Base of the reader devices: pairs a transport with the protocol a subclass creates on it.
 */
public abstract class ATDevice {

    /**
     * Not final, so each subclass constructor replaces it with its own name.
     */
    protected String TAG = ATDevice.class.getSimpleName();

    protected ATransport mTransport;
    protected ATProtocol mProtocol;

    public ATDevice(ATransport transport) {
        mTransport = transport;
        // A subclass constructor must create mProtocol. Until it does, start() returns false and
        // stop() does nothing.
        mProtocol = null;
    }

    public ATProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * Starts the protocol's receive processing; returns whether it began.
     */
    public boolean start() {
        // The null check short-circuits, so a missing protocol means false, not an exception.
        return mProtocol != null && mProtocol.start();
    }

    public void stop() {
        if (mProtocol != null) {
            mProtocol.stop();
        }
    }

    /**
     * Reads the firmware version from the device.
     */
    public abstract String getVersion();
}
