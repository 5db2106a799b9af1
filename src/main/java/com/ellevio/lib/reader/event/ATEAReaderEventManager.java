/*
 * Queues reader events from any calling thread and delivers them on the Android main thread to a
 * single registered listener. Each generate method first checks that a listener list exists and is
 * non-empty. It then packs its arguments into a small immutable holder and posts it as a Message
 * whose what code names the event. The Handler callback switches on that code and calls the
 * matching private dispatch method, which picks the most recently added listener at delivery time,
 * calls it outside the lock and logs any exception it throws. The listener list is shared state
 * guarded by this object's monitor; after destroy nulls it, every add, remove, clear and generate
 * call returns without effect.
 */
package com.ellevio.lib.reader.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handheld reader event management class.
 * @see ATEAReader
 */
@SuppressWarnings("unused")
public class ATEAReaderEventManager {
    /**
     * Log tag for errors thrown by listener callbacks during dispatch.
     */
    private static final String TAG = ATEAReaderEventManager.class.getSimpleName();

    //========================================================================
    // Private variable members.
    //========================================================================
    private ArrayList<IATEAReaderEventListener> mListeners = null;
    /**
     * Bound to the main looper in the constructor, so every listener callback runs on the main
     * thread whatever thread called a generate method.
     */
    private Handler mHandler = null;

    //========================================================================
    // Constants
    //========================================================================
    private static final int EVENT_STATE_CHANGED = 1000;
    /**
     * Message what codes from 1000 upwards; each must stay distinct, because the callback's switch
     * maps each code to exactly one argument class and casts msg.obj to it.
     */
    private static final int EVENT_ACTION_CHANGED = 1001;
    private static final int EVENT_OPERATION_MODE_CHANGED = 1002;
    private static final int EVENT_BATTERY_STATE = 1003;
    private static final int EVENT_KEY_CHANGED = 1004;
    private static final int EVENT_USB_CHARGER_CHANGED = 1005;
    private static final int EVENT_NOTIFICATION_STATE = 1006;

    //========================================================================
    // Constructor
    //========================================================================
    /**
     * Constructor
     */
    public ATEAReaderEventManager() {
        mListeners = new ArrayList<>();
        // mEventCallback is an instance field initialized before the constructor body runs, so it
        // is already non-null when passed to the Handler here.
        mHandler = new Handler(Looper.getMainLooper(),mEventCallback);
    }

    /**
     * Destroy event manager
     */
    public synchronized void destroy() {
        // Once destroyed, the list stays null and the manager cannot be reused, because
        // addListener also returns early on null.
        if(mListeners == null) return;
        if(mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
    }

    /**
     * Add reader event listener.
     * @param listener : reader event listener
     */
    public synchronized void addListener(IATEAReaderEventListener listener) {
        // Duplicates are not rejected, so the same listener can appear twice; only the last entry
        // receives events.
        if(mListeners == null) return;
        mListeners.add(listener);
    }

    /**
     * Remove reader event listener.
     * @param listener : reader event listener
     */
    public synchronized void removeListener(IATEAReaderEventListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        if(mListeners == null) return;
        mListeners.remove(listener);
    }

    /**
     * Clear reader event listener.
     */
    public synchronized void clear() {
        // Unlike destroy, clear keeps the list, so listeners can be added again afterwards.
        if(mListeners == null) return;
        mListeners.clear();
    }

    //==================================================================================================================
    // Reader event generate functions.
    //==================================================================================================================
    /**
     * Generate a reader state change event.
     * @param reader : generated reader
     * @param state : reader state ({@link ConnectState})
     * @param params : extra parameters
     */
    public synchronized void generateReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {
        // With no listeners, the event is dropped at once and not queued, so a listener added
        // later never sees it.
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        // The holder carries the arguments across the thread hop; delivery happens later, after
        // this method has released the lock.
        StateChangedEventArgs args = new StateChangedEventArgs(reader,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_STATE_CHANGED,args));
    }

    /**
     * Generate a reader action state change event.
     * @param reader : generated reader
     * @param code : result code ({@link ResultCode})
     * @param state : action state ({@link ActionState})
     * @param params : extra parameters
     */
    public synchronized void generateReaderActionChanged(ATEAReader reader, ResultCode code, ActionState state, Object params) {
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        ActionChangedEventArgs args = new ActionChangedEventArgs(reader,code,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_ACTION_CHANGED,args));
    }

    /**
     * Generate a reader operation mode changed event.
     * @param reader : generated reader
     * @param mode : operation mode ({@link OperationMode})
     * @param params : extra parameters
     */
    public synchronized void generateReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) {
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;
        // For Normal or Barcode modes, the event is dropped when the reader lacks the matching
        // module; reader must be non-null for these two modes because it is dereferenced here.
        if(mode == OperationMode.Normal && reader.getRfidUhf() == null) return;
        if(mode == OperationMode.Barcode && reader.getBarcode() == null) return;

        OperationModeChangedEventArgs args = new OperationModeChangedEventArgs(reader,mode,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_OPERATION_MODE_CHANGED,args));
    }

    /**
     * Generate a reader battery state event.
     * @param reader : generated reader
     * @param state : battery state
     * @param params : extra parameters
     */
    public synchronized void generateReaderBatteryState(ATEAReader reader, int state, Object params) {
        // The battery state is a plain int passed through unchanged; no range is checked here.
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        BatteryStateEventArgs args = new BatteryStateEventArgs(reader,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_BATTERY_STATE,args));
    }

    /**
     * Generate a reader key change event.
     * @param reader : generated reader
     * @param type : key type ({@link KeyType})
     * @param state : key state ({@link KeyState})
     * @param params :  extra parameters
     */
    public synchronized void generateReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) {
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        KeyChangedEventArgs args = new KeyChangedEventArgs(reader,type,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_KEY_CHANGED,args));
    }

    /**
     * Generate a reader usb charger changed event.
     * @param reader : generated reader
     * @param type : usb charger type
     * @param state : usb charger state
     * @param params : extra parameters
     */
    public synchronized void generateReaderUsbChargerChanged(ATEAReader reader,UsbChargerType type,UsbChargerState state,Object params) {
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        UsbChargerChangedEventArgs args = new UsbChargerChangedEventArgs(reader,type,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_USB_CHARGER_CHANGED,args));
    }

    /**
     * Generate a reader notification state changed event.
     * @param reader : generated reader
     * @param state : notification state
     * @param params : extra parameters
     */
    public synchronized void generateReaderNotificationState(ATEAReader reader,NotificationState state,Object params) {
        if(mListeners == null) return;
        if(mListeners.isEmpty()) return;

        NotificationStateEventArgs args = new NotificationStateEventArgs(reader,state,params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_NOTIFICATION_STATE,args));
    }

    //==================================================================================================================
    // Private event callback
    //==================================================================================================================
    private Handler.Callback mEventCallback = new Handler.Callback() {

        // Runs on the main thread for each message posted by the generate methods, in posting
        // order.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_STATE_CHANGED: ATEAReaderEventManager.this.onStateChanged((StateChangedEventArgs) msg.obj); break;
                case EVENT_ACTION_CHANGED: ATEAReaderEventManager.this.onActionChanged((ActionChangedEventArgs)msg.obj); break;
                case EVENT_OPERATION_MODE_CHANGED: ATEAReaderEventManager.this.onOperationModeChanged((OperationModeChangedEventArgs)msg.obj); break;
                case EVENT_BATTERY_STATE: ATEAReaderEventManager.this.onBatteryState((BatteryStateEventArgs)msg.obj); break;
                case EVENT_KEY_CHANGED: ATEAReaderEventManager.this.onKeyChanged((KeyChangedEventArgs)msg.obj); break;
                case EVENT_USB_CHARGER_CHANGED: ATEAReaderEventManager.this.onUsbChargerChanged((UsbChargerChangedEventArgs)msg.obj); break;
                case EVENT_NOTIFICATION_STATE: ATEAReaderEventManager.this.onNotificationState((NotificationStateEventArgs)msg.obj); break;
                // Returning false for an unknown code lets the Handler fall back to its own
                // handleMessage.
                default: return false;
            }
            // True tells the Handler that the message was consumed.
            return true;
        }

    };

    //==================================================================================================================
    // Event argument classes.
    //==================================================================================================================
    private class StateChangedEventArgs {
        /**
         * The fields are read directly by onStateChanged, and toString supplies the text for the
         * error log.
         */
        private final ATEAReader Reader;
        private final ConnectState State;
        private final Object Params;

        protected StateChangedEventArgs(ATEAReader reader, ConnectState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], %s",
                    Reader,
                    State);
        }
    }

    /**
     * The ActionState parameter is stored as Action, matching the listener's parameter name.
     */
    private class ActionChangedEventArgs {
        private final ATEAReader Reader;
        private final ResultCode Code;
        private final ActionState Action;
        private final Object Params;

        protected ActionChangedEventArgs(ATEAReader reader, ResultCode code, ActionState state, Object params) {
            Reader = reader;
            Code = code;
            Action = state;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], %s, %s",
                    Reader,
                    Code,
                    Action);
        }
    }

    private class OperationModeChangedEventArgs {
        private final ATEAReader Reader;
        private final OperationMode Mode;
        private final Object Params;

        protected OperationModeChangedEventArgs(ATEAReader reader, OperationMode mode, Object params) {
            Reader = reader;
            Mode = mode;
            Params = params;
        }

        @Override
        public String toString() {
            // A null Params prints as the word NULL so the log line keeps its shape.
            return String.format(Locale.US, "[%s], %s, [%s]",
                    Reader,
                    Mode,
                    Params == null ? "NULL" : Params);
        }
    }

    private class BatteryStateEventArgs {
        private final ATEAReader Reader;
        private final int BatteryState;
        private final Object Params;

        protected BatteryStateEventArgs(ATEAReader reader, int batteryState, Object params) {
            Reader = reader;
            BatteryState = batteryState;
            Params = params;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[%s], %d, [%s]",
                    Reader,
                    BatteryState,
                    Params == null ? "NULL" : Params);
        }
    }

    /**
     * This holder and the two below define no toString, so their error logs use Object's default
     * text.
     */
    private class KeyChangedEventArgs {
        private final ATEAReader Reader;
        private final KeyType Type;
        private final KeyState State;
        private final Object Params;

        protected KeyChangedEventArgs(ATEAReader reader, KeyType type, KeyState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    private class UsbChargerChangedEventArgs {
        private final ATEAReader Reader;
        private final UsbChargerType Type;
        private final UsbChargerState State;
        private final Object Params;

        protected UsbChargerChangedEventArgs(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    private class NotificationStateEventArgs {
        private final ATEAReader Reader;
        private final NotificationState State;
        private final Object Params;

        protected NotificationStateEventArgs(ATEAReader reader, NotificationState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }
    }

    //==================================================================================================================
    // Private event call functions.
    //==================================================================================================================
    private synchronized IATEAReaderEventListener getLastListener() {
        // Synchronized so the read does not interleave with add, remove, clear or destroy on other
        // threads.
        if(mListeners == null) return null;

        // The last index selects the newest listener: with listeners [A, B], size is 2, the index
        // is 1 and B is returned; with an empty list the index is -1 and null is returned.
        int count = mListeners.size() - 1;
        if(count < 0) return null;

        return mListeners.get(count);
    }

    /**
     * The listener is chosen when the message is handled, not when it was generated, so one
     * removed in between no longer receives it and an emptied list drops the event.
     */
    private void onStateChanged(StateChangedEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        // The call is made without holding the monitor, so a listener may call addListener or
        // removeListener from inside its callback.
        try {
            listener.onReaderStateChanged(e.Reader,e.State,e.Params);

        } catch (Exception ex) {
            // Exceptions are logged and swallowed so one failing callback does not break the
            // main-thread message loop.
            ATLog.e(TAG,ex,"ERROR. onReaderStateChange([%s])",e);
        }
    }

    /**
     * Same delivery pattern as onStateChanged: newest listener, called outside the lock,
     * exceptions logged.
     */
    private void onActionChanged(ActionChangedEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        try {
            listener.onReaderActionChanged(e.Reader,e.Code,e.Action,e.Params);

        } catch (Exception ex) {
            ATLog.e(TAG,ex,"ERROR. onReaderActionChanged([%s])",e);
        }

    }

    /**
     * Only events that passed the module checks in generateReaderOperationModeChanged arrive here.
     */
    private void onOperationModeChanged(OperationModeChangedEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        try {
            listener.onReaderOperationModeChanged(e.Reader,e.Mode,e.Params);

        } catch (Exception ex) {
            ATLog.e(TAG,ex,"ERROR. onOperationModeChanged([%s])",e);
        }
    }

    /**
     * Passes the raw int battery state straight to the listener.
     */
    private void onBatteryState(BatteryStateEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        try {
            listener.onReaderBatteryState(e.Reader,e.BatteryState,e.Params);

        } catch (Exception ex) {
            ATLog.e(TAG,ex,"ERROR. onBatteryState([%s])",e);
        }
    }

    /**
     * Delivers key type and state together as one event.
     */
    private void onKeyChanged(KeyChangedEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        try {
            listener.onReaderKeyChanged(e.Reader,e.Type,e.State,e.Params);

        } catch (Exception ex) {
            ATLog.e(TAG,ex,"ERROR. onKeyChanged([%s])",e);
        }
    }

    /**
     * Delivers charger type and state together as one event.
     */
    private void onUsbChargerChanged(UsbChargerChangedEventArgs e) {
        IATEAReaderEventListener listener = getLastListener();
        if(listener == null) return;

        try {
            listener.onReaderUsbChargerChanged(e.Reader,e.Type,e.State,e.Params);

        } catch (Exception ex) {
            ATLog.e(TAG,ex,"ERROR. onUsbChargerChanged([%s])",e);
        }
    }

    // Notification state events are not forwarded to listeners.
    private void onNotificationState(NotificationStateEventArgs e) {
    }
}
