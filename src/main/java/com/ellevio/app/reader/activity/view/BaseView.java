/*
 * Base fragment for the reader screens: a subclass supplies a layout and hooks, and this class
 * calls them in a fixed order. onCreateView inflates the layout, calls initView, disables the
 * widgets and starts loadProperties. loadProperties runs loadingProperties on a worker thread and
 * then hands its result to loadedProperties on the UI thread. mLoadingError is shared state: a
 * failing reader call in loadingProperties or checkMask sets it, and loadProperties adds its code
 * to the failure message. Reader events arrive through the empty onReader* methods, and results
 * from the settings screens return through onActivityResult to completeSetting.
 */
package com.ellevio.app.reader.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.BarcodeOptionActivity;
import com.ellevio.app.reader.activity.RfidOptionActivity;
import com.ellevio.app.reader.data.Constants;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.app.reader.dialog.WaitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * Base of the reader screens MainActivity switches between. It takes the reader from the host
 * activity, inflates the screen, loads its properties off the UI thread behind a wait dialog, and
 * runs the RFID and barcode settings screens for result.
 */
public abstract class BaseView extends Fragment {

    /**
     * The host activity must implement this, because onAttach casts its context to it; any other
     * host makes that cast throw ClassCastException.
     */
    public interface IATEAReader {
        ATEAReader getReader();
    }

    /**
     * Work handed to asyncWork; it runs on a worker thread, and returning false makes asyncWork
     * show the failure message.
     */
    public interface ActionWork {
        boolean onWork();
    }

    // Request codes completeSetting receives: 2 the RFID settings screen, 1 the barcode screen.
    private static final int REQUEST_RFID_SETTING = 2;
    private static final int REQUEST_BARCODE_SETTING = 1;

    /**
     * Number of select mask slots checkMask queries, indices 0 to 7.
     */
    private static final int MAX_MASK = 8;
    /**
     * Second argument of every ATLog.i call in this class; the subclasses pass the same value as
     * the literal 3.
     */
    private static final int INFO = 3;

    /**
     * Each subclass constructor overwrites this with its own class name, so log lines name the
     * concrete screen.
     */
    protected String TAG = BaseView.class.getSimpleName();
    /**
     * Identifier set by each subclass constructor, for example 1005 in ViewOption and 1004 in
     * ViewSearchRfidTag.
     */
    protected long mId;
    /**
     * Null before onCreateView and after onDestroyView; the worker callbacks in asyncWork and
     * loadProperties use that null to tell that the screen is gone.
     */
    protected View mView;
    /**
     * Result of the last enableWidgets call: true only when it was asked for, the reader exists
     * and the reader is stopped.
     */
    protected boolean mIsEnabled;
    /**
     * Holds only the error code of the last failed reader call during loading, for the message
     * loadProperties shows.
     */
    protected ATException mLoadingError;

    /**
     * These three flags are forwarded as extras to both settings screens by settingIntent.
     */
    protected boolean mIsBatteryLogging;
    protected boolean mIsFreqSelectEnabled;
    protected boolean mIsRFIDCWEnabled;
    /**
     * Written by checkMask; volatile so the value is seen across the loading thread and the UI
     * thread.
     */
    protected volatile boolean mIsUseMask;

    /**
     * Set in onAttach and not cleared anywhere in this class.
     */
    private ATEAReader mReader;

    /**
     * A new screen starts disabled, with no loading error and no mask in use.
     */
    public BaseView() {
        mIsEnabled = false;
        mLoadingError = null;
        mIsUseMask = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // Fragment Override Method

    /**
     * The reader stays known after the screen is detached, as events already on their way may
     * still reach it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mReader = ((IATEAReader) context).getReader();
    }

    /**
     * Order matters: initView binds the widgets that enableWidgets(false) then touches, and
     * loading starts only after both, so loadedProperties finds every widget bound and disabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getInflateResId(), container, false);
        initView();
        enableWidgets(false);
        loadProperties();

        ATLog.i(TAG, INFO, "INFO. onCreateView()");
        return mView;
    }

    @Override
    public void onDestroyView() {
        // exitView runs while mView is still set, so a subclass can still reach its widgets and
        // children; mView is cleared afterwards so late worker callbacks skip the screen.
        exitView();
        mView = null;
        super.onDestroyView();

        ATLog.i(TAG, INFO, "INFO. onDestroyView()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are passed to super only and never reach completeSetting.
        if (requestCode == REQUEST_RFID_SETTING || requestCode == REQUEST_BARCODE_SETTING) {
            completeSetting(requestCode, data);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Screen Hooks

    protected abstract int getInflateResId();

    /**
     * Called from onCreateView right after mView is inflated; binds the widgets the other hooks
     * use.
     */
    protected abstract void initView();

    /**
     * Called from onDestroyView and from finishView.
     */
    protected abstract void exitView();

    /**
     * Runs on a worker thread, so it must not touch widgets; returning false shows the failure
     * message, with a code when mLoadingError was set.
     */
    protected abstract boolean loadingProperties();

    /**
     * Runs on the UI thread with loadingProperties' result, and only while mView is still set; on
     * false the base class shows the failure message after it returns.
     */
    protected abstract void loadedProperties(boolean succeed);

    protected abstract void completeSetting(int requestCode, Intent data);

    /**
     * Besides the action button, which a subclass binds to the argument, the widgets follow
     * mIsEnabled: usable only while the reader is idle.
     */
    protected void enableWidgets(boolean enabled) {
        // Example: enableWidgets(true) while an inventory runs gives false, because getAction is
        // not Stop; a null reader also gives false, and an argument of false always gives false.
        mIsEnabled = enabled && getReader() != null && getReader().getAction() == ActionState.Stop;
    }

    //////////////////////////////////////////////////////////////////////////
    // Reader Events

    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {
    }

    /**
     * Like every onReader* method here, an empty default that a subclass overrides for the events
     * it uses.
     */
    public void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params) {
    }

    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) {
    }

    public void onReaderBatteryState(ATEAReader reader, int batteryState, Object params) {
    }

    public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) {
    }

    public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String barcode, String codeId, Object params) {
    }

    public void onReaderReadTag(ATEAReader reader, String epc, Object params) {
    }

    public void onReaderAccessResult(ATEAReader reader, ResultCode code, ActionState action, String epc, String data, Object params) {
    }

    public void onReaderPowerGainChanged(ATEAReader reader, int power, Object params) {
    }

    //////////////////////////////////////////////////////////////////////////
    // Helpers

    public ATEAReader getReader() {
        return mReader;
    }

    /**
     * Starts the RFID settings screen; callerCode tells the screen or tab that asked.
     */
    protected void showRfidSetting(int callerCode) {
        // Adds the caller code on top of the common extras; the result comes back under
        // REQUEST_RFID_SETTING.
        Intent intent = settingIntent(RfidOptionActivity.class);
        intent.putExtra(Constants.RFID_OPTION_CALLING_VIEW, callerCode);
        startActivityForResult(intent, REQUEST_RFID_SETTING);

        ATLog.i(TAG, INFO, "INFO. showRfidSetting(%d)", callerCode);
    }

    protected void showBarcodeSetting() {
        // The barcode screen gets only the common extras.
        startActivityForResult(settingIntent(BarcodeOptionActivity.class), REQUEST_BARCODE_SETTING);

        ATLog.i(TAG, INFO, "INFO. showBarcodeSetting()");
    }

    private Intent settingIntent(Class<? extends Activity> screen) {
        Intent intent = new Intent(getActivity(), screen);
        // The reader is identified by its position in GlobalData.ReaderManager.
        intent.putExtra(Constants.SELECTED_READER, GlobalData.ReaderManager.indexOf(getReader()));
        intent.putExtra(Constants.RFID_BARCODE_OPTION_BATTERY_LOGGING, mIsBatteryLogging);
        intent.putExtra(Constants.RFID_OPTION_FREQ_SELECT, mIsFreqSelectEnabled);
        intent.putExtra(Constants.RFID_OPTION_RFID_CW, mIsRFIDCWEnabled);
        return intent;
    }

    /**
     * Runs work off the UI thread behind a wait dialog showing progressMsg; reports failMsg when
     * the work fails, and enables the widgets again afterwards when enable is set.
     */
    protected void asyncWork(int progressMsg, final int failMsg, final boolean enable, final ActionWork work) {
        // The activity is read once on the UI thread, so the worker and its UI callback use the
        // same one.
        final Activity activity = getActivity();
        WaitDialog.show(activity, progressMsg);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the work must not touch widgets.
                final boolean result = work.onWork();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.hide();
                        if (!result) {
                            MessageBox.show(activity, activity.getString(failMsg), activity.getString(R.string.title_error));
                        }
                        // A null mView means the view was destroyed while the work ran, so there
                        // are no widgets left to enable.
                        if (enable && mView != null) {
                            enableWidgets(true);
                        }
                    }
                });
            }
        }).start();
    }

    protected void showErrorMessage(final String message) {
        final Activity activity = getActivity();
        // Posted to the UI thread, so this may be called from a worker thread such as the one
        // running loadingProperties.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(activity, message, activity.getString(R.string.title_error));
            }
        });
    }

    /**
     * Reads whether any select mask is in use into mIsUseMask; false when the reader refuses.
     */
    protected boolean checkMask() {
        boolean used = false;
        try {
            // Stops at the first enabled slot: with slot 2 enabled it reads 0, 1 and 2 and stops;
            // with none enabled it reads all eight.
            for (int i = 0; i < MAX_MASK && !used; i++) {
                used = getReader().getRfidUhf().getSelectMask6cEnabled(i);
            }
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. checkMask() - Failed to get select mask enabled");
            mLoadingError = new ATException(e.getCode());
            // On failure mIsUseMask keeps its previous value.
            return false;
        }
        mIsUseMask = used;
        return true;
    }

    protected boolean isATD100() {
        // These three device checks dereference the reader, so they need the reader set by
        // onAttach.
        return getReader().getDeviceType() == DeviceType.ATD100;
    }

    protected boolean isATS100() {
        return getReader().getDeviceType() == DeviceType.ATS100;
    }

    protected boolean isATS200() {
        return getReader().getDeviceType() == DeviceType.ATS200;
    }

    /**
     * Leaves the screen and closes the reader's main screen.
     */
    protected void finishView() {
        // exitView runs first, so the subclass stops its work before the host activity finishes.
        exitView();
        getActivity().finish();
    }

    private void loadProperties() {
        // Captured once for the posted dialog and for the worker's UI callback.
        final Activity activity = getActivity();
        // The screen being left runs exitView, which may hide the wait dialog, after this one is
        // created in the same transaction; the dialog is shown once that transaction is done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WaitDialog.show(activity, R.string.msg_loading_properties);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared before each load, so a code left by an earlier load or by checkMask does
                // not appear in this load's message.
                mLoadingError = null;
                final boolean result = loadingProperties();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden even when the view is already gone; only
                        // loadedProperties and the message are skipped then.
                        WaitDialog.hide();
                        if (mView == null) {
                            return;
                        }
                        loadedProperties(result);
                        if (!result) {
                            String message = activity.getString(R.string.msg_fail_loading_properties);
                            // Example: with an error code present, the message is the
                            // loading-failure text, a CR LF line break, then Error[code]; without
                            // one, the text alone.
                            MessageBox.show(activity, mLoadingError == null ? message
                                    : String.format(Locale.US, "%s\r\nError[%s]", message, mLoadingError.getCode()),
                                    activity.getString(R.string.title_error));
                        }
                    }
                });
            }
        }).start();
    }
}
