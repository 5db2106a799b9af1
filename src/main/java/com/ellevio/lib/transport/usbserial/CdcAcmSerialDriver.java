/*
 * Gives an Android USB device one serial port that speaks CDC-ACM. open() picks the device's first
 * communication and first data interfaces, claims both, finds the data interface's bulk IN and OUT
 * endpoints, and sends the line coding. read() and write() move bytes over those bulk endpoints,
 * while setDTR and setRTS send the control line state to the control interface. Every transfer
 * needs a successful open() first and throws once close() has run.
 */
package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * USB CDC-ACM (virtual COM port) driver: claims the communication and data interfaces, sets the
 * line coding by control transfer and moves bytes over the data interface's bulk endpoints.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort();
    }

    /**
     * CDC devices are recognised by their class, so no vendor or product id is listed.
     */
    public static Map<Integer, int[]> getSupportedDevices() {
        return Collections.emptyMap();
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // The driver has exactly one port, created with the driver, and every call returns that
        // same port.
        return Collections.singletonList(mPort);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private static final int USB_RECIP_INTERFACE = 0x01;
        /**
         * USB_TYPE_CLASS (0x20) ORed with interface recipient 0x01 gives request type 0x21: a
         * host-to-device class request addressed to an interface.
         */
        private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private static final int BAUD_RATE = 115200;
        /**
         * Timeouts are in milliseconds: a bulk read waits at most 100 ms, and each write chunk may
         * wait 1000 ms unless the caller passes its own timeout.
         */
        private static final int READ_TIMEOUT = 100;
        private static final int WRITE_TIMEOUT = 1000;

        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbInterface mDataInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        /**
         * The last DTR and RTS values are kept, so setting one resends the other unchanged.
         */
        private boolean mDtr;
        private boolean mRts;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (mConnection != null) {
                throw new IOException("Already open");
            }

            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface intf = mDevice.getInterface(i);
                // Only the first interface of each class is taken; any later ones are ignored.
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && mControlInterface == null) {
                    mControlInterface = intf;
                } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && mDataInterface == null) {
                    mDataInterface = intf;
                }
            }
            if (mControlInterface == null || mDataInterface == null) {
                throw new IOException("No CDC control and data interfaces");
            }
            // Passing force true detaches any kernel driver bound to the interface before claiming
            // it.
            if (!connection.claimInterface(mControlInterface, true) || !connection.claimInterface(mDataInterface, true)) {
                throw new IOException("Could not claim the interfaces");
            }

            // Non-bulk endpoints, such as an interrupt endpoint, are skipped; with several bulk
            // endpoints, the last of each direction wins.
            for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = mDataInterface.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mReadEndpoint = ep;
                } else {
                    mWriteEndpoint = ep;
                }
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("No bulk endpoints");
            }

            // The connection is set only after every check, so a failed open leaves read and write
            // throwing Port closed. It must be set before the control message below, which needs
            // it.
            mConnection = connection;

            // 115200 baud, 1 stop bit, no parity, 8 data bits
            byte[] lineCoding = {
                    (byte) (BAUD_RATE & 0xff), (byte) ((BAUD_RATE >> 8) & 0xff),
                    (byte) ((BAUD_RATE >> 16) & 0xff), (byte) ((BAUD_RATE >> 24) & 0xff),
                    0, 0, 8 };
            // The baud rate is sent little endian: 115200 is 0x0001C200, sent as 0x00, 0xC2, 0x01,
            // 0x00. The transfer result is not checked.
            sendAcmControlMessage(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("Already closed");
            }
            // The field is cleared before release, so a second close throws Already closed and
            // later transfers throw Port closed. The connection passed to open is closed here too.
            mConnection = null;
            connection.releaseInterface(mDataInterface);
            connection.releaseInterface(mControlInterface);
            connection.close();
        }

        @Override
        public int read(byte[] dest) throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("Port closed");
            }
            int count = connection.bulkTransfer(mReadEndpoint, dest, dest.length, READ_TIMEOUT);
            // bulkTransfer returns a negative count on timeout or error, and both become 0, so
            // silence and failure both read as no data.
            return Math.max(count, 0);
        }

        @Override
        public void write(byte[] src, int offset, int length) throws IOException {
            write(src, offset, length, WRITE_TIMEOUT);
        }

        @Override
        public void write(byte[] src, int offset, int length, int timeout) throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("Port closed");
            }
            // Chunks are at least 64 bytes: 150 bytes with a 64-byte packet go out as 64, 64 and
            // 22. Each chunk is copied because this bulkTransfer form sends from index 0.
            int packetSize = Math.max(mWriteEndpoint.getMaxPacketSize(), 64);
            while (length > 0) {
                int size = Math.min(length, packetSize);
                byte[] packet = Arrays.copyOfRange(src, offset, offset + size);
                int written = connection.bulkTransfer(mWriteEndpoint, packet, size, timeout);
                // A zero or negative count throws; chunks already sent stay sent.
                if (written <= 0) {
                    throw new IOException("Write failed: " + written);
                }
                // A short write advances only by what was sent, and the next chunk starts there.
                offset += written;
                length -= written;
            }
        }

        @Override
        public int setDTR(boolean value) throws IOException {
            mDtr = value;
            return setControlLines();
        }

        @Override
        public int setRTS(boolean value) throws IOException {
            mRts = value;
            return setControlLines();
        }

        private int setControlLines() throws IOException {
            // Bit 0 is DTR and bit 1 is RTS: DTR on with RTS off gives 0x1, and both on give 0x3.
            // The result is controlTransfer's count, which is negative on failure.
            return sendAcmControlMessage(SET_CONTROL_LINE_STATE, (mRts ? 0x2 : 0) | (mDtr ? 0x1 : 0), null);
        }

        private int sendAcmControlMessage(int request, int value, byte[] buf) throws IOException {
            if (mConnection == null) {
                throw new IOException("Port closed");
            }
            // wIndex is the control interface's id, and a null buf sends no data stage.
            return mConnection.controlTransfer(USB_RT_ACM, request, value, mControlInterface.getId(),
                    buf, buf != null ? buf.length : 0, WRITE_TIMEOUT);
        }
    }
}
