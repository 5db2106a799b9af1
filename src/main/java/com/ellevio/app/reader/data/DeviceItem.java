package com.ellevio.app.reader.data;

import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * One registered or discovered reader: its model, link, name and address. Identity is name,
 * address and connect type, the same as the stored record's key.
 */
public class DeviceItem implements Serializable {

    /**
     * The reader models the app works with; a device name must start with one of their names.
     * Longer names come first so AT188NP is not taken for AT188N.
     */
    private static final DeviceType[] SUPPORTED_TYPES = {
            DeviceType.AT188NP, DeviceType.AT188N, DeviceType.AT388, DeviceType.ATS100,
            DeviceType.ATS200, DeviceType.ATD100, DeviceType.AT288NS, DeviceType.ASR250G,
            DeviceType.RFPrisma };

    private final DeviceType mType;
    private final ConnectType mConnectType;
    private final String mName;
    private final String mMac;
    private final String mAddress;
    private final boolean mAutoConnect;

    public DeviceItem(DeviceType type, ConnectType connType, String name, String mac, String address, boolean autoConnect) {
        mType = type;
        mConnectType = connType;
        mName = name;
        mMac = mac;
        mAddress = address;
        mAutoConnect = autoConnect;
    }

    public DeviceItem(ConnectType connType, String name, String address) {
        this(connType, name, address, false);
    }

    public DeviceItem(ConnectType connType, String name, String address, boolean autoConnect) {
        // Built this way, the address also serves as the MAC. The type comes from the name prefix,
        // and is Unknown when no supported prefix matches.
        this(typeOf(name), connType, name, address, address, autoConnect);
    }

    public DeviceType getType() {
        return mType;
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mMac;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean getAutoConnect() {
        return mAutoConnect;
    }

    /**
     * Whether a device of this name is a supported reader; false for null.
     */
    public static boolean contains(String deviceName) {
        return typeOf(deviceName) != DeviceType.Unknown;
    }

    private static DeviceType typeOf(String deviceName) {
        if (deviceName == null) {
            return DeviceType.Unknown;
        }
        // Locale.US keeps case folding independent of the device language. For example, a Turkish
        // locale would change how "i" is upper-cased.
        String name = deviceName.toUpperCase(Locale.US);
        for (DeviceType type : SUPPORTED_TYPES) {
            // This is a prefix test and the first match wins, so "at188np-01" is AT188NP only
            // because AT188NP is tried before AT188N.
            if (name.startsWith(type.toString().toUpperCase(Locale.US))) {
                return type;
            }
        }
        return DeviceType.Unknown;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceItem)) {
            return false;
        }
        DeviceItem item = (DeviceItem) o;
        // Type, MAC and auto-connect take no part in equality. Two null names, or two null
        // addresses, count as equal.
        return Objects.equals(mName, item.mName) && Objects.equals(mAddress, item.mAddress)
                && mConnectType == item.mConnectType;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal items land in the same
        // HashMap or HashSet bucket.
        return Objects.hash(mName, mAddress, mConnectType);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %s, %s, %s, %s", mType, mConnectType, mName, mMac, mAddress, mAutoConnect);
    }
}
