/*
 * Wraps an Android BLE GATT client for one peripheral and reports connection events and received
 * bytes to an IBluetoothLeEvent listener. After initialize() has fetched the adapter, connect()
 * either reuses the existing GATT object or opens a new LE connection. The callback then runs a
 * fixed chain: link up, MTU request, service discovery, caching of the read and write
 * characteristics, notification descriptor write, and finally onConnected. write() splits outgoing
 * data into chunks of the negotiated payload size and blocks on a shared lock until the callback
 * confirms each chunk. Notifications and reads are passed to the listener as copied byte arrays.
 */
package com.ellevio.lib.transport.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * This class provides ble device communication services, which allow interact
 * with a bluetooth device via com.ellevio.lib.transport.ble interface.
 */
@SuppressLint("InlinedApi")
public class BluetoothLeService {

    //
    // Constants
    //
    /**
     * ble 4.1 maximum data size (20 byte = 23 byte(android mtu size) - 3 byte (ATT header size))
     */
    private static final int BLE_4_1_MAX_PDU_SIZE = 20;
    
    /**
     * ble 4.2 mtu size
     */
    private static final int BLE_4_2_MAX_MTU = 512; 
    
    /**
     * ble att header size (3 byte)
     */
    private static final int BLE_ATT_HEADER_SIZE = 3;

    /**
     * if device can't resolve mtu , then try until CHECK_BLE_PDU_SIZE_COUNT
     */
    private static final int CHECK_BLE_PDU_SIZE_COUNT = 2;
 
    /**
     * Connection state(disconnect)
     */
    public static final int STATE_DISCONNECTED = 0;

    /**
     * Connection state(connecting)
     */
    public static final int STATE_CONNECTING = 1;

    /**
     * Connection state(connected)
     */
    public static final int STATE_CONNECTED = 2;
    
    /**
     * Connection state(disconnecting)
     */
    public static final int STATE_DISCONNECTING = 3;
   
    //
    // Members
    //
    private static String TAG;

    /**
     * Passed as the level argument to ATLog.debug; most debug lines use INFO, while the per-packet
     * receive dump uses BLE_INFO_LEVEL.
     */
    private final int INFO = 7;
    private final int BLE_INFO_LEVEL = 10;

    /**
     * Drives the connection sequence after connectGatt. Each step is started from the callback of
     * the step before it, so a step that fails to start stops the chain there. Every handler
     * dereferences mBluetoothLeEvent, so setBluetoothLeEvent must be called before connect.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {  
    	@Override
    	public void onConnectionStateChange(
    			android.bluetooth.BluetoothGatt gatt, int status, int newState) {    	       	
    		super.onConnectionStateChange(gatt, status, newState);
    		
    		ATLog.debug(TAG, INFO, "() - status[%d] , newState[%d]", status, newState);
    		
    		// The platform's BluetoothProfile states are mapped onto this class's own constants,
    		// which have the same numeric values.
    		switch (newState) {
    			case BluetoothProfile.STATE_CONNECTED: //2
    			{
    				// The state becomes CONNECTED at link level, but the listener hears nothing
    				// until the descriptor write completes in onDescriptorWrite.
    				mConnectState = STATE_CONNECTED;
    				
    				/* Stop discovering device */
		        	if (mBluetoothAdapter.isDiscovering()) {
		        		mBluetoothAdapter.cancelDiscovery(); 
		        	}
    				
		        	try {
						// Service discovery is started only from onMtuChanged. If the MTU request
						// cannot be sent, that callback never comes, so the link is dropped rather
						// than left open with no services.
						if (!mBluetoothGatt.requestMtu(BLE_4_2_MAX_MTU)) {
							ATLog.e(TAG, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to request mtu", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
							
							try {
								mBluetoothGatt.disconnect();						
							} catch (Exception e) {					
								ATLog.e(TAG, e, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to disconnect", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
							}	
							// Returns without requesting priority or logging success; the
							// disconnect's STATE_DISCONNECTED callback then notifies the listener.
							return;							
						}
					} catch (Exception e) {
						ATLog.e(TAG, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to request mtu , exception", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
						
						try {
							mBluetoothGatt.disconnect();					
						} catch (Exception e2) {					
							ATLog.e(TAG, e2, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to disconnect", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
						}	
						return;	
					}
		        	
		        	// A refused priority request is only logged; the connection sequence goes on.
		        	if(!mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)){
		        		ATLog.e(TAG, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to request connection priority[%d]", ATLog.getMethodName(), gatt.getDevice().getAddress(), status, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
		        	}
		        	
    				ATLog.debug(TAG, INFO, "(%s, %d, STATE_CONNECTED)", gatt.getDevice().getAddress(), status);
    			}
    			break;
    			
    			case BluetoothProfile.STATE_CONNECTING:  //1
    			{
    				mConnectState=STATE_CONNECTING;
    				// Connecting and disconnecting are forwarded to the listener, but the
    				// connected event is held back until onDescriptorWrite.
    				mBluetoothLeEvent.onConnecting(status);
    				
    				ATLog.debug(TAG, INFO, "(%s, %d, STATE_CONNECTING)", gatt.getDevice().getAddress(), status); 					
    			}
    			break;
    			
    			case BluetoothProfile.STATE_DISCONNECTING:  //3
    			{
    				mConnectState=STATE_DISCONNECTING;
    				mBluetoothLeEvent.onDisonnecting(status);
    				
    				ATLog.debug(TAG, INFO, "(%s, %d, STATE_DISCONNECTING)", gatt.getDevice().getAddress(), status); 					
    			}
    			break;
    			
    			case BluetoothProfile.STATE_DISCONNECTED:  //0
    			{
    				// When the link drops while still marked CONNECTED, disconnect() is called
    				// explicitly before close so the client side is torn down too.
    				if(mConnectState==STATE_CONNECTED) {
    					try {
    						mBluetoothGatt.disconnect();
    					} catch (Exception e) {
    						ATLog.e(TAG, e, "ERROR. %s(%s, %d, STATE_DISCONNECTED) - Failed to disconnect", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
    					}	
    				} 
    						   				
    				// Closing and nulling the GATT object means the next connect() cannot take its
    				// same-address reconnect path and builds a new GATT through connectDevice.
    				if (mBluetoothGatt != null) {
    					try {            		
    						mBluetoothGatt.close();
    					} catch (Exception e) {             		 
    						ATLog.e(TAG, e, "ERROR. %s(%s, %d, STATE_DISCONNECTED) - Failed to close(gatt)", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);            		
    					} finally {
    						// Cleared in finally so a failing close() still leaves no stale GATT
    						// object behind.
    						mBluetoothGatt = null;
    					}
    				}  
    				
    				mConnectState=STATE_DISCONNECTED;
    				// The state is set to DISCONNECTED before the listener is called, so isOpen()
    				// already returns false inside onDisconnected.
    				mBluetoothLeEvent.onDisconnected(status);    				
    				ATLog.debug(TAG, INFO, "(%s, %d, STATE_DISCONNECTED)", gatt.getDevice().getAddress(), status);    				
    			}
    			break;
    		}
    	}   	
    	  
    	@Override
    		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    		super.onMtuChanged(gatt, mtu, status);
        	
    		// On success the payload size is the MTU minus the 3-byte ATT header. For example, a
    		// granted MTU of 247 gives 244 bytes per write() chunk, and the maximum of 512 gives
    		// 509.
    		switch (status) {
    			case BluetoothGatt.GATT_SUCCESS:		//0
    				mMaxSendDataSize = mtu - BLE_ATT_HEADER_SIZE;
    				mIsMtuCheckingDone = true;
    				mMtuCheckingCount = 0;
    				break;
    			
    			// The device does not support the request, so mMaxSendDataSize keeps its current
    			// value, which starts at 20. Discovery still proceeds.
    			case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED://6 
    				ATLog.e(TAG, "EVENT. %s(%s, %d, %d) - Not supported mtu request", ATLog.getMethodName(), gatt.getDevice().getAddress(), mtu, status);
    				mIsMtuCheckingDone = true;
    				mMtuCheckingCount = 0;
    				break;
    				
    			default:
    				ATLog.e(TAG, "EVENT. %s(%s, %d, %d) - Try to request mtu again", ATLog.getMethodName(), gatt.getDevice().getAddress(), mtu, status);
    				
    				/*
    				 * if device can't resolve mtu , then try until CHECK_BLE_PDU_SIZE_COUNT
    				 */
    				if (mMtuCheckingCount < CHECK_BLE_PDU_SIZE_COUNT) {
    					// Counts retries. With CHECK_BLE_PDU_SIZE_COUNT at 2, the first and second
    					// failures raise the count to 1 and 2 and re-request. The third failure
    					// finds 2 not below 2 and gives up, so discovery starts with the unchanged
    					// payload size.
    					++mMtuCheckingCount;
    					 			
    					try {
    						if (!mBluetoothGatt.requestMtu(BLE_4_2_MAX_MTU)) {
    							ATLog.e(TAG, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to request mtu", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);							
    							// Without a pending MTU callback nothing will start service
    							// discovery, so the sequence stops here with the link still up.
    							return;							
    						}  
    					} catch (Exception e) {
    						ATLog.e(TAG, "ERROR. %s(%s, %d, STATE_CONNECTED) - Failed to request mtu , exception", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
    						return;
    					}  					
    				} else {
    					// Retries are used up; the flag lets the block below start discovery
    					// anyway, and the counter is reset for the next connection.
    					mIsMtuCheckingDone = true;
        				mMtuCheckingCount = 0;
    				}
        			
    				break;
    		}
        	
    		// The flag is consumed here so discovery starts once per finished negotiation. On the
    		// retry path it stays false, so discovery waits for the retried request's callback.
    		if (mIsMtuCheckingDone) {
    			mIsMtuCheckingDone = false;
    			
    			try {
    				// The result arrives in onServicesDiscovered, which caches the characteristics
    				// and enables notifications.
    				if (!mBluetoothGatt.discoverServices()) {
            			ATLog.e(TAG, "ERROR. %s(%s, %d, %d) - Failed to start service discovery", ATLog.getMethodName(), gatt.getDevice().getAddress(), mtu, status);
            			return;
            		}
				} catch (Exception e) {					
					ATLog.e(TAG, "ERROR. %s(%s, %d, %d) - Failed to start service discovery , exception", ATLog.getMethodName(), gatt.getDevice().getAddress(), mtu, status);
					return;
				}    			
    		}        	
    		
    		ATLog.debug(TAG, INFO, "(%s, %d, %d) - Max Data Size[%d]", gatt.getDevice().getAddress(), mtu, status, mMaxSendDataSize);   
    	}     	  
    	
    	@Override
    	public void onServicesDiscovered(BluetoothGatt gatt, int status) {    		
    		super.onServicesDiscovered(gatt, status);
    		
    		// A failed discovery drops the link; the listener learns of it through the
    		// STATE_DISCONNECTED callback.
    		if (status != BluetoothGatt.GATT_SUCCESS) {
    			ATLog.e(TAG, "ERROR. %s(%s, %d) - Failed to invalid status [0x%08X]", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
    			try {
    				disconnect();
    			} catch(Exception e) {
    				ATLog.e(TAG, "ERROR. %s(%s, %d) - Failed to disconnect device", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
    			}
    			return;
    		}
        	
        	// getSupportedGattServices also caches the read and write characteristics and starts
        	// the notification descriptor write, so it must run here, after discovery. A null
        	// result means the expected service or characteristics are absent.
        	if (getSupportedGattServices() == null)
        	{
        		try {
        			disconnect();
        			// Unlike the failure path above, the listener is told directly here, before
        			// the disconnect callback arrives.
        			mBluetoothLeEvent.onDisconnected(status);
        		} catch(Exception e) {
        			ATLog.e(TAG, "ERROR. %s(%s, %d) - Failed to disconnect device", ATLog.getMethodName(), gatt.getDevice().getAddress(), status);
        		}
        	}
        	
        	ATLog.debug(TAG, INFO, "(%s, %d)", gatt.getDevice().getAddress(), status);
        }
        
        
        @Override
    	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {    		
    		super.onCharacteristicRead(gatt, characteristic, status);
    		
    		if(status == BluetoothGatt.GATT_SUCCESS) { //0
    			// The value is cloned so the listener owns its array and does not share the
    			// characteristic's buffer.
    			byte[] data = characteristic.getValue().clone();
    			
    			mBluetoothLeEvent.onReceivedData(data);
    			
    			ATLog.debug(TAG, INFO, "() - [%s]", Dump.dump(data));
    		}

    		ATLog.debug(TAG, INFO, "(%d)", status);    		
    	}
       
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	super.onCharacteristicWrite(gatt, characteristic, status);
        	
            // Only a successful write wakes write(); a chunk with any other status leaves write()
            // waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	// Wakes the write() thread parked in mLockSendData.wait() so it can send the next
            	// chunk.
            	synchronized(mLockSendData) {
            		mLockSendData.notifyAll();	
            	}            	
            }            
        }
        
        
        @Override
    	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {        	
    		super.onCharacteristicChanged(gatt, characteristic);
    		
    		// Notification path: the read characteristic is set to notify during discovery, and
    		// each incoming value is copied and forwarded to the listener.
    		byte[] data = characteristic.getValue().clone();
    		
    		ATLog.debug(TAG, BLE_INFO_LEVEL, "RECV. [%s,<%s>] [%4d] [%s]", gatt.getDevice().getName(), gatt.getDevice().getAddress(), data.length, Dump.dump(data));
    		
    		mBluetoothLeEvent.onReceivedData(data);
    	} 
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
        	// The status is only logged; any status, including this one, is passed on to
        	// onConnected below.
        	if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION)
			{
				ATLog.debug(TAG, INFO, "() - GATT_INSUFFICIENT_AUTHENTICATION");
			}
        	ATLog.debug(TAG, INFO, "() - status [%d]", status);
        	// Reported only now: no write may start while the descriptor write is pending.
        	mBluetoothLeEvent.onConnected(status);
        }
    };
    
    //
    // Fields
    // 
    private BluetoothManager mBluetoothManager = null;
    /**
     * Fetched in initialize(); connect() refuses to run while this is null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;  
    /**
     * The active GATT client, created in connectDevice and closed and nulled on
     * STATE_DISCONNECTED. Methods that touch it copy it to a local first because callbacks may
     * null it.
     */
    private BluetoothGatt mBluetoothGatt = null;
    
    /**
     * Resolved from the address in connect() and used by connectDevice to open the GATT
     * connection.
     */
    private BluetoothDevice mBluetoothDevice = null;
    private IBluetoothLeEvent mBluetoothLeEvent = null;
    
    /**
     * Address of the device behind mBluetoothGatt. disconnect() clears it, which disables the
     * same-address reconnect in connect().
     */
    private volatile String mDeviceAddress = "";
    
    /**
     * Written by connect paths and by the callback thread, and read by write() and isOpen();
     * volatile so each thread sees the latest value.
     */
    private volatile int mConnectState = STATE_DISCONNECTED;
    
    /**
     * The chunk currently being written; a new array of the exact chunk length is made for each
     * write.
     */
    private byte[] mSendData = null;    
    /**
     * Monitor shared by write(), which waits on it, and onCharacteristicWrite, which notifies it
     * after each acknowledged chunk.
     */
    private Object mLockSendData = new Object();    
    /**
     * Payload bytes per characteristic write. It starts at the 20-byte default and is replaced by
     * mtu - 3 when an MTU request succeeds.
     */
    private volatile int mMaxSendDataSize = BLE_4_1_MAX_PDU_SIZE;
    
    /**
     * Failed MTU requests retried so far; reset to 0 whenever negotiation ends.
     */
    private volatile int mMtuCheckingCount = 0;
	/**
	 * Set when MTU negotiation has ended by success, lack of support or exhausted retries.
	 * onMtuChanged then clears it and starts service discovery.
	 */
	private volatile boolean mIsMtuCheckingDone = false;
    
	/**
	 * Cached by getSupportedGattServices; notifications are enabled on this characteristic.
	 */
	BluetoothGattCharacteristic mReadGattCharacteristic = null;
    /**
     * Cached by getSupportedGattServices; write() refuses to send while it is null, so no data
     * goes out before discovery.
     */
    BluetoothGattCharacteristic mWriteGattCharacteristic = null;
        
    //
    // Constructor(s)
    //
	public BluetoothLeService() {
		// TAG is static but assigned per instance, so the last constructed instance's class name
		// is used for all logging.
		TAG = getClass().getName();
	}
	  
	//
	// Public methods
	//
    public void destory() {
    	// Only logs; no Bluetooth resources are released here.
    	ATLog.debug(TAG, INFO, "()");
    }
    
    public boolean isOpen() {
    	// True only in CONNECTED, which is set at link level, possibly before discovery and
    	// notification setup have finished.
    	return mConnectState == STATE_CONNECTED;
    }
    
    public void setBluetoothLeEvent(IBluetoothLeEvent listener) {
    	mBluetoothLeEvent = listener;
    }

    /**
     * Must succeed before connect(), which checks the adapter. The manager is looked up only once,
     * but the adapter is fetched again on each call.
     */
    public synchronized boolean initialize() throws Exception {
        /*
         * For API level 18 and above
         * Get a reference to the BluetoothAdapter through BluetoothManager
         */
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) SysUtil.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
			
			if (mBluetoothManager == null) {
				ATLog.e(TAG, "ERROR. %s() - Unable to initialize BluetoothManager.", ATLog.getMethodName());
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
	
		if (mBluetoothAdapter == null) {
			ATLog.e(TAG, "ERROR. %s() - Unable to obtain a BluetoothAdapter.", ATLog.getMethodName());
			return false;
		}		
		
        ATLog.debug(TAG, INFO, "()");
        return true;
    }

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address
	 *            The device address of the destination device.
	 *
	 * @return Return true if the connection is initiated successfully. The connection
	 *         result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth
	 *         .BluetoothGatt, int, int)} callback.
	 * @throws Exception 
	 */
	public synchronized boolean connect(String address) throws Exception {
	    // Fails fast without initialize() or with a null or empty address; nothing is changed in
	    // that case.
	    if (mBluetoothAdapter == null || StringUtil.isNullOrEmpty(address)) {
	        ATLog.e(TAG, "ERROR. %s() - Not initialize or Invaild address", ATLog.getMethodName());
	        return false;
	    }
	    
	    // Only CONNECTED blocks a new attempt; a call while CONNECTING or DISCONNECTING passes
	    // this check.
	    if(mConnectState==STATE_CONNECTED){
			ATLog.e(TAG, "ERROR. %s([%s]) - Already device is connected !! ", ATLog.getMethodName(), address);
			return false;
	    }
	    
	    // Same device as the previous connection. Try to reconnect.
	    if (mDeviceAddress != null && address.equals(mDeviceAddress) && mBluetoothGatt != null) {    	
	        // Reuses the existing GATT object for the same address instead of opening a new one.
	        // The state becomes CONNECTING; the outcome arrives via onConnectionStateChange.
	        if (mBluetoothGatt.connect()) {
	        	mConnectState=STATE_CONNECTING;
	        	ATLog.debug(TAG, INFO, "([%s]) - Success to reconnect device", address);
	            return true;
	        } else {
	        	ATLog.e(TAG, "ERROR. %s([%s]) - Failed to reconnect device", ATLog.getMethodName(), address);
	            return false;
	        }
	    }    
	 
	
	    /* 
	     * retrieve the remote device for the address
	     */   	    
	    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
	    
	    // getRemoteDevice throws IllegalArgumentException for a malformed address, which reaches
	    // the caller because connect declares throws Exception.
	    if (mBluetoothDevice == null) {
	     ATLog.e(TAG, "ERROR. %s([%s]) - Failed to not found device", ATLog.getMethodName(), address);
	     return false;
	    }
	    
	    /* Uses auto-connect : false, use direct connect */
	    return connectDevice(address, false);
	}
	 
	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address
	 *            The device address of the destination device.
	 *            
	 * @param autoConnect
	 * 
	 * @return Return true if the connection is initiated successfully. The connection
	 *         result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth
	 *         .BluetoothGatt, int, int)} callback.
	 * @throws Exception 
	 */
	private synchronized boolean connectDevice(String address, boolean autoConnect) throws Exception {
	
	    /* create device specific bluetooth GATT instance */   
		
		if (mBluetoothGatt != null) {
			// Any earlier GATT client is closed before a new one replaces it, so at most one is
			// held by this object.
			try {
				mBluetoothGatt.close();
			} catch (Exception e) {
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to close(gatt)", ATLog.getMethodName(), address);
			}
			mBluetoothGatt = null;
		}
		
		// From API 23 the four-argument connectGatt is found by reflection so TRANSPORT_LE can be
		// requested. Lookup or call failures are logged and end in false.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			/* Use the connectGatt overload that takes a transport, requesting LE */
			
			Method method = null;
		
			try {
				method =
				mBluetoothDevice.getClass().getMethod("connectGatt",  new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, Integer.TYPE});
			} catch (NoSuchMethodException e) {
				ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to connect - NoSuchMethodException", ATLog.getMethodName(), address);
				return false;
			}
			
			try {
				// The fourth argument selects the LE transport; events for the new connection go
				// to mGattCallback.
				mBluetoothGatt = (BluetoothGatt) method.invoke(mBluetoothDevice,  SysUtil.getContext(), autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);	  // connect to the GATT server on the device  	
	    	} catch (IllegalAccessException e) {
	    		ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to connect - IllegalAccessException", ATLog.getMethodName(), address);
				return false;
	    	} catch (IllegalArgumentException e) {
	    		ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to connect - IllegalArgumentException", ATLog.getMethodName(), address);
				return false;
	    	} catch (InvocationTargetException e) {
	    		ATLog.e(TAG, e, "ERROR. %s([%s]) - Failed to connect - InvocationTargetException", ATLog.getMethodName(), address);
				return false;
	    	} 		
		} else {
			// Older API levels use the three-argument overload, which does not take a transport.
			mBluetoothGatt = mBluetoothDevice.connectGatt( SysUtil.getContext(), autoConnect, mGattCallback);	// connect to the GATT server on the device  		
		}
	
		// A non-null GATT object means only that the attempt started; the link result comes later
		// through mGattCallback.
		if (mBluetoothGatt != null) {
			mDeviceAddress = address;
			mConnectState=STATE_CONNECTING;
			ATLog.debug(TAG, INFO, "([%s]) - Success to connect device", address);
			return true;
		}
	
	    ATLog.e(TAG, "ERROR. %s([%s]) - bluetooth gatt instance null", ATLog.getMethodName(), address);
	    return false;
	}

	
	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 * @throws Exception 
	 */
	public synchronized boolean disconnect() throws Exception {
	    // Returns false when there is no GATT client; true means a disconnect was requested, and
	    // its result comes through STATE_DISCONNECTED.
	    if (mBluetoothGatt == null) return false;
	
	    // Clearing the address makes the next connect() build a new GATT rather than reconnect the
	    // old one.
	    mDeviceAddress = "";
	    mBluetoothGatt.disconnect();
	    
	    return true;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
	    // The request is dropped with only a log entry; the value later arrives in
	    // onCharacteristicRead, which passes it to the listener on success.
	    if (mBluetoothAdapter == null) {
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid characteristic", ATLog.getMethodName());
	        return;
	    }
	    
	    // A local copy keeps the null check and the call on the same object even if the callback
	    // thread nulls the field in between.
	    BluetoothGatt gatt = mBluetoothGatt;
	    if (gatt == null) {
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid bluetooth GATT server", ATLog.getMethodName());
	        return;
	    }
	     
	    try {
	    	gatt.readCharacteristic(characteristic);
	    } catch (Exception e) {             		 
			ATLog.e(TAG, "ERROR. %s() - Failed to close(gatt) , exception", ATLog.getMethodName());            		
		} 

		ATLog.debug(TAG, INFO, "()");
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
	        boolean enabled) {
	    if (mBluetoothAdapter == null) { 
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid characteristic", ATLog.getMethodName());
	        return;
	    }
	    
	    BluetoothGatt gatt = mBluetoothGatt;
	    if (gatt == null) {
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid bluetooth GATT server", ATLog.getMethodName());
	        return;
	    }
	    
	    try {
	    	// Enabling the local flag alone is not enough; the descriptor write below tells the
	    	// peripheral to send. Its completion in onDescriptorWrite triggers onConnected.
	    	gatt.setCharacteristicNotification(characteristic, enabled);  	
	    	// The peripheral sends notifications only once its client configuration descriptor says so.
	    	BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothLeServiceId.UUID_CLIENT_CHARACTERISTIC_CONFIG);
	    	// If the characteristic lacks the client configuration descriptor, getDescriptor
	    	// returns null and the resulting exception is caught and logged below.
	    	descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	    	gatt.writeDescriptor(descriptor);
		} catch (Exception e) {             		 
			ATLog.e(TAG, "ERROR. %s() - Failed to set(gatt) , exception", ATLog.getMethodName());            		
		} 	
	}

	/**
	 * Write data via bluetooth GATT server. The write result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)} callback.
	 *
	 * @param data
	 *            The data to send.
	 */
	public synchronized boolean write(byte[] data, int offset, int length) {	
		// CONNECTING and CONNECTED both pass this check; actual sending also needs the GATT client
		// and the write characteristic found at discovery.
		if(mConnectState==STATE_DISCONNECTED || mConnectState==STATE_DISCONNECTING) {
			ATLog.e(TAG, "ERROR. %s([%s]) - Device is disconnecting or disconnected", ATLog.getMethodName(), Dump.dump(data));
			return false;
		}
		
	    if (mBluetoothGatt == null) {
			ATLog.e(TAG, "ERROR. %s([%s]) - Unable to bluetooth GATT", ATLog.getMethodName(), Dump.dump(data));
	        return false;
	    }
	    
	    if (mWriteGattCharacteristic == null) {
			ATLog.e(TAG, "ERROR. %s([%s]) - Unable to bluetooth GATT Service", ATLog.getMethodName(), Dump.dump(data));
	        return false;
	    }
	        
	    //
	    // Split data into packets of at most mMaxSendDataSize bytes
	    //
	    int nDataTimes = length / mMaxSendDataSize;
	    // For example, with length 50 and a payload size of 20, nDataTimes is 2 and the remainder
	    // is 10. Chunks are taken from offset, offset+20 and, for the remainder, offset+40.
	    int nDataPacketRemain = length % mMaxSendDataSize;   
	    
	    for (int i = 0 ; i < nDataTimes ; i++) {
	    	// Each chunk gets its own array sized exactly to the chunk so setValue sends only
	    	// those bytes.
	    	mSendData = new byte[mMaxSendDataSize];	    	
	    	System.arraycopy(data, mMaxSendDataSize * i + offset, mSendData, 0, mMaxSendDataSize);
	    	
			try {
				// setValue, writeCharacteristic and wait run inside one monitor. The callback's
				// notifyAll must take the same lock, so it cannot fire before wait() has released
				// it.
				synchronized(mLockSendData) {
					mWriteGattCharacteristic.setValue(mSendData);
					mBluetoothGatt.writeCharacteristic(mWriteGattCharacteristic);
					// Blocks until onCharacteristicWrite reports GATT_SUCCESS for this chunk, or
					// until the thread is interrupted, so chunks go out strictly one at a time.
					mLockSendData.wait();
				}
			} catch (InterruptedException e) {	
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to write data , Interrupted Excepton", ATLog.getMethodName(), Dump.dump(data));	
				// An interrupt abandons the rest of the data; chunks already sent are not undone.
				return false;
			} 	
	    }	 
	    
		// Sends the trailing bytes when length is not a multiple of the payload size; a zero
		// remainder skips this block.
		if (nDataPacketRemain > 0)
		{
			/* Send Remain Data */
			mSendData = new byte[nDataPacketRemain];			
			System.arraycopy(data, mMaxSendDataSize * nDataTimes + offset, mSendData, 0, nDataPacketRemain);
			
			try {
				synchronized(mLockSendData) {						
					mWriteGattCharacteristic.setValue(mSendData);
					mBluetoothGatt.writeCharacteristic(mWriteGattCharacteristic);
					mLockSendData.wait();
				}
			} catch (InterruptedException e) {	
				ATLog.e(TAG, e, "ERROR. %s(%s) - Failed to write data , Interrupted Excepton", ATLog.getMethodName(), Dump.dump(data));	
				return false;
			} 
		}

		// The log reports data.length, the whole input array, not the length argument.
		ATLog.debug(TAG, INFO, "() - SEND. [%s, <%s>][%04d][%s]", mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), data.length, Dump.dump(data));	
		
		return true;
	}
	
	//
	// Private methods
	//
	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	private List<BluetoothGattService> getSupportedGattServices() {
	    // Reads the field once so a concurrent disconnect cannot null it between the check and the
	    // use.
	    BluetoothGatt gatt = mBluetoothGatt;
	    if (gatt == null){
			ATLog.e(TAG, "ERROR. %s() - Failed to invalid GATT server", ATLog.getMethodName());
	        return null;
	    }
	        
	    // A null at any lookup returns null, which makes onServicesDiscovered disconnect.
	    BluetoothGattService service = gatt.getService(BluetoothLeServiceId.UUID_BT53H_SERVICE);
	    if (service == null) {
			ATLog.e(TAG, "ERROR. %s() - Failed to not found service", ATLog.getMethodName());
			return null;
	    }else {		
	    	// Both characteristics are cached in fields even if a later step fails, so a partial
	    	// result stays visible to write().
	    	mReadGattCharacteristic = service.getCharacteristic(BluetoothLeServiceId.UUID_BT53H_READ_CHAR);
	    	if (mReadGattCharacteristic == null) {
				ATLog.e(TAG, "ERROR. %s() - Failed to not found send characteristic", ATLog.getMethodName());
	    		return null;
	    	}else {	    		
	    		mWriteGattCharacteristic = service.getCharacteristic(BluetoothLeServiceId.UUID_BT53H_WRITE_CHAR);
	    		if (mWriteGattCharacteristic == null) {
					ATLog.e(TAG, "ERROR. %s() - Failed to not found receive characteristic", ATLog.getMethodName());
	        		return null;
	        	}  
	    		
	    		/* Set Notify Mode */
	    		setCharacteristicNotification(mReadGattCharacteristic, true); 
	    	}
	    }  
	
	    // The full service list is returned only after notifications have been requested; callers
	    // here test it just for null.
	    List<BluetoothGattService> services = null;
	    try {
	    	services = mBluetoothGatt.getServices();
	    }catch (Exception e) {             		 
			ATLog.e(TAG, "ERROR. %s() - Failed to get service , exception", ATLog.getMethodName());
	    	return null;
	    }
	    	    
		ATLog.debug(TAG, INFO, "() - [%d]" , services.size());
		
	    return services;
	}
	
	private boolean isWritableCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			ATLog.e(TAG, "ERROR. %s() - characteristic is null" , ATLog.getMethodName());
			return false;
		}
		
		int props = characteristic.getProperties();
		
		/* Write not responding */
		if (((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) |
		 /* Write responding */
		    (props & BluetoothGattCharacteristic.PROPERTY_WRITE)) > 0) {
			return true;
		}
		
		ATLog.e(TAG, "ERROR. %s() - not writable characteristic" , ATLog.getMethodName());
		
		return false;
	}
	
	private boolean isReadableCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			ATLog.e(TAG, "ERROR. %s() - characteristic is null" , ATLog.getMethodName());
			return false;
		}
		
		int props = characteristic.getProperties();
		
		// Only the PROPERTY_READ bit is tested; other property bits do not affect the result.
		if ((props & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
			return true;
		}
		
		ATLog.e(TAG, "ERROR. %s() - Not readable characteristic" , ATLog.getMethodName());
		
		return false;
	}
	
	private boolean isNotificationCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			ATLog.e(TAG, "ERROR. %s() - characteristic is null" , ATLog.getMethodName());
			return false;
		}
		
		int props = characteristic.getProperties();
		
		// Checks only PROPERTY_NOTIFY; an indicate-only characteristic returns false.
		if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			return true;
		}
		
		ATLog.e(TAG, "ERROR. %s() - Not notification characteristic" , ATLog.getMethodName());
		
		return false;
	}	    
}
