package com.ellevio.app.reader.activity.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.adapter.DataListAdapter;
import com.ellevio.app.reader.dialog.YesNoMessageBox;
import com.ellevio.app.reader.util.ui.RecyclerDividerDecoration;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * Screen for the tags stored inside the reader. Load asks the reader for them; they arrive one by
 * one as read-tag events while the reader is in the LoadStoredData action, which ends in Stop.
 * Remove all clears the reader's store. ATS100, ATS200 and ATD100 keep no stored data, so there
 * the buttons stay disabled.
 */
public class ViewStoredData extends BaseView implements View.OnClickListener {

    //////////////////////////////////////////////////////////////////////////
    // Member Variable

    private RecyclerView rvData;
    /**
     * Rows are added one per stored tag during a load and emptied when a load starts or a removal
     * ends without error.
     */
    private DataListAdapter mAdpData;
    private TextView txtCount;
    private Button btnLoad;
    private Button btnRemove;

    /**
     * Set by loadingProperties. enableWidgets combines it with the screen's enabled state, so
     * unsupported devices never get the buttons.
     */
    private volatile boolean mIsSupported;
    /**
     * The count the reader reported while loading. It is shown once; after any action ends, the
     * label follows the list's item count instead.
     */
    private volatile int mStoredCount;

    /**
     * The stored-data action this screen started, so the Stop that ends it can be told apart.
     * It stays Stop when nothing was started here.
     */
    private ActionState mAction;
    /**
     * Set by any error event. A Stop after a failed removal then keeps the list. Cleared when the
     * next action starts.
     */
    private boolean mIsFailed;

    //////////////////////////////////////////////////////////////////////////
    // Constructor

    public ViewStoredData() {
        TAG = ViewStoredData.class.getCanonicalName();
        mId = 1001;

        mIsSupported = false;
        mStoredCount = 0;
        mAction = ActionState.Stop;
        mIsFailed = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // BaseView Override Method

    @Override
    protected int getInflateResId() {
        return R.layout.view_stored_data;
    }

    @Override
    protected void initView() {

        RecyclerDividerDecoration decoration = new RecyclerDividerDecoration(getActivity());

        rvData = (RecyclerView)mView.findViewById(R.id.stored_data_list);
        mAdpData = new DataListAdapter(getActivity());
        rvData.setAdapter(mAdpData);
        // The dividers begin where the data column does: past the data-type column and the gap
        // after it.
        decoration.setLeftMargin((int)(getResources().getDimension(R.dimen.item_data_list_data_type_width) + getResources().getDimension(R.dimen.item_data_list_data_type_width_split)));
        rvData.addItemDecoration(decoration);
        rvData.setItemAnimator(new DefaultItemAnimator());

        txtCount = (TextView)mView.findViewById(R.id.stored_data_count);

        btnLoad = (Button)mView.findViewById(R.id.load_stored_data);
        btnLoad.setOnClickListener(this);

        btnRemove = (Button)mView.findViewById(R.id.remove_stored_data);
        btnRemove.setOnClickListener(this);

        ATLog.i(TAG, 3, "INFO. initView()");
    }

    @Override
    protected void exitView() {
        ATLog.i(TAG, 3, "INFO. exitView()");
    }

    @Override
    protected void enableWidgets(boolean isEnabled) {
        super.enableWidgets(isEnabled);

        // Both buttons need the screen enabled and a device that keeps stored data.
        btnLoad.setEnabled(mIsEnabled && mIsSupported);
        btnRemove.setEnabled(mIsEnabled && mIsSupported);

        ATLog.i(TAG, 3, "INFO. enableWidgets(%s)", isEnabled);
    }

    @Override
    protected void completeSetting(int requestCode, Intent data) {
        ATLog.i(TAG, 3, "INFO. completeSetting()");
    }

    /**
     * Reads how many tags the reader holds. Devices without stored data skip the reader and load
     * as succeeded, with the buttons left disabled.
     */
    @Override
    protected boolean loadingProperties() {

        mIsSupported = !(isATS100() || isATS200() || isATD100());
        if ( !mIsSupported ) {
            ATLog.i(TAG, 3, "INFO. loadingProperties() - no stored data on [%s]", getReader().getDeviceType());
            return true;
        }

        // The SDK refuses the count alone on some readers (ASR250G) that still load and remove
        // stored data; the count then starts at 0.
        try {
            mStoredCount = getReader().getStoredTagCount();
        } catch ( ATException e ) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get stored tag count");
            // Only NotSupported is tolerated. Any other code fails the load and is kept in
            // mLoadingError.
            if ( e.getCode() != ResultCode.NotSupported ) {
                mLoadingError = new ATException(e.getCode());
                return false;
            }
        }

        ATLog.i(TAG, 3, "INFO. loadingProperties() - [%d]", mStoredCount);
        return true;
    }

    @Override
    protected void loadedProperties(boolean isInitialized) {

        // Until Load is pressed, the list is empty but the label shows the reader's own count.
        txtCount.setText(String.format(Locale.US, "%d", mStoredCount));
        enableWidgets(isInitialized);

        ATLog.i(TAG, 3, "INFO. loadedProperties() - [%s]", isInitialized);
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode error, ActionState state, Object data) {

        // The message picks removal or load by mAction. mAction keeps its value until the Stop
        // arrives.
        if ( error != ResultCode.NoError ) {
            ATLog.e(TAG, "ERROR. onReaderActionChanged([%s], %s, %s) - Failed to action changed [%s]", reader, error, state, error);
            mIsFailed = true;
            showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(
                    mAction == ActionState.RemoveAllStoredData ? R.string.msg_fail_remove_stored_data : R.string.msg_fail_load_stored_data), error));
        } else if ( state == ActionState.Stop ) {
            // The store is empty only once the reader has ended a removal without error.
            if ( mAction == ActionState.RemoveAllStoredData && !mIsFailed ) {
                mAdpData.clear();
            }
            // After a load, the number of tags actually received replaces the count read at
            // startup.
            txtCount.setText(String.format(Locale.US, "%d", mAdpData.getItemCount()));
            mAction = ActionState.Stop;
        }

        // The widgets return on any error or on Stop. Other states, such as the action starting,
        // leave them disabled.
        if ( error != ResultCode.NoError || state == ActionState.Stop ) {
            enableWidgets(true);
        }

        ATLog.i(TAG, 3, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, error, state);
    }

    /**
     * Stored tags arrive here while the reader loads them, laid out like tags read in inventory.
     */
    @Override
    public void onReaderReadTag(ATEAReader reader, String epc, Object data) {

        // Without a TagExtParam, rssi and phase stay 0. Non-null data of another type would throw
        // on the cast.
        double rssi = 0.0f;
        double phase = 0.0f;

        if ( data != null ) {
            TagExtParam param = (TagExtParam)data;
            rssi = param.getRssiD();
            phase = param.getPhaseD();
        }

        mAdpData.add(epc, "", rssi, phase);
        txtCount.setText(String.format(Locale.US, "%d", mAdpData.getItemCount()));

        ATLog.i(TAG, 3, "EVENT. onReaderReadTag([%s], [%s])", reader, epc);
    }

    //////////////////////////////////////////////////////////////////////////
    // View.OnClickListener Override Method

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {
            case R.id.load_stored_data:
                // The list is emptied first so rows from an earlier load do not mix in. The label
                // reads 0 until tags arrive.
                mAdpData.clear();
                txtCount.setText(String.format(Locale.US, "%d", 0));
                startAction(ActionState.LoadStoredData);
                ATLog.i(TAG, 3, "INFO. onClick() - load");
                break;
            case R.id.remove_stored_data:
                // The removal starts only from the dialog's yes answer; the click itself changes
                // nothing on the reader.
                YesNoMessageBox.show(getActivity(), R.string.msg_remove_stored_data, R.string.title_remove_stored_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAction(ActionState.RemoveAllStoredData);
                    }
                });
                ATLog.i(TAG, 3, "INFO. onClick() - remove");
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Internal Helper Method

    /**
     * The widgets stay disabled until the reader reports the action through onReaderActionChanged,
     * or come back at once when the reader refuses to start it.
     */
    private void startAction(ActionState action) {

        ResultCode result;

        // Disabled first, so a second tap cannot start another action while this one runs.
        enableWidgets(false);
        // Set before the reader is called, so that this action's events find them in place.
        mAction = action;
        mIsFailed = false;

        if ( action == ActionState.LoadStoredData ) {
            result = getReader().loadStoredData();
        } else {
            result = getReader().removeAllStoreadData();
        }

        if ( result != ResultCode.NoError ) {
            ATLog.e(TAG, "ERROR. startAction(%s) - Failed to start [%s]", action, result);
            // No Stop will end a refused action, so mAction is reset here.
            mAction = ActionState.Stop;
            showErrorMessage(String.format(Locale.US, "%s\r\nError[%s]", getString(
                    action == ActionState.RemoveAllStoredData ? R.string.msg_fail_remove_stored_data : R.string.msg_fail_load_stored_data), result));
            enableWidgets(true);
            return;
        }

        ATLog.i(TAG, 3, "INFO. startAction(%s)", action);
    }
}
