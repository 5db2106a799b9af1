/*
 * Drives a device over an ATransport by turning each public call into a two-byte command, issued
 * through the ATProtocolATx88 built in the constructor. Most getters and setters come in pairs
 * that share a second command byte, with 'r' reading and 'w' writing. send waits up to mTimeout
 * for a Response, while post only returns a ResultCode saying whether the frame went out.
 * Unsolicited frames come back through onEvent, which routes actions to procAction, device events
 * to procEvent and battery readings straight to the listener. The transport's buffer callbacks,
 * onOverflow and onUnderflow, post flow-control frames and track the paused state in the static
 * mIsXoff flag.
 */
package com.ellevio.lib.atx88.device;

import android.annotation.SuppressLint;

import com.ellevio.lib.atx88.protocol.ATProtocolATx88;
import com.ellevio.lib.atx88.types.DeviceOptionType;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.Locale;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class ATDeviceATx88 extends ATDevice implements ATransport.IBufferControlEventListener, IProtocolEventListener {

    // Constant switch read first by onOverflow and onUnderflow. Because it is final and true, both
    // always go on to their flow-control logic; setting it false would make both return at once.
    private static final boolean mIsUseFlowControl = true;

    // Starting value of mTimeout, 3 * 1000, passed to every send call until setTimeout replaces
    // it.
    private static final int DEFAULT_TIMEOUT = 3 * 1000;
    // Thresholds, 1 * 1024 and 2 * 1024, registered with the transport in the constructor together
    // with this object as the listener for onOverflow and onUnderflow.
    private static final int MIN_BUFFER_CONTROL_SIZE = 1 * 1024;
    private static final int MAX_BUFFER_CONTROL_SIZE = 2 * 1024;

    // Callbacks for traffic the device starts on its own. onEvent calls onBatteryState, procAction
    // calls onActionChanged, and procEvent calls the key, notification, operation mode, USB
    // charger and generic event methods. Every call in this class passes null as extra.
    public interface IDeviceEventListener {
        public void onStateChanged(ConnectState state, Object extra);
        public void onKeyEvent(KeyType kType, KeyState kState, Object extra);
        public void onEvent(int event, byte[] data);
        public void onActionChanged(ResultCode code, ActionType action, Object extra);
        public void onNotificationState(NotificationState nType, Object extra);
        public void onOperationModeChanged(OperationMode oMode, Object extra);
        public void onUsbChargerChanged(UsbChargerType cType, UsbChargerState cState, Object extra);
        public void onBatteryState(int battery, Object extra);
    }

    /* Attributes */

    private ATransport mTransport;
    // Receives all callbacks. procAction and procEvent check it for null before each call, and in
    // procEvent the payload is decoded only inside that check.
    private IDeviceEventListener mListener;
    // Wait passed to send by every request/response method. It is read on each call, so a change
    // takes effect on the next request.
    private int mTimeout;

    // True from a successful overflow post until a successful underflow post. Being static, it is
    // shared by every instance, and each new instance resets it to false in its constructor.
    // volatile makes a write from one thread visible to the next flow-control callback on another.
    private static volatile boolean mIsXoff;

    /* Constructor */

    public ATDeviceATx88(ATransport transport, IDeviceEventListener listener) {
        // The superclass receives the transport first. TAG and mProtocol are then assigned on its
        // fields before any command can be issued.
        super(transport);

        TAG = getClass().getName();

        mListener = listener;
        mTransport = transport;
        // Registers this object for buffer control before the protocol exists. From this point the
        // transport can call onOverflow and onUnderflow, which both post through getProtocol().
        mTransport.setBufferControlListener(MIN_BUFFER_CONTROL_SIZE, MAX_BUFFER_CONTROL_SIZE, this);

        // The protocol is given this object as its IProtocolEventListener, so unsolicited frames
        // arrive in onEvent below.
        mProtocol = new ATProtocolATx88(transport, this);
        mTimeout = DEFAULT_TIMEOUT;

        // Clearing the shared flag here means a new instance starts unpaused, whatever an earlier
        // instance left behind.
        mIsXoff = false;
    }

    /* Properties */

    @Override
    public ATProtocolATx88 getProtocol() {
        // The cast holds as long as mProtocol still holds the ATProtocolATx88 stored by the
        // constructor.
        return (ATProtocolATx88)mProtocol;
    }

    public int getTimeout() {
        return mTimeout;
    }
    // No range check is made, so zero or negative values go straight to later send calls.
    public void setTimeout(int value) {
        mTimeout = value;
    }

    /* Public methods */

    public ResultCode loadStoredTag() {

        ResultCode code = ResultCode.NoError;

        // Posts action 'a','L' without waiting for a reply. The returned code only says whether
        // the frame was sent, and is passed back unchanged on failure. Device action frames that
        // arrive with cmd 'A' reach the listener through procAction.
        code = getProtocol().post((byte) 'a', (byte) 'L', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to send action [%s]",
                ATLog.getMethodName(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "()");
        return ResultCode.NoError;
    }

    public ResultCode saveStoredTag(StoredDataList list) {

        ResultCode code = ResultCode.NoError;

        // A null or empty list is rejected with InvalidParameter before anything is posted. The
        // log argument uses 0 for a null list, so building the message never calls size() on null.
        if (list == null || list.size() == 0) {
            code = ResultCode.InvalidParameter;

            ATLog.e(TAG, "ERROR. %s(%d) - Failed to invalid parameter [%s]",
                ATLog.getMethodName(), list == null ? 0 : list.size(), code);
            return code;
        }

        // Posts action 'a','T' and reports only whether the frame went out. list.size() is used
        // here only for logging.
        code = getProtocol().post((byte) 'a', (byte) 'T', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to send action [%s]",
                ATLog.getMethodName(), list.size(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "", list.size());
        return ResultCode.NoError;
    }
    public ResultCode removeAllStoredTag() {

        ResultCode code = ResultCode.NoError;

        // Posts action 'a','D'. Like the other action methods, it returns the post code on failure
        // and NoError otherwise.
        code =  getProtocol().post((byte) 'a', (byte) 'D', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to send action [%s]",
                ATLog.getMethodName(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "()");
        return ResultCode.NoError;
    }
    public ResultCode releaseHost() {

        ResultCode code = ResultCode.NoError;

        // Posts action 'a','b' with no payload; there is no reply to parse.
        code =  getProtocol().post((byte) 'a', (byte) 'b', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to send action [%s]",
                ATLog.getMethodName(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "()");
        return ResultCode.NoError;
    }
    public ResultCode reset() {

        ResultCode code = ResultCode.NoError;

        // Posts action 'a','h' with no payload and reports only the post result.
        code =  getProtocol().post((byte) 'a', (byte) 'h', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to send action [%s]",
                ATLog.getMethodName(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "()");
        return ResultCode.NoError;
    }
    public ResultCode resetParams() {

        ResultCode code = ResultCode.NoError;

        // Posts action 'a','a' with no payload and reports only the post result.
        code =  getProtocol().post((byte) 'a', (byte) 'a', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to send action [%s]",
                ATLog.getMethodName(), code);
            return code;
        }

        ATLog.debug(TAG, 7, "()");
        return ResultCode.NoError;
    }
    @Override
    public String getVersion() {

        // Unlike the other getters, this one does not throw. A failed send is logged, and an empty
        // string is returned in place of the payload text.
        Response ret = getProtocol().send((byte) 'r', (byte) 'v', null, mTimeout);
        if (ret.getCode() == ResultCode.NoError) {
            String version = BitConvert.toString(ret.getData());

            ATLog.debug(TAG, 7, "", version);
            return version;
        }

        ATLog.e(TAG, "ERROR. %s() - Failed to response error [%s]",
            ATLog.getMethodName(), ret.getCode());
        return "";
    }
    public int getBuzzer() throws ATException {

        // Reads with 'r','b' and waits up to mTimeout. Any result other than NoError is logged and
        // rethrown as an ATException carrying the same code.
        Response ret = getProtocol().send((byte) 'r', (byte) 'b', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        // BitConvert turns the reply payload into the returned integer. setBuzzer writes the
        // opposite conversion under 'w','b'.
        int buzzer = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", buzzer);
        return buzzer;
    }
    public void setBuzzer(int value) throws ATException {

        // The value is converted by BitConvert.toBytes before writing. Only the reply code is
        // checked; its payload is ignored.
        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'b', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public String getBleVersion() throws ATException {

        // Uses command 'd','g' with a fixed payload string. The reply payload is returned as text
        // without further checks.
        Response ret = getProtocol().send((byte) 'd', (byte) 'g', BitConvert.toBytes("etIlogicF"), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        String version = BitConvert.toString(ret.getData());
        ATLog.debug(TAG, 7, "", version);
        return version;
    }
    public int getDisplayOffTime() throws ATException {

        // Reads 'r','y' and returns the payload as an integer. setDisplayOffTime writes the same
        // item under 'w','y'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'y', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int offTime = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", offTime);
        return offTime;
    }
    public void setDisplayOffTime(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        // Only the result code is checked; a device that accepts the write returns normally
        // whatever its payload.
        Response ret = getProtocol().send((byte) 'w', (byte) 'y', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getAutoOffTime() throws ATException {

        // Reads 'r','t', paired with the write under 'w','t' below.
        Response ret = getProtocol().send((byte) 'r', (byte) 't', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int offTime = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", offTime);
        return offTime;
    }
    public void setAutoOffTime(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        // Any value BitConvert.toBytes accepts is sent; range checks are left to the device's
        // reply code.
        Response ret = getProtocol().send((byte) 'w', (byte) 't', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getNotifyTerm() throws ATException {

        String[] tokens;
        int term;

        // Reads an extended parameter with 'r','&', naming it in the payload. The reply must echo
        // that name before the value.
        Response ret = getProtocol().send((byte) 'r', (byte) '&', BitConvert.toBytes("notmode"), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // A reply of "notmode,5" splits into ["notmode", "5"] and yields 5.
            tokens = BitConvert.toString(ret.getData()).split(",");
            if (!tokens[0].equals("notmode")) {
                ATLog.e(TAG, "ERROR. %s() - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), ret.getCode());
                // This ATException is thrown inside the try, so the catch below replaces it.
                // Callers therefore get InvalidResponse whether the name differs, the comma is
                // missing so tokens[1] is out of bounds, or StringUtil.toInteger throws.
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
            term = StringUtil.toInteger(tokens[1]);
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s() - Failed to invalid response data [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }

        ATLog.debug(TAG, 7, "", term);
        return term;
    }
    public void setNotifyTerm(int value) throws ATException {

        // Writes the same extended parameter with 'w','&'. A non-NoError reply code is thrown as
        // is, before the payload is checked.
        Response ret = getProtocol().send((byte) 'w', (byte) '&', BitConvert.toBytes(String.format(Locale.US, "", "notmode", value)), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // On success the reply payload must be exactly the parameter name, with no value after
            // it. The catch below also wraps the InvalidResponseExParam thrown here, so callers
            // see InvalidResponse.
            if (!BitConvert.toString(ret.getData()).equals("notmode")) {
                ATLog.e(TAG, "ERROR. %s(%d) - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), value, ret.getCode());
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to invalid response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getButtonNotify() throws ATException {

        String[] tokens;
        int state;

        // Same read pattern as getNotifyTerm, but for the "buttonnot" parameter. The reply must
        // start with that name, a comma and the value.
        Response ret = getProtocol().send((byte) 'r', (byte) '&', BitConvert.toBytes("buttonnot"), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // For example, "buttonnot,1" yields 1. A reply with a different first token or no
            // second token ends as InvalidResponse through the catch.
            tokens = BitConvert.toString(ret.getData()).split(",");
            if (!tokens[0].equals("buttonnot")) {
                ATLog.e(TAG, "ERROR. %s() - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), ret.getCode());
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
            state = StringUtil.toInteger(tokens[1]);
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s() - Failed to invalid response data [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }

        ATLog.debug(TAG, 7, "", state);
        return state;
    }
    public void setButtonNotify(int value) throws ATException {

        // Write counterpart under 'w','&'. The reply code is checked first, then the echoed name.
        Response ret = getProtocol().send((byte) 'w', (byte) '&', BitConvert.toBytes(String.format(Locale.US, "", "buttonnot", value)), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // The payload must equal "buttonnot" exactly. Any mismatch or conversion failure is
            // thrown as InvalidResponse.
            if (!BitConvert.toString(ret.getData()).equals("buttonnot")) {
                ATLog.e(TAG, "ERROR. %s(%d) - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), value, ret.getCode());
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to invalid response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getAlertNotify() throws ATException {

        String[] tokens;
        int state;

        // Reads the "alertnot" extended parameter with the same name-then-value reply layout as
        // the other '&' getters.
        Response ret = getProtocol().send((byte) 'r', (byte) '&', BitConvert.toBytes("alertnot"), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // For example, "alertnot,0" yields 0. Name and parse failures all surface as
            // InvalidResponse.
            tokens = BitConvert.toString(ret.getData()).split(",");
            if (!tokens[0].equals("alertnot")) {
                ATLog.e(TAG, "ERROR. %s() - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), ret.getCode());
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
            state = StringUtil.toInteger(tokens[1]);
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s() - Failed to invalid response data [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }

        ATLog.debug(TAG, 7, "", state);
        return state;
    }
    public void setAlertNotify(int value) throws ATException {

        // Write counterpart. Its error messages log value with %s where the sibling setters use
        // %d.
        Response ret = getProtocol().send((byte) 'w', (byte) '&', BitConvert.toBytes(String.format(Locale.US, "", "alertnot", value)), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }

        try {
            // The echoed name must match exactly, as in the other '&' setters.
            if (!BitConvert.toString(ret.getData()).equals("alertnot")) {
                ATLog.e(TAG, "ERROR. %s(%s) - Failed to invalid response extend parameter [%s]",
                    ATLog.getMethodName(), value, ret.getCode());
                throw new ATException(ResultCode.InvalidResponseExParam);
            }
        } catch (Exception ex) {
            ATLog.e(TAG, "ERROR. %s(%s) - Failed to invalid response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ResultCode.InvalidResponse);
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getKeyAction() throws ATException {

        // Reads 'r','k' and returns the payload as one integer, which setKeyAction writes back
        // under 'w','k'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'k', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int actions = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", actions);
        return actions;
    }
    public void setKeyAction(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'k', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public boolean getBatteryRemains() throws ATException {

        // Only posts 'r','e', so true means the request went out, not that a level was read. The
        // reading later reaches onEvent with cmd 'R' and response code 'e', which scales it by 25
        // before calling onBatteryState.
        ResultCode code = getProtocol().post((byte) 'r', (byte) 'e', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), code.getCode());
            throw new ATException(code);
        }

        ATLog.debug(TAG, 7, "() ");
        return true;
    }
    public boolean getBatteryRemains11Level() throws ATException {
        // Posts 'r','^'. The matching 'R' frame is scaled by 10 in onEvent.
        ResultCode code = getProtocol().post((byte) 'r', (byte) '^', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                    ATLog.getMethodName(), code.getCode());
            throw new ATException(code);
        }

        ATLog.debug(TAG, 7, "() ");
        return true;
    }
    public boolean getBatteryRemainsPercentage() throws ATException {
        // Posts 'r','_'. The matching 'R' frame is passed to onBatteryState unscaled.
        ResultCode code = getProtocol().post((byte) 'r', (byte) '_', null);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                    ATLog.getMethodName(), code.getCode());
            throw new ATException(code);
        }

        ATLog.debug(TAG, 7, "() ");
        return true;
    }
    public String getTime() throws ATException {

        // The time is returned as the device's payload text, without parsing.
        Response ret = getProtocol().send((byte) 'r', (byte) 'r', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        String time = BitConvert.toString(ret.getData());
        ATLog.debug(TAG, 7, "", time);
        return time;
    }
    public void setTime(String value) throws ATException {

        // No format check is made. The caller's string is converted with BitConvert.toBytes and
        // written under 'w','r'.
        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'r', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s([%s]) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public String getSerialNo() throws ATException {

        // Reads 'r','S' and returns the payload as text. setSerialNo writes the caller's string
        // under 'w','S'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'S', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        String serialNo = BitConvert.toString(ret.getData());
        ATLog.debug(TAG, 7, "", serialNo);
        return serialNo;
    }
    public void setSerialNo(String value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'S', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s([%s]) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getStoredMode() throws ATException {

        // Reads 'r','I' as an integer, paired with the write under 'w','I'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'I', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int actions = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", actions);
        return actions;
    }
    public void setStoredMode(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'I', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getAutoSaveMode() throws ATException {

        // Reads 'r','J' as an integer, paired with the write under 'w','J'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'J', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int save = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", save);
        return save;
    }
    public void setAutoSaveMode(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'J', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getStoredDataCount() throws ATException {

        // Read only: 'r','C' has no write counterpart in this class, and the payload is returned
        // as an integer.
        Response ret = getProtocol().send((byte) 'r', (byte) 'C', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int actions = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", actions);
        return actions;
    }
    public String getRegister() throws ATException {

        // Returns the 'r','j' payload as raw text. setRegister writes a caller-built string under
        // 'w','j' without checking it.
        Response ret = getProtocol().send((byte) 'r', (byte) 'j', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        String values = BitConvert.toString(ret.getData());
        ATLog.debug(TAG, 7, "", values);
        return values;
    }
    public void setRegister(String value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'j', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s([%s]) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getBarocdePowerState() throws ATException {

        // Reads 'r','R' as an integer state. Note that 'R' as an event cmd in onEvent is a
        // separate path, used for battery readings.
        Response ret = getProtocol().send((byte) 'r', (byte) 'R', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int state = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", state);
        return state;
    }
    public void setBarocdePowerState(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        // The state is converted with BitConvert.toBytes and written under 'w','R'; only the reply
        // code is checked.
        Response ret = getProtocol().send((byte) 'w', (byte) 'R', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%s) - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getBarcodeState() throws ATException {

        // Reads 'r','x' as an integer, paired with the write under 'w','x'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'x', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int state = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", state);
        return state;
    }
    public void setBarcodeState(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'x', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%s) - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getOperationMode() throws ATException {

        // Reads 'r','o' as an integer. Changes the device reports itself arrive separately as
        // event 'o' in procEvent.
        Response ret = getProtocol().send((byte) 'r', (byte) 'o', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int mode = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", mode);
        return mode;
    }
    public void setOperationMode(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        // The write under 'w','o' is confirmed only by the reply code.
        Response ret = getProtocol().send((byte) 'w', (byte) 'o', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getRemoteMode() throws ATException {

        // Reads 'r','h' as an integer, paired with the write under 'w','h'.
        Response ret = getProtocol().send((byte) 'r', (byte) 'h', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int mode = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", mode);
        return mode;
    }
    public void setRemoteMode(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) 'h', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public int getCommType() throws ATException {

        // Reads 'r','#' as an integer, paired with the write under 'w','#'.
        Response ret = getProtocol().send((byte) 'r', (byte) '#', null, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        int comm = BitConvert.toInteger(ret.getData());
        ATLog.debug(TAG, 7, "", comm);
        return comm;
    }
    public void setCommType(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        Response ret = getProtocol().send((byte) 'w', (byte) '#', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                ATLog.getMethodName(), value, ret.getCode());
            throw new ATException(ret.getCode());
        }
        ATLog.debug(TAG, 7, "", value);
    }
    public void setUsbChargingPhone(int value) throws ATException {

        byte[] data = BitConvert.toBytes(value);
        // Posted with 'h','z' instead of sent, so no reply is awaited. Only a failed post throws,
        // with the post's code.
        ResultCode code =  getProtocol().post((byte) 'h', (byte) 'z', data);
        if (code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%d) - Failed to response [%s]",
                    ATLog.getMethodName(), value, code.getCode());
            throw new ATException(code);
        }

        ATLog.debug(TAG, 7, "", value);
    }
    public void initModuleInfo() throws ATException {

       	// Sends 'd','F' with a fixed payload. The reply text is only logged, not returned or
       	// stored.
       	Response ret = getProtocol().send((byte) 'd', (byte) 'F', BitConvert.toBytes("actoryGetCrc"), mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), ret.getCode());
            throw new ATException(ret.getCode());
        }

        String value = BitConvert.toString(ret.getData());
        ATLog.debug(TAG, 7, "", value);
    }
    public int getModuleInfo(DeviceOptionType type) throws ATException {

        // The payload is "config <type>=?", built from type.getType() with Locale.US so formatting
        // does not depend on the default locale. A null type throws NullPointerException before
        // anything is sent.
        byte[] data = BitConvert.toBytes(String.format(Locale.US, "config %s=?", type.getType()));
    	Response ret = getProtocol().send((byte) 'd', (byte) '1', data, mTimeout);
        if (ret.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s(%s) - Failed to response [%s]",
                ATLog.getMethodName(), type, ret.getCode());
            throw new ATException(ret.getCode());
        }
        // Unlike the other integer getters, this conversion passes 16 as a second argument to
        // BitConvert.toInteger.
        int value = BitConvert.toInteger(ret.getData(), 16);
        ATLog.debug(TAG, 7, "", type, value);
        return value;
    }

    /* Override methods */

    @Override
    public void onOverflow() throws ATException {
    	if (mIsUseFlowControl == false) return;

        // The flag ensures repeated overflow calls post only one frame until an underflow clears
        // it.
        if (mIsXoff == false) {
        	// mIsXoff is set only after a successful post. A failed post therefore throws and
        	// leaves the state unpaused, so the next overflow tries again.
        	ResultCode code = getProtocol().post(new byte[]{});
        	if(code != ResultCode.NoError) {
        		ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), code.getCode());
        		throw new ATException(code);
        	}

            mIsXoff = true;

            ATLog.debug(TAG, 7, "()");
        }
    }

    @Override
    public void onUnderflow() throws ATException {
     	if (mIsUseFlowControl == false) return;

        // Only a paused state is resumed; underflow calls while not paused do nothing.
        if(mIsXoff) {
        	// As with overflow, the flag is cleared only after the post succeeds. A failure throws
        	// and keeps the paused state, so a later underflow retries.
        	ResultCode code = getProtocol().post(new byte[]{});
        	if(code != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. %s() - Failed to response [%s]",
                ATLog.getMethodName(), code.getCode());
        		throw new ATException(code);
        	}

            mIsXoff = false;

            ATLog.debug(TAG, 7, "()");
        }
    }

    @Override
    public void onEvent(int cmd, int responseCode, byte[] ex) {

        // cmd selects the kind of frame, and responseCode the item within it. Other cmd values,
        // and 'R' frames with other codes, fall through to the debug log only.
        switch (cmd) {
        case 'A':
            procAction(responseCode, ex);
            break;
        case 'e':
            procEvent(responseCode, ex);
            break;
        case 'R':
            if(responseCode == 'e'){
                // Readings for 'e' are multiplied by 25, so a payload of 3 reports 75.
                int battery = BitConvert.toInteger(ex) * 25;
                mListener.onBatteryState(battery, null);
            }
            else if(responseCode == '^'){
                // Readings for '^' are multiplied by 10, so a payload of 7 reports 70.
                int battery = BitConvert.toInteger(ex) * 10;
                mListener.onBatteryState(battery, null);
            }
            else if(responseCode == '_'){
                // Readings for '_' are passed through, so a payload of 64 reports 64.
                int battery = BitConvert.toInteger(ex);
                mListener.onBatteryState(battery, null);
            }
            break;
        }

        // The payload dump is built only when level 7 logging is on, so frames are not formatted
        // for nothing.
        if (ATLog.isLogging(7)) {
            ATLog.debug(TAG, 7, "", cmd, responseCode, Dump.dump(ex));
        }
    }

    /* Private methods */

    private void procAction(int responseId, byte[] data) {

        try {
            // Response.getResultCode reads the action outcome from the payload, and
            // ActionType.valueOf maps the response id. If either throws, the error is logged and
            // the method returns before the debug log, without calling the listener.
            ResultCode code = Response.getResultCode(data);
            ActionType action = ActionType.valueOf(responseId);

            if (mListener != null) {
                mListener.onActionChanged(code, action, null);
            }
        } catch(Exception ex) {
            ATLog.e(TAG, ex, "ERROR. %s([%c], [%s]) - Failed to process action response",
                ATLog.getMethodName(), responseId, Dump.dump(data));
            return;
        }

        if (ATLog.isLogging(7)) {
            ATLog.debug(TAG, 7, "", responseId, Dump.dump(data));
        }
    }

    // Decodes event payloads as UTF-8 text and maps their integers through the enum valueOf
    // methods before calling the matching listener method. Only ids with no case of their own
    // reach the listener with raw bytes.
    private void procEvent(int responseId, byte[] data) {
        int key;
        int state;
        int mode;
        int type;
        int notify;
        String[] tokens;

        switch (responseId) {
        case 'B':
            if (mListener != null) {
                // A payload of "2,1" gives key 2 and state 1, which KeyType.valueOf and
                // KeyState.valueOf map before onKeyEvent is called.
                String s = new String(data, Charset.forName("UTF-8"));
                tokens = s.split(",");
                key = StringUtil.toInteger(tokens[0]);
                state = StringUtil.toInteger(tokens[1]);

                mListener.onKeyEvent(KeyType.valueOf(key), KeyState.valueOf(state), null);
            }
            break;
        case 'R':
            if (mListener != null) {
                String s = new String(data, Charset.forName("UTF-8"));
                // The whole payload is a single integer, mapped through NotificationState.valueOf.
                notify = StringUtil.toInteger(s);

                mListener.onNotificationState(NotificationState.valueOf(notify), null);
            }
            break;
        case 'o':
            if(mListener != null) {
                String s = new String(data, Charset.forName("UTF-8"));
                // The whole payload is one integer, mapped through OperationMode.valueOf for
                // onOperationModeChanged.
                mode = StringUtil.toInteger(s);

                mListener.onOperationModeChanged(OperationMode.valueOf(mode), null);
            }
            break;
        case 'U':
            if (mListener != null) {
                String s = new String(data, Charset.forName("UTF-8"));
                // The layout matches 'B': for example, "1,0" gives charger type 1 and state 0.
                tokens = s.split(",");
                type = StringUtil.toInteger(tokens[0]);
                state = StringUtil.toInteger(tokens[1]);

                mListener.onUsbChargerChanged(UsbChargerType.valueOf(type), UsbChargerState.valueOf(state), null);
            }
            break;
        default:
            if (mListener != null) {
                // Any other id is forwarded with its raw bytes, undecoded, to the listener's
                // onEvent.
                mListener.onEvent(responseId, data);
            }
            break;
        }

        // As in onEvent, the dump is built only at logging level 7.
        if (ATLog.isLogging(7)) {
            ATLog.debug(TAG, 7, "", responseId, Dump.dump(data));
        }
    }
}
