/*
 * Abstract reader that reads and writes the button notify time, button notify and alert notify
 * settings through ATDeviceATx88 commands. Each accessor first calls assertAction, then sends its
 * command while holding the mDevice lock. On ATException it stores the code in mLastError, calls
 * checkError, logs and rethrows; on success it calls resetError. The informational log runs after
 * the lock is released. The two notify setters check for vibration on ATD100 before any of this.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

public abstract class ATn88Reader extends ATx88Reader {

    public ATn88Reader(ATransport transport) {
        super(transport);

        TAG = ATn88Reader.class.getSimpleName();
    }

    /**
     * Passes exdatPort through to the ATx88Reader constructor unchanged.
     */
    public ATn88Reader(int exdatPort, ATransport transport) {
        super(exdatPort, transport);

        TAG = ATn88Reader.class.getSimpleName();
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {

        // The default No is only a placeholder; if the device call throws, the exception
        // propagates and this value is never returned.
        NotifyTimeType result = NotifyTimeType.No;

        assertAction();

        // Locking on the device object keeps this command from interleaving with any other code
        // that synchronizes on mDevice.
        synchronized (mDevice) {

            try {
                // Turns the raw term code from the device into an enum through
                // NotifyTimeType.valueOf.
                result = NotifyTimeType.valueOf(((ATDeviceATx88)mDevice).getNotifyTerm());
            } catch (ATException ex) {

                // The code is stored before checkError runs and before the rethrow, so the failure
                // stays recorded after the caller catches it.
                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. getButtonNotifyTime() - Failed to get button notify time [%s]", ex.getCode());

                throw ex;
            }

            // Runs only after a successful command and still inside the lock, so the cleared error
            // matches this exchange.
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getButtonNotifyTime() - [%s]", result);

        return result;
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType value) throws ATException {

        assertAction();

        synchronized (mDevice) {

            try {
                ((ATDeviceATx88)mDevice).setNotifyTerm(value.getCode());
            } catch (ATException ex) {

                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. setButtonNotifyTime([%s]) - Failed to set button notify time [%s]", value, ex.getCode());

                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setButtonNotifyTime([%s])", value);
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {

        NotifyMethod result = null;

        assertAction();

        synchronized (mDevice) {

            try {
                // The raw setting is wrapped in a new NotifyMethod, so each call returns a fresh
                // object.
                result = new NotifyMethod(((ATDeviceATx88)mDevice).getButtonNotify());
            } catch (ATException ex) {

                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. getButtonNotify() - Failed to get button notify [%s]", ex.getCode());

                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getButtonNotify() - [%s]", result);

        return result;
    }

    @Override
    public void setButtonNotify(NotifyMethod value) throws ATException {

        // On ATD100 a value whose method 1 is set, which the log calls vibration, is rejected with
        // NotSupportedVibrate before assertAction. The device and the error state are left
        // untouched in that case.
        if (getDeviceType() == DeviceType.ATD100) {
            if (value.getMethod(1) == true) {

                ATLog.e(TAG, "ERROR. setButtonNotify() - not supported vibration function [%s]", getDeviceType());

                throw new ATException(ResultCode.NotSupportedVibrate);
            }
        } else if (getDeviceType() == DeviceType.ATS100 || getDeviceType() == DeviceType.ATS200) {
        } else {
        }

        assertAction();

        // value.getValue() is evaluated inside the lock, so a null value only fails here for
        // device types other than ATD100; for ATD100 it fails earlier, at getMethod.
        synchronized (mDevice) {

            try {
                ((ATDeviceATx88)mDevice).setButtonNotify(value.getValue());
            } catch (ATException ex) {

                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. setButtonNotify([%s]) - Failed to set button notify [%s]", value, ex.getCode());

                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setButtonNotify([%s])", value);
    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {

        NotifyMethod result;

        assertAction();

        synchronized (mDevice) {

            try {
                // As with the button setting, the raw alert value is wrapped in a new
                // NotifyMethod.
                result = new NotifyMethod(((ATDeviceATx88)mDevice).getAlertNotify());
            } catch (ATException ex) {

                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. getAlertNotify() - Failed to get alert notify [%s]", ex.getCode());

                throw ex;
            }

            resetError();
        }

        ATLog.i(TAG, 6, "INFO. getAlertNotify() - [%s]", result);

        return result;
    }

    @Override
    public void setAlertNotify(NotifyMethod value) throws ATException {

        // Applies the same ATD100 vibration rejection as setButtonNotify, also before any device
        // access.
        if (getDeviceType() == DeviceType.ATD100) {
            if (value.getMethod(1) == true) {

                ATLog.e(TAG, "ERROR. setAlertNotify() - not supported vibration function [%s]", getDeviceType());

                throw new ATException(ResultCode.NotSupportedVibrate);
            }
        } else if (getDeviceType() == DeviceType.ATS100 || getDeviceType() == DeviceType.ATS200) {
        } else {
        }

        assertAction();

        synchronized (mDevice) {

            try {
                ((ATDeviceATx88)mDevice).setAlertNotify(value.getValue());
            } catch (ATException ex) {

                mLastError = ex.getCode();
                checkError();

                ATLog.e(TAG, ex, "ERROR. setAlertNotify([%s]) - Failed to set alert notify [%s]", value, ex.getCode());

                throw ex;
            }

            // The error is cleared only when the alert setting was written without an exception.
            resetError();
        }

        ATLog.i(TAG, 6, "INFO. setAlertNotify([%s])", value);
    }
}
