/*
 * Runs a UHF RFID inventory, lists each tag read, and lets the user pick one tag by long-pressing
 * it; the picked value is shown in a label and passed to the host activity. onAttach takes the
 * listener and, if none was given, the reader from the host. onCreateView builds the list, then
 * pushes and reads back settings from the RFID module. The public onReader* methods are not
 * overrides here, so the host must forward reader events to them. action() toggles the inventory,
 * and exitView, run from onDetach, stops any running operation and waits for it to end.
 */
package com.ellevio.app.reader.activity.view.search.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.BaseView;
import com.ellevio.app.reader.adapter.DataListAdapter;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.app.reader.dialog.YesNoMessageBox;
import com.ellevio.app.reader.util.ui.RecyclerDividerDecoration;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * The adapter calls onItemLongClick on this fragment because initWidget registers it as the
 * adapter's long-click listener.
 */
public class SelectRfidTag extends Fragment implements DataListAdapter.OnListLongClickListener {

    /**
     * onAttach casts the host activity to this interface and to BaseView.IATEAReader, so a host
     * that lacks either fails with a ClassCastException.
     */
    public interface IValueSelectedListener {
        public void onValueSelected(String value);
    }

    private static final String TAG = SelectRfidTag.class.getSimpleName();
    /**
     * Passed as the level argument to every ATLog.i call in this class.
     */
    protected static final int INFO = 3;

    private View mView;

    private ATEAReader mReader;
    /**
     * Holds the chosen tag value; the constructor sets it to an empty string, setData can preset
     * it before the view exists, and loadedProperties shows it only when it is non-empty.
     */
    private String mSelectData;

    /**
     * Set from the failing call's code each time loadingProperties gives up after an ATException.
     */
    private ATException mLoadingError;

    private volatile boolean mIsInitialize;

    private volatile boolean mIsAction;
    /**
     * initialize sets this to true before loadingProperties pushes it to the module and then
     * replaces it with the value the module reports.
     */
    private volatile boolean mIsContinuousMode;
    /**
     * Copied into the adapter so the list knows whether to show RSSI; refreshed by
     * loadingProperties and completeSetting.
     */
    private volatile boolean mIsReportRssi;

    private IValueSelectedListener mListener;

    private RecyclerView rvData;
    private DataListAdapter mAdpData;
    private TextView txtSelectionData;

    /** Used when the framework restores the fragment; onAttach then takes the host's reader. */
    public SelectRfidTag() {
        this(null, false);
    }

    /**
     * A null reader leaves mReader unset until onAttach takes the host's reader.
     * isInitialize is stored, but nothing shown here reads it.
     */
    public SelectRfidTag(ATEAReader reader, boolean isInitialize) {
        if (reader != null) {
            mReader = reader;
        }
        mIsAction = false;
        mIsInitialize = isInitialize;
        mSelectData = "";

        ATLog.i(TAG, INFO, "INFO. SearchRfidTagSelection()");
    }

    public void setData(String data) {
        mSelectData = data;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs before the reader lookup, so a host without the listener interface fails
        // here first.
        mListener = (IValueSelectedListener) activity;
        // A reader handed to the constructor takes priority over the host's reader.
        if (mReader == null) {
            mReader = ((BaseView.IATEAReader) activity).getReader();
        }

        ATLog.i(TAG, INFO, "INFO. onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // exitView uses mReader and can block until the reader stops, so detaching waits for any
        // running inventory to end.
        exitView();
        mListener = null;

        ATLog.i(TAG, INFO, "INFO. onDetach()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_rfid_tag_selection, container, false);

        // initialize must run first because loadedProperties uses mAdpData and txtSelectionData,
        // which initWidget creates.
        initialize();
        loadedProperties();

        ATLog.i(TAG, INFO, "INFO. onCreateView()");
        return mView;
    }

    private void initialize() {
        mIsContinuousMode = true;
        mIsReportRssi = false;
        initWidget();

        ATLog.i(TAG, INFO, "INFO. initialize()");
    }

    private void initWidget() {
        RecyclerDividerDecoration decoration = new RecyclerDividerDecoration(getActivity());

        // Initialize tag list view
        rvData = (RecyclerView) mView.findViewById(R.id.tag_list);
        mAdpData = new DataListAdapter(getActivity());
        mAdpData.setOnItemLongClickListener(this);
        rvData.setAdapter(mAdpData);
        // The divider's left margin is the sum of two dimension resources, cast to whole pixels.
        decoration.setLeftMargin((int)(getResources().getDimension(R.dimen.item_data_list_data_type_width) + getResources().getDimension(R.dimen.item_data_list_data_type_width_split)));
        rvData.addItemDecoration(decoration);
        rvData.setItemAnimator(new DefaultItemAnimator());

        txtSelectionData = (TextView) mView.findViewById(R.id.tag_info);

        ATLog.i(TAG, INFO, "INFO. initWidget()");
    }

    @Override
    public void onItemLongClick(int position, View view, int postion) {
        int type = mAdpData.getDataType(postion);
        final String data = mAdpData.getData(postion);

        // Only items of data type 0 respond to a long press; any other type does nothing.
        if (type == 0) {
            // A running operation is told to stop before the dialog opens, without waiting for the
            // stop to finish.
            if (mReader.getRfidUhf() != null && mReader.getAction() != ActionState.Stop) {
                mReader.getRfidUhf().stop();
            }

            YesNoMessageBox.show(
                getActivity(),
                R.string.msg_set_select_rfid_tag,
                R.string.title_select_rfid_tag,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The widgets are disabled while the selection is stored, shown and sent
                        // to the host, then enabled again.
                        enableWidgets(false);

                        mSelectData = data;
                        txtSelectionData.setText(mSelectData);
                        mListener.onValueSelected(mSelectData);

                        enableWidgets(true);
                    }
                }
            );
        }
    }

    /**
     * Asks the RFID module to stop, then polls every 50 ms until the reader reports Stop or is no
     * longer connected; this blocks the calling thread. Nothing is done when the reader is idle or
     * has no RFID module.
     */
    public void exitView() {
        if (mReader.getAction() != ActionState.Stop && mReader.getRfidUhf() != null) {
            mReader.getRfidUhf().stop();

            while(mReader.getAction() != ActionState.Stop && mReader.getState() == ConnectState.Connected) {
                try {
                    ATLog.i(TAG, INFO, "exitView() - wait for action stop.");
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "exitView() - Falied to sleep for thread");
                    // An interrupt is logged and the wait goes on, so it ends only on Stop or on
                    // loss of connection.
                    continue;
                }
            }
        }
        ATLog.i(TAG, INFO, "INFO. exitView()");
    }

    /**
     * Changes only the tag list and the selection label.
     */
    private void enableWidgets(boolean enable) {
        rvData.setEnabled(enable);

        txtSelectionData.setEnabled(enable);

        ATLog.i(TAG, INFO, "INFO. enableWidgets(%s)", enable);
    }

    /**
     * requestCode and data are not read; the method only reloads the RSSI flag. If that read
     * fails, the method returns early and the adapter keeps its previous setting.
     */
    public void completeSetting(int requestCode, Intent data) {
        // Reload report rssi setting
        try {
            mIsReportRssi = mReader.getRfidUhf().getReportRssi();
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. completeSetting() - Failed to load report rssi");
            return;
        }
        mAdpData.setReportRssi(mIsReportRssi);

        ATLog.i(TAG, INFO, "INFO. completeSetting()");
    }

    /**
     * The steps run in order: set continuous mode, read it back, read RSSI reporting, then enable
     * the action key. The first failure logs the error, stores its code in mLoadingError and
     * returns false. A missing RFID module returns false without setting mLoadingError.
     */
    private boolean loadingProperties() {
        // Load properties from rfid module
        if (mReader.getRfidUhf() == null) {
            ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");
            return false;
        }

        // for safe, set continuous mode to true for continuous Tag searching
        try {
            mReader.getRfidUhf().setContinuousMode(mIsContinuousMode);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to set continuous mode [%s]", mIsContinuousMode);
            mLoadingError = new ATException(e.getCode());
            return false;
        }

        // continuous mode setting
        try {
            // Reading the value back makes the flag match what the module actually applied.
            mIsContinuousMode = mReader.getRfidUhf().getContinuousMode();
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load continuous mode");
            mLoadingError = new ATException(e.getCode());
            return false;
        }

        // load report rssi
        try {
            mIsReportRssi = mReader.getRfidUhf().getReportRssi();
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load report rssi");
            mLoadingError = new ATException(e.getCode());
            return false;
        }

        // The action key is enabled on every device type except ATD100.
        if (mReader.getDeviceType() != DeviceType.ATD100) {
            try {
                mReader.setUseActionKey(true);
            } catch (ATException e) {
                ATLog.e(TAG, "ERROR. loadingProperties() - Failed to enabled key action");
                mLoadingError = new ATException(e.getCode());
                return false;
            }
        }

        ATLog.i(TAG, INFO, "INFO. loadingProperties()");
        return true;
    }

    /**
     * On success, the adapter gets the RSSI setting, any preset selection is shown and the widgets
     * are enabled; on failure, the widgets are left disabled.
     */
    private void loadedProperties() {
        boolean result = loadingProperties();

        if (result) {
            mAdpData.setReportRssi(mIsReportRssi);

            if (!StringUtil.isNullOrEmpty(mSelectData)) {
                txtSelectionData.setText(mSelectData);
            }

            enableWidgets(true);
        } else {
            enableWidgets(false);
        }

        ATLog.i(TAG, INFO, "INFO. loadedProperties() - [%s]", result);
    }

    public void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object param) {
        if (code == ResultCode.NoError) {
            // Both outcomes enable the widgets, so a successful change of either kind unlocks the
            // UI that action() locked.
            if (action == ActionState.Stop) {
                enableWidgets(true);
            } else {
                enableWidgets(true);
            }
        } else {
            ATLog.e(TAG, "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]", reader, code, action, code);
            // The error text is the failure message resource, a CRLF line break, then the result
            // code.
            showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_changed_action), code));
            enableWidgets(true);
            return;
        }
        ATLog.i(TAG, INFO, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, code, action);
    }

    public void onReaderReadTag(ATEAReader reader, String tag, Object param) {
        // RSSI and phase stay 0 when no extra parameter arrives; a non-null param must be a
        // TagExtParam, or the cast throws.
        double rssi = 0f;
        double phase = 0f;

        if (param != null) {
            TagExtParam ext = (TagExtParam)param;
            rssi = ext.getRssiD();
            phase = ext.getPhaseD();
        }

        // Each read event adds one row, with an empty second field and the RSSI and phase taken
        // above.
        mAdpData.add(tag, "", rssi, phase);

        ATLog.i(TAG, INFO, "EVENT. onReaderReadTag([%s], [%s], [%.2f, %.2f])", reader, tag, rssi, phase);
    }

    /**
     * The access result is only logged; neither the list nor the selection changes.
     */
    public void onReaderAccessResult(ATEAReader reader, ResultCode code, ActionState action, String tag, String data, Object param) {
        double rssi = 0f;
        double phase = 0f;

        if (param != null) {
            TagExtParam ext = (TagExtParam)param;
            rssi = ext.getRssiD();
            phase = ext.getPhaseD();
        }

        ATLog.i(TAG, INFO, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s], [%.2f, %.2f])", reader, code, action, tag, data, rssi, phase);
    }

    /**
     * This handler and the four that follow only log their event.
     */
    public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String barcode, String modifier, Object param) {
        ATLog.i(TAG, INFO, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, barcode, modifier);
    }

    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object param) {
        ATLog.i(TAG, INFO, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);

    }

    public void onReaderPowerGainChanged(ATEAReader reader, int powerGain, Object param) {
        ATLog.i(TAG, INFO, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, powerGain);
    }

    public void onReaderBatteryState(ATEAReader reader, int batteryLevel, Object param) {
        ATLog.i(TAG, INFO, "EVENT. onReaderBatteryState([%s], %d)", reader, batteryLevel);
    }

    public void onReaderKeyChanged(ATEAReader reader, KeyType keyType, KeyState keyState, Object param) {
        ATLog.i(TAG, INFO, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, keyType, keyState);
    }

    /**
     * Posting to the UI thread lets any thread call this, but getActivity must be non-null, so the
     * fragment must still be attached.
     */
    protected void showMessage(final int resId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(getActivity(), resId);
            }
        });
    }

    protected void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(getActivity(), message);
            }
        });
    }

    /**
     * Same as showMessage, but the dialog also gets the error title resource.
     */
    protected void showErrorMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(getActivity(), message, getString(R.string.title_error));
            }
        });
    }

    /**
     * Toggles the reader: when it is idle, an EPC Gen2 inventory (inventory6c) starts; otherwise
     * the running operation is stopped. The widgets are disabled at the start and are re-enabled
     * here only on failure; on success onReaderActionChanged enables them again.
     */
    public void action() {
        ResultCode result = ResultCode.NoError;
        enableWidgets(false);

        // RFID
        if (mReader.getAction() == ActionState.Stop) {
            result = mReader.getRfidUhf().inventory6c();
            if (result != ResultCode.NoError) {
                ATLog.e(TAG, "ERROR. action() - Failed to start inventory [%s] for rfid", result);
                showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_start_inventory), result));
                // A failed start still sends stop, so the module is not left half-started.
                mReader.getRfidUhf().stop();
                enableWidgets(true);
                return;
            }

        } else {
            result = mReader.getRfidUhf().stop();
            if (result != ResultCode.NoError) {
                ATLog.e(TAG, "ERROR. action() - Failed to stop operation [%s] for rfid", result);
                showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(R.string.msg_fail_stop_action), result));
                enableWidgets(true);
                return;
            }
        }

        ATLog.i(TAG, INFO, "INFO. action()");
    }

    /**
     * Empties the tag list, resets the label to the epc string resource and sends the empty string
     * resource to the host as the new selection.
     */
    public void clear() {
        mAdpData.clear();
        txtSelectionData.setText(R.string.epc);
        mListener.onValueSelected(getResources().getString(R.string.empty));

        ATLog.i(TAG, INFO, "INFO. clear()");
    }
}
