/*
 * Pairs each connection state with an integer code and display name, and maps a code back to its
 * state by scanning a cached copy of the constants.
 */
package com.ellevio.lib.transport.types;

import com.ellevio.lib.types.IEnumType;

public enum ConnectState implements IEnumType {
    Disconnected(0, "Disconnected"),
    Listen(1, "Listen"),
    Connecting(2, "Connecting"),
    Connected(3, "Connected");

    private static final ConnectState[] mItems = values();
    private final int mCode;
    private final String mName;

    ConnectState(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return this.mCode;
    }

    public String toString() {
        return this.mName;
    }

    public static ConnectState valueOf(int code) {
        for (ConnectState item : mItems)
            if (item.getCode() == code)
                return item;

        // Unmatched codes such as 7 or -1 yield Disconnected, the same state as code 0.
        return Disconnected;
    }
}
