package com.ellevio.lib.transport;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.collections.ByteQueue;

import java.util.Locale;

/**
 * Base for device connections: holds device identity and connection state, buffers incoming bytes
 * in mQueue and raises state and buffer-level events.
 */
public abstract class ATransport {
	/*
	 * Constants
	 */
	protected static final int INFO	= 7;
	protected static final int IO	= 8;
	protected static final int DUMP	= 9;
	
	
	public interface IConnectStateEventListener {
		void onStateChanged(final ConnectState state, Object params);
	}	
	
	public interface IBufferControlEventListener {
		void onUnderflow() throws ATException;
		void onOverflow() throws ATException;
	}
	
	/*
	 * Members
	 */
	protected String TAG = this.getClass().getName();

	private IConnectStateEventListener mStateListener = null;
	private IBufferControlEventListener mBufferListener = null;
	
	/**
	 * Volatile because these fields are read from other threads, including the listener thread
	 * started in setState.
	 */
	protected volatile ConnectState mState = ConnectState.Disconnected;
	protected volatile ConnectType mConnType = ConnectType.Unknown;
	protected volatile DeviceType mDevType = DeviceType.Unknown;
	protected volatile String mDevName = "";
	protected volatile String mMacAddress = "";
	protected volatile String mAddress = "";
	protected volatile boolean mIsAutoConnect = false;
	protected volatile boolean mIsDeviceAttached = false;
	
	/**
	 * Both bounds start at 0, so until a buffer listener is set any positive size counts as
	 * overflow; no listener means no checks run.
	 */
	private int mBufMin = 0;
	private int mBufMax = 0;
	
	protected ByteQueue	mQueue = new ByteQueue();
	
	
	
	/**
	 * 생성자를 정의합니다.
	 */
	public ATransport() {
		
	}
	
	/**
	 * 생성자를 정의합니다.
	 * @param type	장치 타입
	 * @param name	장치 이름
	 * @param address	IP 주소
	 */
	public ATransport(DeviceType type, String name, String address) {
		// These constructors set TAG to the base class name, whereas the default constructor keeps
		// the full runtime class name.
		TAG = ATransport.class.getSimpleName();
		mDevType = type;
		mDevName = name;
		mMacAddress = "";
		mAddress = address;
		
		mIsAutoConnect = false;
		mIsDeviceAttached = false;
		
		mBufMin = 0;
		mBufMax = 0;
		
		mQueue = new ByteQueue();
	}
	
	/**
	 * 생성자를 정의합니다.
	 * @param type	장치 타입
	 * @param name	장치 이름
	 * @param address	장치 주소
	 * @param isAutoConnect	자동연결 여부
	 */
	public ATransport(DeviceType type, String name, String address, boolean isAutoConnect) {
		TAG = ATransport.class.getSimpleName();
		mDevType = type;
		mDevName = name;
		mMacAddress = "";
		mAddress = address;
		
		mIsAutoConnect = isAutoConnect;
		mIsDeviceAttached = false;
		
		mBufMin = 0;
		mBufMax = 0;
		
		mQueue = new ByteQueue();
	}
	
	/**
	 * 생성자를 정의합니다.
	 * @param type	장치 타입
	 * @param name	장치 이름
	 * @param macAddress	MAC 주소
	 * @param ipAddress	IP 주소
	 */
	public ATransport(DeviceType type, String name, String macAddress, String ipAddress) {
		TAG = ATransport.class.getSimpleName();
		mDevType = type;
		mDevName = name;
		mMacAddress = macAddress;
		mAddress = ipAddress;
		
		mIsAutoConnect = false;
		mIsDeviceAttached = false;
		
		mBufMin = 0;
		mBufMax = 0;
		
		mQueue = new ByteQueue();
	}
	
	/**
	 * 생성자를 정의합니다.
	 * @param type	장치 타입
	 * @param name	장치 이름
	 * @param macAddress	MAC 주소
	 * @param ipAddress	IP 주소
	 * @param isAutoConnect	자동연결 여부
	 */
	public ATransport(DeviceType type, String name, String macAddress, String ipAddress, boolean isAutoConnect) {
		TAG = ATransport.class.getSimpleName();
		mDevType = type;
		mDevName = name;
		mMacAddress = macAddress;
		mAddress = ipAddress;
		
		mIsAutoConnect = isAutoConnect;
		mIsDeviceAttached = false;
		
		mBufMin = 0;
		mBufMax = 0;
		
		mQueue = new ByteQueue();
	}
	
	/**
	 * 장치로 데이터를 전송합니다.
	 * @param buf 전송할 데이터
	 * @return 전송된 바이트수
	 */
	public int write(byte[] buf) {
		// Sends the whole array; a null buf throws NullPointerException here.
		return write(buf, 0, buf.length);
	}
	
	/**
	 * 장치로 데이터를 전송합니다.
	 * @param buf 전송할 데이터
	 * @param length 전송할 데이터의 크기
	 * @return 전송된 바이트수
	 */
	public int write(byte[] buf, int length) {
		return write(buf, 0, length);
	}
	
	/**
	 * 장치로 데이터를 전송합니다.
	 * @param buf 전송할 데이터
	 * @param offset 데이터 시작 인덱스
	 * @param length 전송할 데이터의 크기
	 * @return 전송된 바이트수
	 */
	public abstract int write(byte[] buf, int offset, int length);
	
	/**
	 * 장치로 데이터를 전송합니다.
	 * @param buf 전송할 데이터
	 * @param offset 데이터 시작 인덱스
	 * @param length 전송할 데이터의 크기
	 * @param timeout 타임아웃 시간
	 * @return 전송된 바이트수
	 */
	public abstract int write(byte[] buf, int offset, int length, int timeout);

	/**
	 * 장치로부터 데이터를 수신합니다.
	 * @param buf 수신할 데이터
	 * @return 수신된 바이트수
	 */
	public int read(byte[] buf) {
		// Fills the whole array; a null buf throws NullPointerException here.
		return read(buf, 0, buf.length);
	}
	
	/**
	 * 장치로부터 데이터를 수신합니다.
	 * @param buf 수신할 데이터
	 * @param length 수신할 데이터의 크기
	 * @return 수신된 바이트수
	 */
	public int read(byte[] buf, int length) {
		return read(buf, 0, length);
	}
	
	/**
	 * 장치로부터 데이터를 수신합니다.
	 * @param buf 수신할 데이터
	 * @param offset 데이터 시작 인덱스
	 * @param length 수신할 데이터의 크기
	 * @return 수신된 바이트수
	 */
	public abstract int read(byte[] buf, int offset, int length);
	
	/**
	 * 장치로부터 데이터를 수신합니다.
	 * @param buf 수신할 데이터
	 * @param offset 데이터 시작 인덱스
	 * @param length 수신할 데이터의 크기
	 * @param timeout 대기 시간
	 * @return 수신된 바이트수
	 */
	public abstract int read(byte[] buf, int offset, int length, int timeout);

	/**
	 * 수신 가능한 바이트수를 반환합니다.
	 * @return 수신 가능한 바이트수
	 */
	public abstract int available();

	/**
	 * 장치 연결을 시도합니다.
	 * @return 연결 성공여부
	 */
	public abstract boolean connect();

	/**
	 * 장치 연결을 해제합니다.
	 */
	public abstract void disconnect();
	
	/**
	 * 리스너를 설정합니다.
	 * @param listener 연결 상태 리스너
	 */
	public void setStateListener(IConnectStateEventListener listener) {
		mStateListener = listener;
	}

	/**
	 * The upper bound is taken from the queue size at the time of this call; later queue growth
	 * does not change it.
	 */
	public void setBufferControlListener(int minBufferSize, IBufferControlEventListener listener) {
		mBufMin = minBufferSize;
		mBufMax = mQueue.getQueueSize();
		mBufferListener = listener;
	}
	
	/**
	 * Callers must keep minBufferSize at or below maxBufferSize, otherwise sizes between them
	 * raise both conditions inconsistently.
	 */
	public void setBufferControlListener(int minBufferSize, int maxBufferSize, IBufferControlEventListener listener) {
		mBufMin = minBufferSize;
		mBufMax = maxBufferSize;
		mBufferListener = listener;
	}
	
	/**
	 * 장치 자원을 해제합니다.
	 */
	public abstract void destroy();
	
	public abstract void listen();
	
	/**
	 * 연결 타입을 반환합니다.
	 * @return 연결 타입
	 */
	public ConnectType getConnectType() {
		return mConnType;
	}
	
	/**
	 * 장치 타입을 반환합니다.
	 * @return 장치타입
	 */
	public DeviceType getDeviceType() {
		return mDevType;
	}
	
	/**
	 * 장치 타입을 설정합니다.
	 * @param type 장치 타입
	 */
	public void setDeviceType(DeviceType type) {
		mDevType = type;
	}
	
	/**
	 * 장치 이름을 반환합니다.
	 * @return 장치 이름
	 */
	public String getDeviceName() {
		return mDevName;
	}
	
	/**
	 * 장치 이름을 설정합니다.
	 * @param name 장치 이름
	 */
	public void setDeviceName(String name) {
		mDevName = name;
	}
	
	/**
	 * MAC 주소를 반환합니다.
	 * @return MAC 주소
	 */
	public String getMacAddress() {
		return mMacAddress;
	}
	
	/**
	 * MAC 주소를 설정합니다.
	 * @param address MAC 주소
	 */
	public void setMacAddress(String address) {
		mMacAddress = address;
	}
	
	/**
	 * 장치 주소를 반환합니다.
	 * @return 장치 주소
	 */
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * 장치의 IP 주소를 설정힙니다.
	 * @param address 장치 IP 주소
	 */
	public void setAddress(String address) {
		mAddress = address;
	}

	/**
	 * 연결 상태를 반환합니다.
	 * @return 연결 상태
	 */
	public ConnectState getState() {
		return mState;
	}
	
	/**
	 * 자동연결 여부를 설정합니다.
	 * @param isAutoConnect 자동연결 여부
	 */
	public abstract void setAutoConnect(boolean isAutoConnect);

	protected void setState(ConnectState state, final Object params) {
		// Repeated transitions to the same state are dropped, so listeners see each change only
		// once.
		if (mState == state) {
			return;
		}
		
		mState = state;
		if (mStateListener == null) {
			return;
		}
		
		// The listener runs on a new thread so the caller never blocks on it; notifications for
		// quick successive changes may therefore arrive out of order.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				mStateListener.onStateChanged(state, params);
			}
		}).start();
	}
	
	/**
	 * 자동연결 여부를 반환합니다.
	 * @return 자동연결 여부
	 */
	public abstract boolean getAutoConnect();
	
	/**
	 * 장치 연결 여부를 반환합니다.
	 * @return 장치 연결 여부
	 */
	public abstract boolean getDeviceAttached();
	
	/**
	 * Underflow is checked first; a size between mBufMin and mBufMax, inclusive at both ends,
	 * raises nothing.
	 */
	protected void checkBufferSize(int size) {
		if (mBufferListener == null) {
			return;
		}
			
		if (size < mBufMin) {
			try {
				// An ATException from the listener is swallowed so buffer checks never interrupt
				// the caller's read path.
				mBufferListener.onUnderflow();
			} catch (ATException e) {
			}
		} else if (size > mBufMax) {
			try {
				mBufferListener.onOverflow();
			} catch (ATException e) {
			}
		}
	}
	
	@Override
	public String toString() {
		// Formats as "[name], [mac], [address], type, connType, state".
		return String.format(Locale.US, "[%s], [%s], [%s], %s, %s, %s", mDevName, mMacAddress, mAddress, mDevType, mConnType, mState);
	}
}
