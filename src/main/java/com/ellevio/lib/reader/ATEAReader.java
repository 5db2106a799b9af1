package com.ellevio.lib.reader;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.rfid.hf.ATRfidHf;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.reader.event.ATEAReaderEventManager;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.Version;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;
import java.util.Locale;

/**
 * <p>It is about the abstract class of the ATEAReader.</p>
 * @ingroup Class
 */

public abstract class ATEAReader implements IReader, ATransport.IConnectStateEventListener {
	/**
	 * Log level used for the info messages in this class.
	 */
	protected static final int INFO = 6;
	protected String TAG = ATEAReader.class.getSimpleName();
	private int mSessionId;
	private int mRefCount;
	/**
	 * checkError disconnects once the failure count passes this, which is on the fourth failure in
	 * a row.
	 */
	protected static final int RETRY_COUNT = 3;
	
	private ATEAReaderEventManager mListeners;
	protected ATransport mTransport; 
	
	protected ATDevice mDevice;

	protected ATRfidUhf mRfidUhf;
	protected ATRfidHf mRfidHf;
	protected ATBarcode mBarcode;
	
	/**
	 * Set only from onReaderStateChanged; getState asks the transport directly instead of reading
	 * this field.
	 */
	private volatile ConnectState mState;	
	/**
	 * Snapshot of mState taken on every sleep().
	 */
	private volatile ConnectState mBackupState;
	protected volatile ActionState mAction;
	protected Version mDeviceVersion;
	protected ResultCode mLastError;
	
	protected volatile int mCheckBatteryInterval;
	protected volatile boolean mIsForceBatteryGauging;
	
	protected volatile int mFailCount;
	protected volatile long mLastTime;	
	/**
	 * Guards disconnect against repeated calls; only connect() clears it.
	 */
	protected volatile boolean mIsDisconnecting;
	protected final static int DEFALT_BATTERY_CHECK_INTERVAL = 3000;
	
	/**
	 * <p>It is the default constructor.</p>
	 * @param transport the communication interface.
	 */
	public ATEAReader(ATransport transport) {
		mSessionId = 0;
		mRefCount = 0;
		
		mListeners = new ATEAReaderEventManager();
		mTransport = transport;
		mDevice = null;
		
		mRfidUhf = null;
		mRfidHf = null;
		mBarcode = null;
		
		mState = ConnectState.Disconnected;
		mBackupState = mState;
		mAction = ActionState.Stop;
		mDeviceVersion = new Version();
		mLastError = ResultCode.NoError;
		
		mCheckBatteryInterval = DEFALT_BATTERY_CHECK_INTERVAL;
		mIsForceBatteryGauging = false;
		
		mFailCount = 0;
		mLastTime = 0;
		mIsDisconnecting = false;

		// Registered last, after every field is set, so a state callback never sees uninitialised
		// fields.
		mTransport.setStateListener(this);
	}

	/**
	 * <p>It is the default constructor.</p>
	 * @param sessionId the session Id that this equipment has.
	 * @param transport the communication interface.
	 */
	public ATEAReader(int sessionId, ATransport transport) {
		// Unlike the other constructor, this one does not assign mRfidUhf, mRfidHf,
		// mBarcode or mIsForceBatteryGauging.
		mSessionId = sessionId;
		mRefCount = 0;
		
		mListeners = new ATEAReaderEventManager();
		mTransport = transport;
		mDevice = null;
		
		mState = ConnectState.Disconnected;
		mBackupState = mState;
		mAction = ActionState.Stop;
		mDeviceVersion = new Version();
		mLastError = ResultCode.NoError;

		mCheckBatteryInterval = DEFALT_BATTERY_CHECK_INTERVAL;
		
		mFailCount = 0;
		mLastTime = 0;
		mIsDisconnecting = false;
		
		mTransport.setStateListener(this);
	}	

	/**
	 * <p>It checks the present state of communication interface in preparation for the case that it is reacquired it.</p>
	 * @return Returns the communication interface present state.
	 */
	protected ConnectState getBackupState() {
		return mBackupState;
	}

	/**
	 * <p>Session id indicates the register order of the equipment you are looking for</p>
	 * @return the session id. 
	 */
	public int getSessionId() {
		return mSessionId;
	}

	/**
	 * <p>Communication interface is obtained.</p>
	 * @return  ATransport.
	 */
	public ATransport getTransport() {
		return mTransport;
	}

	/**
	 * <p>Equipment Type is obtained.</p>
	 * @return Enum type.
	 */
	@Override
	public DeviceType getDeviceType() {
		return mTransport.getDeviceType();
	}
	/**
	 * <p>Equipment Type is set.</p>
	 * @param type Assigns the object of  Enum type.
	 */
	@Override
	public void setDeviceType(DeviceType type) {
		mTransport.setDeviceType(type);
	}

	/**
	 * <p>The logic name setting of the equipment is obtained. </p>
	 * @return A logic name of the equipment.
	 */
	@Override
	public String getDeviceName() {
		return mTransport.getDeviceName();
	}
	/**
	 * <p>The logic name setting of the equipment is set.</p>
	 * @param name
	 */
	@Override
	public void setDeviceName(String name) {
		mTransport.setDeviceName(name);
	}

	/**
	 * <p>The address of the equipment is obtained.</p>
	 * @return The address of the equipment.
	 */
	@Override
	public String getAddress() {
		return mTransport.getAddress();
	}
	/**
	 * <p>The address of the equipment is set.</p>
	 * @param address The address of equipment.
	 */
	@Override
	public void setAddress(String address) {
		mTransport.setAddress(address);
	}
	
	/**
	 * <p>It is synchronized with the interface communicationType State.</p>
	 * @return Connection Type.
	 */
	public ConnectType getConnectType() {
		return mTransport.getConnectType();
	}
	
	/**
	 * <p>It checks the state of interface communication at the real time of the instrument.</p>
	 * @return A connection State Type.
	 */
	public ConnectState getState() {
		return mTransport.getState();
	}
	/**
	 * <p>If assigned it, you can attempt to connect with the reader automatically before the connection finishes.</p>
	 * @param on true on\n
	 * 		  false off
	 */
	public void setAutoConnect(boolean on) {
		mTransport.setAutoConnect(on);
	}
	public boolean getAutoConnect() {
		return mTransport.getAutoConnect();
	}
	public boolean getDeviceAttached() {
		return mTransport.getDeviceAttached();
	}

	/**
	 * <p>It reads Firmware Version from the instrument.</p>
	 * @return A Version string.
	 */
	@Override
	public String getVersion() {
		return mDeviceVersion.getVersionString();
	}
	/**
	 * <p>It returns to numeral Type of 4 bytes.</p>
	 * <b>Set value</b> \n
	 *H.H.H.H \n
	 *00.00.0000.000000 \n
	 *principal version.secondary version.built.revision
	 * @return An Integer. \n	
	 */
	@Override
	public int getVersionHexa() {
		return mDeviceVersion.getVersionHexa();
	}
	/**
	 * <p>Method for exception situation..</p>
	 * @return An Integer.
	 */
	@Override
	public int getFullVersionHexa() {
		return mDeviceVersion.getFullVersionHexa();
	}	
	
	/**
	 * <p>Behavior State is obtained.</p>
	 * @return An Enum Type.
	 */
	@Override
	public ActionState getAction() {		
		return mAction;
	}
	/**
	 * <p>Behavior State is set.</p>
	 * @param action
	 */
	@Override
	public void setAction(ActionState action) {		
		mAction = action;
	}

	/**
	 * <p>When cycle check time is obtained read a Battery.</p>
	 * @return A Milli second.
	 */
	public int getCheckInterval() {
		return mCheckBatteryInterval;
	}
	/**
	 * <p>The check of belly of the reading Battery operates at the time of Count Long.</p>
	 * @param milli
	 */
	public void setCheckInterval(int milli) {
		mCheckBatteryInterval = milli;
	}
	/**
	 * <p>The continuous check of belly of the battery is possible regardless of the battery's recharge. (default value : false)</p>
	 * @param force
	 */
	public void setForceBatteryGauging(boolean force) {
		mIsForceBatteryGauging = force;
	}
	
	
	/**
	 * <p>The communication error on the definite time increases.</p>
	 */
	@Override
	public void checkError() {
		// Each failure also records its time. resetError clears the count, so only consecutive
		// failures lead to a disconnect.
		mFailCount++;
		mLastTime = System.currentTimeMillis();
		
		// With RETRY_COUNT at 3, the fourth call in a row disconnects.
		if( mFailCount > RETRY_COUNT ) {
			disconnect();
		}
	}
	/**
	 * <p>It initiates the communication error.</p>
	 */
	@Override
	public void resetError() {
		mFailCount = 0;
		mLastTime = System.currentTimeMillis();
	}
	
	/**
	 * <p>It gets a communication response value.</p>
	 * @return Enum Type.
	 */
	@Override
	public ResultCode getLastError() {
		return mLastError;
	}
	/**
	 * <p>It is assigned the communication response value.</p>
	 * @param error
	 */
	@Override
	public void setLastError(ResultCode error) {
		mLastError = error;
	}

	/**
	 * <p>Operates to the mode 'Bypass'. Actions occurred before command operates by more than one Reader.</p>
	 * @return A protocol object. \n
	 */
	@Override
	public IProtocol getProtocol() {
		// Requires mDevice to be set; until then this dereferences null.
		return mDevice.getProtocol();
	}
	
	/**
	 * <p>Succeeds the State Handle of Reading.</p>
	 * @return An RFID UHF object.\n
	 */
	public ATRfidUhf getRfidUhf() {
		return mRfidUhf;
	}
	/**
	 * <p>Succeeds the State Handle of Recording.</p>
	 * @return An RFID HF object.\n
	 */
	public ATRfidHf getRfidHf() {
		return mRfidHf;
	}
	/**
	 * <p>It reads Barcode Value.</p>
	 * @return A barcode Object
	 */
	public ATBarcode getBarcode() {
		return mBarcode;
	}		
	
	/**
	 * <p>If you have common used data, also you are having for the session changes.</p>
	 */
	public void destroy() {
		// Modules are destroyed before the transport they use, and listeners are cleared last.
		if(mRfidUhf != null) mRfidUhf.destroy();
		if(mRfidHf != null) mRfidHf.destroy();
		if(mBarcode != null) mBarcode.destroy();
		if(mTransport != null) mTransport.destroy();

		mListeners.destroy();
	}
	
	/**
	 * <p>It counts for awaking because when handling the object being the synchronization.</p>
	 */
	public void wakeUp() {
		// Reference count paired with sleep(). isEmptyRef reports zero when no users remain.
		mRefCount++;
	}
	/**
	 * <p>It is possible to activate as well as register state standby because of information when the state is changed by using the listener.</p>
	 * @param listener You can register for several times.
	 */
	public void wakeUp(IATEAReaderEventListener listener) {
		// The listener is added on every call, and the count rises by one each time.
		mListeners.addListener(listener);
		wakeUp();
	}
	/**
	 * <p>Do not handle the object because at the time of the reference of zero.</p>
	 */
	public void sleep() {
		// Clamped so that extra sleep calls leave the count at zero instead of going negative.
		mRefCount--;
		if(mRefCount < 0) mRefCount = 0;
		
		// The state is saved here so getBackupState can report it when the reader is reacquired.
		mBackupState = mState;		
	}
	/**
	 * <p>Object can be terminated when removing listener.</p>
	 * @param listener 
	 */
	public void sleep(IATEAReaderEventListener listener) {
		mListeners.removeListener(listener);
		sleep();
	}
	/**
	 * <p>Sleep status.</p>
	 * @return true if no references remain.
	 */
	protected boolean isEmptyRef() {
		return mRefCount == 0 ? true : false;
	}

	/**
	 * <p>It registers the listener of the product of ATEAReader.</p>
	 * @param listener
	 */
	public void addListener(IATEAReaderEventListener listener) {
		mListeners.addListener(listener);
	}
	/**
	 * <p>It release the listener of the product of ATEAReader.</p>
	 * @param listener
	 */
	public void removeListener(IATEAReaderEventListener listener) {
		mListeners.removeListener(listener);
	}
	
	public void clearListener( ) {
		mListeners.clear( );
	}
	

	/**
	 * <p>Text representation.</p>
	 * @return The device type and address of the equipment.
	 */
	@Override
	public String toString() {
		return String.format(Locale.US, "%s<%s>", mTransport.getDeviceType(), mTransport.getAddress());
	}	
	
	/**
	 * <p>A connection method that uses the Transport.</p>
	 * @return true on success, false otherwise.
	 */
	public synchronized boolean connect() {
		// A subclass must assign mDevice first; connect, listen and disconnect all fail with
		// InvalidModule while it is null.
		if(mDevice == null) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e(TAG, "ERROR. connect() - Failed to invalid module object");		
			return false;
		}
		if(!mTransport.connect()) {
			mLastError = ResultCode.ConnectFail;
			ATLog.e(TAG, "ERROR. connect() - Failed to connect device");		
			return false;
		}
		
		// Cleared only after a successful transport connect, so a later disconnect is allowed
		// again.
		mIsDisconnecting = false;
		
		ATLog.i(TAG, INFO, "INFO. connect()");
		
		return true;
	}
	/**
	 * <p>Starts listening through the Transport.</p>
	 */
	public synchronized void listen() {
		if(mDevice == null) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e(TAG, "ERROR. listen() - Failed to invalid module object");		
			return ;
		}
	
		mTransport.listen();
		
		ATLog.i(TAG, INFO, "INFO. listen()");
		
		return ;
	}
	/**
	 * <p>A Disconnection method that uses the Transport.</p>
	 */
	public synchronized void disconnect() {
		if(mDevice == null) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e(TAG, "ERROR. disconnect() - Failed to invalid module object");		
			return;
		}
		
		// A second call returns early, which keeps checkError from disconnecting the transport
		// twice.
		if(mIsDisconnecting) {
			ATLog.i(TAG, INFO, "INFO. disconnect() - Already disconnect!!!");
			return;
		}

		if( mTransport != null ) {
			mTransport.disconnect();
			// The flag is set only when a transport exists; with a null transport a later call
			// will try again.
			mIsDisconnecting = true;
		}
		
		ATLog.i(TAG, INFO, "INFO. disconnect()");
	}

	/**
	 * <p>It reads the information of the product.</p>
	 * @return A serial Number.
	 * @throws ATException 
	 */
	public String getSerialNo() throws ATException {
		return mDeviceVersion.getSerialNo();
	}

	// Status changed event
	//
	protected void onReaderStateChanged(ConnectState state, Object extra) {
		// The field is updated before listeners are notified, so they see the new state.
		mState = state;
		
		mListeners.generateReaderStateChanged(this, state, extra);
	}	
	protected void onReaderActionChanged(ResultCode result, ActionState action, Object extra) {
		// The action is recorded before listeners are notified, so getAction inside a callback
		// returns the new value.
		mAction = action;
		
		mListeners.generateReaderActionChanged(this, result, action, extra);
	}
	protected void onReaderOperationModeChanged(OperationMode mode, Object extra) {
		mListeners.generateReaderOperationModeChanged(this, mode, extra);
	}
	protected void onReaderBatteryState(int state, Object extra) {
		mListeners.generateReaderBatteryState(this, state, extra);
	}
	protected void onReaderKeyChanged(KeyType key, KeyState state, Object extra) {
		mListeners.generateReaderKeyChanged(this, key, state, extra);
	}
	protected void onReaderUsbChargerChanged(UsbChargerType type, UsbChargerState state, Object extra) {
		mListeners.generateReaderUsbChargerChanged(this, type, state, extra);
	}
	protected void onReaderNotificationState(NotificationState state, Object extra) {
		mListeners.generateReaderNotificationState(this, state, extra);
	}
	public abstract boolean initReader();
	public abstract ResultCode reset();
	public abstract ResultCode defaultParameter();
	public abstract void setAlertNotify(NotifyMethod method) throws ATException;
	public abstract NotifyMethod getAlertNotify() throws ATException;
	public abstract void setButtonNotify(NotifyMethod method) throws ATException;
	public abstract NotifyMethod getButtonNotify() throws ATException;
	public abstract void setButtonNotifyTime(NotifyTimeType type) throws ATException;
	public abstract NotifyTimeType getButtonNotifyTime() throws ATException;
	
	public abstract void setSerialNo(String serial) throws ATException;
	

	public abstract void setBuzzer(BuzzerState state) throws ATException;
	public abstract BuzzerState getBuzzer() throws ATException;
	
	public abstract void setOperationMode(OperationMode mode) throws ATException;
	public abstract OperationMode getOperationMode() throws ATException;
	
	public abstract void setAutoOffTime(int time) throws ATException;
	public abstract int getAutoOffTime() throws ATException;

	public abstract int getBatteryState() throws ATException;
	
	public abstract void setTime(Date time) throws ATException;
	public abstract Date getTime() throws ATException;

	public abstract ResultCode saveStoredData(StoredDataList list);
	public abstract ResultCode loadStoredData();
	public abstract ResultCode removeAllStoreadData();
	public abstract int getStoredTagCount() throws ATException;		
	public abstract void setUseActionKey(boolean use) throws ATException;
	public abstract boolean getUseActionKey() throws ATException;
	
	/**
	 * Called by the transport through the listener registered in the constructor.
	 */
	@Override public abstract void onStateChanged(ConnectState state, Object dispatcher); 
}
