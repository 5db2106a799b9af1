package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ellevio.lib.util.diagnotics.ATLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns attached USB devices into UsbSerialDriver instances, using a ProbeTable for non-CDC
 * devices.
 */
public class UsbSerialProber {

    /**
     * Assigned only in the constructor, so it stays null until the first instance is built.
     */
    private static String TAG;
    /**
     * Log level passed to ATLog.debug for the trace lines in this class.
     */
    private static final int INFO = 7;

    private final ProbeTable mProbeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        TAG = getClass().getName();
        mProbeTable = probeTable;
    }

    /**
     * Probe a device for a suitable driver.
     *
     * Calls {@link ProbeTable#findDriver(int, int)} to do the lookup, and then instantiates the
     * resulting class.
     *
     * @param device the device to be probed
     * @return a new {@link UsbSerialDriver} instance; throws if no match is found
     */
    public UsbSerialDriver probeDevice(UsbDevice device) throws Exception {
        if(device == null) {
            ATLog.e(TAG, "%s() - parameter is null !!!", ATLog.getMethodName());
            throw new RuntimeException(new NullPointerException());
        }

        int vendorId    = device.getVendorId();
        int productId   = device.getProductId();
        // CDC-class devices skip the probe table entirely, so a CDC device always gets
        // CdcAcmSerialDriver whatever its vendor or product id.
        boolean isCDC   = device.getDeviceClass() == UsbConstants.USB_CLASS_COMM;

        Class<? extends UsbSerialDriver> driverClass = null;

        if (isCDC) {        // CDC Driver Only
            driverClass = CdcAcmSerialDriver.class;
        } else {
            driverClass = mProbeTable.findDriver(vendorId, productId);
        }

        // Reached when the table has no entry for this vendor/product pair. The method throws
        // rather than returning null.
        if(driverClass == null) {
            ATLog.e(TAG, "ERROR. %s() - class is null !!!", ATLog.getMethodName());
            throw new RuntimeException(new NullPointerException());
        }

        UsbSerialDriver driver = null;

        try {
            // Every driver class must declare a public constructor taking exactly one UsbDevice,
            // or this lookup fails.
            Constructor<? extends UsbSerialDriver> ctor = driverClass.getConstructor(UsbDevice.class);
            try {
                // Every reflection failure is logged and rethrown wrapped in RuntimeException, so
                // the caller sees one exception type.
                driver = ctor.newInstance(device);
            } catch (InstantiationException e) {
                ATLog.e(TAG, e, "ERROR. %s() - Instantiation Exception", ATLog.getMethodName());
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                ATLog.e(TAG, e, "ERROR. %s() - Illegal Access Exception", ATLog.getMethodName());
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                ATLog.e(TAG, e, "ERROR. %s() - Invocation Target Exception", ATLog.getMethodName());
                throw new RuntimeException(e);
            }
        } catch (NoSuchMethodException e) {
            ATLog.e(TAG, e, "ERROR. %s() - No Such Method Exception", ATLog.getMethodName());
            throw new RuntimeException(e);
        }

        ATLog.debug(TAG, INFO, "()");

        return driver;
    }

    /**
     * Returns a new {@link UsbSerialProber} configured to handle default device types.
     */
    public static UsbSerialProber getDefaultProber() throws Exception {
        // Builds a new table on each call; changing the returned prober does not touch other
        // probers.
        return new UsbSerialProber(getDefaultProbeTable());
    }

    /**
     * Returns a new {@link ProbeTable} configured with the default device types.
     *
     * This may be used as a starting point to add further devices.
     */
    public static ProbeTable getDefaultProbeTable() throws Exception {
        ProbeTable probeTable = new ProbeTable();
        // Only the CDC-ACM driver is registered by default. Callers add other drivers to the
        // returned table.
        probeTable.addDriver(CdcAcmSerialDriver.class);

        return probeTable;
    }

    /**
     * Finds and builds all possible UsbSerialDrivers from the attached USB devices
     *
     * @return list of drivers for the devices that could be probed
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) throws Exception{
        List<UsbSerialDriver> result = new ArrayList<>();

        if(usbManager == null) {
            ATLog.e(TAG, "ERROR. %s() - parameter is null !!!");
            throw new IllegalArgumentException("parameter is null !!!");
        }

        // Each device is probed on its own. A device that throws is logged and skipped, so one bad
        // device does not abort the scan.
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            try {
                final UsbSerialDriver driver = probeDevice(usbDevice);
                if (driver != null) {
                    result.add(driver);
                }
            } catch(Exception e) {
                ATLog.e(TAG, e, "ERROR. %s() - Occur Exception", ATLog.getMethodName());
            }
        }

        ATLog.debug(TAG, INFO, "()");

        // May be empty, but is never null.
        return result;
    }

}
