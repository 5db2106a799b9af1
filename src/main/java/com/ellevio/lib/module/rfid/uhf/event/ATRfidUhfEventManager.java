/*
 * Delivers reader events (tag reads, access results and power changes) to a listener on the main
 * thread. Each generate method wraps its arguments in an immutable args object and posts it to a
 * Handler bound to the main Looper. The callback switches on the message code and calls the
 * matching on-method. At delivery only the most recently added listener is called, and any
 * exception it throws is logged and swallowed. Events are skipped when they are generated if no
 * listener is registered, and they are dropped after destroy.
 */
package com.ellevio.lib.module.rfid.uhf.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.Locale;

public class ATRfidUhfEventManager {

    /**
     * Static yet assigned in every constructor, so all instances share one value, and it stays
     * null until the first instance is built.
     */
    private static String TAG;
    /**
     * Changed under the instance lock in add, remove and clear; the generate methods and
     * getLastListener read it without taking that lock.
     */
    private ArrayList<IATRfidUhfEventListener> mListeners;

    /**
     * Private message codes read only by mEventCallback, so they need only be distinct from each
     * other.
     */
    private static final int EVENT_READ_TAG = 4000;
    private static final int EVENT_ACCESS_RESULT = 4001;
    private static final int EVENT_POWER_GAIN_CHANGED = 4002;

    /**
     * Bound to the main Looper, so listener callbacks run on the main thread whichever thread
     * generated the event.
     */
    private Handler mHandler;

    private Handler.Callback mEventCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            // Returning true marks the message as handled; an unknown code falls through and
            // returns false.
            switch (message.what) {
                case EVENT_READ_TAG:
                    onReadTag((ATRfidUhfEventManager.ReadTagEventArgs) message.obj);
                    return true;

                case EVENT_ACCESS_RESULT:
                    onAccessResult((ATRfidUhfEventManager.AccessResultEventArgs) message.obj);
                    return true;

                case EVENT_POWER_GAIN_CHANGED:
                    onPowerGainChanged((ATRfidUhfEventManager.PowerGainChangedEventArgs) message.obj);
                    return true;
            }

            return false;
        }
    };

    /**
     * Carried as Message.obj from the generate methods to the callback. Its toString appears only
     * in the error log.
     */
    private class ReadTagEventArgs {

        private final ATRfidUhf Uhf;
        private final String Tag;
        private final Object Params;

        protected ReadTagEventArgs(ATRfidUhf uhf, String tag, Object params) {
            Uhf = uhf;
            Tag = tag;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], [%s], [%s]", Uhf, Tag, (Params == null) ? "NULL" : Params);
        }
    }

    private class AccessResultEventArgs {

        private final ATRfidUhf Uhf;
        private final ResultCode Code;
        private final ActionState Action;
        private final String Epc;
        private final String Data;
        private final Object Params;

        protected AccessResultEventArgs(ATRfidUhf uhf, ResultCode code, ActionState action, String epc, String data, Object params) {
            Uhf = uhf;
            Code = code;
            Action = action;
            Epc = epc;
            Data = data;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], %s, %s, [%s], [%s], [%s]", Uhf, Code, Action, Epc, Data, (Params == null) ? "NULL" : Params);
        }
    }

    private class PowerGainChangedEventArgs {

        private final ATRfidUhf Uhf;
        private final int Power;
        private final Object Params;

        protected PowerGainChangedEventArgs(ATRfidUhf uhf, int power, Object params) {
            Uhf = uhf;
            Power = power;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], %d, [%s]", Uhf, Power, (Params == null) ? "NULL" : Params);
        }
    }

    /**
     * Passing the main Looper explicitly lets the manager be built on any thread, including one
     * without a Looper of its own.
     */
    public ATRfidUhfEventManager() {
        TAG = getClass().getName();
        mListeners = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper(), mEventCallback);
    }

    public void destroy() {
        if (mListeners == null) {
            return;
        }

        // Always true after the check above; after destroy the list is null, events are dropped and
        // add, remove or clear throw NullPointerException.
        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
    }

    public synchronized void addListener(IATRfidUhfEventListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(IATRfidUhfEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void clear() {
        mListeners.clear();
    }

    /**
     * The emptiness check happens only when the event is posted. If listeners change before the
     * message runs, delivery goes to whichever listener is last at that moment, or to none.
     */
    public void generateRfidUhfReadTag(ATRfidUhf uhf, String tag, Object params) {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        final ReadTagEventArgs args = new ReadTagEventArgs(uhf, tag, params);
        // obtainMessage takes a Message from the pool, and sendMessage queues it behind earlier
        // ones, so events reach the listener in posting order.
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_READ_TAG, args));
    }

    public void generateRfidUhfAccessResult(ATRfidUhf uhf, ResultCode code, ActionState action, String epc, String data, Object params) {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        final AccessResultEventArgs args = new AccessResultEventArgs(uhf, code, action, epc, data, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_ACCESS_RESULT, args));
    }

    public void generateRfidUhfPowerGainChangedEventArgs(ATRfidUhf uhf, int power, Object params) {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        final PowerGainChangedEventArgs args = new PowerGainChangedEventArgs(uhf, power, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_POWER_GAIN_CHANGED, args));
    }

    /**
     * With listeners [A, B], position is 1 and B is returned. With an empty or destroyed list,
     * position is -1 and the result is null.
     */
    private IATRfidUhfEventListener getLastListener() {

        int position = (mListeners == null) ? -1 : mListeners.size() - 1;

        if (position < 0) {
            return null;
        }

        return mListeners.get(position);
    }

    /**
     * A listener exception is logged with the args and not rethrown, so the handler goes on to
     * later messages.
     */
    private void onReadTag(ReadTagEventArgs args) {

        IATRfidUhfEventListener listener = getLastListener();

        if (listener == null) {
            return;
        }

        try {
            listener.onRfidUhfReadTag(args.Uhf, args.Tag, args.Params);
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s([%s])", ATLog.getMethodName(), args);
        }
    }

    /**
     * Forwards all six fields as they were captured when the event was posted.
     */
    private void onAccessResult(AccessResultEventArgs args) {

        IATRfidUhfEventListener listener = getLastListener();

        if (listener == null) {
            return;
        }

        try {
            listener.onRfidUhfAccessResult(args.Uhf, args.Code, args.Action, args.Epc, args.Data, args.Params);
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s([%s])", ATLog.getMethodName(), args);
        }
    }

    private void onPowerGainChanged(PowerGainChangedEventArgs args) {

        IATRfidUhfEventListener listener = getLastListener();

        if (listener == null) {
            return;
        }

        try {
            listener.onRfidUhfPowerGainChanged(args.Uhf, args.Power, args.Params);
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. %s([%s])", ATLog.getMethodName(), args);
        }
    }
}
