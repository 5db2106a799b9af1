/*
 * Abstract base that holds what every UHF RFID module shares: the reader, module type, protocol,
 * event listener and an operation timeout. Subclasses take raw messages through PumpEvent and
 * report tag reads, access results and power-gain changes back through the nested listener
 * interface. The timeout starts at 3000 and changes only through setTimeout.
 */
package com.ellevio.lib.module.rfid.uhf.module;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;

public abstract class ATModuleRfidUhf {

    /*
     *
     *  CLASS
     *
     */

    public interface IModuleRfidUhfEventListener {
        /**
         * Callbacks a module uses to pass results out; the tag argument is an opaque object that
         * is handed through unchanged.
         */
        void onAccessResult(ResultCode resultCode, ActionType action, String epc, String data, Object tag);
        void onReadTag(String epc, Object tag);
        void onPowerGainChanged(int rawGain, Object tag);
    }

    /*
     *
     *  CONSTANT
     *
     */

    protected static final int INFO = 6;
    protected static final int DEFAULT_TIMEOUT = 3000;

    /*
     *
     *  VARIABLE
     *
     */

    protected String TAG = getClass().getName();
    protected int mTimeout = DEFAULT_TIMEOUT;

    /*
     *
     *  Reference
     *
     */

    private ModuleRfidUhfType mType;
    private IProtocol mProtocol;
    protected IReader mReader;
    protected IModuleRfidUhfEventListener mListener;


    /*
     *
     *  CONSTRUCTOR
     *
     */

    public ATModuleRfidUhf(IReader reader, ModuleRfidUhfType type, IProtocol protocol, IModuleRfidUhfEventListener listener) {
        mReader = reader;
        mType = type;
        mTimeout = DEFAULT_TIMEOUT;
        mProtocol = protocol;
        mListener = listener;
    }

    /*
     *
     *  Event Pump
     *
     */

    public abstract void PumpEvent(int msgID, byte[] body);



    /*
     *
     *  GETTER
     *
     */

    public ModuleRfidUhfType getType() {
        return mType;
    }

    public IProtocol getProtocol() {
        return mProtocol;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }



}
