package com.ellevio.lib.transport.usbserial;

import android.util.Pair;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps USB vendor and product ids to the driver class that serves them. A driver class lists its
 * ids in a static getSupportedDevices() map of vendor id to product ids.
 */
public class ProbeTable {

    private final Map<Pair<Integer, Integer>, Class<? extends UsbSerialDriver>> mProbeTable = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public ProbeTable addDriver(Class<? extends UsbSerialDriver> driverClass) throws Exception {
        // getMethod finds only public methods, and invoke is called with a null receiver, so
        // getSupportedDevices must be public and static. Reflection failures reach the caller
        // through throws Exception.
        Method method = driverClass.getMethod("getSupportedDevices");
        Map<Integer, int[]> devices = (Map<Integer, int[]>) method.invoke(null);

        for (Map.Entry<Integer, int[]> entry : devices.entrySet()) {
            for (int productId : entry.getValue()) {
                // When a later driver lists the same vendor and product pair, its class replaces
                // the earlier one.
                mProbeTable.put(Pair.create(entry.getKey(), productId), driverClass);
            }
        }
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        // Returns null when no added driver lists this pair.
        return mProbeTable.get(Pair.create(vendorId, productId));
    }
}
