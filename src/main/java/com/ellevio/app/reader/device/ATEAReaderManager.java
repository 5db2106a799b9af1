/*
 * Keeps the reader objects built from device records in one list. add picks a transport by connect
 * type and a reader class by model, then appends, so the list index identifies the reader for
 * other screens. All methods are synchronized on the manager.
 */
package com.ellevio.app.reader.device;

import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.lib.atx88.ATRFPrismaReader;
import com.ellevio.lib.atx88.ATn88DefaultReader;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.ATransportBluetooth;
import com.ellevio.lib.transport.ATransportBluetoothLe;
import com.ellevio.lib.transport.ATransportUsb;
import com.ellevio.lib.types.DeviceType;

import java.util.ArrayList;

/**
 * The readers of the registered devices, in list order; the index is the one the launcher hands
 * to MainActivity as "selected reader".
 */
public class ATEAReaderManager {

    private final ArrayList<ATEAReader> mReaders = new ArrayList<>();

    public synchronized ATEAReader get(int index) {
        return mReaders.get(index);
    }

    public synchronized int count() {
        return mReaders.size();
    }

    /**
     * Returns -1 when the reader is not in the list.
     */
    public synchronized int indexOf(ATEAReader reader) {
        return mReaders.indexOf(reader);
    }

    /**
     * Creates the reader of a device, with the transport of its link, and appends it.
     */
    public synchronized ATEAReader add(DeviceItem item) {
        ATransport transport;
        // Any connect type other than these three returns null and adds nothing.
        switch (item.getConnectType()) {
            case Bluetooth:
                transport = new ATransportBluetooth(item.getType(), item.getName(), item.getAddress());
                break;
            case BluetoothLe:
                transport = new ATransportBluetoothLe(item.getType(), item.getName(), item.getAddress());
                break;
            case USB:
                // Only the USB transport takes the auto-connect flag.
                transport = new ATransportUsb(item.getType(), item.getName(), item.getAddress(), item.getAutoConnect());
                break;
            default:
                return null;
        }

        // RFPrisma gets its own reader class; every other type, Unknown included, gets the default
        // reader.
        ATEAReader reader = item.getType() == DeviceType.RFPrisma ? new ATRFPrismaReader(transport) : new ATn88DefaultReader(transport);
        mReaders.add(reader);
        return reader;
    }

    /**
     * Later readers shift down one place, so indexes held for them elsewhere change.
     */
    public synchronized ATEAReader remove(int index) {
        return mReaders.remove(index);
    }
}
