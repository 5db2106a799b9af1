package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB serial device. setDTR and setRTS return the control transfer's result,
 * negative on failure.
 */
public interface UsbSerialPort {

    /**
     * The caller obtains the connection and passes it in.
     */
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Reads what the device sent, waiting a short while; returns the byte count, 0 when nothing came.
     */
    int read(byte[] dest) throws IOException;

    void write(byte[] src, int offset, int length) throws IOException;

    /**
     * Same as the four-argument write, but with the caller's timeout.
     */
    void write(byte[] src, int offset, int length, int timeout) throws IOException;

    /**
     * Callers check the sign of the result, since a negative value means the transfer failed.
     */
    int setDTR(boolean value) throws IOException;

    int setRTS(boolean value) throws IOException;
}
