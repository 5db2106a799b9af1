/*
 * Binds a device to the AT288 protocol: the constructor hands the transport to the base device and
 * builds an ATProtocolAT288 over that same transport, and version queries return an empty string.
 */
package com.ellevio.lib.atx88.device;

import com.ellevio.lib.atx88.protocol.ATProtocolAT288;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATDeviceAT288 extends ATDevice {

    /****************************************************************************************************
     * Constructors
     ****************************************************************************************************/

    /**
     * Instantiates a new AT288X device.
     * @param t     Transport
     */
    public ATDeviceAT288 ( ATransport t ) {

        super ( t );

        // Set after super() so this full class name, package included, replaces whatever tag the
        // base constructor left.
        TAG = getClass().getName();
        // Device and protocol share transport t, so both use one link.
        mProtocol = new ATProtocolAT288 ( t );

    }

    /****************************************************************************************************
     * Device methods
     ****************************************************************************************************/

    @Override
    public String getVersion() {
        ATLog.debug( TAG, 7, "() - [%s]", "" );
        return "";
    }
}
