package com.ellevio.lib.atx88;

import android.annotation.SuppressLint;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.atx88.types.DeviceOptionType;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.spc.ATBarcodeSpcN36XX;
import com.ellevio.lib.module.barcode.ssi.ATBarcodeSsiSE4710;
import com.ellevio.lib.module.barcode.ssi.ATBarcodeSsiSE965;
import com.ellevio.lib.module.rfid.uhf.atm.ATRfidUhfATM;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerControl;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.ActionUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @class ATx88Reader
 *
 * @brief
 * ATx88리더를 사용하기 위한 클래스입니다.
 *
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public abstract class ATx88Reader extends ATEAReader implements ATDeviceATx88.IDeviceEventListener {

    // Private Constant
    private static final int CHECK_INTERVAL = 200;

    // Private Variables
    private final Object mLockBattery;
    private boolean mIsThreadAlive;
    private Thread mKeepAliveThread;
    private int mBatteryState;

    // Polling loop for the battery level. It runs only between a Connected event and the next
    // Disconnected event, and it exits when mIsThreadAlive is cleared.
    private Runnable mBackground = new Runnable() {

        @Override
        public void run() {

            // The flag is raised before the thread starts, so the loop keeps going until
            // onStateChanged(Disconnected) sets it to false and joins this thread.

            ATLog.i(TAG, 6, "+++ INFO. mBackground.run()");

            ATDeviceATx88 deivce = (ATDeviceATx88) mDevice;

            while (mIsThreadAlive == true) {

                // Battery is polled only while idle, unless gauging is forced
                if (mAction == ActionState.Stop || mIsForceBatteryGauging == true) {

                    // mLastTime is refreshed by every device event, not only battery reports, so
                    // any traffic pushes the next poll back. For example, with
                    // mCheckBatteryInterval 5000 and a key event at time T, the next poll goes out
                    // at T+5000 plus up to one CHECK_INTERVAL (200 ms) of sleep.
                    if ((int) (System.currentTimeMillis() - mLastTime) > mCheckBatteryInterval) {

                        boolean isResult = true;

                        try {

                            // Order matters. Both ATS100 checks test the same device type, so the
                            // full-version threshold is tested before the exact getVersionHexa
                            // match, and a firmware that passes the first never reaches the
                            // second. The same chain is repeated in initReader and must be kept in
                            // step with it.
                            if (getDeviceType() == DeviceType.ATS100 && getFullVersionHexa() >= 0x0501010a) {

                                isResult = deivce.getBatteryRemainsPercentage();
                            }
                            else if (getDeviceType() == DeviceType.ATS200 && getFullVersionHexa() >= 0x05010200) {

                                isResult = deivce.getBatteryRemainsPercentage();
                            }
                            else if (getDeviceType() == DeviceType.ATS100 && getVersionHexa() == 0x00010109) {

                                isResult = deivce.getBatteryRemains11Level();
                            }
                            else {

                                // A true result only means the request was sent. The level itself
                                // arrives later through onBatteryState, which also refreshes
                                // mLastTime and so restarts the interval.
                                isResult = deivce.getBatteryRemains();
                            }

                            if (isResult == false) {

                                ATLog.e(TAG, "ERROR. mBackground.run() - Failed to send battery state command");
                            }
                        }
                        catch (ATException ex) {

                            // Exceptions are caught here so one failed poll does not end the
                            // thread. Polling continues on the next interval.
                            mLastError = ex.getCode();

                            checkError();

                            ATLog.e(TAG, ex, "ERROR. mBackground.run() - Failed to get battery state [%s]", mLastError);
                        }

                        // resetError runs after both success and failure, so a failed background
                        // poll is logged and passed to checkError but is not left behind in
                        // mLastError.
                        resetError();
                    }
                    else {

                        // Sleeping in short steps keeps the loop responsive to mIsThreadAlive
                        // being cleared, so join() in onStateChanged waits at most about one
                        // CHECK_INTERVAL plus any command in progress.
                        SysUtil.sleep(CHECK_INTERVAL);
                    }
                }
                else {

                    SysUtil.sleep(CHECK_INTERVAL);
                }
            }

            ATLog.i(TAG, 6, "--- INFO. mBackground.run()");
        }
    };

    /**
     * @fn ATx88Reader(ATransport transport)
     *
     * @brief
     * 인스턴스를 초기화 시킨다.
     * 리더의 식별자는 ATransport를 사용한다.
     *
     * @param transport 트랜스포트 객체.
     */
    public ATx88Reader(ATransport transport) {

        // TAG is assigned after super(), so log lines written by the base constructor use the base
        // tag.
        super(transport);
        TAG = ATx88Reader.class.getSimpleName();
        // The reader registers itself as the device's event listener, so every callback below
        // comes from this ATDeviceATx88.
        mDevice = new ATDeviceATx88(transport, this);
        mLockBattery = new Object();
        mIsThreadAlive = false;
        mKeepAliveThread = null;
        mBatteryState = 0;
    }

    /**
     * @fn ATx88Reader(int readerId, ATransport transport)
     *
     * @brief
     * 인스턴스를 초기화 시킨다.
     * 리더의 식별자를 지정해 줄 수 있다.
     *
     * @param readerId 리더의 식별자.
     * @param transport 트랜스포트 객체.
     */
    public ATx88Reader(int readerId, ATransport transport) {

        super(readerId, transport);
        TAG = ATx88Reader.class.getSimpleName();
        mDevice = new ATDeviceATx88(transport, this);
        mLockBattery = new Object();
        mIsThreadAlive = false;
        mKeepAliveThread = null;
        mBatteryState = 0;
    }

    /**
     * @fn destroy()
     *
     * @brief
     * 리더를 파괴한다.
     */
    @Override
    public void destroy() {

        if (mDevice == null) {

            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. destroy() - Failed to invalid module object");
            return;
        }

        // The connection is closed before super.destroy(), so the Disconnected handling (stopping
        // the poll thread and the device) runs while the object is still intact.
        disconnect();

        ATLog.i(TAG, 6, "INFO. destroy()");

        super.destroy();
    }

    /**
     * @fn wakeUp()
     *
     * @brief
     * 리더가 Wake Up 되었을때 리바인딩을 해주는 메소드입니다. <br />
     * 이 메소드를 호출하지 않은 데이터를 리더에서 받을 수 없습니다.
     */
    @Override
    public void wakeUp() {

        super.wakeUp();

        OnWakeUp();

        ATLog.i(TAG, 6, "INFO. wakeUp()");
    }

    /**
     * @fn wakeUp(IATEAReaderEventListener listener)
     *
     * @brief
     * 리더가 Wake Up 되었을때 리바인딩을 해주는 메소드입니다. <br />
     * 이 메소드를 호출하지 않은 데이터를 리더에서 받을 수 없습니다.
     *
     * @param listener 콜백 객체.
     */
    @Override
    public void wakeUp(IATEAReaderEventListener listener) {

        super.wakeUp(listener);

        OnWakeUp();

        ATLog.i(TAG, 6, "INFO. wakeUp()");
    }

    /**
     * @fn sleep()
     *
     * @brief
     * 리더가 Sleep 되었을때 언바인딩을 해주는 메소드입니다. <br />
     * 이 메소드를 호출하지 않을경우 백그라운드 동작을 완벽히 제어할 수 없습니다.
     */
    @Override
    public void sleep() {

        super.sleep();

        OnSleep();

        ATLog.i(TAG, 6, "INFO. sleep()");
    }

    /**
     * @fn sleep(IATEAReaderEventListener listener)
     *
     * @brief
     * 리더오 Sleep 되었을때 언바인딩을 해주는 메소드입니다. <br />
     * 이 메소드를 호출하지 않을경우 백그라운드 동작을 완벽히 제어할 수 없습니다.
     *
     * @param listener 콜백 객체.
     */
    @Override
    public void sleep(IATEAReaderEventListener listener) {

        super.sleep(listener);

        OnSleep();

        ATLog.i(TAG, 6, "INFO. sleep()");
    }

    /**
     * @fn OnWakeUp()
     *
     * @brief
     * 이전 연결 상태에 따라 다시 연결하거나 대기한다.
     */
    private void OnWakeUp() {

        if (mDevice == null) {

            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. OnWakeUp() - Failed to invalid module object");
            return;
        }

        // The backup state chooses how to resume: Connected or Connecting reconnects, Listen
        // starts listening again, and Disconnected leaves the reader idle.
        switch (getBackupState()) {

            case Connected:
            case Connecting:
                // A failed reconnect returns early and records ConnectFail, and the INFO line
                // below is skipped.
                if (connect() == false) {

                    mLastError = ResultCode.ConnectFail;

                    ATLog.e(TAG, "ERROR. OnWakeUp() - Failed to reconnect");
                    return;
                }
                break;
            case Listen:
                listen();
                break;
            case Disconnected:
            default:
                break;
        }

        ATLog.i(TAG, 6, "INFO. OnWakeUp()");
    }

    /**
     * @fn OnSleep()
     *
     * @brief
     * 연결을 끊는다.
     */
    private void OnSleep() {

        if (mDevice == null) {

            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. OnSleep() - Failed to invalid module object");
            return;
        }

        // Sleeping always disconnects. wakeUp later restores the connection from the backup state.
        disconnect();

        ATLog.i(TAG, 6, "INFO. OnSleep()");
    }

    /**
     * @fn ResultCode reset()
     *
     * @brief
     * 리더의 Reset 명령을 전송한다.
     *
     * @return 결과 코드를 리턴한다.
     */
    @Override
    public ResultCode reset() {

        try {

            // assertAction rejects the call while the device object is null or an action is
            // running. This check and its error handling come before the device lock in every
            // command method.
            assertAction();
        }
        catch (ATException ex) {

            mLastError = ex.getCode();

            checkError();

            ATLog.e(TAG, "ERROR. reset() - Failed to assert action");
            return mLastError;
        }

        // Locking mDevice makes device commands from different caller threads run one at a time.
        synchronized (mDevice) {

            if ((mLastError = ((ATDeviceATx88) mDevice).reset()) != ResultCode.NoError) {

                checkError();

                ATLog.e(TAG, "ERROR. reset() - Failed to start reset");
                return mLastError;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. reset()");
        return ResultCode.NoError;
    }

    /**
     * @fn ResultCode defaultParameter()
     *
     * @brief
     * 명령의 기본값 설정을 전송한다.
     *
     * @return 결과 코드를 리턴한다.
     */
    @Override
    public ResultCode defaultParameter() {

        // ATD100 has no default-parameter command, so NotSupported is returned without touching
        // the device or mLastError.
        if (getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. defaultParameter() - not supported the device[%s]", getDeviceType());
            return ResultCode.NotSupported;
        }

        try {

            assertAction();
        }
        catch (ATException ex) {

            mLastError = ex.getCode();

            checkError();

            ATLog.e(TAG, "ERROR. defaultParameter() - Failed to assert action");
            return mLastError;
        }

        synchronized (mDevice) {

            // Completion is reported later through onActionChanged with
            // ActionType.DefaultParameter, which then stops the active module.
            if ((mLastError = ((ATDeviceATx88) mDevice).resetParams()) != ResultCode.NoError) {

                checkError();

                ATLog.e(TAG, "ERROR. defaultParameter() - Failed to start default parameters");
                return mLastError;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. defaultParameter()");
        return ResultCode.NoError;
    }

    /**
     * @fn ResultCode loadStoredData()
     *
     * @brief
     * 리더 내부에 저장된 태그 데이터를 로딩 요청을 전송한다.
     *
     * @return 결과 코드를 리턴한다.
     */
    @Override
    public ResultCode loadStoredData() {

        // Stored-data commands exist only on devices other than ATS100, ATD100 and ATS200. The
        // same list guards save and remove.
        if (getDeviceType() == DeviceType.ATS100 ||
            getDeviceType() == DeviceType.ATD100 ||
            getDeviceType() == DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. loadStoredData() - not supported the device[%s]", getDeviceType());
            return ResultCode.NotSupported;
        }

        try {

            assertAction();
        } catch (ATException ex) {

            mLastError = ex.getCode();

            checkError();

            ATLog.e(TAG, "ERROR. loadStoredTags() - Failed to assert action");
            return mLastError;
        }

        synchronized (mDevice) {

            // mAction is set before the command is sent, so a second command issued meanwhile
            // fails assertAction with InOperation and battery polling pauses.
            mAction = ActionState.LoadStoredData;

            if ((mLastError = ((ATDeviceATx88) mDevice).loadStoredTag()) != ResultCode.NoError) {

                checkError();

                ATLog.e(TAG, "ERROR. loadStoredTags() - Failed to start load stored data");
                mAction = ActionState.Stop;
                return mLastError;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. loadStoredData()");
        return ResultCode.NoError;
    }

    /**
     * @fn ResultCode saveStoredData(StoredDataList list)
     *
     * @brief
     * 읽은 태그 데이터를 리더 내부에 저장을 요청한다.
     *
     * @param list 저장할 태그 데이터.
     * 
     * @return 결과 코드를 리턴한다.
     */
    @Override
    public ResultCode saveStoredData(StoredDataList list) {

        if (getDeviceType() == DeviceType.ATS100 ||
            getDeviceType() == DeviceType.ATD100 ||
            getDeviceType() == DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. saveStoredData(%d) - not supported the device[%s]", (list == null ? 0 : list.size()), getDeviceType());
            // A null list is logged as size 0 but is still passed to the device unchanged.
            return ResultCode.NotSupported;
        }

        try {

            assertAction();
        } catch (ATException ex) {

            mLastError = ex.getCode();

            checkError();

            ATLog.e(TAG, "ERROR. saveStoredData(%d) - Failed to assert action", (list == null ? 0 : list.size()));
            return mLastError;
        }

        synchronized (mDevice) {

            mAction = ActionState.SaveStoredData;

            if ((mLastError = ((ATDeviceATx88) mDevice).saveStoredTag(list)) != ResultCode.NoError) {

                checkError();

                ATLog.e(TAG, "ERROR. saveStoredData(%d) - Failed to start save stored data", (list == null ? 0 : list.size()));
                mAction = ActionState.Stop;
                return mLastError;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. saveStoredData(%d)", (list == null ? 0 : list.size()));
        return ResultCode.NoError;
    }

    /**
     * @fn ResultCode removeAllStoreadData()
     *
     * @brief
     * 저장된 모든 태그정보를 삭제한다.
     *
     * @return 결과 코드를 리턴한다.
     */
    @Override
    public ResultCode removeAllStoreadData() {

        if (getDeviceType() == DeviceType.ATS100 ||
            getDeviceType() == DeviceType.ATD100 ||
            getDeviceType() == DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. removeAllStoreadData() - not supported the device[%s]", getDeviceType());
            return ResultCode.NotSupported;
        }

        try {

            assertAction();
        } catch (ATException ex) {

            mLastError = ex.getCode();

            checkError();

            ATLog.e(TAG, "ERROR. removeAllStoreadData() - Failed to assert action");
            return mLastError;
        }

        synchronized (mDevice) {

            mAction = ActionState.RemoveAllStoredData;

            if ((mLastError = ((ATDeviceATx88) mDevice).removeAllStoredTag()) != ResultCode.NoError) {

                checkError();

                ATLog.e(TAG, "ERROR. removeAllStoreadData() - Failed to start remove all stored data");
                mAction = ActionState.Stop;
                return mLastError;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. removeAllStoreadData()");
        return ResultCode.NoError;
    }

    /**
     * @fn BuzzerState getBuzzer()
     *
     * @brief
     * 리더의 버저 상태를 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 버저 상태
     */
    @Override
    public BuzzerState getBuzzer() throws ATException {

        BuzzerState buzzer = BuzzerState.Off;

        assertAction();

        synchronized (mDevice) {

            try {

                // The raw code from the device is mapped through BuzzerState.valueOf.
                // BuzzerState.Off is returned only if no value is read.
                buzzer = BuzzerState.valueOf(((ATDeviceATx88) mDevice).getBuzzer());
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getBuzzer() - Failed to get buzzer [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getBuzzer() - [%s]", buzzer);

        return buzzer;
    }

    /**
     * @fn void setBuzzer(BuzzerState state)
     *
     * @brief
     * 리더의 버저 상태를 변경한다.
     *
     * @param state 버저 상태.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setBuzzer(BuzzerState state) throws ATException {

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setBuzzer(state.getCode());
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setBuzzer(%s) - Failed to set buzzer [%s]", state, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setBuzzer(%s)", state);
    }

    /**
     * @fn boolean getUseActionKey()
     *
     * @brief
     * Action키의 활성화 상태를 확인한다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return
     * <pre>활성화된 상태값</pre>
     */
    @Override
    public boolean getUseActionKey() throws ATException {

        if (getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. getUseActionKey() - not supported the device[%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        boolean isUsed = false;

        synchronized (mDevice) {

            int nResult = 0;

            try {

                nResult = ((ATDeviceATx88) mDevice).getKeyAction();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getUseActionKey() - Failed to get use action key [%s]", mLastError);
                throw ex;
            }

            // Any positive device value counts as enabled, and zero or a negative value counts as
            // disabled.
            isUsed = (nResult > 0 ? true : false);

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getUseActionKey() - [%s]", isUsed);

        return isUsed;
    }

    /**
     * @fn void setUseActionKey(boolean isUsed)
     *
     * @brief
     * Action키의 활성화 상태를 설정한다.
     *
     * @param isUsed 사용여부.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setUseActionKey(boolean isUsed) throws ATException {

        if (getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setUseActionKey(%s) - not supported the device[%s]", isUsed, getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setKeyAction((isUsed == true ? 1 : 0));
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setUseActionKey(%s) - Failed to set use action key [%s]", isUsed, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setUseActionKey(%s)", isUsed);
    }

    /**
     * @fn int getBatteryState()
     *
     * @brief
     * 마지막으로 통보받은 배터리 정보를 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 배터리 정보 값.
     */
    @Override
    public int getBatteryState() throws ATException {
        
        int state = 0;

        // This returns the last value cached by onBatteryState, with no device I/O and no
        // assertAction, so it also works while an action is running. It reads 0 until the first
        // report arrives.
        synchronized (mLockBattery) {

            state = mBatteryState;
        }

        ATLog.i(TAG, 6, "INFO. getBatteryState() - [%d]", state);
        return state;
    }

    /**
     * @fn int getDisplayOffTime()
     *
     * @brief
     * 화면 Off 타임을 가져온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 화면 Off 타임 값.
     */
    public int getDisplayOffTime() throws ATException {

        if (getDeviceType() == DeviceType.ATS100 ||
            getDeviceType() == DeviceType.ATD100 ||
            getDeviceType() == DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. getDisplayOffTime() - not supported the device[%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        int nTimeout = 0;

        synchronized (mDevice) {

            try {

                nTimeout = ((ATDeviceATx88) mDevice).getDisplayOffTime();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getDisplayOffTime() - Failed to get display off time [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getDisplayOffTime() - [%d]", nTimeout);

        return nTimeout;
    }

    /**
     * @fn void setDisplayOffTime(int nTimeout)
     *
     * @brief
     * 리더의 디스플레이 오프시간 설정을 변경한다.
     *
     * @param nTimeout 변경할 디스플레이 타임아웃 값.
     * 
     * @throws ATException 에러 발생 시.
     */
    public void setDisplayOffTime(int nTimeout) throws ATException {

        if (getDeviceType() == DeviceType.ATS100 ||
            getDeviceType() == DeviceType.ATD100 ||
            getDeviceType() == DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setDisplayOffTime(%d) - not supported the device[%s]", nTimeout, getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setDisplayOffTime(nTimeout);
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setDisplayOffTime(%d) - Failed to set display off time [%s]", nTimeout, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setDisplayOffTime(%d)", nTimeout);
    }

    /**
     * @fn int getAutoOffTime()
     *
     * @brief
     * 오토 오프 타임 값을 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 오토 오프 타임 값.
     */
    @Override
    public int getAutoOffTime() throws ATException {

        assertAction();

        int nTimeout = 0;

        synchronized (mDevice) {

            try {

                nTimeout = ((ATDeviceATx88) mDevice).getAutoOffTime();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getAutoOffTime() - Failed to get auto off time [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getAutoOffTime() - [%d]", nTimeout);

        return nTimeout;
    }

    /**
     * @fn void setAutoOffTime(int nTimeout)
     *
     * @brief
     * 리더의 오토 오프 타임을 설정한다.
     *
     * @param nTimeout 타임아웃 값.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setAutoOffTime(int nTimeout) throws ATException {

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setAutoOffTime(nTimeout);
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setAutoOffTime(%d) - Failed to set auto off time [%s]", nTimeout, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setAutoOffTime(%d)", nTimeout);
    }

    /**
     * @fn OperationMode getOperationMode()
     *
     * @brief
     * 동작모드 값을 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 동작모드 값.
     */
    @Override
    public OperationMode getOperationMode() throws ATException {

        OperationMode nMode = OperationMode.Normal;

        assertAction();

        synchronized (mDevice) {

            try {

                nMode = OperationMode.valueOf(((ATDeviceATx88) mDevice).getOperationMode());
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getOperationMode() - Failed to get operation mode [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getOperationMode() - [%s]", nMode);

        return nMode;
    }

    /**
     * @fn void setOperationMode(OperationMode nMode)
     *
     * @brief
     * 리더의 동작 모드를 설정한다.
     *
     * @param nMode 변경할 동작 모드 값.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setOperationMode(OperationMode nMode) throws ATException {

        // ATD100 accepts only Normal mode. Barcode and KeyEventOnly each get their own result
        // code; any other non-Normal mode on ATD100 falls through to the next check.
        if (getDeviceType() == DeviceType.ATD100 && nMode != OperationMode.Normal) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setOperationMode(%s) - Only %s is supported the normal mode", nMode, getDeviceType());

            if (nMode == OperationMode.Barcode) {

                throw new ATException(ResultCode.NotSupportedBarcodeMode);
            }
            else if (nMode == OperationMode.KeyEventOnly) {

                throw new ATException(ResultCode.NotSupportedKeyMode);
            }
        }

        // KeyEventOnly is accepted only on ATS100 and ATS200, so this also rejects it on every
        // other type, not just ATD100.
        if (nMode == OperationMode.KeyEventOnly && 
                (getDeviceType() != DeviceType.ATS100 && getDeviceType() != DeviceType.ATS200)) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setOperationMode(%s) - Only %s is not supported the key mode", nMode, getDeviceType());
            throw new ATException(ResultCode.NotSupportedKeyMode);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setOperationMode(nMode.getCode());
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setOperationMode(%s) - Failed to set operation mode [%s]", nMode, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setOperationMode(%s)", nMode);
    }

    /**
     * @fn Date getTime()
     *
     * @brief
     * 리더의 시간을 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 시간.
     */
    @Override
    public Date getTime() throws ATException {

        if (getDeviceType() == DeviceType.ATS100 || 
            getDeviceType() == DeviceType.ASR250G || 
            getDeviceType() == DeviceType.ATS200 ||
            getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. getTime() - not supported the device[%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        // The device exchanges time as 14 digits laid out as yyyyMMddHHmmss and parsed in the
        // default time zone. A new formatter is made on each call, so no formatter instance is
        // shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // These initial values are overwritten on success. Every failure path throws, so they are
        // never returned.
        String time = "00000000000000";
        Date date = new Date();

        assertAction();

        synchronized (mDevice) {

            try {

                time = ((ATDeviceATx88) mDevice).getTime();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getTime() - Failed to get time [%s]", mLastError);
                throw ex;
            }

            try {

                // A reply that does not fit the pattern becomes InvalidResponseData. Unlike device
                // errors, checkError is not called for it.
                date = dateFormat.parse(time);
            }
            catch (ParseException ex) {

                mLastError = ResultCode.InvalidResponseData;

                ATLog.e(TAG, ex, "ERROR. getTime() - Failed to invalid response date [%s]", time);
                throw new ATException(mLastError);
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getTime() - [%s]", date.toString());

        return date;
    }

    /**
     * @fn void setTime(Date date)
     *
     * @brief
     * < 리더의 시간 설정을 요청한다 >
     *
     * @param date 설정 할 시간.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setTime(Date date) throws ATException {

        if (getDeviceType() == DeviceType.ATS100 || 
            getDeviceType() == DeviceType.ASR250G || 
            getDeviceType() == DeviceType.ATS200 ||
            getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setTime(%s) - not supported the device[%s]", date.toString(), getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setTime(dateFormat.format(date));
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setTime(%s) - Failed to set time [%s]", date.toString(), mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setTime(%s)", date.toString());
    }

    /**
     * @fn String getSerialNo()
     *
     * @brief
     * 리더의 시리얼 번호를 읽어온다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 시리얼 번호.
     */
    @Override
    public String getSerialNo() throws ATException {

        String serialNo = "";

        assertAction();

        synchronized (mDevice) {

            try {

                serialNo = ((ATDeviceATx88) mDevice).getSerialNo();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getSerialNo() - Failed to get serial no [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getSerialNo() - [%s]", serialNo);

        return serialNo;
    }

    /**
     * @fn void setSerialNo(String serialNo)
     *
     * @brief
     * 리더의 시리얼 번호 등록을 요청한다.
     *
     * @param serialNo 설정 할 시리얼 번호.
     * 
     * @throws ATException 에러 발생 시.
     */
    @Override
    public void setSerialNo(String serialNo) throws ATException {

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setSerialNo(serialNo);
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setSerialNo([%s]) - Failed to set serial no [%s]", serialNo, mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setSerialNo([%s])", serialNo);
    }

    /**
     * @fn int getStoredTagCount()
     *
     * @brief
     * 리더 내부에 저장된 저장된 태그 개수를 반환한다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return 저장된 태그 개수.
     */
    @Override
    public int getStoredTagCount() throws ATException {

        // Stored-tag and auto-save queries are also unavailable on ASR250G, which the stored-data
        // commands above do not exclude.
        if (getDeviceType() == DeviceType.ATS100 || 
            getDeviceType() == DeviceType.ASR250G || 
            getDeviceType() == DeviceType.ATS200 ||
            getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. getStoreadTagCount() - not supported the device[%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        int nCount = 0;

        synchronized (mDevice) {

            try {

                nCount = ((ATDeviceATx88) mDevice).getStoredDataCount();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getStoreadTagCount() - Failed to get stored tag count [%s]", mLastError);
                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getStoreadTagCount() - [%d]", nCount);

        return nCount;
    }

    /**
     * @fn boolean getAutoSaveMode()
     *
     * @brief
     * 자동 저장 모드 상태를 확인한다.
     *
     * @throws ATException 에러 발생 시.
     * 
     * @return
     * <pre>자동 저장 모드 여부.</pre>
     * <pre>true : 자동 저장 모드 설정.</pre>
     * <pre>false : 자동 저장 모드 해제.</pre>
     */
    public boolean getAutoSaveMode() throws ATException {

        if (getDeviceType() == DeviceType.ATS100 || 
            getDeviceType() == DeviceType.ASR250G || 
            getDeviceType() == DeviceType.ATS200 ||
            getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. getAutoSaveMode() - not supported the device[%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        boolean isUsed = false;

        synchronized (mDevice) {

            int nResult = 0;

            try {

                nResult = ((ATDeviceATx88) mDevice).getAutoSaveMode();
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. getAutoSaveMode() - Failed to get auto save mode [%s]", mLastError);
                throw ex;
            }

            // As with the action key, any positive value means auto save is on.
            isUsed = (nResult > 0 ? true : false);

            resetError();

            ATLog.i(TAG, 6, "INFO. getAutoSaveMode() - [%s]", isUsed);
        }

        return isUsed;
    }

    /**
     * @fn void setAutoSaveMode(boolean isEnable)
     *
     * @brief
     * 자동 저장 모드를 설정한다.
     *
     * @param isEnable
     * <pre>true : 자동 저장 모드 설정.</pre>
     * <pre>false : 자동 저장 모드 해제.</pre>
     * 
     * @throws ATException 에러 발생 시.
     */
    public void setAutoSaveMode(boolean isEnable) throws ATException {

        if (getDeviceType() == DeviceType.ATS100 || 
            getDeviceType() == DeviceType.ASR250G || 
            getDeviceType() == DeviceType.ATS200 ||
            getDeviceType() == DeviceType.ATD100) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setAutoSaveMode(%s) - not supported the device[%s]", isEnable, getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setAutoSaveMode((isEnable == true ? 1 : 0));
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setAutoSaveMode(%s) - Failed to set auto save mode [%s]", isEnable, mLastError);
                throw ex;
            }

            resetError();

            ATLog.i(TAG, 6, "INFO. setAutoSaveMode(%s)", isEnable);
        }
    }

    /**
     * @fn void setUsbChargingPhone(UsbChargerControl control)
     *
     * @brief
     * USB 충전 설정값을 전송한다.
     *
     * @param control USB 충전 설정값.
     * 
     * @throws ATException 에러 발생 시.
     */
    public void setUsbChargingPhone(UsbChargerControl control) throws ATException {

        // USB charging of the phone is supported only on ATS100 and ATS200.
        if (getDeviceType() != DeviceType.ATS100 && getDeviceType() != DeviceType.ATS200) {

            // Not supported the device
            ATLog.e(TAG, "ERROR. setUsbChargingPhone(%s) - not supported the device[%s]", control, getDeviceType());
            throw new ATException(ResultCode.NotSupported);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setUsbChargingPhone(control.getCode());
            }
            catch (ATException ex) {

                mLastError = ex.getCode();

                checkError();

                ATLog.e(TAG, ex, "ERROR. setUsbChargingPhone(%s) - Failed to set usb charging [%s]", control, mLastError);
                throw ex;
            }

            resetError();

            ATLog.i(TAG, 6, "INFO. setUsbChargingPhone(%s)", control);
        }
    }

    /**
     * @fn onStateChanged(ConnectState nState, Object extra)
     *
     * @brief
     * 커넥션 상태 변경시 호출된다.
     *
     * @param nState 연결 상태 값.
     * @param extra 기타 정보.
     */
    @Override
    public void onStateChanged(ConnectState nState, Object extra) {

        switch (nState) {

            case Connected:
                // Connected setup order: start the device, run initReader, then arm polling. A
                // failure in either step disconnects, which produces a Disconnected event that
                // runs the cleanup below.
                if (mDevice.start() == false) {

                    ATLog.e(TAG, "ERROR. onStateChnaged(%s) - Failed to start module", nState);
                    disconnect();
                    return;
                }

                if (initReader() == false) {

                    ATLog.e(TAG, "ERROR. onStateChnaged(%s) - Failed to initialize reader", nState);
                    disconnect();
                    return;
                }

                // Timing is reset before the poll thread starts, so the first background poll
                // waits a full interval after the battery request sent by initReader.
                mFailCount = 0;
                mLastTime = System.currentTimeMillis();

                // A non-positive mCheckBatteryInterval turns background polling off entirely.
                if (mCheckBatteryInterval > 0) {

                    mKeepAliveThread = new Thread(mBackground);
                    mIsThreadAlive = true;
                    mKeepAliveThread.start();
                }
                else {

                    mKeepAliveThread = null;
                }

                break;

            case Disconnected:
                // The flag is cleared before join() so the loop can see it and exit. Otherwise
                // join() would block forever.
                mIsThreadAlive = false;
                if (mKeepAliveThread != null) {

                    if (mKeepAliveThread.isAlive() == true) {

                        try {

                            mKeepAliveThread.join();
                        }
                        catch (InterruptedException ignore) {
                        }
                    }
                }

                mKeepAliveThread = null;

                // The device is stopped only after the poll thread has ended, so the thread never
                // issues a command to a stopped device.
                mDevice.stop();

                // Resetting to Stop lets assertAction accept commands again after a reconnect,
                // even if an action was cut off.
                mAction = ActionState.Stop;
                break;

            case Connecting:
            default:
                break;
        }

        // The listener is told after internal setup or cleanup, including on Connecting, which
        // needs no internal work.
        onReaderStateChanged(nState, extra);

        ATLog.i(TAG, 6, "EVENT. onStateChanged(%s)", nState);
    }

    /**
     * @fn void onActionChanged(ResultCode nResult, ActionType nAction, Object extra)
     *
     * @brief
     * 진행 상태가 바뀔때 호출된다.<br />
     * ActionState는 Action코드가 아니라 현재 모듈의 진행 상태이다.
     *
     * @param nResult 결과 값.
     * @param nAction action 값.
     * @param extra 기타 정보.
     */
    @Override
    public void onActionChanged(ResultCode nResult, ActionType nAction, Object extra) {

        // Every device event counts as a sign of life: mFailCount is cleared and mLastTime
        // refreshed, which also delays the next battery poll.
        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        // mAction follows the action the module reports. While it is not Stop, commands fail with
        // InOperation and polling pauses.
        mAction = ActionUtil.getAction(nAction);

        onReaderActionChanged(nResult, mAction, extra);

        // Default parameter command completed
        if (nResult == ResultCode.NoError && nAction == ActionType.DefaultParameter) {

            if (mRfidUhf != null) {

                mRfidUhf.stop();
            }
            else if (mBarcode != null) {

                mBarcode.stop();
            }
        }

        ATLog.i(TAG, 6, "EVENT. onActionChanged([%s], %s)", nResult, nAction);
    }

    /**
     * @fn void onOperationModeChanged(OperationMode nOperationMode, Object extra)
     *
     * @brief
     * 동작 모드가 변경되었을때 입력갑이 파라미터로 넘어온다
     *
     * @param nOperationMode 동작모드.
     * @param extra 기타 정보.
     */
    @Override
    public void onOperationModeChanged(OperationMode nOperationMode, Object extra) {

        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderOperationModeChanged(nOperationMode, extra);

        ATLog.i(TAG, 6, "EVENT. onOperationModeChanged(%s)", nOperationMode);
    }

    /**
     * @fn void onBatteryState(int nState, Object extra)
     *
     * @brief
     * 배터리 정보를 통보받는다.
     *
     * @param nState 배터리 정보 값.
     * @param extra 기타 정보.
     */
    @Override
    public void onBatteryState(int nState, Object extra) {

        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        synchronized (mLockBattery) {

            mBatteryState = nState;
        }

        onReaderBatteryState(nState, extra);

        ATLog.i(TAG, 6, "EVENT. onBatteryState(%d)", nState);
    }

    @Override
    public void onKeyEvent(KeyType nType, KeyState nState, Object extra) {

        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderKeyChanged(nType, nState, extra);

        ATLog.i(TAG, 6, "EVENT. onKeyEvent(%s, %s)", nType, nState);
    }

    /**
     * @fn void onUsbChargerChanged(UsbChargerType nType, UsbChargerState nState, Object extra)
     *
     * @brief
     * USB 충전 상태 코드를 전송 받는다.
     *
     * @param nType charging type.
     * @param nState 상태값.
     * @param extra 기타 정보.
     */
    @Override
    public void onUsbChargerChanged(UsbChargerType nType, UsbChargerState nState, Object extra) {

        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderUsbChargerChanged(nType, nState, extra);

        ATLog.i(TAG, 6, "EVENT. onUsbChargerChanged(%s)", nState);
    }

    /**
     * @fn void onNotificationState(NotificationState nState, Object extra)
     *
     * @brief
     * 리더의 Notification 상태값을 전송 받는다.
     *
     * @param nState Notification 상태값.
     * @param extra 기타 정보.
     */
    @Override
    public void onNotificationState(NotificationState nState, Object extra) {

        mFailCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderNotificationState(nState, extra);

        ATLog.i(TAG, 6, "EVENT. onReaderNotificationState(%s)", nState);
    }

    /**
     * @fn void onEvent(int nCommand, byte[] payload)
     *
     * @brief
     * 런타임 이벤트 데이터를 전송 받는다.
     *
     * @param nCommand Runtime Event 커맨드 값.
     * @param payload Runtime Event 전송 데이터.
     */
    @Override
    public void onEvent(int nCommand, byte[] payload) {

        // Runtime events are routed by command code to the module that owns them. Codes not
        // listed, or codes whose module is absent, are dropped silently.
        switch (nCommand) {

            // Barcode event
            case 67:
                if (mBarcode != null) {

                    mBarcode.PumpEvent(nCommand, payload);
                }
                break;

            // RFID UHF events
            case 65:
            case 70:
            case 84:
            case 112:
                if (mRfidUhf != null) {

                    mRfidUhf.PumpEvent(nCommand, payload);
                }
                break;

            default:
                break;
        }
    }

    /**
     * @fn boolean initReader()
     *
     * @brief
     * 리더의 초기화를 수행한다.
     */
    @Override
    public synchronized boolean initReader() {

        // Reader setup after connecting. Any false return makes onStateChanged disconnect, so
        // every step below must succeed.
        boolean isResult = true;

        ATDeviceATx88 dev = (ATDeviceATx88) mDevice;
        int moduleId = 0;

        String ver = mDevice.getVersion();
        // Without a firmware version, the type and version checks used throughout this class
        // cannot work, so setup stops here.
        if (StringUtil.isNullOrEmpty(ver) == true) {

            ATLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }

        ATLog.i(TAG, 6,"INFO. Version : [%s]", ver);

        mDeviceVersion.setVersion(ver);

        String serialNo = "";

        try {

            serialNo = dev.getSerialNo();
            mDeviceVersion.setSerialNo(serialNo);
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get serial number");
            return false;
        }

        // Over USB the transport has no identity of its own, so it takes the device type as its
        // name and the serial number as its address.
        if (mTransport.getConnectType() == ConnectType.USB) {

            mTransport.setDeviceType(mDeviceVersion.getDeviceType());
            mTransport.setDeviceName(mDeviceVersion.getDeviceType().toString());
            mTransport.setAddress(serialNo);
        }

        // Disable Key Action
        if (getDeviceType() != DeviceType.ATD100) {

            try {

                dev.setKeyAction(0);
            }
            catch (ATException ex) {

                ATLog.e(TAG, ex, "ERROR. initReader() - Failed to disable key action");
                return false;
            }
        }

        // Reader Device Option...
        try {

            // The module table must be loaded before any getModuleInfo call below.
            dev.initModuleInfo();
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to initialize device option");
            return false;
        }

        try {

            moduleId = dev.getModuleInfo(DeviceOptionType.RFID_UHF);
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get RFID UHF module");
            return false;
        }

        try {

            // The HF slot is checked only when no UHF module is reported, so only one RFID module
            // id reaches allocateRfid.
            if (moduleId == 0) {

                moduleId = dev.getModuleInfo(DeviceOptionType.RFID_HF);
            }
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get RFID HF module");
            return false;
        }

        allocateRfid(moduleId);

        try {

            // moduleId is reused here. The RFID id has already been consumed by allocateRfid.
            moduleId = dev.getModuleInfo(DeviceOptionType.Barcode2D);
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get 2D barcode");
            return false;
        }

        try {

            // The 1D barcode id is used only when no 2D barcode is reported.
            if (moduleId == 0) {

                moduleId = dev.getModuleInfo(DeviceOptionType.Barcode1D);
            }
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get 1D barcode");
            return false;
        }

        allocateBarcode(moduleId);

        // Barcode Module...
        if (mBarcode != null) {

            // Initialize module
            isResult = mBarcode.initMoudle();
            if (isResult == false) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to initialize barcode module");
                return false;
            }
        }

        // RFID HF Module...
        if (mRfidHf != null) {

            // Initialize module
            isResult = mRfidHf.initMoudle();
            if (isResult == false) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to initialize rfid hf module");
                return false;
            }
        }

        // RFID UHF Module...
        if (mRfidUhf != null) {

            // Initialize module
            isResult = mRfidUhf.initMoudle();
            if (isResult == false) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to initialize rfid uhf module");
                return false;
            }

            // Get Global Band
            try {

                mRfidUhf.getGlobalBand();
            }
            catch (ATException ex) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module");
                return false;
            }

            // Get Report RSSI
            try {

                mRfidUhf.getReportRssi();
            }
            catch (ATException ex) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module");
                return false;
            }

            // Get Inventory Time
            try {

                mRfidUhf.getInventoryTime();
            }
            catch (ATException ex) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module");
                return false;
            }

            // Get Inventory Idle Time
            try {

                mRfidUhf.getIdleTime();
            }
            catch (ATException ex) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module");
                return false;
            }
        }

        // Get Battery State
        try {

            // The same battery-command selection as the poll thread, sent once so a level is
            // reported soon after connecting.
            if (getDeviceType() == DeviceType.ATS100 && getFullVersionHexa() >= 0x0501010a) {

                isResult = dev.getBatteryRemainsPercentage();
            }
            else if (getDeviceType() == DeviceType.ATS200 && getFullVersionHexa() >= 0x05010200) {

                isResult = dev.getBatteryRemainsPercentage();
            }
            else if (getDeviceType() == DeviceType.ATS100 && getVersionHexa() == 0x00010109) {

                isResult = dev.getBatteryRemains11Level();
            }
            else {

                isResult = dev.getBatteryRemains();
            }

            if (isResult == false) {

                ATLog.e(TAG, "ERROR. initReader() - Failed to send battery state command");
                return false;
            }
        }
        catch (ATException ex) {

            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to get battery state");
            return false;
        }

        return true;
    }

    /**
     * @fn void allocateRfid(int nModuleId)
     *
     * @brief
     * RFID 모듈을 생성한다.
     *
     * @param nModuleId 모듈 식별자.
     */
    private void allocateRfid(int nModuleId) {

        // Module id to UHF implementation. Ids 3 and 6 share the same type. Id 0 and unknown ids
        // clear mRfidUhf, so a module from an earlier connection is not kept.
        switch (nModuleId) {

            case 1:
                mRfidUhf = new ATRfidUhfATM(ModuleRfidUhfType.I2000MI, this);
                break;

            case 2:
                mRfidUhf = new ATRfidUhfATM(ModuleRfidUhfType.ATR500S, this);
                break;

            case 3:
            case 6:
                mRfidUhf = new ATRfidUhfATM(ModuleRfidUhfType.PHYCHIPS, this);
                break;

            case 4:
                mRfidHf = null;
                break;

            case 5:
                mRfidUhf = null;
                break;

            case 0:
            default:
                mRfidUhf = null;
                break;
        }

        ATLog.i(TAG, 6,"INFO. allocateRfidUhf(%d)", nModuleId);
    }

    /**
     * @fn void allocateBarcode(int moduleId)
     *
     * @brief
     * 바코드 모듈을 생성한다.
     *
     * @param moduleId 모듈 식별자.
     */
	private void allocateBarcode(int moduleId) {

        // Module id to barcode implementation. Ids 13 and 14 create the same class. Id 0 and
        // unknown ids clear mBarcode.
        switch (moduleId) {

            case 11:
                mBarcode = new ATBarcodeSsiSE4710(this);
                break;

            case 12:
                mBarcode = new ATBarcodeSpcN36XX(this);
                break;

            case 13:
                mBarcode = new ATBarcodeSsiSE965(this);
                break;

            case 14:
                mBarcode = new ATBarcodeSsiSE965(this);
                break;

            case 0:
            default:
                mBarcode = null;
                break;
        }

        ATLog.i(TAG, 6, "INFO. allocateBarcode(%d)", moduleId);
    }

    // Precondition for every device command: a device object must exist and no action may be
    // running. Either failure records the code in mLastError and throws it.
    protected void assertAction() throws ATException {

        if (mDevice == null) {

            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. assertAction() - Failed to invalid module object");
            throw new ATException(ResultCode.InvalidModule);
        }

        if (mAction != ActionState.Stop) {

            mLastError = ResultCode.InOperation;

            ATLog.e(TAG, "ERROR. assertAction() - Failed to in operation");
            throw new ATException(mLastError);
        }
    }
}
