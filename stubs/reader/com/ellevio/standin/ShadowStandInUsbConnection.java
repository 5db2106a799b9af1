/*
 * A plain stand-in for the reader device, for tests and the start runner: the part of the USB
 * link Robolectric's ShadowUsbDeviceConnection leaves out. Its bulkTransfer always writes to the
 * outgoing stream; here a transfer on an IN endpoint reads what writeIncomingData gave, as the
 * device's bulk IN endpoint would. Registered for all tests in robolectric.properties.
 */
package com.ellevio.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection real;

    /** Set when the stand-in is unplugged: every transfer fails from then on. */
    volatile boolean unplugged;

    private final Object lock = new Object();
    private byte[] incoming = new byte[0];

    /** The device port of the stand-in plugged in as this connection's device, if any. */
    private StandIns.UsbPort port() {
        UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
        return device == null ? null : StandIns.USB.get(device.getDeviceName());
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        boolean claimed = super.claimInterface(intf, force);
        StandIns.UsbPort port = port();
        // The data interface comes last; the outgoing stream is final from here on.
        if (claimed && port != null && intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
            port.connection = this;
        }
        return claimed;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        StandIns.UsbPort port = port();
        if (port != null && port.connection == this && intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
            port.connection = null;
        }
        return super.releaseInterface(intf);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (unplugged) {
            return -1;
        }
        if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        synchronized (lock) {
            // As on a device: wait up to timeout ms (0 = no limit), -1 when nothing came.
            long end = System.currentTimeMillis() + timeout;
            try {
                while (incoming.length == 0) {
                    long left = end - System.currentTimeMillis();
                    if (timeout > 0 && left <= 0) return -1;
                    lock.wait(timeout > 0 ? left : 0);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            int count = Math.min(length, incoming.length);
            System.arraycopy(incoming, 0, buffer, offset, count);
            incoming = Arrays.copyOfRange(incoming, count, incoming.length);
            return count;
        }
    }

    /** Bytes the device sends: the host reads them with bulk transfers on the IN endpoint. */
    @Override
    public void writeIncomingData(byte[] data) {
        synchronized (lock) {
            byte[] joined = Arrays.copyOf(incoming, incoming.length + data.length);
            System.arraycopy(data, 0, joined, incoming.length, data.length);
            incoming = joined;
            lock.notifyAll();
        }
    }
}
