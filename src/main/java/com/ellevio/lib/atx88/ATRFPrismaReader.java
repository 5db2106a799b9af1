/*
 * Reader for RF Prisma devices built on ATx88Reader. initReader reads the firmware version,
 * records it in mDeviceVersion, and then sends setKeyAction(0). It returns false if the version is
 * missing or the command fails. Every button and alert notify getter and setter logs an error and
 * throws ATException with NotSupported, so these settings can never be read or changed on this
 * reader.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATRFPrismaReader extends ATx88Reader {

    public ATRFPrismaReader(ATransport transport) {
        super(transport);

        TAG = ATRFPrismaReader.class.getSimpleName();
    }

    @Override
    public synchronized boolean initReader() {

        // The cast assumes the base class set up an ATDeviceATx88; any other device type would
        // raise ClassCastException here.
        ATDeviceATx88 device = (ATDeviceATx88)mDevice;

        String version = mDevice.getVersion();
        // A null or empty version stops initialisation before any state is written or any command
        // is sent.
        if (StringUtil.isNullOrEmpty(version)) {
            ATLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }

        ATLog.i(TAG, 6, "INFO. Version : [%s]", version);

        // The version is stored before the key-action command, so it stays recorded even when that
        // command fails and init returns false.
        mDeviceVersion.setVersion(version);

        try {
            // The log message treats this call as disabling the key action; an ATException from it
            // is logged and turned into a false return.
            device.setKeyAction(0);
        } catch (ATException ex) {
            ATLog.e(TAG, ex, "ERROR. initReader() - Failed to disable key action");
            return false;
        }

        return true;
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {

        ATLog.e(TAG, "ERROR. getButtonNotifyTime() - Failed to not supported method");

        // The operation is refused with NotSupported before the device is touched, so the error
        // state is not changed.
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType value) throws ATException {

        ATLog.e(TAG, "ERROR. setButtonNotifyTime([%s]) - Failed to not supported method", value);

        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {

        ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to not supported method");

        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotify(NotifyMethod value) throws ATException {

        ATLog.e(TAG, "ERROR. setButtonNotify([%s]) - Failed to not supported method", value);

        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {

        ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to not supported method");

        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setAlertNotify(NotifyMethod value) throws ATException {

        ATLog.e(TAG, "ERROR. setAlertNotify([%s]) - Failed to not supported method", value);

        throw new ATException(ResultCode.NotSupported);
    }
}
