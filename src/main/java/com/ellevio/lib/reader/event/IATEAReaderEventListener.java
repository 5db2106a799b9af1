package com.ellevio.lib.reader.event;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

/**
 * Handheld reader event callback interface.
 */
public interface IATEAReaderEventListener {

    /**
     * Reception for a reader state change.
     * @param reader : generated reader
     * @param state : reader state ({@link ConnectState})
     * @param params : extra parameters
     */
    void onReaderStateChanged(final ATEAReader reader, ConnectState state, Object params);

    /**
     * Reception for a reader action state change.
     * @param reader : generated reader
     * @param code : result code ({@link ResultCode})
     * @param action : action state ({@link ActionState})
     * @param params : extra parameters
     */
    void onReaderActionChanged(final ATEAReader reader, ResultCode code, ActionState action, Object params);

    /**
     * Reception for a reader operation mode changed.
     * @param reader : generated reader
     * @param mode : operation mode ({@link OperationMode})
     * @param params : extra parameters
     */
    void onReaderOperationModeChanged(final ATEAReader reader,OperationMode mode,Object params);

    /**
     * Reception for a reader battery state changed.
     * @param reader : generated reader
     * @param state : battery state
     * @param params : extra parameters
     */
    void onReaderBatteryState(final ATEAReader reader,int state,Object params);

    /**
     * Reception for a reader key changed.
     * @param reader : generated reader
     * @param type : key type ({@link KeyType})
     * @param state : key state ({@link KeyState})
     * @param params : extra parameters
     */
    void onReaderKeyChanged(final ATEAReader reader, KeyType type, KeyState state, Object params);

    /**
     * Reception for a reader usb charger state changed.
     * @param reader : generated reader
     * @param type : usb charger type
     * @param state : usb charger state
     * @param params : extra parameters
     */
    void onReaderUsbChargerChanged(final ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params);
}
