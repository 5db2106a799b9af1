/*
 * Contract for a reader device: its identity, address and version, a last-error slot, the protocol
 * it talks through, and its current action state.
 */
package com.ellevio.lib.device;

import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;

public interface IReader {

    DeviceType getDeviceType();
    void setDeviceType( DeviceType value );

    String getDeviceName();
    void setDeviceName( String value );

    String getAddress();
    void setAddress( String value );

    String getVersion();
    int getVersionHexa();
    int getFullVersionHexa();

    /**
     * ATBarcode stores a failing code here and then calls checkError, and calls resetError after
     * success.
     */
    ResultCode getLastError();
    void setLastError( ResultCode error );
    void resetError();
    void checkError();

    IProtocol getProtocol();

    /**
     * ATBarcode refuses new work unless this returns Stop.
     */
    ActionState getAction();
    void setAction( ActionState action );

}
