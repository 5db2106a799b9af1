/*
 * Routes everything for the search screen to one child fragment at a time. The view owns the tab
 * bar and three buttons and keeps the child in mFragmentView. It forwards every reader event it
 * overrides except connection changes, plus the action and clear buttons, settings results and
 * exitView, to that child. It casts the child to SelectRfidTag or SearchRfidTag by the selected
 * tab position, which matches because only selectFragmentView assigns mFragmentView, for the tab
 * just selected. Loading only checks for a UHF module, and its result goes into each child's
 * constructor.
 */
package com.ellevio.app.reader.activity.view;

import android.content.Intent;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.search.fragment.SearchRfidTag;
import com.ellevio.app.reader.activity.view.search.fragment.SelectRfidTag;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

/**
 * Search screen: the Select tab runs an inventory to pick a tag (SelectRfidTag), the Search tab
 * runs one until the picked EPC is read again (SearchRfidTag). The pick reaches this view through
 * MainActivity.onValueSelected and setData, and is handed to each new fragment.
 */
public class ViewSearchRfidTag extends BaseView implements View.OnClickListener {

    //////////////////////////////////////////////////////////////////////////
    // Constant

    private static final int POS_SELECT_TAG = 0;
    /**
     * Tab positions follow the order in which initView adds the tabs: Select first, Search second.
     */
    private static final int POS_SEARCH_TAG = 1;

    // Settings caller code of this screen; 1 to 5, 7 and 8 belong to the other screens.
    private static final int SETTING_SEARCH_RFID_TAG = 6;

    //////////////////////////////////////////////////////////////////////////
    // Member Variable

    private TabLayout mTabLayout;
    /**
     * Action starts or stops the child's work, setting opens the RFID settings screen, and clear
     * is forwarded to the child.
     */
    private Button btnAction;
    private Button btnSetting;
    private Button btnClear;

    /**
     * Child for the selected tab; null until loadedProperties builds the first one, and every
     * forwarding step is skipped while it is null.
     */
    private Fragment mFragmentView;
    /**
     * Starts empty, so the first children get the empty string until a tag is picked.
     */
    private String mSelectData;

    /**
     * Volatile so that the value written by loadedProperties is seen by whichever thread builds
     * the next fragment.
     */
    private volatile boolean mIsInitialize;

    //////////////////////////////////////////////////////////////////////////
    // Constructor

    public ViewSearchRfidTag() {
        TAG = ViewSearchRfidTag.class.getCanonicalName();
        mId = 1004;

        mSelectData = "";
        mIsInitialize = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // BaseView Override Method

    @Override
    protected int getInflateResId() {
        return R.layout.view_search_rfid_tag;
    }

    @Override
    protected void initView() {

        // The tabs are added in code, so the order of these two calls defines POS_SELECT_TAG and
        // POS_SEARCH_TAG.
        mTabLayout = (TabLayout)mView.findViewById(R.id.tab_layout_search_rfid_tag);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_select));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_search));
        // The listener is added after both tabs, so the automatic selection of the first tab
        // reaches no listener and no child exists before loadedProperties.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each change to the other tab replaces the child; reselecting the current tab
                // builds nothing.
                selectFragmentView(tab.getPosition());
                ATLog.i(TAG, 3, "INFO. $addOnTabSelectedListener.onTabSelected(%d)", tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ATLog.i(TAG, 3, "INFO. $addOnTabSelectedListener.onTabUnselected(%d)", tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ATLog.i(TAG, 3, "INFO. $addOnTabSelectedListener.onTabReselected(%d)", tab.getPosition());
            }
        });

        btnAction = (Button)mView.findViewById(R.id.action);
        btnAction.setOnClickListener(this);

        btnSetting = (Button)mView.findViewById(R.id.setting);
        btnSetting.setOnClickListener(this);

        btnClear = (Button)mView.findViewById(R.id.clear);
        btnClear.setOnClickListener(this);

        ATLog.i(TAG, 3, "INFO. initView()");
    }

    @Override
    protected void exitView() {

        // Both fragments stop a running inventory and wait for Stop in their exitView.
        if ( mFragmentView != null ) {
            // The selected position chooses the cast; the child was built for that same tab in
            // selectFragmentView.
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).exitView();
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).exitView();
                    break;
            }
        }

        ATLog.i(TAG, 3, "INFO. exitView()");
    }

    @Override
    protected void enableWidgets(boolean isEnabled) {
        super.enableWidgets(isEnabled);

        if ( getReader() != null ) {
            // With no reader the tab bar's enabled state is left as it was; with one, the tabs
            // need mIsEnabled and a UHF module.
            mTabLayout.setEnabled(mIsEnabled && getReader().getRfidUhf() != null);
        }

        // Only the action button follows the argument directly, so a running search can be
        // stopped. Setting and clear follow mIsEnabled.
        btnAction.setEnabled(isEnabled);
        btnSetting.setEnabled(mIsEnabled);
        btnClear.setEnabled(mIsEnabled);

        ATLog.i(TAG, 3, "INFO. enableWidgets(%s)", isEnabled);
    }

    @Override
    protected void completeSetting(int requestCode, Intent data) {

        // Settings results go only to the child of the current tab.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).completeSetting(requestCode, data);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).completeSetting(requestCode, data);
                    break;
            }
        }

        ATLog.i(TAG, 3, "INFO. completeSetting()");
    }

    /**
     * Both tabs run UHF inventories, so a reader without a UHF module fails loading.
     */
    @Override
    protected boolean loadingProperties() {

        if ( getReader().getRfidUhf() == null ) {
            ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");
            return false;
        }

        ATLog.i(TAG, 3, "INFO. loadingProperties()");
        return true;
    }

    @Override
    protected void loadedProperties(boolean isInitialized) {
        // Stored before any fragment is created, because selectFragmentView hands this flag to
        // each new fragment.
        mIsInitialize = isInitialized;
        enableWidgets(mIsInitialize);

        // The select tab is already selected, so select() reports a reselect; the fragment is
        // built by hand.
        mTabLayout.setScrollPosition(POS_SELECT_TAG, 0.0f, true);
        mTabLayout.getTabAt(POS_SELECT_TAG).select();
        selectFragmentView(POS_SELECT_TAG);

        ATLog.i(TAG, 3, "INFO. loadedProperties() - [%s]", isInitialized);
    }

    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object data) {
        // Connection changes are only logged; the child is not told.
        ATLog.i(TAG, 3, "EVENT. onReaderStateChanged([%s], %s)", reader, state);
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode error, ActionState state, Object data) {

        // Undoes the enableWidgets(false) of the action button; while an action runs only the
        // action button stays usable.
        enableWidgets(true);

        if ( mFragmentView != null ) {
            // The child sees the new state before the button label changes.
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
            }

            // Example: a Stop event labels the button start, and any other state labels it stop;
            // the label only changes while a child exists.
            if ( state == ActionState.Stop ) {
                btnAction.setText(R.string.action_start);
            } else {
                btnAction.setText(R.string.action_stop);
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, error, state);
    }

    @Override
    public void onReaderReadTag(ATEAReader reader, String epc, Object data) {

        // Tags read go to the child of the current tab; this view keeps none of them.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderReadTag(reader, epc, data);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderReadTag(reader, epc, data);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderReadTag([%s], [%s])", reader, epc);
    }

    @Override
    public void onReaderAccessResult(ATEAReader reader, ResultCode error, ActionState mode, String epc, String data, Object userdata) {

        // Access results are only routed to the child and logged.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s])", reader, error, mode, epc, data);
    }

    @Override
    public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String barcode, String codeId, Object userdata) {

        // Barcodes are routed to the child like tags; this view does not act on them.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderReadBarcode(reader, type, barcode, codeId, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderReadBarcode(reader, type, barcode, codeId, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, barcode, codeId);
    }

    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object userdata) {

        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);
    }

    @Override
    public void onReaderPowerGainChanged(ATEAReader reader, int powerGain, Object userdata) {

        // Power changes go to the child only; this screen shows no power of its own.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, powerGain);
    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int batteryState, Object userdata) {

        // Battery state goes to the child only.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderBatteryState([%s], %d)", reader, batteryState);
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object userdata) {

        // Key events go to the child; this view does not act on the trigger itself.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_SELECT_TAG:
                    ((SelectRfidTag)mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
                    break;
                case POS_SEARCH_TAG:
                    ((SearchRfidTag)mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, type, state);
    }

    //////////////////////////////////////////////////////////////////////////
    // View.OnClickListener Override Method

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {
            case R.id.action:
                if ( mFragmentView != null ) {
                    // Example: pressing start disables all widgets; when the reader reports a
                    // running state, onReaderActionChanged re-enables only action, now labelled
                    // stop; when it reports Stop, setting, clear and tabs return too.
                    enableWidgets(false);
                    switch ( mTabLayout.getSelectedTabPosition() ) {
                        case POS_SELECT_TAG:
                            ((SelectRfidTag)mFragmentView).action();
                            break;
                        case POS_SEARCH_TAG:
                            ((SearchRfidTag)mFragmentView).action();
                            break;
                    }
                }
                ATLog.i(TAG, 3, "INFO. onClick() - action");
                break;
            case R.id.setting:
                // The result comes back through completeSetting to the child that is current then.
                showRfidSetting(SETTING_SEARCH_RFID_TAG);
                ATLog.i(TAG, 3, "INFO. onClick() - setting");
                break;
            case R.id.clear:
                // Clear is forwarded without disabling any widget.
                if ( mFragmentView != null ) {
                    switch ( mTabLayout.getSelectedTabPosition() ) {
                        case POS_SELECT_TAG:
                            ((SelectRfidTag)mFragmentView).clear();
                            break;
                        case POS_SEARCH_TAG:
                            ((SearchRfidTag)mFragmentView).clear();
                            break;
                    }
                }
                ATLog.i(TAG, 3, "INFO. onClick() - clear");
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Internal Helper Method

    /**
     * Every tab change builds a fresh fragment; only the picked EPC carries over. It is handed in
     * before the fragment is attached, because both fragments read it only when their view is
     * created.
     */
    private void selectFragmentView(int pos) {

        switch ( pos ) {
            case POS_SELECT_TAG:
                // The load result stored by loadedProperties goes into the constructor of every
                // child.
                mFragmentView = new SelectRfidTag(getReader(), mIsInitialize);
                ((SelectRfidTag)mFragmentView).setData(mSelectData);
                break;
            case POS_SEARCH_TAG:
                mFragmentView = new SearchRfidTag(getReader(), mIsInitialize);
                ((SearchRfidTag)mFragmentView).setData(mSelectData);
                break;
        }

        // replace removes the previous child from the container; commit is asynchronous, so the
        // new child's view is created later, after setData has run.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container_search_rfid_tag, mFragmentView);
        transaction.commit();

        ATLog.i(TAG, 3, "INFO. selectFragmentView(%d)", pos);
    }

    /**
     * The EPC picked on the select tab (or the empty string after its clear). MainActivity calls
     * this from SelectRfidTag.IValueSelectedListener; the next fragment built gets it.
     */
    public void setData(String value) {
        // Only stored: the child already shown is not updated.
        mSelectData = value;
        ATLog.i(TAG, 3, "INFO. setData(%s)", mSelectData);
    }
}
