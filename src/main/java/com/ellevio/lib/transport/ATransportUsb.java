/*
 * Provides a USB serial transport: it picks the first driver the serial prober finds, asks the
 * user for USB permission if needed, opens that driver's first port with DTR and RTS raised, and
 * feeds received bytes into the inherited queue that read() drains. connect() starts a
 * ConnectThread that runs open() away from the caller; when open() succeeds that thread hands over
 * to a ReceiveThread, which sets the Connected state and loops reading the port. A broadcast
 * receiver registered by every constructor records permission answers and tracks attach and
 * detach, connecting or disconnecting when auto-connect is on. The caller, both worker threads and
 * the receiver share state through volatile flags and this object's monitor, and destroy()
 * unregisters the receiver.
 */
package com.ellevio.lib.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.transport.usbserial.UsbSerialDriver;
import com.ellevio.lib.transport.usbserial.UsbSerialPort;
import com.ellevio.lib.transport.usbserial.UsbSerialProber;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.IOException;
import java.util.List;

/**
 * Relies on fields inherited from ATransport, among them mState, mQueue, mIsAutoConnect,
 * mIsDeviceAttached and TAG; the constructors overwrite TAG and mConnType so logs and the type
 * report USB.
 */
public class ATransportUsb extends ATransport {

    // ----------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------

    private static final long serialVersionUID = -9121214999146122429L;

    /**
     * Size of the one buffer ReceiveThread reuses for every port read, so a single read can hand
     * at most 4096 bytes to the queue.
     */
    private static final int MAX_BUFFER_SIZE = 4096;

    /**
     * Used both as the starting value of mIsUsbPermission and as the fallback when a permission
     * broadcast lacks EXTRA_PERMISSION_GRANTED, so a missing extra counts as a denial.
     */
    private static final boolean DEFAULT_USER_PERMISSION_GRANTED = false;

    /**
     * The same action string names the PendingIntent passed to requestPermission and the
     * receiver's filter, which is how the user's answer gets back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Enable usb information
     */
    private final static int ENABLE_USB_INFO_LEVEL = 10;

    // ----------------------------------------------------------------
    // Member Variables
    // ----------------------------------------------------------------

    private volatile ConnectThread mConnectThread;
    /**
     * Non-null from startReceiveThread until stopReceiveThread, or until the thread clears it
     * itself after a failed read; both write() overloads refuse to send while it is null.
     */
    private volatile ReceiveThread mReceiveThread;
    /**
     * Cached result of hasPermission or of the user prompt; open() skips all work only when this,
     * mUsbDriver and mIsUsbOpened are all set.
     */
    private volatile boolean mIsUsbPermission;
    /**
     * Assigned from open()'s result in ConnectThread and cleared by close(); the auto-connect
     * runnable and the receiver read it to decide whether to connect or disconnect.
     */
    private volatile boolean mIsUsbOpened;
    /**
     * True while getUserPermission is waiting for an answer; the receiver sets it false when the
     * permission broadcast arrives.
     */
    private volatile boolean mIsWaitUserGrantAction;
    /**
     * The grant value carried by the last permission broadcast; only the receiver writes it, and
     * getUserPermission returns it.
     */
    private volatile boolean mIsUserGrantAction;
    /**
     * Stays null when no context is available, since it is only fetched inside the context check.
     */
    private volatile UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    /**
     * A non-null driver is taken as "already opened" by detectCdcDevice; open() and close() set it
     * back to null so the next attempt probes again.
     */
    private UsbSerialDriver mUsbDriver;
    /**
     * Static, so all instances share one prober, and each constructor replaces it.
     */
    private static UsbSerialProber mUsbProber;
    /**
     * First port of mUsbDriver; ReceiveThread keeps its own reference from the moment it is
     * started, so close() setting this field to null does not change the thread's port.
     */
    private UsbSerialPort mUsbPort;
    /**
     * Needed again in destroy() to unregister the receiver with the same context it was registered
     * on.
     */
    private volatile Context mContext;

    // ----------------------------------------------------------------
    // Constructors and finalizer
    // ----------------------------------------------------------------

    public ATransportUsb() {

        // Initialize 
        TAG = ATransportUsb.class.getSimpleName();

        // Initialize variables
        mConnType = ConnectType.USB;
        // Starts with no permission, nothing opened and a pending wait; getUserPermission sets the
        // wait flag to true again before each prompt.
        mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
        mIsUsbOpened = false;
        mIsWaitUserGrantAction = true;
        mIsUserGrantAction = false;
        mConnectThread = null;
        mReceiveThread = null;

        // Initialize prober
        try {
            // A failure is only logged, leaving the shared prober as any earlier instance left it.
            mUsbProber = UsbSerialProber.getDefaultProber();
        }
        catch( Exception e ) {
            ATLog.e( TAG, e, "ERROR. %s() - Failed to initialize Prober", ATLog.getMethodName() );
        }

        // Initialize context
        mContext = SysUtil.getContext();
        // Without a context no manager, permission intent or receiver is set up, so this instance
        // never sees attach, detach or permission broadcasts.
        if( mContext != null ) {

            // Initialize USB Manager
            mUsbManager = ( UsbManager ) mContext.getSystemService( Context.USB_SERVICE );

            // Initialize permission intent
            int flags = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) ? PendingIntent.FLAG_MUTABLE : 0;
            // From Android 12 (S) a PendingIntent must state its mutability, and FLAG_MUTABLE lets
            // the system add the grant extra to the broadcast; setPackage limits delivery to this
            // app.
            mPermissionIntent = PendingIntent.getBroadcast( mContext,
                                                            0,
                                                            new Intent( ACTION_USB_PERMISSION ).setPackage( mContext.getPackageName() ),
                                                            flags );

            // Register receiver
            IntentFilter filter = new IntentFilter();
            // One filter covers the permission answer plus attach and detach, all handled by
            // mUsbReceiver.
            filter.addAction( ACTION_USB_PERMISSION );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_ATTACHED );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
            // The receiver stays registered until destroy() is called.
            mContext.registerReceiver( mUsbReceiver, filter );
        }
        else {
            ATLog.e( TAG, "ERROR. %s() - Failed to initialize context", ATLog.getMethodName() );
        }

        // Initialize attached
        try {

            // Probes once for a serial device that was already plugged in, since no ATTACHED
            // broadcast will arrive for it; if none is found the inherited flag is left unchanged.
            if( detectCdcDevice() != null ) {
                mIsDeviceAttached = true;
            }
        }
        catch( Exception e ) {
            ATLog.e( TAG, e, "ERROR. %s() - Failed to detect the device", ATLog.getMethodName() );
        }
    }

    public ATransportUsb( DeviceType type,
                          String name,
                          String address ) {

        // Same setup as the no-argument constructor, but also records the device identity; the
        // fields are assigned again after super.
        super( type, name, address );

        // Initialize 
        TAG = ATransportUsb.class.getSimpleName();

        // Initialize variables
        mConnType = ConnectType.USB;
        mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
        mIsUsbOpened = false;
        mIsWaitUserGrantAction = true;
        mIsUserGrantAction = false;
        mDevType = type;
        mDevName = name;
        mAddress = address;
        mConnectThread = null;
        mReceiveThread = null;

        // Initialize prober
        try {
            mUsbProber = UsbSerialProber.getDefaultProber();
        }
        catch( Exception e ) {
            ATLog.e( TAG, "ERROR. %s(%s, %s, %s) - Failed to initialize  Prober", ATLog.getMethodName(),
                     mDevType, mDevName, mAddress );
        }

        // Initialize context
        mContext = SysUtil.getContext();
        if( mContext != null ) {

            // Initialize USB Manager
            mUsbManager = ( UsbManager ) mContext.getSystemService( Context.USB_SERVICE );

            // Initialize permission intent
            int flags = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) ? PendingIntent.FLAG_MUTABLE : 0;
            mPermissionIntent = PendingIntent.getBroadcast( mContext,
                                                            0,
                                                            new Intent( ACTION_USB_PERMISSION ).setPackage( mContext.getPackageName() ),
                                                            flags );

            // Register receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction( ACTION_USB_PERMISSION );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_ATTACHED );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
            mContext.registerReceiver( mUsbReceiver, filter );
        }
        else {
            ATLog.e( TAG, "ERROR. %s(%s, %s, %s) - Failed to initialize context", ATLog.getMethodName(),
                     mDevType, mDevName, mAddress );
        }
        // Initialize attached
        try {

            // Probe failures are folded into a null result inside detectCdcDevice, so this catch
            // only sees errors thrown outside that folding.
            if( detectCdcDevice() != null ) {
                mIsDeviceAttached = true;
            }
        }
        catch( Exception e ) {
            ATLog.e( TAG, "ERROR. %s(%s, %s, %s) - Failed to detect the device", ATLog.getMethodName(),
                     mDevType, mDevName, mAddress );
        }
    }

    public ATransportUsb( DeviceType type,
                          String name,
                          String address,
                          boolean autoConnect ) {

        // Same setup as the other constructors, and additionally starts a connection at once when
        // auto-connect is on and a device was found.
        super( type, name, address, autoConnect );

        // Initialize 
        TAG = ATransportUsb.class.getSimpleName();

        // Initialize variables
        mConnType = ConnectType.USB;
        mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
        mIsUsbOpened = false;
        mIsWaitUserGrantAction = true;
        mIsUserGrantAction = false;
        mDevType = type;
        mDevName = name;
        mAddress = address;
        mConnectThread = null;
        mReceiveThread = null;

        // Initialize prober
        try {
            mUsbProber = UsbSerialProber.getDefaultProber();
        }
        catch( Exception e ) {
            ATLog.e( TAG, "ERROR. %s(%s, %s, %s, %s) - Failed to initialize Prober", ATLog.getMethodName(),
                     type, name, address, autoConnect );
        }

        // Initialize context
        mContext = SysUtil.getContext();
        if( mContext != null ) {

            // Initialize USB Manager
            mUsbManager = ( UsbManager ) mContext.getSystemService( Context.USB_SERVICE );

            // Initialize permission intent
            int flags = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) ? PendingIntent.FLAG_MUTABLE : 0;
            mPermissionIntent = PendingIntent.getBroadcast( mContext,
                                                            0,
                                                            new Intent( ACTION_USB_PERMISSION ).setPackage( mContext.getPackageName() ),
                                                            flags );

            // Register receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction( ACTION_USB_PERMISSION );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_ATTACHED );
            filter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
            mContext.registerReceiver( mUsbReceiver, filter );
        }
        else {
            ATLog.e( TAG, "ERROR. %s(%s, %s, %s, %s) - Failed to initialize context", ATLog.getMethodName(),
                     type, name, address, autoConnect );
        }

        // Initialize attached
        try {

            if( detectCdcDevice() != null ) {
                mIsDeviceAttached = true;
            }
        }
        catch( Exception e ) {
            ATLog.e( TAG, e, "ERROR. %s(%s, %s, %s, %s) - Failed to detect the device", ATLog.getMethodName(),
                     type, name, address, autoConnect );
        }

        // Check auto connect
        if( mIsAutoConnect == true && mIsDeviceAttached == true ) {

            // Create connect runnable
            Runnable connectRunnable = new Runnable() {

                // Runs on its own thread so the constructor returns without waiting for connect().
                @Override
                public void run() {

                    try {

                        // Skips connecting if an attach broadcast has already opened the device;
                        // connect() also returns early while Connecting or Connected.
                        if( mIsUsbOpened == false ) {
                            connect();
                        }
                    }
                    catch( Exception e ) {
                        ATLog.e( TAG, "ERROR. %s(%s, %s, %s, %s) - Failed to connect", ATLog.getMethodName(),
                                 type, name, address, autoConnect );
                    }
                }
            };

            // Start connect thread 
            new Thread( connectRunnable ).start();
        }

        // Debug
        ATLog.debug( TAG, 7, "(%s, %s, %s, %s) - AutoConnect[%s] Attach[%s]",
                     type, name, address, autoConnect, mIsAutoConnect, mIsDeviceAttached );
    }

    // ----------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------

    @Override
    public void destroy() {

        // Only unregisters the receiver; threads and the port are left for disconnect(). The
        // context check matches the constructors, which register only when a context exists.
        if( mUsbReceiver != null ) {

            if( mContext != null ) {
                mContext.unregisterReceiver( mUsbReceiver );
            }
        }

        ATLog.debug( TAG, 7, "()" );
    }

    @Override
    public void setAutoConnect( boolean value ) {

        // Only changes how the receiver reacts to later attach and detach broadcasts; it neither
        // connects nor disconnects now.
        mIsAutoConnect = value;

        ATLog.debug( TAG, 7, "(%s)", mIsAutoConnect );
    }

    @Override
    public boolean getAutoConnect() {
        return mIsAutoConnect;
    }

    @Override
    public boolean getDeviceAttached() {
        // True after a device was found at construction or an ATTACHED broadcast arrived, and
        // false after a DETACHED broadcast.
        return mIsDeviceAttached;
    }

    @Override
    public synchronized boolean connect() {

        // Returning true while Connected or Connecting keeps repeated calls, for example from the
        // auto-connect runnable and the receiver, from starting a second ConnectThread.
        if( mState == ConnectState.Connected ) {

            ATLog.debug( TAG, 9, "() - Already device is connected" );
            return true;
        }

        if( mState == ConnectState.Connecting ) {

            ATLog.debug( TAG, 9, "() - Already device is connecting" );
            return true;
        }

        // Stops any leftover receive thread, which closes the port, before a new open begins.
        stopReceiveThread();

        // Update state
        setState( ConnectState.Connecting, null );

        // Start connect thread
        try {

            // open() runs on this thread, so true from connect() only means the attempt started;
            // whether it worked is reported later through setState.
            mConnectThread = new ConnectThread();
            mConnectThread.start();
        }
        catch( Exception e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Fail", ATLog.getMethodName() );

            // Update state 
            setState( ConnectState.Disconnected, null );
            mConnectThread = null;
            return false;
        }

        // Wait connect thread
        while( mConnectThread.isAlive() == false ) {
            // Polls every 100 ms until the thread has started, still holding this object's lock,
            // so ConnectThread reaches its synchronized block only after connect() returns.
            SysUtil.sleep( 100 );
        }

        ATLog.debug( TAG, 7, "()" );

        return true;
    }

    @Override
    public synchronized void listen() {
    }

    @Override
    public synchronized void disconnect() {

        // Stop receive and connect threads   
        stopReceiveThread();
        // Runs after the receive thread is stopped; it only clears the reference, and a
        // ConnectThread still inside open() then finds itself cancelled and closes the device.
        stopConnectThread();

        // Set disconnected state
        setState( ConnectState.Disconnected, null );

        // Disconnected is set even if nothing was running, so a later connect() always starts
        // over.
        ATLog.debug( TAG, 7, "()" );
    }

    @Override
    public synchronized int write( byte[] data,
                                   int offset,
                                   int length ) {

        // Check receive
        if( mReceiveThread == null ) {

            // Returns 0 when not connected, the same value ReceiveThread.write gives for null
            // data; -1 and -2 come only from the thread's own checks.
            ATLog.e( TAG, "ERROR. %s(%s) - Failed to invalid receive", ATLog.getMethodName(),
                     Dump.dump( data, offset, length ) );
            return 0;
        }

        // Write to thread
        return mReceiveThread.write( data, offset, length );
    }

    /*
     * @see com.ellevio.lib.transport.ATransport#write(byte[], int, int, int)
     */

    @Override
    public synchronized int write( byte[] data,
                                   int offset,
                                   int length,
                                   int timeout ) {

        // Check receive
        if( mReceiveThread == null ) {

            // Same refusal as the untimed overload; the timeout is passed on to the port write.
            ATLog.e( TAG, "ERROR. %s(%s) - Failed to invalid receive", ATLog.getMethodName(),
                     Dump.dump( data, offset, length ) );
            return 0;
        }

        // Write to thread
        return mReceiveThread.write( data, offset, length, timeout );
    }

    @Override
    public int available() {
        // Reads the queue size without taking the queue's monitor, so the count may change before
        // a following read().
        return mQueue.getSize();
    }

    @Override
    public int read( byte[] buffer,
                     int offset,
                     int length ) {

        // Blocks until at least one byte is queued and then returns whatever one dequeue yields,
        // which may be fewer than length; -2 means interrupted and -1 a dequeue error.
        int nums = 0;

        // ReceiveThread calls notifyAll on this same monitor after each enqueue, which ends the
        // wait below.
        synchronized( mQueue ) {

            // Read message from queue
            while( mQueue.getSize() == 0 ) {

                try {

                    // Wait notified
                    mQueue.wait();
                }
                catch( InterruptedException e ) {

                    ATLog.e( TAG, e, "ERROR. %s(%d) - Interrupted Excepton", ATLog.getMethodName(), length );
                    // Interruption is reported as -2, distinct from -1 for a dequeue exception.
                    return -2;
                }
            }
        }

        if( mQueue.getSize() > 0 ) {

            // Read message 
            try {
                // Dequeues up to length bytes starting at offset and returns the count dequeue
                // reports.
                nums = mQueue.dequeue( buffer, offset, length );
            }
            catch( Exception e ) {

                ATLog.e( TAG, e, "ERROR. %s(%d) - Exception", ATLog.getMethodName(), length );
                return -1;
            }
        }

        return nums;
    }

    @Override
    public int read( byte[] buffer,
                     int offset,
                     int length,
                     int timeout ) {

        // Collects up to length bytes across several dequeues, returning the total read when
        // length is reached or the timeout has passed, or -2 and -1 like the untimed read.
        int current = 0;
        int nums = 0;
        // A single start time bounds the whole call, not each wait. Example: length 10 and timeout
        // 500; 4 bytes arrive at 100 ms, current becomes 4; if nothing more arrives before 500 ms
        // the call returns 4.
        long tick = System.currentTimeMillis();

        while( current < length ) {

            synchronized( mQueue ) {

                // Read message from queue
                while( mQueue.getSize() == 0 ) {

                    // Stop waiting once the timeout has elapsed
                    if( ( System.currentTimeMillis() - tick ) >= timeout ) {
                        // With a timeout of 0 or less the elapsed check is true at once, so the
                        // call never waits and only takes what is already queued.
                        break;
                    }

                    try {

                        // Wait notified
                        mQueue.wait( timeout );
                    }
                    catch( InterruptedException e ) {

                        ATLog.e( TAG, e, "ERROR. %s(%d) - Interrupted Excepton", ATLog.getMethodName(), length );
                        return -2;
                    }
                }
            }

            try {

                if( mQueue.getSize() > 0 ) {

                    // Append after the data already read
                    nums = mQueue.dequeue( buffer, offset + current, length - current );
                }
                else {

                    // Check timeout
                    if( ( System.currentTimeMillis() - tick ) >= timeout ) {

                        ATLog.e( TAG, "ERROR. %s(%d) - timeout[%d]", ATLog.getMethodName(), length, timeout );
                        // A timeout returns the partial count rather than an error code, so
                        // callers compare the result with length to spot a short read.
                        return current;
                    }
                }
            }
            catch( Exception e ) {

                ATLog.e( TAG, e, "ERROR. %s(%d) - Exception", ATLog.getMethodName(), length );
                return -1;
            }

            // Advances past this pass's bytes so the next dequeue writes after them.
            current += nums;
        }

        return current;
    }

    // ----------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------

    private synchronized void stopConnectThread() {

        // Cancel
        if( mConnectThread == null ) {
            // Nothing to cancel when no connect attempt is running.
            return;
        }

        // Connect thread
        mConnectThread.cancel();
        // ConnectThread.cancel only logs; clearing this field is what the running ConnectThread
        // checks to learn it was cancelled.
        mConnectThread = null;

        ATLog.debug( TAG, 7, "()" );
    }

    /**
     * Called by ConnectThread after open() succeeded, with mUsbPort already open.
     */
    private synchronized void startReceiveThread() {

        // Stop connect thread   
        stopConnectThread();

        // Start receive thread
        try {

            // Hands the current port to the thread; its run() is what sets the Connected state.
            mReceiveThread = new ReceiveThread( mUsbPort );
            mReceiveThread.start();
        }
        catch( Exception e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Failed to start thread", ATLog.getMethodName() );

            // Update state
            setState( ConnectState.Disconnected, null );
            return;
        }

        // Wait receive thread
        while( mReceiveThread.isAlive() == false ) {
            // Waits in 100 ms steps until the thread is alive, holding this object's lock
            // meanwhile.
            SysUtil.sleep( 100 );
        }

        ATLog.debug( TAG, 7, "()" );
    }

    private synchronized void stopReceiveThread() {

        // Cancel
        if( mReceiveThread == null ) {
            // Nothing to stop when no receive thread is running.
            return;
        }

        // Receive thread
        mReceiveThread.cancel();
        // cancel() closes the port and joins the thread before the reference is cleared.
        mReceiveThread = null;

        ATLog.debug( TAG, 7, "()" );
    }

    private boolean getUserPermission( UsbDevice device ) {

        // Shows the system permission dialog; the answer comes back as an ACTION_USB_PERMISSION
        // broadcast handled by mUsbReceiver.
        mUsbManager.requestPermission( device, mPermissionIntent );

        // Wait user input
        mIsWaitUserGrantAction = true;
        boolean result = false;
        // Loops while no grant was reported and the receiver has not answered, or while
        // hasPermission still disagrees with the answer. Example: a grant sets true and false,
        // hasPermission turns true and the loop ends; a denial sets false and false, hasPermission
        // is false and the loop ends. There is no time limit, and it runs on ConnectThread, not
        // the caller of connect().
        while( ( mIsUserGrantAction == false && mIsWaitUserGrantAction == true ) || result != mIsUserGrantAction ) {

            // Wait
            result = mUsbManager.hasPermission( device );
            SysUtil.sleep( 100 );
        }

        ATLog.debug( TAG, 7, "(%s) - [%s]",
                     ( device.getProductName() == null ) ? "" : device.getProductName(), mIsUserGrantAction );

        // Returns the broadcast's answer, not the hasPermission result.
        return mIsUserGrantAction;
    }

    private UsbSerialDriver getUsbCdcDevice() throws Exception {

        // Get device driver list
        List<UsbSerialDriver> list = null;
        try {
            // A failure here is logged and list stays null.
            list = mUsbProber.findAllDrivers( mUsbManager );
        }
        catch( Exception e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Failed to found driver - exception error",
                     ATLog.getMethodName() );
        }

        // An empty list is turned into a thrown NullPointerException, which callers catch as a
        // general Exception.
        if( list.size() == 0 ) {

            ATLog.e( TAG, "ERROR. %s() - Failed to found the driver", ATLog.getMethodName() );
            throw new NullPointerException( "Failed to found the driver" );
        }

        // Get first driver
        UsbSerialDriver driver = list.get( 0 );
        if( driver == null ) {

            ATLog.e( TAG, "ERROR. %s() - driver is null", ATLog.getMethodName() );
            throw new NullPointerException( "usb driver is null" );
        }

        // Check device
        if( driver.getDevice() == null ) {

            // A driver without a device is rejected the same way, so callers can always call
            // getDevice() on what is returned.
            ATLog.e( TAG, "ERROR. %s() - USB Device is null", ATLog.getMethodName() );
            throw new NullPointerException( "usb device is null" );
        }

        ATLog.debug( TAG, 7, "()" );

        return driver;
    }

    private String detectCdcDevice() throws Exception {

        // A held driver is reported without probing again.
        if( mUsbDriver != null ) {

            ATLog.debug( TAG, 7, "() - Already opened" );
            return mUsbDriver.getDevice().getDeviceName();
        }

        // Get device driver
        UsbSerialDriver driver = null;
        try {
            // Every probe failure is folded into a null return, so callers only test the result
            // for null.
            driver = getUsbCdcDevice();
        }
        catch( Exception e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Failed to found the driver", ATLog.getMethodName() );
            driver = null;
        }

        if( driver == null ) {
            return null;
        }

        // Get device name
        String name = driver.getDevice().getDeviceName();

        ATLog.debug( TAG, 7, "() - %s",
                     ( name == null ) ? "" : name );

        return name;
    }

    /**
     * Prepares the device step by step, with permission, first port, raw connection, port open,
     * then DTR and RTS, returning false at the first step that fails; mIsUsbOpened is left for the
     * caller to set from the result.
     */
    private boolean open( String address ) throws Exception {

        // The early return needs all three values, so after close() or any failed step the full
        // sequence runs again.
        if( mUsbDriver != null && mIsUsbPermission == true && mIsUsbOpened == true ) {

            ATLog.debug( TAG, 7, "(%s) - Already opened", address );
            return true;
        }

        // Get device driver
        try {
            // Probes again, replacing any earlier driver, so a re-plugged device is picked up.
            mUsbDriver = getUsbCdcDevice();
        }
        catch( Exception e ) {

            ATLog.e( TAG, "ERROR. %s(%s) - Failed to found the drvier", ATLog.getMethodName(), address );
            return false;
        }

        if( mUsbDriver == null ) {

            ATLog.e( TAG, "INFO. %s(%s) - Driver is null", ATLog.getMethodName(), address );
            return false;
        }

        // Get user permission
        mIsUsbPermission = mUsbManager.hasPermission( mUsbDriver.getDevice() );
        // The user is asked only when the system does not already grant access; this call blocks
        // until an answer arrives.
        if( mIsUsbPermission == false ) {

            // Get user permission
            mIsUsbPermission = getUserPermission( mUsbDriver.getDevice() );
        }

        // A denial drops the driver so the next attempt probes and asks again.
        if( mIsUsbPermission == false ) {

            // Close driver
            mUsbDriver = null;

            ATLog.e( TAG, "ERROR. %s(%s) - Don't get permission", ATLog.getMethodName(), address );
            return false;
        }

        // Get port
        mUsbPort = mUsbDriver.getPorts().get( 0 );
        // Only the first port of the driver is used.
        if( mUsbPort == null ) {

            ATLog.e( TAG, "ERROR. %s(%s) - Port is null", ATLog.getMethodName(), address );
            return false;
        }

        // Open usb device
        UsbDeviceConnection connection = mUsbManager.openDevice( mUsbDriver.getDevice() );
        // openDevice returns null when the device cannot be opened.
        if( connection == null ) {

            ATLog.e( TAG, "ERROR. %s(%s) - Connection is null", ATLog.getMethodName(), address );
            return false;
        }

        // Open usb port
        try {

            // Open usb port
            mUsbPort.open( connection );
        }
        catch( IOException e ) {

            ATLog.e( TAG, e, "ERROR. %s(%s) - Failed to open ", ATLog.getMethodName(), address );

            // Close driver
            mUsbDriver = null;

            // Close connection
            connection.close();

            return false;
        }

        // Set DTR to turn on
        try {

            // A negative code is treated like an exception; both branches drop the driver and
            // close the raw connection so the next open() starts from a clean probe.
            int errCode = mUsbPort.setDTR( true );
            if( errCode < 0 ) {

                ATLog.e( TAG, "ERROR. %s(%s) - Failed to set DTR [%d]", ATLog.getMethodName(),
                         address, errCode );

                // Close driver
                mUsbDriver = null;

                // Close connection
                connection.close();
                return false;
            }
        }
        catch( IOException e ) {

            ATLog.e( TAG, e, "ERROR. %s(%s) - Failed to set DTR - Exception", ATLog.getMethodName(), address );

            // Close driver
            mUsbDriver = null;

            // Close connection
            connection.close();
            return false;
        }

        // Set RTS to turn on
        try {
            // RTS is raised only after DTR succeeded, and failures are handled the same way as for
            // DTR.
            int errCode = mUsbPort.setRTS( true );
            if( errCode < 0 ) {

                ATLog.e( TAG, "ERROR. %s(%s) - Failed to set RTS[%d]", ATLog.getMethodName(), address,
                         errCode );

                // Close driver
                mUsbDriver = null;

                // Close connection
                connection.close();
                return false;
            }
        }
        catch( IOException e ) {

            ATLog.e( TAG, e, "ERROR. %s(%s) - Failed to set RTS", ATLog.getMethodName(), address );

            // Close driver
            mUsbDriver = null;

            // Close connection
            connection.close();
            return false;
        }

        ATLog.debug( TAG, 7, "(%s)", address );

        // The port is open with DTR and RTS on; ConnectThread stores this result in mIsUsbOpened.
        return true;
    }

    /**
     * Undoes open() in reverse order, clearing RTS, then DTR, then closing the port; each step
     * only logs its failure so the later steps and the flag reset still run. A second call finds
     * mUsbPort null and only resets mIsUsbOpened and mUsbDriver.
     */
    private void close() throws Exception {

        // Clear RTS
        try {

            if( mUsbPort != null ) {

                // Set RTS
                int errCode = mUsbPort.setRTS( false );
                if( errCode < 0 ) {

                    ATLog.e( TAG, "ERROR. %s() - Failed to clear RTS[%d]", ATLog.getMethodName(), errCode );
                }
            }
        }
        catch( IOException e ) {
            ATLog.e( TAG, e, "ERROR. %s() - Failed to clear RTS - IOException", ATLog.getMethodName() );
        }

        // Clear DTR
        try {

            if( mUsbPort != null ) {

                // Set DTR
                int errCode = mUsbPort.setDTR( false );
                if( errCode < 0 ) {

                    ATLog.e( TAG, "ERROR. %s() - Failed to clear DTR[%d]", ATLog.getMethodName(), errCode );
                }
            }
        }
        catch( IOException e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Failed to clear DTR - IOException", ATLog.getMethodName() );
        }

        // Close usb port
        try {

            if( mUsbPort != null ) {

                // Close
                mUsbPort.close();
                // Cleared only after a successful close, so a port whose close threw stays
                // referenced.
                mUsbPort = null;
            }
        }
        catch( IOException e ) {

            ATLog.e( TAG, e, "ERROR. %s() - Failed to close the Port", ATLog.getMethodName() );
        }

        // Close USB Device
        mIsUsbOpened = false;
        // Dropping the driver makes detectCdcDevice and open() probe again next time.
        mUsbDriver = null;

        ATLog.debug( TAG, 7, "()" );
    }

    // ----------------------------------------------------------------
    // Private classes
    // ----------------------------------------------------------------

    private class ConnectThread extends Thread {

        // ----------------------------------------------------------------
        // Member Variables
        // ----------------------------------------------------------------

        private String TAG = getClass().getName();

        // ----------------------------------------------------------------
        // Constructors and finalizer
        // ----------------------------------------------------------------

        public ConnectThread() throws Exception {
        }

        // ----------------------------------------------------------------
        // Override methods
        // ----------------------------------------------------------------

        /*
         * @see java.lang.Thread#run()
         */

        public void run() {

            // Runs open() off the caller's thread, since open() may block on the permission
            // prompt.
            ATLog.debug( TAG, 7, "() +++" );

            // Open connection
            try {
                // The result is stored even if the thread was cancelled meanwhile; the check below
                // decides whether to keep the device.
                mIsUsbOpened = open( "" );
            }
            catch( Exception e ) {

                // An exception from open() gets the same cleanup as a refusal: close and report
                // Disconnected.
                ATLog.e( TAG, e, "ERROR. %s() - Failed to open", ATLog.getMethodName() );

                try {
                    close();
                }
                catch( Exception e1 ) {
                    ATLog.e( TAG, e1, "ERROR. %s() - Failed to close - open", ATLog.getMethodName() );
                }

                // Set disconnect
                setState( ConnectState.Disconnected, null );
                return;
            }

            // Cleared under the outer lock before startReceiveThread, so its stopConnectThread
            // finds nothing to cancel.
            boolean cancelled;
            // Takes the same lock as stopConnectThread and startReceiveThread, so the cancel check
            // and the handover cannot interleave with them.
            synchronized( ATransportUsb.this ) {

                // Already cleared by stopConnectThread means this thread was cancelled
                cancelled = ( mConnectThread != this );

                // Clear connect thread
                if( cancelled == false ) {
                    // Cleared here so that startReceiveThread's stopConnectThread finds nothing to
                    // cancel.
                    mConnectThread = null;
                }
            }

            // Start receive thread or close
            if( mIsUsbOpened == true && cancelled == false ) {

                // Start receive thread
                startReceiveThread();
            }
            else {

                // Close usb device
                try {
                    // Reached when open() returned false or the thread was cancelled; either way
                    // no receive thread will own the device, so it is closed here.
                    close();
                }
                catch( Exception e1 ) {
                    ATLog.e( TAG, e1, "ERROR. %s() - Failed to close ( not opened ) - Exception", ATLog.getMethodName() );
                }

                // Set disconnect
                setState( ConnectState.Disconnected, null );
            }

            ATLog.debug( TAG, 7, "() ---" );
        }

        // ----------------------------------------------------------------
        // Public methods
        // ----------------------------------------------------------------

        public void cancel() {

            // Not joined: the only caller, stopConnectThread, holds the transport lock that run()
            // needs. run() sees mConnectThread cleared and closes the device itself.
            ATLog.debug( TAG, 7, "()" );
        }
    }

    private class ReceiveThread extends Thread {

        // ----------------------------------------------------------------
        // Member Variables
        // ----------------------------------------------------------------

        private String TAG = getClass().getName();
        /**
         * Captured at start, so writes and reads keep using this port after close() clears the
         * outer field.
         */
        private final UsbSerialPort mPort;

        // ----------------------------------------------------------------
        // Constructors and finalizer
        // ----------------------------------------------------------------

        public ReceiveThread( UsbSerialPort port ) {
            mPort = port;
        }

        // ----------------------------------------------------------------
        // Override methods
        // ----------------------------------------------------------------

        /*
         * @see java.lang.Thread#run()
         */
        public void run() {

            // One buffer is reused for every read; each enqueue is given only the first nums bytes
            // of it.
            byte[] buffer = new byte[MAX_BUFFER_SIZE];

            ATLog.debug( TAG, 7, "() +++" );

            // Set connected and notify
            setState( ConnectState.Connected, null );

            int nums = 0;

            while( true ) {

                // Receive from USB
                try {

                    // The read count goes into nums; zero or negative counts are skipped below.
                    nums = mPort.read( buffer );

                    // Log
                    if( ATLog.isLogging( 9 ) == true ) {
                        ATLog.debug( TAG, 9, "() - RECV. [%4d] [%s]", nums, Dump.dump( buffer, nums ) );
                    }
                }
                catch( Exception e ) {

                    // Close usb device
                    try {
                        // Any read exception ends the thread: the device is closed, Disconnected
                        // is reported and the reference is cleared, so write() then refuses and a
                        // later connect() has no thread to stop.
                        close();
                    }
                    catch( Exception e1 ) {
                        ATLog.e( TAG, e, "ERROR. %s() - Failed to close the usb port", ATLog.getMethodName() );
                    }

                    // Set disconnected and notify
                    setState( ConnectState.Disconnected, null );

                    // Clear receive thread
                    mReceiveThread = null;

                    ATLog.debug( TAG, 7, "() ---" );
                    return;
                }

                // Check read size
                if( nums <= 0 ) {
                    // Reads that return nothing are skipped without touching the queue.
                    continue;
                }

                try {

                    int newSize;
                    // Uses the same monitor that read() waits on, so notifyAll wakes every blocked
                    // reader.
                    synchronized( mQueue ) {

                        // Enqueue data
                        newSize = mQueue.enqueue( buffer, 0, nums );
                        mQueue.notifyAll();
                    }
                    // Called with the size right after the enqueue, outside the queue lock.
                    checkBufferSize( newSize );
                }
                catch( Exception e ) {
                    // A failed enqueue is logged and the loop goes on reading.
                    ATLog.e( TAG, e, "ERROR. %s() - Failed to set data - Exception", ATLog.getMethodName() );
                }
            }
        }

        // ----------------------------------------------------------------
        // Public methods
        // ----------------------------------------------------------------

        public void cancel() {

            // Close usb port
            try {
                // Closes the port first and then waits for run() to return; called from
                // stopReceiveThread while the transport lock is held.
                close();
            }
            catch( Exception e ) {
                ATLog.e( TAG, e, "ERROR. %s() - Failed to close", ATLog.getMethodName() );
            }

            // Wait thread
            if( isAlive() == true ) {

                try {
                    // Waits without a time limit for run() to return.
                    join();
                }
                catch( InterruptedException e ) {
                    ATLog.e( TAG, e, "ERROR. %s() - Failed to wait thread", ATLog.getMethodName() );
                }
            }

            ATLog.debug( TAG, 7, "()" );
        }

        /**
         * Write data to usb
         * 
         * @param data
         *        write data
         * @param offset
         *        data offset where data start
         * @param length
         *        write length
         * @return written length, 0 if data is null, negative value on failure
         */
        public int write( byte[] data,
                          int offset,
                          int length ) {

            // Check data
            if( data == null ) {

                ATLog.e( TAG, "ERROR. %s() - Data is null", ATLog.getMethodName() );
                return 0;
            }

            // Check port
            if( mPort == null ) {

                ATLog.e( TAG, "ERROR. %s(%s, %d, %d) - Failed to initialize the port", ATLog.getMethodName(),
                         Dump.dump( data, offset, length ), offset, length );
                return -1;
            }

            // Write
            try {
                // Hands the whole range to the port; success returns length, so there is no
                // partial count.
                mPort.write( data, offset, length );
            }
            catch( Exception e ) {

                ATLog.e( TAG, e, "ERROR. %s(%s, %d, %d) - Fail", ATLog.getMethodName(),
                         Dump.dump( data, offset, length ), offset, length );
                return -2;
            }

            // Log
            if( ATLog.isLogging( 9 ) ) {

                // Logs only at level 9, so the dump is not built otherwise.
                ATLog.debug( TAG, 9, "() - SEND. [%s<%s>] [%04d][%s]", getDeviceType(),
                             getAddress(), length, Dump.dump( data, offset, length ) );
            }

            return length;
        }

        /**
         * Same checks and return values as the untimed write: 0 for null data, -1 without a port,
         * -2 when the port write throws, otherwise length.
         */
        public int write( byte[] data,
                          int offset,
                          int length,
                          int timeout ) {

            // Check data
            if( data == null ) {

                ATLog.e( TAG, "ERROR. %s() - Data is null", ATLog.getMethodName() );
                return 0;
            }

            // Check port
            if( mPort == null ) {

                ATLog.e( TAG, "ERROR. %s(%s, %d, %d, %d) - Failed to initialize the port", ATLog.getMethodName(),
                         Dump.dump( data, offset, length ), offset, length, timeout );
                return -1;
            }

            // Write
            try {
                // The timeout is passed through unchanged to the port write.
                mPort.write( data, offset, length, timeout );
            }
            catch( Exception e ) {

                ATLog.e( TAG, e, "ERROR. %s(%s, %d, %d, %d) - Fail", ATLog.getMethodName(),
                         Dump.dump( data, offset, length ), offset, length, timeout );
                return -2;
            }

            // Log
            if( ATLog.isLogging( 9 ) ) {

                ATLog.debug( TAG, 9, "() - SEND. [%s<%s>] [%04d][%s]", getDeviceType(),
                             getAddress(), length, Dump.dump( data, offset, length ) );
            }

            return length;
        }
    }

    /**
     * Registered on the context without a handler, so onReceive runs on the app's main thread.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive( Context context, Intent intent ) {

            String action = intent.getAction();

            ATLog.debug( TAG, 7, "() - action [%s] AutoConnect[%s] Attach[%s] Open[%s]",
                         action, mIsAutoConnect, mIsDeviceAttached, mIsUsbOpened );

            // The permission answer releases the wait in getUserPermission.
            if( ACTION_USB_PERMISSION.equals( action ) ) {

                // The grant value comes from the extra, and a missing extra counts as a denial.
                mIsUserGrantAction = intent.getBooleanExtra( UsbManager.EXTRA_PERMISSION_GRANTED,
                                                             DEFAULT_USER_PERMISSION_GRANTED );
                // Must be set after the grant value so the waiting loop reads the answer that goes
                // with it.
                mIsWaitUserGrantAction = false;

                if( mIsUserGrantAction != true ) {
                    ATLog.e( TAG, "ERROR. %s() - Failed to obtain permission", ATLog.getMethodName() );
                }
            }
            else if( UsbManager.ACTION_USB_DEVICE_DETACHED.equals( action ) ) {

                // Check auto connect
                if( mIsAutoConnect == true ) {

                    try {

                        // Disconnects only when auto-connect is on and the device is open;
                        // disconnect() runs on the main thread and waits for the receive thread to
                        // end.
                        if( mIsDeviceAttached == true && mIsUsbOpened == true ) {

                            // Disconnect
                            disconnect();
                        }
                    }
                    catch( Exception e ) {
                        ATLog.e( TAG, "ERROR. %s() - Failed to disconnect", ATLog.getMethodName() );
                        mIsDeviceAttached = false;
                    }
                }

                // Cleared whether or not auto-connect is on.
                mIsDeviceAttached = false;
            }
            else if( UsbManager.ACTION_USB_DEVICE_ATTACHED.equals( action ) ) {

                // Set for any attached USB device; the receiver does not check that it is a serial
                // device, and ConnectThread's probe finds out.
                mIsDeviceAttached = true;

                // Check auto connect
                if( mIsAutoConnect == true ) {

                    try {

                        // connect() returns once ConnectThread has started, so the main thread
                        // does not wait for the permission prompt or the port open.
                        if( mIsDeviceAttached == true && mIsUsbOpened == false ) {

                            // Connect
                            connect();
                        }
                    }
                    catch( Exception e ) {
                        ATLog.e( TAG, "ERROR. %s() - Failed to connect", ATLog.getMethodName() );
                    }
                }
            }
        }
    };

}
