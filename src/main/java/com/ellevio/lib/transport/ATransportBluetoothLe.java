/*
 * Carries a byte stream over a Bluetooth LE link through a BluetoothLeService, which this object
 * creates and registers itself with as the event listener. connect() starts a ConnectThread that
 * asks the service to connect and then waits on mLockBleEvent until the connection callbacks
 * report connected or disconnected. Once connected, it starts a ReceiveThread that moves chunks
 * pushed by onReceivedData from mRecvQueue into the inherited mQueue, where read() waits for them.
 * Writes are sent through the ReceiveThread, so they only work while one exists. Two states are
 * kept side by side: mConnectState follows the service callbacks, and the inherited state is set
 * through setState.
 */
package com.ellevio.lib.transport;

import com.ellevio.lib.transport.ble.BluetoothLeService;
import com.ellevio.lib.transport.ble.IBluetoothLeEvent;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.collections.ByteQueue;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

//==============================================================================================
//	CLASS( ATransportBluetoothLe )
//==============================================================================================
public class ATransportBluetoothLe extends ATransport implements IBluetoothLeEvent {

    // 최대 버퍼 사이즈
    private static final int MAX_BUFFER_SIZE = 1024 * 4;

    // 연결 스레드
    private volatile ConnectThread mConnectThread = null;
    // 수신 스레드
    private volatile ReceiveThread mReceiveThread = null;

    // Receive data를 동기화 한다.
    private Object mLockRecvData = new Object();
    // 수신받은 데이터를 보관하는 큐
    private ByteQueue mRecvQueue = new ByteQueue();


    // Connection information
    private BluetoothLeService mBleService = null;

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public ATransportBluetoothLe() {
        TAG = getClass().getName();
        mConnType = ConnectType.BluetoothLe;

        if (mBleService == null)
        {
            mBleService = new BluetoothLeService();
            // A failed or throwing initialize is only logged. The service object is kept and the
            // listener is still registered below.
            try {
                // 초기화가 실패 한 경우
                if (!mBleService.initialize())
                {
                    ATLog.e(TAG, "ERROR. %s() - Failed to initialize", ATLog.getMethodName());
                }
            }
            catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s() - Failed to initialize - Exception", ATLog.getMethodName());
            }

            // Registering this object routes the service's connection and data callbacks
            // (onConnected, onReceivedData and the rest) into this class.
            mBleService.setBluetoothLeEvent( this );
        }
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public ATransportBluetoothLe(DeviceType devType, String name, String address) {
        super(devType, name, address);

        // This constructor tags logs with the simple class name, while the no-argument one uses
        // the full name.
        TAG = ATransportBluetoothLe.class.getSimpleName();
        mConnType = ConnectType.BluetoothLe;
        mDevType = devType;
        mDevName = name;
        mAddress = address;

        if (mBleService == null)
        {
            mBleService = new BluetoothLeService();
            try {
                // 초기화가 실패 한 경우
                if (!mBleService.initialize())
                {
                    ATLog.e(TAG, "ERROR. %s(%s, %s, %s) - Failed to initialize"
                            , ATLog.getMethodName(), devType.toString(), name.toString(), address.toString());
                }
            }
            catch (Exception e) {
                ATLog.e(TAG, "ERROR. %s(%s, %s, %s) - Failed to initialize - Exception"
                        , ATLog.getMethodName(), devType.toString(), name.toString(), address.toString());
            }

            mBleService.setBluetoothLeEvent( this );
        }

        ATLog.debug(TAG, 7, "(%s, %s, %s)"
                , mDevType.toString(), mDevName.toString(), mAddress.toString());
    }


    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public void destroy() {
        // The service is asked to disconnect only while the callback-driven state is connecting or
        // connected.
        if ( mConnectState == STATE_DISCONNECTED  || mConnectState == STATE_DISCONNECTING )
        {
        }
        else
        {
            try {
                if ( mBleService != null )
                    mBleService.disconnect();
            }
            catch (Exception e) {
                ATLog.e(TAG, "ERROR. %s() - Failed to disconnect the ble device", ATLog.getMethodName());
            }
        }

        // ble 서비스 종료 및 해제
        if ( mBleService != null ) {
            // With the reference cleared, a later ReceiveThread.write returns -1 and ConnectThread
            // skips the connect request.
            mBleService.destory();
            mBleService = null;
        }

        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public void setAutoConnect(boolean isAutoConnect) {
        mIsAutoConnect = isAutoConnect;

        ATLog.debug(TAG, 7, "(%s)", mIsAutoConnect);
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public boolean getAutoConnect() {
        return mIsAutoConnect;
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public boolean getDeviceAttached() {
        return mIsDeviceAttached;
    }

    /**
     * Volatile because it is written by service callbacks and by ConnectThread and read on other
     * threads. It is separate from the inherited state that setState changes.
     */
    private volatile int mConnectState = STATE_DISCONNECTED;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;

    /**
     * Monitor that ConnectThread waits on and that every connection callback and
     * ConnectThread.cancel notify.
     */
    private Object mLockBleEvent = new Object();

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized boolean connect() {

        // Repeated calls return true without starting another thread while the inherited state is
        // connected or connecting.
        if (mState == ConnectState.Connected) {
            ATLog.debug(TAG, 7, "() - Already device is connected");
            return true;
        }
        if (mState == ConnectState.Connecting) {
            ATLog.debug(TAG, 7, "() - Already device is connecting");
            return true;
        }

        // Any earlier receive thread is stopped first, so only one thread drains mRecvQueue.
        stopReceiveThread();
        // Setting Connecting before the thread starts makes concurrent or repeated calls take the
        // early return above.
        setState(ConnectState.Connecting, null);

        try {
            // The ConnectThread constructor declares a checked Exception, which is why creation is
            // wrapped. On failure the state goes back to Disconnected and false is returned.
            mConnectThread = new ConnectThread();
            mConnectThread.start();
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s() - Failed to create connect thread", ATLog.getMethodName());

            setState(ConnectState.Disconnected, null);

            mConnectThread = null;

            return false;
        }

        // The loop polls in 100 ms steps until the thread has started. A true result means only
        // that the attempt began; the outcome arrives later through setState.
        while (!mConnectThread.isAlive()) {
            SysUtil.sleep(100);
        }

        ATLog.debug(TAG, 7, "()");

        return true;
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized void listen() {

        // Only logs. This transport has no listening side.
        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized void disconnect() {

        // The same guard as destroy: the service is asked to disconnect only while a connection is
        // pending or up. The threads are stopped in either case.
        if ( mConnectState == STATE_DISCONNECTED  || mConnectState == STATE_DISCONNECTING ) {
        }
        else {
            if ( mBleService != null )
            {
                try {
                    // A false result from the service is only logged. The threads are still
                    // stopped below.
                    if (!mBleService.disconnect()) {
                        ATLog.e(TAG, "ERROR. %s() - Fail", ATLog.getMethodName());
                    }
                }
                catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Fail - Exception Error!!", ATLog.getMethodName());
                }
            }
        }

        // The connect thread is stopped before the receive thread, so a receive thread it starts
        // while being cancelled is stopped as well.
        stopConnectThread();
        stopReceiveThread();

        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized int write(byte[] data, int offset, int size) {
        // There is no receive thread before the connection completes, so writes then return 0 and
        // log the bytes instead of sending them.
        if (mReceiveThread == null) {
            ATLog.e(TAG, "ERROR. %s(%s) - Not Initialize"
                    , ATLog.getMethodName(), Dump.dump(data, offset, size));
            return 0;
        }

        // The result is the byte count, -1 without a service, or -2 when the service write throws.
        return mReceiveThread.write(data, offset, size);
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public synchronized int write(byte[] data, int offset, int size, int timeout) {
        return 0;
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public int available() {
        // Counts only bytes the receive thread has already moved into mQueue, not chunks still
        // waiting in mRecvQueue.
        return mQueue.getSize();
    }

    //*
    //*************************************************************************************
    //*			Public
    //*************************************************************************************
    //*/
    public int read(byte[] data, int offset, int size) {
        // Blocks with no time limit until the receive thread enqueues data and calls notifyAll on
        // mQueue. An interrupt returns -2.
        synchronized (mQueue) {
            while (mQueue.getSize() == 0) {
                try {
                    mQueue.wait();
                }
                catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s(%d) - Fail, Interrupted Excepton", ATLog.getMethodName(), size);

                    return -2;
                }
            }
        }

        try {
            // Dequeues outside the lock and returns the count that ByteQueue.dequeue reports, up
            // to size. An exception returns -1.
            return mQueue.getSize() > 0 ? mQueue.dequeue(data, offset, size) : 0;
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s(%d) - Fail , Exception", ATLog.getMethodName(), size);
            return -1;
        }
    }

    /**
     * 지정된 바이트 만큼 읽는다.
     */
    public int read(byte[] data, int offset, int size, int timeout) {
        // The deadline is measured from this start time, not per wait. For example, with size 10
        // and timeout 500, if 4 bytes arrive at 100 ms and nothing more comes, the next wait
        // expires at 600 ms, which is past the deadline, so 4 is returned.
        long time = System.currentTimeMillis();
        int recv_total = 0;
        int recv = 0;

        while (recv_total < size) {

            synchronized (mQueue) {
                if (mQueue.getSize() == 0) {

                    try {
                        // Waits at most timeout ms for the receive thread's notifyAll. Per
                        // Object.wait, a timeout of 0 waits with no limit.
                        mQueue.wait(timeout);
                    }
                    catch (InterruptedException e) {
                        ATLog.e(TAG, e, "ERROR. %s(%d) - Interrupted Excepton", ATLog.getMethodName(), size);
                        return -2;
                    }
                }
            }

            try {
                // Dequeued bytes are placed after those already received, and the request shrinks
                // by the same amount.
                if (mQueue.getSize() > 0)
                    recv = mQueue.dequeue(data, offset + recv_total, size - recv_total);
                else if (System.currentTimeMillis() - time >= timeout) {
                    ATLog.e(TAG, "ERROR. %s(%d) - timeout[%d]"
                            , ATLog.getMethodName(), size, timeout);
                    // On timeout the partial count is returned rather than an error code.
                    return recv_total;
                }
            }
            catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s(%d) - Exception", ATLog.getMethodName(), size);
                return -1;
            }

            recv_total += recv;
        }

        return recv_total;
    }

    //*
    //*************************************************************************************
    //*			Private
    //*************************************************************************************
    //*/
    private synchronized void stopConnectThread() {
        // Synchronized with the other lifecycle methods. Cancel joins the thread, so the caller
        // blocks until run has ended.
        if (mConnectThread == null)
            return;

        mConnectThread.cancel();
        mConnectThread = null;

        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Private
    //*************************************************************************************
    //*/
    private void startReceiveThread() {
        try {
            // Called from ConnectThread once the connected callback has been seen.
            mReceiveThread = new ReceiveThread();
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s() - Fail", ATLog.getMethodName());

            setState(ConnectState.Disconnected, null);

            return;
        }

        mReceiveThread.start();

        // The caller polls in 100 ms steps until the thread has started, mirroring connect().
        while (!mReceiveThread.isAlive()) {
            SysUtil.sleep(100);
        }

        ATLog.debug(TAG, 7, "()");
    }

    //*
    //*************************************************************************************
    //*			Private
    //*************************************************************************************
    //*/
    private synchronized void stopReceiveThread() {
        if (mReceiveThread != null) {
            // cancel joins, so the old thread has stopped dequeuing before the field is cleared.
            mReceiveThread.cancel();
            mReceiveThread = null;
        }

        ATLog.debug(TAG, 7, "()");
    }

    @Override
    public void onConnected(int status) {
        // The state is written before notify so the woken ConnectThread sees CONNECTED. Notify
        // wakes a single waiter, which is ConnectThread.
        mConnectState = STATE_CONNECTED;
        synchronized ( mLockBleEvent ){
            mLockBleEvent.notify();
        }
        ATLog.debug(TAG, 7, "(%d)", status);
    }

    @Override
    public void onConnecting(int status) {
        // CONNECTING is not a final state, so the ConnectThread woken here goes back to waiting.
        mConnectState = STATE_CONNECTING;
        synchronized ( mLockBleEvent ){
            mLockBleEvent.notify();
        }
        ATLog.debug(TAG, 7, "(%d)", status);
    }

    @Override
    public void onDisonnecting(int status) {
        // DISCONNECTING is likewise not final and only sends ConnectThread back to waiting.
        mConnectState = STATE_DISCONNECTING;
        synchronized ( mLockBleEvent ){
            mLockBleEvent.notify();
        }
        ATLog.debug(TAG, 7, "(%d)", status);
    }

    @Override
    public void onDisconnected(int status) {

        // The receive thread is cancelled and joined first, so no more bytes move into mQueue once
        // the link is marked down.
        if (mReceiveThread != null) {
            mReceiveThread.cancel();
        }

        mConnectState = STATE_DISCONNECTED;

        // The state is already DISCONNECTED here, so the cancelled ConnectThread leaves its loop
        // without starting a receive thread.
        if (mConnectThread != null) {
            mConnectThread.cancel();
        }

        // Resetting the inherited state lets a later connect() pass its early-return checks.
        setState(ConnectState.Disconnected, null);
        ATLog.debug(TAG, 7, "(%d)", status);
    }

    @Override
    public void onReceivedData(byte[] recvData) {

        try {
            // Runs on the service's callback thread. The chunk is appended under mLockRecvData and
            // the ReceiveThread is woken. A failure, such as a null chunk, is only logged and the
            // chunk is lost.
            synchronized (mLockRecvData) {
                mRecvQueue.enqueue(recvData, 0, recvData.length);
                mLockRecvData.notifyAll();
            }
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s() - Fail", ATLog.getMethodName());
        }
    }


    //==============================================================================================
    //	CLASS( ConnectThread )
    //==============================================================================================
    private class ConnectThread extends Thread {
        private String TAG = getClass().getName();

        /**
         * Cleared by cancel and on a failed connect. Volatile so the clear is seen by run.
         */
        private volatile boolean m_IsRun = false;

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public ConnectThread() throws Exception {
        }

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public void run() {
            ATLog.debug(TAG, 7, "() +++");

            m_IsRun = true;

            // Without a service no connect request is made, and the thread goes straight to
            // waiting for a callback.
            if (mBleService != null)
            {
                // CONNECTING is set before the request so the wait condition below holds until a
                // callback moves the state.
                mConnectState = STATE_CONNECTING;
                try {
                    // 연결 시작이 실패한 경우
                    if ( !mBleService.connect( mAddress ) ){
                        // When the request is refused, the inherited state is reset and the field
                        // is cleared so a later connect() can start a fresh thread.
                        ATLog.e(TAG, "ERROR. %s() - Failed to connect the device.", ATLog.getMethodName());

                        // 무선통신의 연결을 완료 하기 위한 스레드 종료
                        m_IsRun = false;

                        setState(ConnectState.Disconnected, null);

                        mConnectThread = null;

                        return;
                    }
                }
                catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to connect the device. - Exception Error!!", ATLog.getMethodName());

                    // 무선통신의 연결을 완료 하기 위한 스레드 종료
                    m_IsRun = false;

                    setState(ConnectState.Disconnected, null);

                    mConnectThread = null;

                    return;
                }
            }

            // 스레드가 정상적으로 실행 중이며 해당 스레드가 동작하도록 설정되었을 경우
            while (m_IsRun && !Thread.currentThread().isInterrupted()) {


                // The state is checked while holding the monitor. A callback writes the state and
                // then needs this monitor to notify, which wait releases, so a notify cannot be
                // lost between the check and the wait.
                synchronized (mLockBleEvent) {
                    try {
                        if ( mConnectState != STATE_CONNECTED && mConnectState != STATE_DISCONNECTED )
                            mLockBleEvent.wait();
                    } catch (InterruptedException e) {
                        // Catching the exception clears the thread's interrupt flag, so the loop
                        // keeps running unless m_IsRun was cleared.
                        ATLog.e(TAG, e, "ERROR. %s() - Failed to wait connection event, Interrupted Excepton"
                                , ATLog.getMethodName());
                    }
                }

                // Connecting and disconnecting events keep the thread waiting.
                if ( mConnectState == STATE_CONNECTED || mConnectState == STATE_DISCONNECTED ) {
                    break;
                }
            }

            // The receive thread starts only after a connected callback. After a disconnect or a
            // cancel, the thread ends without it.
            if ( mConnectState == STATE_CONNECTED )
                startReceiveThread();

            m_IsRun = false;
            ATLog.debug(TAG, 7, "() ---");
        }

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public void cancel() {
            // The flag is cleared before notify so the woken run leaves its loop. The join then
            // blocks the caller until run returns.
            if (isAlive()) {
                m_IsRun = false;

                synchronized (mLockBleEvent) {
                    mLockBleEvent.notify();
                }

                try {
                    join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to wait terminate ConnectThread", ATLog.getMethodName());
                }
            }

            ATLog.debug(TAG, 7, "()");
        }
    }

    //==============================================================================================
    //	CLASS( ReceiveThread )
    //==============================================================================================

    /*
        수신 스레드
    */
    private class ReceiveThread extends Thread {
        private String TAG = getClass().getName();

        private volatile boolean mIsRun = false;

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public ReceiveThread() {
        }

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public void run() {

            // Bytes move from mRecvQueue to mQueue through this buffer of MAX_BUFFER_SIZE (4096)
            // bytes.
            byte[] data = new byte[MAX_BUFFER_SIZE];
            int count = 0;

            ATLog.debug(TAG, 7, "() +++");

            // The inherited state becomes Connected only here, once the receive thread runs and
            // writes can go through it.
            setState(ConnectState.Connected, null);

            mIsRun = true;

            while (mIsRun && !Thread.currentThread().isInterrupted()) {
                try {
                    // The size is checked under the lock, so a notifyAll cannot land between the
                    // check and the wait.
                    synchronized (mLockRecvData) {
                        if (mRecvQueue.getSize() == 0) {
                            mLockRecvData.wait();
                        }
                    }
                }
                catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Interrupted Excepton", ATLog.getMethodName());
                }

                // A wake-up without data, from cancel or an interrupt, goes back to the loop
                // condition.
                if (mRecvQueue.getSize() == 0) {
                    continue;
                }

                // 수신 데이터를 가져온다.
                try {
                    count = mRecvQueue.dequeue(data);
                }
                catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to get data", ATLog.getMethodName());
                    continue;
                }

                // Hex dumps are built only when level-9 logging is on.
                if (ATLog.isLogging(9)) {
                    ATLog.debug(TAG, 9, "() - RECV. [%s<%s>] [%4d][%s]"
                            , getDeviceType(), getAddress(), count, Dump.dump(data, count));
                }

                //=============  Critical Section
                try {
                    // Enqueue and notifyAll happen under the mQueue monitor that both read methods
                    // wait on.
                    synchronized (mQueue) {
                        count = mQueue.enqueue(data, 0, count);

                        // 큐 내부에 데이터가 들어왔기 때문에 구동을 할 수 있도록 처리한다.
                        mQueue.notifyAll();
                    }

                    // 큐 사이즈에 대한 체크를 진행한다.
                    checkBufferSize(count);
                }
                catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Failed to enqueue", ATLog.getMethodName());
                }
                // =============
            }

            ATLog.debug(TAG, 7, "() ---");
        }

        //*
        //*************************************************************************************
        //*			Public
        //*************************************************************************************
        //*/
        public void cancel() {
            if (isAlive()) {
                mIsRun = false;

                // notifyAll wakes the wait on mLockRecvData, so run sees mIsRun cleared and exits
                // before the join.
                synchronized (mLockRecvData) {
                    mLockRecvData.notifyAll();
                }

                try {
                    join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. %s() - Interrupted Exception");
                }
            }

            ATLog.debug(TAG, 7, "()");
        }

        //*
        //*********************************************************************************
        //*			Public
        //*********************************************************************************
        //*/
        public int write(byte[] data, int offset, int length) {
            // Returns 0 for null data, -1 with no service, -2 when the service throws, and
            // otherwise the full length.
            if (data == null) {
                ATLog.e(TAG, "ERROR. %s() - Data is null");
                return 0;
            }

            if (mBleService == null) {
                ATLog.e(TAG, "ERROR. %s(%s, %d, %d) - Not initialize"
                        , ATLog.getMethodName(), Dump.dump(data, offset, length), offset, length);
                return -1;
            }

            try {
                mBleService.write(data, offset,  length);
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s(%s, %d, %d) - Failed"
                        , ATLog.getMethodName(), Dump.dump(data, offset, length), offset, length);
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
