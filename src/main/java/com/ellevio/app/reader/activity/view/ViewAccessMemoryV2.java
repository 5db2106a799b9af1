/*
 * Runs a reader screen for accessing tag memory, with a tab bar above a container that holds one
 * child fragment per tab. setEpcData() stores a tag's EPC. loadingProperties() then prepares the
 * RFID module, and if an EPC is set, it narrows operations to that tag with select mask 0.
 * loadedProperties() builds the first fragment, passing it the load result and the EPC. After
 * that, the Start, Clear and Setting buttons, the settings result and the reader events are each
 * forwarded to the held fragment, chosen by the selected tab position. exitView() stops any
 * running action and blocks until the reader reports Stop or is no longer connected.
 */
package com.ellevio.app.reader.activity.view;

import android.content.Intent;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.view.access.v2.fragment.AccessAuthenticateMemory;
import com.ellevio.app.reader.activity.view.access.v2.fragment.AccessUntraceableMemory;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.WaitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.module.rfid.uhf.params.SelectMask6cParam;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;
import com.ellevio.lib.module.rfid.uhf.types.SelectFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionFlag;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ViewAccessMemoryV2 extends BaseView implements View.OnClickListener {

    /**
     * Tab positions that decide which fragment class mFragmentView is cast to. They must match the
     * order in which tabs are added in initView().
     */
    private static final int POS_UNTRACEABLE_MEMORY = 0;
    private static final int POS_AUTHENTICATE_MEMORY = 1;

    /**
     * Bits per hex character: the mask length in bits is the EPC string length times this.
     */
    private static final int NIBBLE_UNIT = 4;
    /**
     * Bit offset in the EPC bank where the mask starts when the displayed tag includes the PC
     * word. It is doubled when the PC is not shown.
     */
    private static final int MASK_EPC_OFFSET = 16;

    private TabLayout mTabLayout;
    /**
     * The fragment for the selected tab, rebuilt by selectFragmentView() on each selection. Every
     * forwarding method skips its work while this is null.
     */
    private Fragment mFragmentView;

    private Button btnAction;
    private Button btnClear;
    private Button btnSetting;

    /**
     * EPC handed in by setEpcData(). It drives both the select mask in loadingProperties() and the
     * value given to each new fragment. exitView() resets it to empty.
     */
    private String mEpcData;

    /**
     * Result of loadingProperties(), passed to each fragment's constructor. It is written from
     * loadedProperties(), hence volatile.
     */
    private volatile boolean mIsInitialize;

    public ViewAccessMemoryV2() {
        TAG = ViewAccessMemoryV2.class.getCanonicalName();
        mId = 1003;

        mTabLayout 		= null;
        mFragmentView 	= null;
        mIsInitialize	= false;

        // The field is still null here, so a new view always starts with an empty EPC and sets no
        // mask unless setEpcData() is called before loading.
        if ( StringUtil.isNullOrEmpty(mEpcData)) {
            mEpcData = "";
        }
    }

    @Override
    protected void initView() {
        //
        // Setting tab layout.

        mTabLayout          = (TabLayout) mView.findViewById(R.id.tab_layout_access_memory_v2);
        // Only the untraceable tab is added here, at position 0.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_untraceable));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a fresh fragment, so input held by the previous tab's
                // fragment is not carried over.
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

        //
        // Get widget controls

        btnAction       = (Button) mView.findViewById(R.id.action);
        btnAction.setOnClickListener(this);

        btnSetting      = (Button) mView.findViewById(R.id.setting);
        btnSetting.setOnClickListener(this);

        btnClear        = (Button) mView.findViewById(R.id.clear);
        btnClear.setOnClickListener(this);

        ATLog.i(TAG, 3, "INFO. initView()");
    }

    @Override
    protected void exitView() {

        // Hides any wait dialog first, so it does not outlive the view.
        WaitDialog.hide();

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).exitView();   break;
                case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).exitView();  break;

            }
        }

        // Clears the EPC so the next load does not reuse this tag's select mask.
        mEpcData = "";

        // Stops a running RFID action before leaving.
        if ( getReader().getAction() != ActionState.Stop && getReader().getRfidUhf() != null ) {

            getReader().getRfidUhf().stop();

            // Polls every 50 ms until the reader reports Stop. The loop also ends if the
            // connection drops, since a disconnected reader may never report Stop. An interrupt is
            // only logged and the loop goes on polling.
            while ( getReader().getAction() != ActionState.Stop && getReader().getState() == ConnectState.Connected ) {

                try {
                    ATLog.i(TAG, 3, "exitView() - wait for action stop.");
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "exitView() - Falied to sleep for thread");
                }

            }
        }

        ATLog.i(TAG, 3, "INFO. exitView()");
    }

    @Override
    protected void enableWidgets(boolean flag) {
        super.enableWidgets(flag);

        if ( getReader() != null ) {
            // The tabs can change only when the base class's enabled flag is set and the reader
            // has a UHF module. With no reader, the tab state is left as it was.
            mTabLayout.setEnabled(mIsEnabled && getReader().getRfidUhf() != null );
        }

        // Start/Stop follows the caller's flag, while Setting and Clear follow mIsEnabled from the
        // base class. During a running action, only the Stop button can therefore be live.
        btnAction.setEnabled(flag);
        btnSetting.setEnabled(mIsEnabled);
        btnClear.setEnabled(mIsEnabled);

        ATLog.i(TAG, 3, "INFO. enableWidgets(%s)", flag);
    }

    @Override
    protected void completeSetting(int requestCode, Intent data) {

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                // Passes the settings result to the current tab's fragment. The request code is
                // the one showRfidSetting() was given in onClick().
                case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).completeSetting(requestCode, data);   break;
                case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).completeSetting(requestCode, data);  break;

            }
        }

        ATLog.i(TAG, 3, "INFO. completeSetting()");
    }

    @Override
    protected boolean loadingProperties() {

        // Every device type other than ATD100 has its action key turned off here. A failure aborts
        // loading with false.
        if ( getReader().getDeviceType() != DeviceType.ATD100 ) {
            try {
                getReader().setUseActionKey(false);
            } catch (ATException e) {
                ATLog.e(TAG, "ERROR. loadingProperties() - Failed to disabled key action");
                return false;
            }
        }

        if ( getReader().getRfidUhf() == null ) {
            ATLog.e(TAG, "ERROR. loadingProperties() - Failed to get rfid instance");
            return false;
        }

        // A tag handed over from Inventory goes in select mask 0, as Inventory's select mask
        // does, so the operation acts on that tag and not on the first one in the field.
        if ( !StringUtil.isNullOrEmpty(mEpcData) ) {
            try {
                boolean displayPc;
                // Reads the display-PC setting from the device config. Over USB, the setting is
                // keyed by the USB device's stored type and address; otherwise it is keyed by the
                // reader's own type and address.
                if ( getReader().getTransport().getConnectType() == ConnectType.USB ) {
                    DeviceItem item = GlobalData.DataManager.getUsbDeviceInfo();
                    displayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), item.getType(), item.getAddress(), "rfid tag display pc");
                } else {
                    displayPc = (boolean) GlobalData.getDeviceConfig(getActivity().getApplicationContext(), getReader().getDeviceType(), getReader().getAddress(), "rfid tag display pc");
                }
                // Example: with PC shown and EPC "3000ABCD", the mask starts at bit 16 with length
                // 8 × 4 = 32 bits. With PC hidden, it starts at bit 32. The mask is matched
                // against the EPC bank and applied to the SL flag.
                getReader().getRfidUhf().setSelectMask6c(0, new SelectMask6cParam(true, Mask6cTarget.SL, Mask6cAction.AB, BankType.EPC,
                        displayPc ? MASK_EPC_OFFSET : (MASK_EPC_OFFSET * 2), mEpcData, mEpcData.length() * NIBBLE_UNIT));
                // Slots 1 through 7 are turned off, so only slot 0's mask filters the field.
                for ( int i = 1; i < 8; i++ ) {
                    getReader().getRfidUhf().setSelectMask6cEnabled(i, false);
                }
                // Selects by the SL flag and the AB session flag, in line with the mask's SL
                // target and AB action.
                getReader().getRfidUhf().setSelectFlag(SelectFlag.SL);
                getReader().getRfidUhf().setSessionFlag(SessionFlag.AB);
            } catch (ATException e) {
                ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to set selection mask 6c [%s]", mEpcData);
                mLoadingError = e;
                return false;
            } catch (RuntimeException e) {
                ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to get global data(%s)", "rfid tag display pc");
                return false;
            }
        }

        ATLog.i(TAG, 3, "INFO. loadingProperties()");

        return true;
    }

    @Override
    protected void loadedProperties(boolean result) {
        // Stored before any fragment is built, because selectFragmentView() passes this value to
        // the fragment constructor.
        mIsInitialize = result;

        enableWidgets(result);

        // Tab 0 is normally already selected, in which case select() reports only a reselection,
        // which just logs. The fragment is therefore built explicitly here.
        mTabLayout.setScrollPosition(0, 0, true);
        mTabLayout.getTabAt(POS_UNTRACEABLE_MEMORY).select();

        selectFragmentView(POS_UNTRACEABLE_MEMORY);

        ATLog.i(TAG, 3, "INFO. loadedProperties() - [%s]", result);
    }

    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object tag) {
        if ( state == ConnectState.Connected ) {

        } else if ( state == ConnectState.Disconnected ) {

        }

        ATLog.i(TAG, 3, "EVENT. onReaderStateChanged([%s], %s)", reader, state);
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode result, ActionState action, Object tag) {

        // Widgets are unlocked on every action change. This ends the disabled state set by the
        // action button in onClick().
        enableWidgets(true);

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).onReaderActionChanged(reader, result, action, tag);   break;
                case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).onReaderActionChanged(reader, result, action, tag);  break;

            }
        }

        // The button label shows the next step: Start once the reader has stopped, Stop while any
        // other action state is reported.
        if ( action == ActionState.Stop ) {
            btnAction.setText(R.string.action_start);

        } else {
            btnAction.setText(R.string.action_stop);
        }

        ATLog.i(TAG, 3, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, result, action);
    }

    @Override
    public void onReaderReadTag(ATEAReader reader, String tag, Object data) {
        ATLog.i(TAG, 3, "EVENT. onReaderReadTag([%s], [%s])", reader, tag);
    }

    @Override
    public void onReaderAccessResult(ATEAReader reader, ResultCode result, ActionState action, String tag, String data, Object extra) {

        // Access results go only to the fragment of the selected tab. With no fragment held, they
        // are just logged.
        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:
                    ((AccessUntraceableMemory) mFragmentView).onReaderAccessResult(reader, result, action, tag, data, extra);
                    break;

                case POS_AUTHENTICATE_MEMORY:
                    ((AccessAuthenticateMemory) mFragmentView).onReaderAccessResult(reader, result, action, tag, data, extra);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderAccessResult([%s], [%s], %s, [%s], [%s])", reader, result, action, tag, data);
    }

    @Override
    public void onReaderReadBarcode(ATEAReader reader, BarcodeType type, String data, String code, Object extra) {
        ATLog.i(TAG, 3, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", reader, type, data, code);
    }

    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode type, Object extra) {

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:
                    ((AccessUntraceableMemory) mFragmentView).onReaderOperationModeChanged(reader, type, extra);
                    break;

                case POS_AUTHENTICATE_MEMORY:
                    ((AccessAuthenticateMemory) mFragmentView).onReaderOperationModeChanged(reader, type, extra);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, type);
    }

    @Override
    public void onReaderPowerGainChanged(ATEAReader reader, int gain, Object extra) {

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).onReaderPowerGainChanged(reader, gain, extra);   break;
                case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).onReaderPowerGainChanged(reader, gain, extra);  break;

            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderPowerGainChanged([%s], %d)", reader, gain);
    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int level, Object extra) {

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:
                    ((AccessUntraceableMemory) mFragmentView).onReaderBatteryState(reader, level, extra);
                    break;

                case POS_AUTHENTICATE_MEMORY:
                    ((AccessAuthenticateMemory) mFragmentView).onReaderBatteryState(reader, level, extra);
                    break;
            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderBatteryState([%s], %d)", reader, level);
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object extra) {

        if ( mFragmentView != null ) {
            switch (mTabLayout.getSelectedTabPosition()) {
                case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).onReaderKeyChanged(reader, type, state, extra);    break;
                case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).onReaderKeyChanged(reader, type, state, extra);   break;

            }
        }

        ATLog.i(TAG, 3, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, type, state);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.action: {

                // With no fragment there is nothing to run, so the widgets are left as they are.
                if ( mFragmentView != null ) {
                    // Once started, widgets stay disabled until onReaderActionChanged() re-enables them.
                    enableWidgets(false);

                    switch (mTabLayout.getSelectedTabPosition()) {
                        case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).action();   break;
                        case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).action();  break;

                    }
                    // A start the reader refused sends no event, so the widgets are unlocked here.
                    if ( getReader().getAction() == ActionState.Stop ) enableWidgets(true);
                }

                ATLog.i(TAG, 3, "INFO. onClick() - action");
            } break;

            case R.id.clear: {

                if ( mFragmentView != null ) {

                    // The buttons are set directly here and not through enableWidgets(), so the
                    // tab layout keeps its state. All three are re-enabled afterwards, whatever
                    // mIsEnabled holds.
                    btnAction.setEnabled(false);
                    btnClear.setEnabled(false);
                    btnSetting.setEnabled(false);

                    switch (mTabLayout.getSelectedTabPosition()) {
                        case POS_UNTRACEABLE_MEMORY:    ((AccessUntraceableMemory) mFragmentView).clear();   break;
                        case POS_AUTHENTICATE_MEMORY:   ((AccessAuthenticateMemory) mFragmentView).clear();  break;

                    }

                    btnAction.setEnabled(true);
                    btnClear.setEnabled(true);
                    btnSetting.setEnabled(true);
                }

                ATLog.i(TAG, 3, "INFO. onClick() - clear");
            } break;

            case R.id.setting: {
                // As with Clear, the buttons are locked only while showRfidSetting() runs and are
                // then re-enabled unconditionally. The settings result comes back later through
                // completeSetting().
                btnAction.setEnabled(false);
                btnClear.setEnabled(false);
                btnSetting.setEnabled(false);

                // Request codes for the settings screen of each tab
                switch ( mTabLayout.getSelectedTabPosition() ) {
                    case POS_UNTRACEABLE_MEMORY:    showRfidSetting(7);	break;
                    case POS_AUTHENTICATE_MEMORY:   showRfidSetting(8);	break;
                }

                btnAction.setEnabled(true);
                btnClear.setEnabled(true);
                btnSetting.setEnabled(true);

                ATLog.i(TAG, 3, "INFO. onClick() - setting");
            } break;

        }
    }

    private void removeFragmentView() {

        // With no fragment held, an empty transaction is committed.
        FragmentTransaction tx = getFragmentManager().beginTransaction();

        if ( mFragmentView != null ) {
            tx.remove(mFragmentView);
        }

        tx.commit();

        ATLog.i(TAG, 3, "INFO. removeFragmentView()");
    }

    private void replaceFragmentView(int position) {

        FragmentTransaction tx = getFragmentManager().beginTransaction();
        // Replaces whatever fragment is in the container with mFragmentView. The position is used
        // only for the log line.
        tx.replace(R.id.container_access_memory_v2, mFragmentView);
        tx.commit();

        ATLog.i(TAG, 3, "INFO. replaceFragmentView(%d)", position);
    }

    private void selectFragmentView(int position) {

        switch(position) {
            case POS_UNTRACEABLE_MEMORY:
                // The EPC is handed to the fragment only when one is set, so the fragment keeps
                // its own default otherwise.
                mFragmentView = new AccessUntraceableMemory(getReader(), mIsInitialize);
                if ( !StringUtil.isNullOrEmpty(mEpcData) ) {
                    ((AccessUntraceableMemory) mFragmentView).setEpcData(mEpcData);
                }
                break;

            case POS_AUTHENTICATE_MEMORY:
                mFragmentView = new AccessAuthenticateMemory(getReader(), mIsInitialize);
                if ( !StringUtil.isNullOrEmpty(mEpcData) ) {
                    ((AccessAuthenticateMemory) mFragmentView).setEpcData(mEpcData);
                }
                break;
        }

        replaceFragmentView(position);

        ATLog.i(TAG, 3, "INFO. selectFragmentView(%d)", position);
    }

    public void setEpcData(String data) {
        // For the EPC to take effect as a select mask, this must be called before
        // loadingProperties(). A fragment built later also receives it from selectFragmentView().
        mEpcData = data;

        ATLog.i(TAG, 3, "INFO. setEpcData(%s)", data);
    }

    @Override
    protected int getInflateResId() {
        // Layout that provides the tab layout, the fragment container and the three buttons looked
        // up in initView().
        return R.layout.view_access_memory_v2;
    }
}
