package com.ellevio.lib.transport.ble;

/**
 * <pre>
 *
 * Description	: Bluetooth Low Energy Transport Event Interface Class
 * </pre>
 */
public interface IBluetoothLeEvent {
    void onConnecting(int errorCode);

    void onConnected(int errorCode);

    /**
     * Fired while a disconnect is in progress, before onDisconnected for the same link.
     */
    void onDisonnecting(int errorCode);

    void onDisconnected(int errorCode);

    /**
     * Delivers raw bytes exactly as received; framing and parsing are left to the implementer.
     */
    void onReceivedData(byte[] buffer);
}
