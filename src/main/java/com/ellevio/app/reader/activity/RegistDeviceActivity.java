/*
 * Lets the user pick a reader device from three tabs (classic Bluetooth, USB and Bluetooth LE) and
 * returns the chosen DeviceItem to the calling activity as an extra under ITEM. onCreate builds
 * the views through initActivity, registers one BroadcastReceiver for classic discovery and
 * location-provider events, and fills the paired lists. The single scan button calls startDiscover
 * or stopDiscover, which branch on the selected tab. Classic results arrive through mReceiver, BLE
 * results through mScanCallback, and a BLE scan also ends after a timeout posted on
 * mScanDoneHanlder. exitActivity stops any running scan before setting the result and finishing.
 */
package com.ellevio.app.reader.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.adapter.DeviceListBluetoothAdapter;
import com.ellevio.app.reader.adapter.DeviceListUsbAdapter;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.MessageBoxCancel;
import com.ellevio.app.reader.util.ui.RecyclerDividerDecoration;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is the click listener for the scan button and for every device list, so one
 * onItemClick serves all five lists and tells them apart by the RecyclerView id passed as listId.
 */
public class RegistDeviceActivity extends AppCompatActivity implements
        View.OnClickListener,
        DeviceListBluetoothAdapter.OnListClickListener,
        DeviceListUsbAdapter.OnListClickListener {

    // Log tag
    private static final String TAG = RegistDeviceActivity.class.getSimpleName();

    // Log level
    private static final int INFO = 3;

    // Activity ID
    public static final int ID = 4624;

    // Bundle item
    public static final String ITEM = "item";

    // Tab view
    private TabLayout mTabLayout;

    private static final String TAB_NAME_BLUETOOTH = "Tab_Bluetooth";

    private static final String TAB_NAME_USB = "Tab_Usb";

    private static final String TAB_NAME_BLE = "Tab_BLE";

    /**
     * These positions must match the order in which initActivity adds the tabs (Bluetooth, USB,
     * BLE), because every switch compares a tab position against them.
     */
    private static final int POS_BLUETOOTH = 0;

    private static final int POS_USB = 1;

    private static final int POS_BLE = 2;

    // Paired bluetooth device list
    private RecyclerView rvPairedBTDevices;

    // New bluetooth device list
    private RecyclerView rvNewBTDevices;

    /**
     * Container for the two Bluetooth lists. Only one of the three tab containers is meant to be
     * visible at a time, and the tab listener switches them between VISIBLE and GONE.
     */
    private LinearLayout linearBluetooth;

    /**
     * Shown by startDiscover and hidden again when the ACTION_DISCOVERY_FINISHED broadcast
     * arrives.
     */
    private ProgressBar progBluetooth;

    // New usb device list
    private RecyclerView rvUsbNewDevices;

    /**
     * Container for the USB list and the auto-connect check box. It starts out GONE.
     */
    private LinearLayout linearUsb;

    /**
     * Shown and then hidden within the same enumeration pass, so it is visible only briefly.
     */
    private ProgressBar progUsb;

    // Paired ble device list
    private RecyclerView rvPairedBLEDevices;

    // New ble device list
    private RecyclerView rvNewBLEDevices;

    /**
     * Container for the two BLE lists. It starts out GONE.
     */
    private LinearLayout linearBLE;

    /**
     * Hidden by stopDiscover, by the scan timeout, or when the user leaves the BLE tab during a
     * scan.
     */
    private ProgressBar progBLE;

    // Scan button
    private Button btnScan;

    // Usb auto connect option
    private CheckBox chkUsbAutoConnect;

    // Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter;

    // New bluetooth device adapter
    private DeviceListBluetoothAdapter adpNewBTDevices;

    // Paired bluetooth device adapter
    private DeviceListBluetoothAdapter adpPairedBTDevices;

    // New usb device adapter
    private DeviceListUsbAdapter adpUsbNewDevices;

    // New ble device adapter
    private DeviceListBluetoothAdapter adpNewBLEDevices;

    // Paired ble device adapter
    private DeviceListBluetoothAdapter adpPairedBLEDevices;

    // BLE scan timeout
    private static final int BLE_SCAN_TIMEOUT = 12 * 1000;

    // BLE scanner
    private BluetoothLeScanner mLeScanner;

    // BLE scan flag
    private volatile boolean mIsBleScanning;

    // BLE scan count
    private volatile int mBleDeviceScanCount;

    // 이전 Tab Index 값 보관
    private volatile int mPreviousTab;

    /**
     * initActivity must run before the receivers are registered and the paired lists are filled,
     * because both use btnScan, the progress bars and the adapters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_device);

        // Actionbar Setting - BACK Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default up arrow with the app's selector drawable, so the home button can
        // behave as back.
        getSupportActionBar().setHomeAsUpIndicator((getResources().getDrawable(R.drawable.actionbar_back_btn_selector)));

        // Initialize activity
        initActivity();

        // Bluetooth interface 사용 가능여부 판단
        if(GlobalData.isSupportBluetooth) {
            // mBluetoothAdapter is set only in this branch and stays null otherwise, which is why
            // the tab listener, isDiscover and exitActivity check it before use.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Register the BroadcastReceiver
            IntentFilter deviceFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The same receiver is registered once for each of the four filters. The single
            // unregisterReceiver call in onDestroy removes all of these registrations together.
            registerReceiver(mReceiver, deviceFound);

            IntentFilter deviceNameChanged = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
            registerReceiver(mReceiver, deviceNameChanged);

            IntentFilter discoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(mReceiver, discoveryStarted);

            IntentFilter discoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, discoveryFinished);

            // 페어링 된 디바이스 중 지원 장치가 있으면 리스트에 추가
            if(GlobalData.isEnableBluetooth) {
                // When Bluetooth is off at creation, the paired list stays empty for the whole
                // life of the activity, because this is the only place it is filled.
                fillPairedBluetoothDevices();
            }
        }

        // BLE interface 사용 가능여부 판단
        if(GlobalData.isSupportBluetoothLe) {
            if(GlobalData.isEnableBluetooth) {
                // The LE scanner is taken from the classic adapter, so mLeScanner is set only when
                // Bluetooth is enabled at creation.
                mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

                // 페어링 된 디바이스 중 지원 장치가 있으면 리스트에 추가
                fillPairedBleDevices();
            }

            // Location-provider changes are watched because the BLE tab blocks scanning while the
            // GPS provider is off. The receiver re-checks this state each time it changes.
            IntentFilter providerChanged = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(mReceiver, providerChanged);
        }

        mIsBleScanning = false;
        mBleDeviceScanCount = 0;
        mPreviousTab = POS_BLUETOOTH;
        // The handler is created on the main thread, so the BLE timeout runnable posted to it runs
        // on the UI thread and may touch the views directly.
        mScanDoneHanlder = new Handler();

        // initActivity has already set tab 0's container VISIBLE and the others GONE, so the
        // screen starts correct whether or not this selection fires onTabSelected.
        mTabLayout.setScrollPosition(0, 0f, true);
        mTabLayout.getTabAt(0).select();

        ATLog.i(TAG, INFO, "INFO. onCreate()");
    }

    @Override
    protected void onDestroy() {
        // Unregister BroadcastReceiver
        try {
            // A single call removes the receiver from every filter it was registered with. It
            // throws IllegalArgumentException when neither Bluetooth nor BLE is supported, because
            // then nothing was registered.
            unregisterReceiver(mReceiver);
        } catch(IllegalArgumentException e) {
            ATLog.e(TAG, e, "ERROR. onDestroy() - Receiver was not registered");
        }

        ATLog.i(TAG, INFO, "INFO. onDestroy()");

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up button behaves like back: exitActivity with no intent returns
            // RESULT_CANCELED.
            case android.R.id.home:
                exitActivity();
                ATLog.i(TAG, INFO, "INFO. onOptionsItemSelected(home)");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // exitActivity sets RESULT_CANCELED and stops any scan before the superclass handles back.
        exitActivity();
        ATLog.i(TAG, INFO, "INFO. onBackPressed()");

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.scan_device:
                // isDiscover reports only the current tab's scan, so the button acts as Stop only
                // for a scan running on the tab being shown.
                if(isDiscover()) {
                    stopDiscover();
                } else {
                    // All three new-device lists are cleared before any scan starts, not only the
                    // list for the current tab.
                    adpNewBTDevices.clear();
                    adpUsbNewDevices.clear();
                    adpNewBLEDevices.clear();

                    startDiscover();
                }
                ATLog.i(TAG, INFO, "INFO. onClick(scan_device)");
                break;
        }
    }

    /**
     * Each case copies the clicked DeviceItem into a result intent, and exitActivity returns it
     * with RESULT_OK. A click on an unknown list is only logged.
     */
    @Override
    public void onItemClick(final int listId, final View view, final int position) {
        Intent i = null;

        switch(listId) {
            case R.id.paired_device:
                i = new Intent();
                i.putExtra(ITEM, adpPairedBTDevices.getItem(position));
                exitActivity(i);
                ATLog.i(TAG, INFO, "INFO. onItemClick(paired_device, %d)", position);
                break;
            case R.id.new_bluetooth_device:
                i = new Intent();
                i.putExtra(ITEM, adpNewBTDevices.getItem(position));
                exitActivity(i);
                ATLog.i(TAG, INFO, "INFO. onItemClick(new_bluetooth_device, %d)", position);
                break;
            case R.id.new_usb_device:
                i = new Intent();
                // When auto-connect is checked, a new DeviceItem is built with the same type, name
                // and address plus the flag. When it is unchecked, the adapter's item is passed as
                // it stands.
                boolean autoConnect = chkUsbAutoConnect.isChecked();
                if(autoConnect) {
                    ConnectType type = adpUsbNewDevices.getItem(position).getConnectType();
                    String name = adpUsbNewDevices.getItem(position).getName();
                    String address = adpUsbNewDevices.getItem(position).getAddress();

                    i.putExtra(ITEM, new DeviceItem(type, name, address, autoConnect));
                } else {
                    i.putExtra(ITEM, adpUsbNewDevices.getItem(position));
                }
                exitActivity(i);
                ATLog.i(TAG, INFO, "INFO. onItemClick(new_usb_device, %d) - AutoConnect[%s]", position, autoConnect);
                break;
            case R.id.paired_ble_device:
                // Without BLE support the click is only logged and the activity stays open.
                if(GlobalData.isSupportBluetoothLe) {
                    i = new Intent();
                    i.putExtra(ITEM, adpPairedBLEDevices.getItem(position));
                    exitActivity(i);
                }
                ATLog.i(TAG, INFO, "INFO. onItemClick(paired_ble_device, %d)", position);
                break;
            case R.id.new_ble_device:
                if(GlobalData.isSupportBluetoothLe) {
                    i = new Intent();
                    i.putExtra(ITEM, adpNewBLEDevices.getItem(position));
                    exitActivity(i);
                }
                ATLog.i(TAG, INFO, "INFO. onItemClick(new_ble_device, %d)", position);
                break;
            default:
                ATLog.i(TAG, INFO, "INFO. onItemClick(%d, %d, %d)", listId, view.getId(), position);
                break;
        }
    }

    private void initActivity() {
        // Tab layout
        mTabLayout = (TabLayout)findViewById(R.id.tab_layout_regist_device);
        // Tabs are added in the order that POS_BLUETOOTH, POS_USB and POS_BLE assume. Renumbering
        // either one without the other shows the wrong container.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_bluetooth));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_usb));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.action_ble));
        // Switching tabs fires onTabUnselected for the old tab, which hides its container and
        // stops its scan, and onTabSelected for the new one, which shows its container and sets
        // whether the scan button is enabled.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OperationMode newMode = OperationMode.Normal;
                int index = tab.getPosition();

                switch(index) {
                    case POS_BLUETOOTH:
                        // The button may still be disabled from the BLE tab (location off or no LE
                        // support) or from a scan in progress, so it is re-enabled when Bluetooth
                        // or USB is selected.
                        if(!btnScan.isEnabled()) {
                            btnScan.setEnabled(true);
                        }

                        linearBluetooth.setVisibility(LinearLayout.VISIBLE);
                        break;
                    case POS_USB:
                        if(!btnScan.isEnabled()) {
                            btnScan.setEnabled(true);
                        }

                        linearUsb.setVisibility(LinearLayout.VISIBLE);
                        break;
                    case POS_BLE:
                        // BLE scanning here needs the GPS location provider. While it is off, the
                        // button stays disabled and an error dialog asks the user to turn it on.
                        // The receiver re-enables the button when the provider comes back.
                        if(GlobalData.isSupportBluetoothLe) {
                            LocationManager locMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                            if(!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                btnScan.setEnabled(false);
                                MessageBoxCancel.show(RegistDeviceActivity.this,
                                        R.string.msg_turn_on_location_service,
                                        R.string.title_error,
                                        android.R.drawable.ic_dialog_alert,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                MessageBoxCancel.hide();
                                            }
                                        });
                            } else {
                                btnScan.setEnabled(true);
                            }
                        } else {
                            // Without LE support the BLE tab can be viewed but never scanned.
                            btnScan.setEnabled(false);
                        }

                        linearBLE.setVisibility(LinearLayout.VISIBLE);
                        break;
                }

                ATLog.i(TAG, INFO, "INFO. $addOnTabSelectedListener.onTabSelected(%d)", tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Scans are tied to their tab, so leaving a tab ends any discovery or BLE scan it
                // started.
                int index = tab.getPosition();

                switch(index) {
                    case POS_BLUETOOTH:
                        // This runs even when Bluetooth is not supported, so a null
                        // mBluetoothAdapter is skipped when the user leaves the Bluetooth tab.
                        if(mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                        }

                        linearBluetooth.setVisibility(LinearLayout.GONE);
                        break;
                    case POS_USB:
                        linearUsb.setVisibility(LinearLayout.GONE);
                        break;
                    case POS_BLE:
                        linearBLE.setVisibility(LinearLayout.GONE);
                        if(GlobalData.isSupportBluetoothLe) {
                            // This repeats the BLE branch of stopDiscover inline, because
                            // stopDiscover picks its branch from the selected tab position rather
                            // than from the tab being left.
                            if(mIsBleScanning) {
                                try {
                                    mLeScanner.stopScan(mScanCallback);
                                } catch(Exception e) {
                                    ATLog.e(TAG, e, "ERROR. stopDiscover() - Failed to stop ble device scanning");
                                }

                                if(mScanDoneHanlder != null) {
                                    // Drops the pending 12-second timeout so it does not later
                                    // reset the button while another tab is showing.
                                    mScanDoneHanlder.removeCallbacksAndMessages(null);
                                }

                                btnScan.setText(R.string.action_scan_device);
                                btnScan.setEnabled(true);
                                progBLE.setVisibility(ProgressBar.GONE);

                                mIsBleScanning = false;
                            }
                        }
                        break;
                    // Any other position returns before the log line.
                    default:
                        return;
                }

                ATLog.i(TAG, INFO, "INFO. $addOnTabSelectedListener.onTabUnselected(%d)", tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ATLog.i(TAG, INFO, "INFO. $addOnTabSelectedListener.onTabReselected(%d)", tab.getPosition());
            }
        });

        linearBluetooth = (LinearLayout)findViewById(R.id.linear_bluetooth);
        linearBluetooth.setVisibility(LinearLayout.VISIBLE);

        progBluetooth = (ProgressBar)findViewById(R.id.prog_bluetooth);
        progUsb = (ProgressBar)findViewById(R.id.prog_usb);
        progBLE = (ProgressBar)findViewById(R.id.prog_ble);

        // Adapter add divisor
        RecyclerDividerDecoration divider = new RecyclerDividerDecoration(this);

        // Divider margin left
        int margin = (int)(getResources().getDimension(R.dimen.item_list_device_dev_type_width) +
                getResources().getDimension(R.dimen.item_list_device_dev_type_width_split));
        // The left inset is the sum of the two item dimensions, so the divider starts where the
        // device-type column ends.
        divider.setLeftMargin(margin);

        // 페어링 된 블루투스 디바이스 목록 뷰
        // Get device list adapter
        rvPairedBTDevices = (RecyclerView)findViewById(R.id.paired_device);
        // The second argument registers the activity as the list's click listener, which routes
        // taps to onItemClick.
        adpPairedBTDevices = new DeviceListBluetoothAdapter(this, this);
        ATLog.i(TAG, INFO, "INFO. initActivity() - paired_device[%d]", R.id.paired_device);

        // Set adapter
        rvPairedBTDevices.setAdapter(adpPairedBTDevices);
        rvPairedBTDevices.addItemDecoration(divider);
        rvPairedBTDevices.setItemAnimator(new DefaultItemAnimator());

        // 새롭게 발견된 블루투스 디바이스 목록 뷰
        // Get device list adapter, set adapter
        rvNewBTDevices = (RecyclerView)findViewById(R.id.new_bluetooth_device);
        adpNewBTDevices = new DeviceListBluetoothAdapter(this, this);
        ATLog.i(TAG, INFO, "INFO. initActivity() - new_bluetooth_device[%d]", R.id.new_bluetooth_device);

        // Set adapter
        rvNewBTDevices.setAdapter(adpNewBTDevices);
        rvNewBTDevices.addItemDecoration(divider);
        rvNewBTDevices.setItemAnimator(new DefaultItemAnimator());

        // USB 호스트 리스트 뷰
        linearUsb = (LinearLayout)findViewById(R.id.linear_usb);
        linearUsb.setVisibility(LinearLayout.GONE);

        // 새롭게 발견된 USB Host 디바이스 리스트 뷰
        // Get device list adapter, set adapter
        rvUsbNewDevices = (RecyclerView)findViewById(R.id.new_usb_device);
        adpUsbNewDevices = new DeviceListUsbAdapter(this, this);

        // Set adapter
        rvUsbNewDevices.setAdapter(adpUsbNewDevices);
        rvUsbNewDevices.addItemDecoration(divider);
        rvUsbNewDevices.setItemAnimator(new DefaultItemAnimator());

        // USB 자동 접속
        chkUsbAutoConnect = (CheckBox)findViewById(R.id.usb_auto_connect);

        // BLE 리스트 뷰
        linearBLE = (LinearLayout)findViewById(R.id.linear_ble);
        linearBLE.setVisibility(LinearLayout.GONE);

        // 페어링 된 BLE 디바이스 목록 뷰
        // Get device list adapter
        rvPairedBLEDevices = (RecyclerView)findViewById(R.id.paired_ble_device);
        adpPairedBLEDevices = new DeviceListBluetoothAdapter(this, this);

        // Set adapter
        rvPairedBLEDevices.setAdapter(adpPairedBLEDevices);
        rvPairedBLEDevices.addItemDecoration(divider);
        rvPairedBLEDevices.setItemAnimator(new DefaultItemAnimator());

        // 새롭게 발견된 BLE 디바이스 목록 뷰
        // Get device list adapter, set adapter
        rvNewBLEDevices = (RecyclerView)findViewById(R.id.new_ble_device);
        adpNewBLEDevices = new DeviceListBluetoothAdapter(this, this);

        // Set adapter
        rvNewBLEDevices.setAdapter(adpNewBLEDevices);
        rvNewBLEDevices.addItemDecoration(divider);
        rvNewBLEDevices.setItemAnimator(new DefaultItemAnimator());

        // 디바이스 찾기 버튼
        btnScan = (Button)findViewById(R.id.scan_device);
        btnScan.setOnClickListener(this);

        // Enables the USB auto-connect check box, the only widget enableWidgets touches.
        enableWidgets(true);

        ATLog.i(TAG, INFO, "INFO. initActivity()");
    }

    private void exitActivity() {
        // Having no result intent means RESULT_CANCELED.
        exitActivity(null);
    }

    private void exitActivity(Intent i) {
        // Classic discovery is cancelled before finishing, whichever tab is showing, because it
        // would otherwise keep running after the activity closes. mBluetoothAdapter is only
        // non-null when GlobalData.isSupportBluetooth was true in onCreate, so it is checked first.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        // onTabUnselected clears mIsBleScanning when the user leaves the BLE tab, so a true flag
        // here means the BLE tab is selected, and stopDiscover therefore takes its BLE branch.
        if(mIsBleScanning) {
            stopDiscover();
        }

        // When the activity runs inside a parent activity, the result is set on the parent so that
        // it reaches the original caller.
        if(getParent() == null) {
            if(i == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, i);
            }
        } else {
            if(i == null) {
                getParent().setResult(RESULT_CANCELED);
            } else {
                getParent().setResult(RESULT_OK, i);
            }
        }

        finish();

        ATLog.i(TAG, INFO, "INFO. exitActivity()");
    }

    /**
     * Only the auto-connect check box is affected. The scan button's enabled state is handled
     * separately by the scan code and the tab code.
     */
    private void enableWidgets(boolean enable) {
        chkUsbAutoConnect.setEnabled(enable);

        ATLog.i(TAG, INFO, "INFO. enableWidgets()");
    }

    /**
     * USB enumeration finishes in one pass and has no ongoing state, so the USB tab (and any other
     * position) reports false, and every click there starts a new enumeration.
     */
    private boolean isDiscover() {
        switch(mTabLayout.getSelectedTabPosition()) {
            case POS_BLUETOOTH:
                return mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering();
            case POS_BLE:
                return mIsBleScanning;
        }

        return false;
    }

    private void startDiscover() {
        // The button is disabled at once to block repeat clicks, and each path re-enables it: the
        // discovery-started broadcast for Bluetooth, the end of enumeration for USB, and a
        // successful startScan for BLE.
        btnScan.setEnabled(false);

        switch(mTabLayout.getSelectedTabPosition()) {
            case POS_BLUETOOTH:
                // Without Bluetooth support there is nothing to scan, and the button stays disabled.
                if(mBluetoothAdapter == null) break;
                progBluetooth.setVisibility(ProgressBar.VISIBLE);
                // The button text changes to Stop later, when the ACTION_DISCOVERY_STARTED
                // broadcast arrives, not here.
                mBluetoothAdapter.startDiscovery();
                break;
            case POS_USB:
                progUsb.setVisibility(ProgressBar.VISIBLE);

                // onClick already runs on the UI thread, so runOnUiThread runs this at once.
                // Enumeration is synchronous, and the button and progress bar are reset right
                // after it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 현재 연결된 USB 장치 전체를 리스트에 추가
                        enumerateNewUsbDevice();

                        btnScan.setText(R.string.action_scan_device);
                        btnScan.setEnabled(true);
                        progUsb.setVisibility(ProgressBar.GONE);
                    }
                });
                break;
            case POS_BLE:
                if(GlobalData.isSupportBluetoothLe) {
                    // Guards against starting a second BLE scan with the same callback while one
                    // is running.
                    if(mIsBleScanning) {
                        return;
                    }
                    mBleDeviceScanCount = 0;

                    try {
                        // startScan with only a callback uses default scan settings, so each
                        // advertisement is delivered through onScanResult.
                        mLeScanner.startScan(mScanCallback);
                    } catch(Exception e) {
                        ATLog.e(TAG, e, "ERROR. startDiscover() - Failed to start ble device scanning");
                        return;
                    }

                    // Unlike classic discovery, BLE has no start broadcast, so the button switches
                    // to Stop as soon as startScan returns.
                    btnScan.setText(R.string.action_stop);
                    btnScan.setEnabled(true);

                    // 스캔 시작
                    mIsBleScanning = true;

                    if(mIsBleScanning) {
                        progBLE.setVisibility(ProgressBar.VISIBLE);

                        // 12초 후 스캔 종료
                        mScanDoneHanlder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the scan was already stopped, stopDiscover is skipped, but
                                // the button and progress bar are still reset.
                                if(mIsBleScanning) {
                                    stopDiscover();
                                }
                                btnScan.setText(R.string.action_scan_device);
                                btnScan.setEnabled(true);
                                progBLE.setVisibility(ProgressBar.GONE);
                            }
                        }, BLE_SCAN_TIMEOUT);
                    }
                }
                break;
            default:
                return;
        }

        ATLog.i(TAG, INFO, "INFO. startDiscover() - TAB[%d]", mTabLayout.getSelectedTabPosition());
    }

    private void stopDiscover() {
        // For classic Bluetooth the button is re-enabled and its text reset by the
        // ACTION_DISCOVERY_FINISHED broadcast that follows cancelDiscovery.
        btnScan.setEnabled(false);

        switch(mTabLayout.getSelectedTabPosition()) {
            case POS_BLUETOOTH:
                mBluetoothAdapter.cancelDiscovery();
                break;
            case POS_USB:
                // USB has nothing running, so there is nothing to stop.
                break;
            case POS_BLE:
                if(GlobalData.isSupportBluetoothLe) {
                    try {
                        mLeScanner.stopScan(mScanCallback);
                    } catch(Exception e) {
                        ATLog.e(TAG, e, "ERROR. stopDiscover() - Failed to stop ble device scanning");
                        return;
                    }

                    if(mScanDoneHanlder != null) {
                        // Removes the pending timeout so it cannot fire after a manual stop and
                        // touch the button.
                        mScanDoneHanlder.removeCallbacksAndMessages(null);
                    }

                    btnScan.setText(R.string.action_scan_device);
                    btnScan.setEnabled(true);
                    progBLE.setVisibility(ProgressBar.GONE);

                    mIsBleScanning = false;
                }
                break;
            default:
                return;
        }

        ATLog.i(TAG, INFO, "INFO. stopDiscover() - TAB[%d]", mTabLayout.getSelectedTabPosition());
    }

    /**
     * Lists bonded devices of classic or dual type whose name DeviceItem.contains accepts. Every
     * bonded device is logged with its type, whether it is listed or not.
     */
    private void fillPairedBluetoothDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            int type = device.getType();
            String name = device.getName();
            String address = device.getAddress();

            if(type == BluetoothDevice.DEVICE_TYPE_CLASSIC || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                if(DeviceItem.contains(name)) {
                    adpPairedBTDevices.add(ConnectType.Bluetooth, name, address);
                }
            }

            ATLog.i(TAG, INFO, "INFO. fillPairedBluetoothDevices() - [%s, %s] - type[%s]", name, address,
                    (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) ? "Classic" :
                            (type == BluetoothDevice.DEVICE_TYPE_LE) ? "LE" :
                                    (type == BluetoothDevice.DEVICE_TYPE_DUAL) ? "DUAL" : "Unknown");
        }

        ATLog.i(TAG, INFO, "INFO. fillPairedBluetoothDevices()");
    }

    /**
     * Called for both ACTION_FOUND and ACTION_NAME_CHANGED, so one device can be passed in more
     * than once during a single discovery.
     */
    private void addNewBluetoothDevice(BluetoothDevice device) {
        if(device == null) {
            return;
        }

        // 이미 페어링되어 있는 경우에는 New Devices 목록에 추가하지 않도록 한다.
        if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }

        String name = device.getName();
        String address = device.getAddress();
        int type = device.getType();

        // LE-only devices are ignored by classic discovery, and the log line runs only for classic
        // or dual devices.
        if(type == BluetoothDevice.DEVICE_TYPE_CLASSIC || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            if(DeviceItem.contains(name)) {
                adpNewBTDevices.add(ConnectType.Bluetooth, name, address);
            }

            ATLog.i(TAG, INFO, "INFO. addNewBluetoothDevice([%s]:[%s]) - type[%s]", name, address,
                    (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) ? "Classic" :
                            (type == BluetoothDevice.DEVICE_TYPE_LE) ? "LE" :
                                    (type == BluetoothDevice.DEVICE_TYPE_DUAL) ? "DUAL" : "Unknown");
        }
    }

    /**
     * Uses the same bonded set as the classic list but keeps LE and dual types, so a paired
     * dual-mode device appears in both paired lists.
     */
    private void fillPairedBleDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            int type = device.getType();
            String name = device.getName();
            String address = device.getAddress();

            if(type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                if(DeviceItem.contains(name)) {
                    adpPairedBLEDevices.add(ConnectType.BluetoothLe, name, address);
                }
            }

            ATLog.i(TAG, INFO, "INFO. fillPairedBleDevices() - [%s, %s] - type[%s]", name, address,
                    (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) ? "Classic" :
                            (type == BluetoothDevice.DEVICE_TYPE_LE) ? "LE" :
                                    (type == BluetoothDevice.DEVICE_TYPE_DUAL) ? "DUAL" : "Unknown");
        }

        ATLog.i(TAG, INFO, "INFO. fillPairedBleDevices()");
    }

    /**
     * Unlike addNewBluetoothDevice, this does not check bond state, so a paired BLE device can
     * also show up in the new-device list. Every device passed in is logged, whatever its type.
     */
    private void addNewBLEDevice(BluetoothDevice device, int rssi, ScanRecord record) {
        if(device == null) {
            return;
        }

        String name = device.getName();
        String address = device.getAddress();
        int type = device.getType();

        if(type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            if(DeviceItem.contains(name)) {
                adpNewBLEDevices.add(ConnectType.BluetoothLe, name, address);
            }
        }

        ATLog.i(TAG, INFO, "INFO. addNewBLEDevice([%s]:[%s]) - type[%s]", name, address,
                (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) ? "Classic" :
                        (type == BluetoothDevice.DEVICE_TYPE_LE) ? "LE" :
                                (type == BluetoothDevice.DEVICE_TYPE_DUAL) ? "DUAL" : "Unknown");
    }

    private void addNewUsbDevice(UsbDevice device) {
        if(device == null) {
            ATLog.e(TAG, "ERROR. addNewUsbDevice() - Invalid usb device");
            return;
        }

        // A missing or empty product name becomes "Unknown", so each list entry has a label.
        String name = device.getProductName();
        if(name == null || name.isEmpty()) {
            name = "Unknown";
        }

        // The serial number serves as the entry's address. When it is missing or empty it becomes
        // "Unknown", so several unlabelled devices can share that address.
        String address = device.getSerialNumber();
        if(address == null || address.isEmpty()) {
            address = "Unknown";
        }

        if(adpUsbNewDevices != null) {
            adpUsbNewDevices.add(name, address);
        }

        ATLog.i(TAG, INFO, "INFO. addNewUsbDevice([%s]:[%s])", name, address);
    }

    /**
     * Adds every USB device attached at this moment, with no name filter, unlike the Bluetooth
     * lists, which require DeviceItem.contains.
     */
    private void enumerateNewUsbDevice() {
        UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
        while(iterator.hasNext()) {
            UsbDevice device = iterator.next();
            addNewUsbDevice(device);
        }

        ATLog.i(TAG, INFO, "INFO. enumerateNewUsbDevice()");
    }

    /**
     * Created in onCreate and used only for the BLE scan timeout. Its callbacks are cleared
     * whenever a BLE scan stops.
     */
    private Handler mScanDoneHanlder;

    // BroadcastReceiver for bluetooth and location events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addNewBluetoothDevice(device);
                ATLog.i(TAG, INFO, "EVENT. ACTION_FOUND");
            } else if(BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addNewBluetoothDevice(device);
                ATLog.i(TAG, INFO, "EVENT. ACTION_NAME_CHANGED");
            } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                btnScan.setText(R.string.action_stop);
                btnScan.setEnabled(true);
                ATLog.i(TAG, INFO, "EVENT. ACTION_DISCOVERY_STARTED");
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btnScan.setText(R.string.action_scan_device);
                btnScan.setEnabled(true);
                progBluetooth.setVisibility(ProgressBar.GONE);
                ATLog.i(TAG, INFO, "EVENT. ACTION_DISCOVERY_FINISHED");
            } else if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                // The GPS check runs only while the BLE tab is showing. On other tabs the next
                // selection of the BLE tab repeats the same check.
                if(mTabLayout.getSelectedTabPosition() == POS_BLE)
                {
                    LocationManager locMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    if(!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        btnScan.setEnabled(false);
                        MessageBoxCancel.show(RegistDeviceActivity.this,
                                R.string.msg_turn_on_location_service,
                                R.string.title_error,
                                android.R.drawable.ic_dialog_alert,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                    } else {
                        btnScan.setEnabled(true);

                        // Once location is back on, the scan button is re-enabled and any dialog
                        // shown for the earlier off state is dismissed.
                        MessageBoxCancel.hide();
                    }
                }

                ATLog.i(TAG, INFO, "EVENT. PROVIDERS_CHANGED_ACTION");
            }
        }
    };

    // ScanCallback
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Counts every result, including ones without a device name.
            mBleDeviceScanCount++;

            // Unnamed devices are skipped because the list only accepts devices whose name passes
            // DeviceItem.contains.
            if(!StringUtil.isNullOrEmpty(result.getDevice().getName())) {
                addNewBLEDevice(result.getDevice(), result.getRssi(), result.getScanRecord());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            ATLog.i(TAG, INFO, "INFO. $mScanCallback.onBatchScanResults()");
        }

        @Override
        public void onScanFailed(int errorCode) {
            ATLog.e(TAG, "ERROR. $mScanCallback.onScanFailed(%d)", errorCode);
        }
    };
}
