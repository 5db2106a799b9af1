/*
 * A reader screen that performs RFID tag memory operations, showing one operation fragment at a
 * time under a tab bar with read, write and lock tabs. Each tab selection builds a new fragment of
 * the matching class and swaps it into the container. Button clicks and reader events are passed
 * on to the current fragment, cast according to the selected tab position. Pending write data set
 * through setWriteData makes loadedProperties open the write tab and is handed to the write
 * fragment. exitView stops any running RFID action and waits until it has stopped or the reader
 * disconnects.
 */
package com.ellevio.app.reader.activity.view;

import android.content.Intent;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.access.fragment.AccessKillMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessLockMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessReadMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessWriteMemory;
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
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ViewAccessMemory extends BaseView implements View.OnClickListener {

    //////////////////////////////////////////////////////////////////////////
    // Constant

    private static final int POS_READ_MEMORY = 0;
    /**
     * Tab positions used by every switch to choose the fragment class; positions 0 to 2 follow the
     * order in which initView adds the read, write and lock tabs.
     */
    private static final int POS_WRITE_MEMORY = 1;
    private static final int POS_LOCK_MEMORY = 2;
    private static final int POS_KILL_MEMORY = 3;

    //////////////////////////////////////////////////////////////////////////
    // Member Variable

    private TabLayout mTabLayout;
    private Button btnAction;
    private Button btnSetting;

    private Button btnClear;
    /**
     * Fragment currently shown. Its concrete class always matches the tab position it was built
     * for, and every forwarding switch relies on that to cast it. It stays null until the first
     * selectFragmentView call.
     */
    private Fragment mFragmentView;
    /**
     * Data waiting for the write tab. When it is non-empty, loadedProperties opens the write tab
     * and selectFragmentView passes it to the write fragment. exitView resets it to empty.
     */
    private String mWriteData;

    /**
     * Result of property loading, set in loadedProperties and passed to the constructor of every
     * fragment built afterwards.
     */
    private volatile boolean mIsInitialize;

    //////////////////////////////////////////////////////////////////////////
    // Constructor

    public ViewAccessMemory() {
        TAG = ViewAccessMemory.class.getCanonicalName();
        mId = 1002;

        // Starts with no pending write data, so the first loadedProperties opens the read tab
        // unless setWriteData is called before it.
        if ( StringUtil.isNullOrEmpty(mWriteData) ) {
            mWriteData = "";
        }

        mIsInitialize = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // BaseView Override Method

    @Override
    protected int getInflateResId() {
        return R.layout.view_access_memory;
    }

    @Override
    protected void initView() {

        // The tab bar's listener is attached after the three addTab calls, so adding the tabs does
        // not build any fragment. The first fragment is built in loadedProperties.
        mTabLayout = (TabLayout)mView.findViewById(R.id.tab_layout_access_memory);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_read));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_write));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_lock));
        // Only a change of selection builds a fragment. Reselecting the current tab just logs, so
        // the shown fragment and its state are kept.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

        // All three buttons are routed to onClick, which tells them apart by view id.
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

        // Teardown order: hide any wait dialog, let the current fragment clean up, clear pending
        // write data, then stop the reader.
        WaitDialog.hide();

        // The fragment's exitView is chosen by the selected tab, which matches the fragment's
        // class because selectFragmentView built it from that position.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).exitView();
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).exitView();
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).exitView();
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).exitView();
                    break;
            }
        }

        // Clearing this makes the next loadedProperties open the read tab instead of reusing old
        // write data.
        mWriteData = "";
        if ( getReader().getAction() != ActionState.Stop ) {
            if ( getReader().getRfidUhf() != null ) {
                // A stop request alone does not end the action. The loop below polls the action
                // state every 50 ms until it reports Stop.
                getReader().getRfidUhf().stop();
                // The loop also ends when the reader is no longer Connected, so a disconnect
                // during the stop cannot keep it spinning. An interrupted sleep is logged and
                // polling continues.
                while ( getReader().getAction() != ActionState.Stop && getReader().getState() == ConnectState.Connected) {
                    try {
                        ATLog.i(TAG, 3, "exitView() - wait for action stop.");
                        Thread.sleep(50);
                    } catch ( InterruptedException e ) {
                        ATLog.e(TAG, e, "exitView() - Failed to sleep for thread");
                    }
                }
            }
        }

        ATLog.i(TAG, 3, "INFO. exitView()");
    }

    @Override
    protected void enableWidgets(boolean isEnabled) {
        super.enableWidgets(isEnabled);

        if ( getReader() != null ) {
            // The tab bar uses the base class flag mIsEnabled rather than the argument, and is
            // enabled only when an RFID module is present. With no reader it keeps its previous
            // enabled state.
            mTabLayout.setEnabled(mIsEnabled && getReader().getRfidUhf() != null);
        }

        // Only the action button follows the argument directly. Setting and clear follow
        // mIsEnabled, like the tab bar.
        btnAction.setEnabled(isEnabled);
        btnSetting.setEnabled(mIsEnabled);
        btnClear.setEnabled(mIsEnabled);

        ATLog.i(TAG, 3, "INFO. enableWidgets(%s)", isEnabled);
    }

    @Override
    protected void completeSetting(int requestCode, Intent data) {

        // The result of a settings screen is passed to the fragment of the selected tab, which
        // uses requestCode to tell which settings it belongs to.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).completeSetting(requestCode, data);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).completeSetting(requestCode, data);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).completeSetting(requestCode, data);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).completeSetting(requestCode, data);
                    break;
            }
        }

        ATLog.i(TAG, 3, "INFO. completeSetting()");
    }

    @Override
    protected boolean loadingProperties() {

        // On device types other than ATD100, the action key is switched off. Any failure makes
        // loading report false.
        if ( getReader().getDeviceType() != DeviceType.ATD100) {
            try {
                getReader().setUseActionKey(false);
            } catch ( ATException e ) {
                ATLog.e(TAG, "ERROR. loadingProperties() - Failed to disabled key action");
                return false;
            }
        }

        // Without an RFID module none of the memory operations can run, so loading fails.
        if ( getReader().getRfidUhf() == null ) {
            ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");
            return false;
        }

        ATLog.i(TAG, 3, "INFO. loadingProperties()");

        return true;
    }

    @Override
    protected void loadedProperties(boolean isInitialized) {
        // Stored before any fragment is built below, so that fragment receives the loading result
        // in its constructor.
        mIsInitialize = isInitialized;
        enableWidgets(mIsInitialize);

        // With no pending write data the read tab is opened. Otherwise the write tab is selected,
        // which fires onTabSelected and builds the write fragment with that data.
        if ( StringUtil.isNullOrEmpty(mWriteData) ) {
            mTabLayout.setScrollPosition(POS_READ_MEMORY, 0.0f, true);
            mTabLayout.getTabAt(POS_READ_MEMORY).select();
            // Selecting a tab that is already selected fires only onTabReselected, which builds
            // nothing. The read fragment is therefore built here directly.
            selectFragmentView(POS_READ_MEMORY);
        } else {
            mTabLayout.setScrollPosition(POS_WRITE_MEMORY, 0.0f, true);
            mTabLayout.getTabAt(POS_WRITE_MEMORY).select();
        }

        ATLog.i(TAG, 3, "INFO. loadedProperties() - [%s]", isInitialized);
    }

    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object data) {
        ATLog.i(TAG, 3, "EVENT. onReaderStateChanged([%s], %s)", reader, state);
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode error, ActionState state, Object data) {

        // Every action change re-enables the widgets, which onClick disabled when an operation was
        // started.
        enableWidgets(true);

        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory) mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory) mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory) mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory) mFragmentView).onReaderActionChanged(reader, error, state, data);
                    break;
            }

            // The action button toggles its label: after a Stop it offers start again, and during
            // any other state it offers stop.
            if ( state == ActionState.Stop ) {
                btnAction.setText(R.string.action_start);
            } else {
                btnAction.setText(R.string.action_stop);
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderActionChanged([%s], %s, %s)",  reader, error, state);
    }

    @Override
    public void onReaderReadTag(ATEAReader reader, String epc, Object data) {
        ATLog.i(TAG, 3, "EVENT. onReaderReadTag([%s], [%s])", reader, epc);
    }

    @Override
    public void onReaderAccessResult(ATEAReader reader, ResultCode error, ActionState mode, String epc, String data, Object userdata) {

        // Tag access results go only to the current fragment. The host itself only logs them.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).onReaderAccessResult(reader, error, mode, epc, data, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s])", reader, error, mode, epc, data);
    }

    @Override
    public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String epc, String barcode, Object userdata) {
        ATLog.i(TAG, 3, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, epc, barcode);
    }

    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object userdata) {

        // Operation mode, power gain, battery and key events are passed to the current fragment in
        // the same way, by a cast chosen from the selected tab.
        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).onReaderOperationModeChanged(reader, mode, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);
    }

    @Override
    public void onReaderPowerGainChanged(ATEAReader reader, int powerGain, Object userdata) {

        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).onReaderPowerGainChanged(reader, powerGain, userdata);
                    break;
            }
        }


        ATLog.i(TAG, 3, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, powerGain);
    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int batteryState, Object userdata) {

        if ( mFragmentView != null ) {
            switch ( mTabLayout.getSelectedTabPosition() ) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory)mFragmentView).onReaderBatteryState(reader, batteryState, userdata);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderBatteryState([%s], %d)", reader, batteryState);
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object userdata) {

        // Key events reach the fragment so that a hardware key can drive its operation.
        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_READ_MEMORY:
                    ((AccessReadMemory) mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
                    break;
                case POS_WRITE_MEMORY:
                    ((AccessWriteMemory) mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
                    break;
                case POS_LOCK_MEMORY:
                    ((AccessLockMemory) mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
                    break;
                case POS_KILL_MEMORY:
                    ((AccessKillMemory) mFragmentView).onReaderKeyChanged(reader, type, state, userdata);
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
                // Without a fragment the click only logs. This happens before loadedProperties has
                // built the first one.
                if ( mFragmentView != null ) {
                    // Once started, the widgets stay disabled until the reader reports an action
                    // change through onReaderActionChanged.
                    enableWidgets(false);
                    // The fragment's action() starts or stops its operation. Completion arrives
                    // later through onReaderActionChanged and onReaderAccessResult.
                    switch ( mTabLayout.getSelectedTabPosition() ) {
                        case POS_READ_MEMORY:
                            ((AccessReadMemory) mFragmentView).action();
                            break;
                        case POS_WRITE_MEMORY:
                            ((AccessWriteMemory) mFragmentView).action();
                            break;
                        case POS_LOCK_MEMORY:
                            ((AccessLockMemory) mFragmentView).action();
                            break;
                        case POS_KILL_MEMORY:
                            ((AccessKillMemory) mFragmentView).action();
                            break;
                    }
                    // A start the reader refused sends no event, so the widgets are unlocked here.
                    if ( getReader().getAction() == ActionState.Stop ) enableWidgets(true);
                }
                ATLog.i(TAG, 3, "INFO. onClick() - action");
                break;
            case R.id.setting:
                // The buttons are disabled only while the settings call runs and are enabled again
                // right after it returns. The result comes back later through completeSetting.
                btnAction.setEnabled(false);
                btnClear.setEnabled(false);
                btnSetting.setEnabled(false);

                // Each tab passes its own number to showRfidSetting: read 2, write 3, lock 4, kill
                // 5.
                switch ( mTabLayout.getSelectedTabPosition() ) {
                    case POS_READ_MEMORY:
                        showRfidSetting(2);
                        break;
                    case POS_WRITE_MEMORY:
                        showRfidSetting(3);
                        break;
                    case POS_LOCK_MEMORY:
                        showRfidSetting(4);
                        break;
                    case POS_KILL_MEMORY:
                        showRfidSetting(5);
                        break;
                }

                btnAction.setEnabled(true);
                btnClear.setEnabled(true);
                btnSetting.setEnabled(true);

                ATLog.i(TAG, 3, "INFO. onClick() - setting");
                break;
            case R.id.clear:
                // The buttons are locked while the fragment clears its results, and are not
                // touched at all if no fragment exists yet.
                if ( mFragmentView != null ) {
                    btnAction.setEnabled(false);
                    btnClear.setEnabled(false);
                    btnSetting.setEnabled(false);

                    switch ( mTabLayout.getSelectedTabPosition() ) {
                        case POS_READ_MEMORY:
                            ((AccessReadMemory)mFragmentView).clear();
                            break;
                        case POS_WRITE_MEMORY:
                            ((AccessWriteMemory)mFragmentView).clear();
                            break;
                        case POS_LOCK_MEMORY:
                            ((AccessLockMemory)mFragmentView).clear();
                            break;
                        case POS_KILL_MEMORY:
                            ((AccessKillMemory)mFragmentView).clear();
                            break;
                    }

                    btnAction.setEnabled(true);
                    btnClear.setEnabled(true);
                    btnSetting.setEnabled(true);
                }

                ATLog.i(TAG, 3, "INFO. onClick() - clear");
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Internal Helper Method

    private void removeFragmentView() {

        // Builds a transaction that removes the current fragment if there is one. It is committed
        // even when nothing was added to it, and mFragmentView keeps its reference.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if ( mFragmentView != null) {
            transaction.remove(mFragmentView);
        }

        transaction.commit();

        ATLog.i(TAG, 3, "INFO. removeFragmentView()");
    }

    private void replaceFragmentView(int pos) {

        // mFragmentView must already be assigned, because it replaces whatever is in the
        // container. pos is used only in the log message.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container_access_memory, mFragmentView);
        // commit() schedules the swap on the fragment manager rather than applying it at once.
        transaction.commit();

        ATLog.i(TAG, 3, "INFO. replaceFragmentView(%d)", pos);
    }

    private void selectFragmentView(int pos) {

        // A new fragment is built on every call, so results from an earlier visit to a tab are not
        // kept. For example, read to write to read produces two separate read fragments.
        switch ( pos ) {
            case POS_READ_MEMORY:
                mFragmentView = new AccessReadMemory(getReader(), mIsInitialize);
                break;
            case POS_WRITE_MEMORY:
                mFragmentView = new AccessWriteMemory(getReader(), mIsInitialize);
                // Example: setWriteData with a non-empty EPC, then loadedProperties, selects tab
                // 1. That runs selectFragmentView(1), and the new write fragment receives the EPC
                // before it is shown.
                if ( !StringUtil.isNullOrEmpty(mWriteData) ) {
                    ((AccessWriteMemory)mFragmentView).setWriteData(mWriteData);
                }
                break;
            case POS_LOCK_MEMORY:
                mFragmentView = new AccessLockMemory(getReader(), mIsInitialize);
                break;
            case POS_KILL_MEMORY:
                mFragmentView = new AccessKillMemory(getReader(), mIsInitialize);
                break;
        }

        // For a position not listed above, the previous fragment is swapped in again.
        replaceFragmentView(pos);

        ATLog.i(TAG, 3, "INFO. selectFragmentView(%d)", pos);
    }

    public void setWriteData(String epc) {
        // Takes effect at the next loadedProperties or write tab selection, and lasts until
        // exitView clears it.
        this.mWriteData = epc;
        ATLog.i(TAG, 3, "INFO. setWriteData(%s)", mWriteData);
    }
}
