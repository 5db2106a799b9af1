/*
 * A plain stand-in for the reader device, for tests and the start runner: puts a StandInReader
 * behind Robolectric's shadows of the real links, so the SDK's own transports do the I/O:
 * a bonded Bluetooth device (ShadowBluetoothSocket's streams), a BLE device (found by a LE scan,
 * served over ShadowBluetoothGatt) and an attached USB CDC device (ShadowUsbDeviceConnection).
 * Each link runs on its own thread, which ends with the test's application.
 */
package com.ellevio.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.ellevio.lib.transport.ble.BluetoothLeServiceId;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/** Installers that make a stand-in reader reachable, and a wait that keeps the main looper going. */
public final class StandIns {

    static final Map<String, UsbPort> USB = new ConcurrentHashMap<>();
    private static volatile BtPort bluetooth;
    private static int usbCount;

    private StandIns() {
    }

    /** A bonded classic Bluetooth device. Robolectric hands out one RFCOMM socket, so one such stand-in at a time. */
    public static StandInReader bluetooth(String name, String mac) {
        return bluetooth(new StandInReader(), name, mac);
    }

    public static StandInReader bluetooth(StandInReader reader, String name, String mac) {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = device(adapter, name, mac, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        if (bluetooth != null) bluetooth.retired = true;
        bluetooth = new BtPort(reader);
        bluetooth.start();
        return reader;
    }

    /** A BLE device: a LE scan finds it, and a GATT connection to it serves the reader's service. */
    public static StandInReader ble(String name, String mac) {
        return ble(new StandInReader(), name, mac);
    }

    public static StandInReader ble(StandInReader reader, String name, String mac) {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = device(adapter, name, mac, BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) shadowOf(scanner).addScanResult(new ScanResult(device, null, -50, 0L));
        BlePort port = new BlePort(reader, mac);
        shadowOf(device).setGattConnectionInterceptor(port::connect);
        port.start();
        return reader;
    }

    /** An attached USB CDC device, with permission granted; its serial number is the reader's. */
    public static StandInReader usb(String name) {
        return usb(new StandInReader(), name);
    }

    public static StandInReader usb(StandInReader reader, String name) {
        UsbEndpoint notify = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface comm = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new Parcelable[] {notify});
        UsbInterface data = new UsbInterface(1, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration config = new UsbConfiguration(1, "CDC", 0x80, 50);
        config.setInterfaces(new Parcelable[] {comm, data});
        String serial = reader.serial();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++usbCount + 1), 0x1209, 0x0001,
                UsbConstants.USB_CLASS_COMM, 0, 0, "Stand-in", name, "1.00", new UsbConfiguration[] {config},
                serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        UsbPort port = new UsbPort(reader, device);
        USB.put(device.getDeviceName(), port);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        port.start();
        return reader;
    }

    /**
     * Runs the main looper (where the SDK posts reader events), advancing Robolectric's clock with
     * real time, until the condition holds or timeoutMs pass. Call it on the test's main thread.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private static BluetoothDevice device(BluetoothAdapter adapter, String name, String mac, int type) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    /** One link of a stand-in: moves bytes between the host's side of a shadow and the device. */
    abstract static class Port extends Thread {
        final StandInReader device;
        final Application app = RuntimeEnvironment.getApplication();
        final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        private final Queue<byte[]> out = new ConcurrentLinkedQueue<>();
        volatile boolean retired;

        Port(StandInReader device, String name) {
            super("stand-in " + name);
            this.device = device;
            setDaemon(true);
        }

        /** Follows the shadow's state; true while a host is connected. */
        abstract boolean up() throws Exception;

        /** What the host wrote, without waiting; 0 when nothing. */
        abstract int read(byte[] buffer) throws IOException;

        abstract void write(byte[] data) throws IOException;

        /** Ends the link from the device's side. */
        abstract void hangUp() throws IOException;

        final void send(byte[] data) {
            out.add(data);
        }

        final void drop() {
            tasks.add(() -> {
                try {
                    hangUp();
                } catch (IOException ignored) {
                }
            });
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            boolean linked = false;
            while (!retired && RuntimeEnvironment.application == app) {
                int count = 0;
                try {
                    for (Runnable task; (task = tasks.poll()) != null; ) task.run();
                    if (up() != linked) {
                        linked = !linked;
                        out.clear();
                        if (linked) device.attach(this); else device.detach(this);
                    }
                    if (linked) {
                        count = read(buffer);
                        if (count > 0) device.receive(this, buffer, count);
                        for (byte[] data; (data = out.poll()) != null; ) write(data);
                        device.tick(this);
                    }
                } catch (Exception e) {
                    count = 0; // the host's side went away; up() notices
                }
                if (count <= 0) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            device.detach(this);
        }
    }

    /** RFCOMM: the one socket Robolectric hands out; the device reads its output and feeds its input. */
    static final class BtPort extends Port {
        private BluetoothSocket socket;
        private InputStream fromHost;
        private OutputStream toHost;

        BtPort(StandInReader device) {
            super(device, "bluetooth");
        }

        @Override
        boolean up() {
            BluetoothSocket current = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
            if (socket != null && closed(socket)) {
                // The next connect must get a fresh socket, as from a real device.
                if (current == socket) ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
                socket = null;
            }
            if (socket == null && current != null && current.isConnected()) {
                socket = current;
                fromHost = shadowOf(current).getOutputStreamSink();
                toHost = shadowOf(current).getInputStreamFeeder();
            }
            return socket != null;
        }

        private static boolean closed(BluetoothSocket socket) {
            Object state = ReflectionHelpers.getField(shadowOf(socket), "state");
            return "CLOSED".equals(state.toString());
        }

        @Override
        int read(byte[] buffer) throws IOException {
            int available = fromHost.available();
            return available > 0 ? fromHost.read(buffer, 0, Math.min(available, buffer.length)) : 0;
        }

        @Override
        void write(byte[] data) throws IOException {
            toHost.write(data);
            toHost.flush();
        }

        @Override
        void hangUp() throws IOException {
            if (toHost != null) toHost.close(); // the host reads the end of the stream
        }
    }

    /** GATT: the reader's serial service; callbacks reach the host from this thread, as from the stack's. */
    static final class BlePort extends Port {
        private final String mac;
        private volatile BluetoothGatt gatt;
        private volatile BluetoothGattCallback host;
        private volatile BluetoothGattCharacteristic notifier;
        private volatile boolean connected;
        private volatile boolean notifying;
        private volatile long connectAt;
        private volatile Thread caller;
        private volatile int mtu = 23;
        private final Queue<byte[]> written = new ConcurrentLinkedQueue<>();

        BlePort(StandInReader device, String mac) {
            super(device, "ble");
            this.mac = mac;
        }

        /** A host called connectGatt (on its own thread). */
        void connect(BluetoothGatt newGatt) {
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            BluetoothGattService service = new BluetoothGattService(BluetoothLeServiceId.UUID_BT53H_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(BluetoothLeServiceId.UUID_BT53H_READ_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeServiceId.UUID_BT53H_WRITE_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            read.addDescriptor(new BluetoothGattDescriptor(BluetoothLeServiceId.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(read);
            service.addCharacteristic(write);
            shadow.addDiscoverableService(service);
            host = shadow.getGattCallback();
            shadow.setGattCallback(new Relay());
            notifier = read;
            notifying = false;
            mtu = 23;
            gatt = newGatt;
            caller = Thread.currentThread();
            connectAt = System.currentTimeMillis();
        }

        @Override
        boolean up() {
            // A link takes a moment to come up: it is reported once the thread that called
            // connectGatt waits for it (or has gone), at the latest after two seconds.
            long since = System.currentTimeMillis() - connectAt;
            Thread.State state = caller.getState();
            if (connectAt != 0 && since >= 20 && (since >= 2000 || state == Thread.State.WAITING
                    || state == Thread.State.TIMED_WAITING || state == Thread.State.TERMINATED)) {
                connectAt = 0;
                shadowOf(gatt).notifyConnection(mac);
            }
            return connected;
        }

        @Override
        int read(byte[] buffer) {
            byte[] data = written.poll();
            if (data == null) return 0;
            System.arraycopy(data, 0, buffer, 0, data.length);
            return data.length;
        }

        @Override
        void write(byte[] data) {
            // As a peripheral does, nothing is sent until the host has turned notifications on.
            if (!notifying) return;
            for (int i = 0; i < data.length; i += mtu - 3) {
                byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + mtu - 3));
                notifier.setValue(chunk);
                host.onCharacteristicChanged(gatt, notifier, chunk);
            }
        }

        @Override
        void hangUp() {
            if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
        }

        /** Takes the shadow's (synchronous) callbacks and hands them to the host from the port's thread. */
        private final class Relay extends BluetoothGattCallback {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                connected = state == BluetoothProfile.STATE_CONNECTED;
                tasks.add(() -> host.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
                mtu = newMtu;
                tasks.add(() -> host.onMtuChanged(g, newMtu, status));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                tasks.add(() -> host.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                tasks.add(() -> host.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                tasks.add(() -> host.onDescriptorWrite(g, d, status));
            }
        }
    }

    /** USB CDC: bulk OUT through the connection's outgoing stream, bulk IN through writeIncomingData. */
    static final class UsbPort extends Port {
        private final UsbDevice usbDevice;
        volatile ShadowStandInUsbConnection connection;
        private ShadowStandInUsbConnection current;
        private InputStream fromHost;

        UsbPort(StandInReader device, UsbDevice usbDevice) {
            super(device, "usb");
            this.usbDevice = usbDevice;
        }

        @Override
        boolean up() {
            if (current != connection) {
                current = connection;
                fromHost = current == null ? null : current.getOutgoingDataStream();
            }
            return current != null;
        }

        @Override
        int read(byte[] buffer) throws IOException {
            int available = fromHost.available();
            return available > 0 ? fromHost.read(buffer, 0, Math.min(available, buffer.length)) : 0;
        }

        @Override
        void write(byte[] data) {
            current.writeIncomingData(data);
        }

        @Override
        void hangUp() {
            // Unplugged: transfers fail, the device leaves the list and the system says so.
            if (current != null) current.unplugged = true;
            shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(usbDevice);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        }
    }
}
