/*
 * Callbacks for reader events. The event manager invokes them on the main thread, and only on the
 * most recently added listener; exceptions thrown here are only logged.
 */
package com.ellevio.lib.module.rfid.uhf.event;

import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

public interface IATRfidUhfEventListener {

    void onRfidUhfReadTag(ATRfidUhf uhf, String tag, Object params);

    void onRfidUhfAccessResult(ATRfidUhf uhf, ResultCode code, ActionState action,
                               String epc, String data, Object params);

    void onRfidUhfPowerGainChanged(ATRfidUhf uhf, int power, Object params);

}
