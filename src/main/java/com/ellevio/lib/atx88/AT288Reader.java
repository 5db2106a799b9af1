/*
 * Reader for AT288 devices that swaps the base class's device for an ATDeviceAT288 built on the
 * same transport. wakeUp and sleep hand off to ATEAReader and then log, while destroy and
 * onStateChanged only log. initReader reports success without talking to the device. Every
 * configuration getter returns null, false or 0, every setter returns without acting, and each
 * ResultCode-returning operation returns null. Callers therefore have to handle null results from
 * this class.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceAT288;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;

public class AT288Reader extends ATEAReader {

    public AT288Reader(ATransport transport) {
        super(transport);

        // Reassigned after the base constructor so that later log lines carry this subclass's
        // name.
        TAG = AT288Reader.class.getSimpleName();

        // Replaces whatever device the base constructor set; the new device uses the same
        // transport passed to super.
        mDevice = new ATDeviceAT288(transport);
    }

    @Override
    public void destroy() {

        ATLog.i(TAG, 6, "INFO. destroy()");
    }

    @Override
    public void wakeUp(IATEAReaderEventListener listener) {

        // The base wake-up runs first, so the log line appears only after it returns normally.
        super.wakeUp(listener);

        ATLog.i(TAG, 6, "INFO. wakeUp()");
    }

    @Override
    public void sleep(IATEAReaderEventListener listener) {

        super.sleep(listener);

        ATLog.i(TAG, 6, "INFO. sleep()");
    }

    @Override
    public void onStateChanged(ConnectState state, Object sender) {

        // Logs the new connection state and does nothing else; the base handler is not invoked.
        ATLog.i(TAG, 6, "EVENT. onStateChanged(%s)", state);
    }

    @Override
    public synchronized boolean initReader() {
        return true;
    }

    @Override
    public ResultCode defaultParameter() {
        // Returns null rather than a ResultCode, so callers that compare or switch on the result
        // must check for null first.
        return null;
    }

    @Override
    public OperationMode getOperationMode() throws ATException {
        return null;
    }

    @Override
    public void setOperationMode(OperationMode value) throws ATException {
    }

    @Override
    public Date getTime() throws ATException {
        return null;
    }

    @Override
    public void setTime(Date value) throws ATException {
    }

    @Override
    public String getSerialNo() throws ATException {
        return null;
    }

    @Override
    public void setSerialNo(String value) throws ATException {
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType value) throws ATException {
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotify(NotifyMethod value) throws ATException {
    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {
        return null;
    }

    @Override
    public void setAlertNotify(NotifyMethod value) throws ATException {
    }

    @Override
    public BuzzerState getBuzzer() throws ATException {
        return null;
    }

    @Override
    public void setBuzzer(BuzzerState value) throws ATException {
    }

    @Override
    public ResultCode reset() {
        return null;
    }

    @Override
    public boolean getUseActionKey() throws ATException {
        // Reports false and 0 for the key flag and the numeric getters below, without querying the
        // device.
        return false;
    }

    @Override
    public void setUseActionKey(boolean value) throws ATException {

    }

    @Override
    public int getAutoOffTime() throws ATException {
        return 0;
    }

    @Override
    public void setAutoOffTime(int value) throws ATException {

    }

    @Override
    public int getBatteryState() throws ATException {
        return 0;
    }

    @Override
    public int getStoredTagCount() throws ATException {
        return 0;
    }

    @Override
    public ResultCode loadStoredData() {
        return null;
    }

    @Override
    public ResultCode removeAllStoreadData() {
        // Like the other stored-data operations here, it returns a null ResultCode and does not
        // touch the device.
        return null;
    }

    @Override
    public ResultCode saveStoredData(StoredDataList storedDataList) {
        return null;
    }
}
