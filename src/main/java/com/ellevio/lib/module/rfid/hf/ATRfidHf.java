/*
 * Abstract base for an RFID reader wrapper that keeps the reader it was built with and a module
 * reference that starts null. Until a subclass assigns mModule, getType reports None. Subclasses
 * supply initMoudle, stop and event handling.
 */
package com.ellevio.lib.module.rfid.hf;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.module.rfid.hf.module.ATModuleRfidHf;
import com.ellevio.lib.types.ModuleRfidHfType;
import com.ellevio.lib.types.ResultCode;

public abstract class ATRfidHf {

    protected String TAG = ATRfidHf.class.getSimpleName();
    protected static final int INFO = 6;

    protected ATModuleRfidHf mModule;
    protected IReader mReader;

    public ATRfidHf(IReader reader) {
        mModule = null;
        mReader = reader;
    }

    public void destroy() {
    }

    public abstract boolean initMoudle();

    public ModuleRfidHfType getType() {
        return (mModule == null) ? ModuleRfidHfType.None : mModule.getType();
    }

    public abstract ResultCode stop();

    public abstract void PumpEvent(int event, byte[] data);
}
