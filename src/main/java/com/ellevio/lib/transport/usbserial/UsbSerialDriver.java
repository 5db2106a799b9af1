package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A driver for one attached USB serial device and the ports it offers.
 */
public interface UsbSerialDriver {

    /**
     * The attached device this driver serves.
     */
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
