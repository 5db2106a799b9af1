/*
 * Runs a classic Bluetooth link in two threads. connect() starts a ConnectThread that opens the
 * RFCOMM socket and hands it to a ReceiveThread, which reports Connected and puts each received
 * chunk into the shared mQueue. read() callers wait on mQueue's monitor and are woken by the
 * receive thread's notifyAll, while write() goes to the socket's output stream through the current
 * receive thread. mConnectThread and mReceiveThread, changed under this object's lock, mark the
 * current threads; a cancelled thread closes its socket and leaves the state report to
 * disconnect().
 */
package com.ellevio.lib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

//==============================================================================================
//	CLASS( ATransportBluetooth )
//==============================================================================================
/**
 * Classic Bluetooth transport: an RFCOMM socket to the reader's Serial Port Profile service. The
 * address is the reader's MAC address; the received bytes are fed to mQueue.
 */
public class ATransportBluetooth extends ATransport {

    // Serial Port Profile service UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 최대 버퍼 사이즈
    private static final int MAX_BUFFER_SIZE = 1024 * 4;

    // 연결 스레드
    private volatile ConnectThread mConnectThread = null;
    // 수신 스레드
    private volatile ReceiveThread mReceiveThread = null;

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public ATransportBluetooth(DeviceType devType, String name, String address) {
        super(devType, name, address);

        TAG = ATransportBluetooth.class.getSimpleName();
        mConnType = ConnectType.Bluetooth;

        ATLog.debug(TAG, 7, "(%s, %s, %s)", devType, name, address);
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public void destroy() {
        // The socket is the only resource held, so releasing means disconnecting.
        disconnect();

        ATLog.debug(TAG, 7, "()");
    }

    public void setAutoConnect(boolean isAutoConnect) {
        mIsAutoConnect = isAutoConnect;

        ATLog.debug(TAG, 7, "(%s)", mIsAutoConnect);
    }

    public boolean getAutoConnect() {
        return mIsAutoConnect;
    }

    public boolean getDeviceAttached() {
        return mIsDeviceAttached;
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized boolean connect() {

        // Both early returns give true, so true means a link exists or an attempt is under way,
        // never that the connection has succeeded.
        if (mState == ConnectState.Connected) {
            ATLog.debug(TAG, 7, "() - Already device is connected");
            return true;
        }
        if (mState == ConnectState.Connecting) {
            ATLog.debug(TAG, 7, "() - Already device is connecting");
            return true;
        }

        // Any receive thread left from an earlier link is stopped and cleared first, so write()
        // reports not connected until the new link's receive thread is installed.
        stopReceiveThread();
        setState(ConnectState.Connecting, null);

        // connect() returns at once; the outcome arrives later through setState.
        mConnectThread = new ConnectThread();
        mConnectThread.start();

        ATLog.debug(TAG, 7, "()");

        return true;
    }

    public synchronized void listen() {

        ATLog.debug(TAG, 7, "()");
    }

    public synchronized void disconnect() {

        // The order matters: the receive thread is stopped and joined first, then a pending
        // attempt is cancelled, and only then is Disconnected reported, once for both.
        stopReceiveThread();

        // The connect thread is not joined here: it finishes under this object's lock, and sees
        // that it was cancelled.
        if (mConnectThread != null) {
            // If the thread has not created its socket yet, cancel closes nothing; the thread then
            // connects anyway, finds itself replaced, and closes the socket itself.
            mConnectThread.cancel();
            // Clearing the field is the cancellation signal that the connect thread checks under
            // the lock before it reports or hands over its socket.
            mConnectThread = null;
        }

        setState(ConnectState.Disconnected, null);

        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized int write(byte[] data, int offset, int size) {
        // The receive thread owns the open streams, so its absence means there is no link; this
        // returns 0, unlike the -2 of a failed stream write.
        if (mReceiveThread == null) {
            ATLog.e(TAG, "ERROR. %s(%s) - Not connected"
                    , ATLog.getMethodName(), Dump.dump(data, offset, size));
            return 0;
        }

        return mReceiveThread.write(data, offset, size);
    }

    public synchronized int write(byte[] data, int offset, int size, int timeout) {
        // A stream write cannot be bounded in time, so the timeout is not used.
        return write(data, offset, size);
    }

    public int available() {
        return mQueue.getSize();
    }

    public int read(byte[] data, int offset, int size) {
        // Blocks until at least one byte is queued: -2 if interrupted, -1 if dequeue throws.
        synchronized (mQueue) {
            // The loop rechecks the size after each wake, because notifyAll wakes every waiting
            // reader and another reader may have taken the bytes.
            while (mQueue.getSize() == 0) {
                try {
                    mQueue.wait();
                }
                catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s(%d) - Interrupted Exception", ATLog.getMethodName(), size);
                    return -2;
                }
            }
        }

        // The count comes from dequeue; this form does not wait for further bytes once the queue
        // is non-empty.
        try {
            return mQueue.dequeue(data, offset, size);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s(%d) - Exception", ATLog.getMethodName(), size);
            return -1;
        }
    }

    public int read(byte[] data, int offset, int size, int timeout) {
        // Reads until size bytes have come or timeout ms have passed; returns the count read.
        long end = System.currentTimeMillis() + timeout;
        // For example, size 10 with timeout 500, where 4 bytes arrive and then nothing, returns 4
        // once 500 ms have passed. A timeout of 0 on an empty queue returns 0 without waiting.
        int total = 0;

        while (total < size) {
            synchronized (mQueue) {
                long left = end - System.currentTimeMillis();
                // The left > 0 guard matters because Object.wait(0) would wait with no limit
                // instead of returning at the deadline.
                if (mQueue.getSize() == 0 && left > 0) {
                    try {
                        mQueue.wait(left);
                    }
                    catch (InterruptedException e) {
                        ATLog.e(TAG, e, "ERROR. %s(%d) - Interrupted Exception", ATLog.getMethodName(), size);
                        return -2;
                    }
                }

                if (mQueue.getSize() == 0) {
                    if (System.currentTimeMillis() >= end) {
                        ATLog.e(TAG, "ERROR. %s(%d) - timeout[%d]", ATLog.getMethodName(), size, timeout);
                        return total;
                    }
                    // An empty queue before the deadline means an early wake, so the loop waits
                    // again for the time left.
                    continue;
                }
            }

            try {
                // Each dequeue writes after the bytes already read, at data[offset + total], and
                // asks only for the size - total still missing.
                total += mQueue.dequeue(data, offset + total, size - total);
            }
            catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s(%d) - Exception", ATLog.getMethodName(), size);
                return -1;
            }
        }

        return total;
    }

    //*
    //*************************************************************************************
    //*			Private
    //*************************************************************************************
    //*/
    private synchronized void stopReceiveThread() {
        // cancel joins the thread, so on return no receive loop is left feeding mQueue.
        if (mReceiveThread != null) {
            mReceiveThread.cancel();
            mReceiveThread = null;
        }

        ATLog.debug(TAG, 7, "()");
    }

    /**
     * A null socket is ignored and a close failure is only logged, so every failure and cancel
     * path can call this without checks.
     */
    private void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }

        try {
            socket.close();
        }
        catch (IOException e) {
            ATLog.e(TAG, e, "ERROR. %s() - Failed to close the socket", ATLog.getMethodName());
        }
    }


    //==============================================================================================
    //	CLASS( ConnectThread )
    //==============================================================================================
    private class ConnectThread extends Thread {
        private String TAG = getClass().getName();

        /**
         * This field is volatile because cancel() reads it from the thread calling disconnect()
         * while run() assigns it.
         */
        private volatile BluetoothSocket mSocket = null;

        public void run() {
            ATLog.debug(TAG, 7, "() +++");

            ReceiveThread receiver;

            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // Discovery slows the connection down, so it is stopped first.
                adapter.cancelDiscovery();

                BluetoothDevice device = adapter.getRemoteDevice(mAddress);
                mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // This call blocks until the link is up or fails. It runs outside the transport
                // lock, so disconnect() can cancel it meanwhile.
                mSocket.connect();

                // Opening the streams can throw IOException, which takes the same failure path as
                // a failed connect.
                receiver = new ReceiveThread(mSocket);
            }
            catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s() - Failed to connect the device [%s]", ATLog.getMethodName(), mAddress);

                close(mSocket);

                synchronized (ATransportBluetooth.this) {
                    // A cancelled attempt has already been reported by disconnect().
                    if (mConnectThread == this) {
                        // Only the current attempt clears the field and reports Disconnected.
                        mConnectThread = null;
                        setState(ConnectState.Disconnected, null);
                    }
                }
                return;
            }

            synchronized (ATransportBluetooth.this) {
                // If this attempt was replaced while connecting, the new socket is closed and
                // nothing is reported, since disconnect() already did.
                if (mConnectThread != this) {
                    close(mSocket);
                    return;
                }

                mConnectThread = null;

                // The receive thread moves the state to Connected when it runs.
                mReceiveThread = receiver;
                // The thread is installed and started under the lock, so a disconnect() waiting
                // for that lock will find and stop it.
                mReceiveThread.start();
            }

            ATLog.debug(TAG, 7, "() ---");
        }

        public void cancel() {
            // Closing the socket makes a connect() in progress fail.
            close(mSocket);

            ATLog.debug(TAG, 7, "()");
        }
    }

    //==============================================================================================
    //	CLASS( ReceiveThread )
    //==============================================================================================
    private class ReceiveThread extends Thread {
        private String TAG = getClass().getName();

        private final BluetoothSocket mSocket;
        private final InputStream mInput;
        private final OutputStream mOutput;

        /**
         * cancel() clears this flag before closing the socket; the loop reads it to tell a stop
         * from a lost link.
         */
        private volatile boolean mIsRun = true;

        public ReceiveThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mInput = socket.getInputStream();
            mOutput = socket.getOutputStream();
        }

        public void run() {
            // One 4096-byte buffer is reused for every read, so each read yields at most 4096
            // bytes.
            byte[] data = new byte[MAX_BUFFER_SIZE];
            int count;

            ATLog.debug(TAG, 7, "() +++");

            // Connected is reported only from here, once the socket is open and the loop is about
            // to read.
            setState(ConnectState.Connected, null);

            while (mIsRun) {
                try {
                    count = mInput.read(data);
                }
                catch (IOException e) {
                    // During a cancel the read fails because the socket was closed; that expected
                    // failure is not logged.
                    if (mIsRun) {
                        ATLog.e(TAG, e, "ERROR. %s() - Failed to read", ATLog.getMethodName());
                    }
                    count = -1;
                }

                // End of stream or a read error while running: the link is lost.
                if (count < 0) {
                    // A cancelled thread leaves the socket and the state to disconnect(); a lost
                    // link closes the socket and reports Disconnected here.
                    if (mIsRun) {
                        close(mSocket);

                        // The field is cleared only if it still names this thread, so a newer
                        // receive thread is not dropped.
                        if (mReceiveThread == this) {
                            mReceiveThread = null;
                        }

                        setState(ConnectState.Disconnected, null);
                    }
                    break;
                }

                // The hex dump is built only when ATLog.isLogging(9) is true.
                if (ATLog.isLogging(9)) {
                    ATLog.debug(TAG, 9, "() - RECV. [%s<%s>] [%4d][%s]"
                            , getDeviceType(), getAddress(), count, Dump.dump(data, count));
                }

                try {
                    synchronized (mQueue) {
                        // Enqueue and notifyAll run under the same monitor read() waits on, so a
                        // waiting reader cannot miss the new bytes.
                        count = mQueue.enqueue(data, 0, count);
                        mQueue.notifyAll();
                    }

                    checkBufferSize(count);
                }
                catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to enqueue", ATLog.getMethodName());
                }
            }

            ATLog.debug(TAG, 7, "() ---");
        }

        public void cancel() {
            // The flag is cleared before the close, so the failing read that follows is taken as a
            // stop, not a lost link.
            mIsRun = false;

            // Closing the socket ends a blocked read; the interrupt does so for streams that
            // ignore the close.
            close(mSocket);
            interrupt();

            try {
                // The caller waits here until run() has returned; callers of stopReceiveThread
                // hold the transport lock while they wait.
                join();
            }
            catch (InterruptedException e) {
                ATLog.e(TAG, e, "ERROR. %s() - Interrupted Exception", ATLog.getMethodName());
            }

            ATLog.debug(TAG, 7, "()");
        }

        /**
         * This runs on the caller's thread under the lock taken by the outer write(); flush pushes
         * the bytes to the socket before returning.
         */
        public int write(byte[] data, int offset, int length) {
            try {
                mOutput.write(data, offset, length);
                mOutput.flush();
            }
            catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s(%s, %d, %d) - Failed"
                        , ATLog.getMethodName(), Dump.dump(data, offset, length), offset, length);
                // A return of -2 marks a failed stream write; the link state is not changed here.
                return -2;
            }

            if (ATLog.isLogging(9)) {
                ATLog.debug(TAG, 9, "() - SEND. [%s<%s>] [%04d][%s]"
                        , getDeviceType(), getAddress(), length, Dump.dump(data, offset, length));
            }

            return length;
        }
    }
}
