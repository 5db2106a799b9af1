package com.ellevio.lib.transport.ble;

import java.util.UUID;

/**
 * GATT identifiers of the readers' BLE serial module: one service with a notifying read
 * characteristic (device to host) and a write characteristic (host to device).
 */
public class BluetoothLeServiceId {
    public static final UUID UUID_BT53H_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BT53H_READ_CHAR = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BT53H_WRITE_CHAR = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
