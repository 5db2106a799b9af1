/*
 * Pairs each transport kind with an integer code and display name; valueOf(int) overloads the
 * String form and scans the cached constants for a matching code.
 */
package com.ellevio.lib.transport.types;

import com.ellevio.lib.types.IEnumType;

public enum ConnectType implements IEnumType {
    Unknown(0, "Unknown"),
    Bluetooth(1, "Bluetooth"),
    BluetoothLe(2, "BluetoothLe"),
    Wifi(3, "Wifi"),
    USB(4, "USB"),
    UART(5, "UART");

    private static final ConnectType[] mItems = values();
    private final int mCode;
    private final String mName;

    ConnectType(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static ConnectType valueOf(int code) {

        for (ConnectType item : mItems)
            if (item.getCode() == code)
                return item;

        // Any unmatched code, such as 6, yields Unknown, the same result as code 0.
        return Unknown;
    }
}
