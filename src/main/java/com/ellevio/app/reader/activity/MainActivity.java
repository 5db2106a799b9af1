/*
 * Hosts the work screens for one reader, taken from GlobalData by the id in the launch intent. It
 * listens to the reader and to its RFID and barcode modules when they exist, and it passes each
 * event on to whichever of six BaseView fragments the side menu has selected. Menu ids 1000 to
 * 1005 map to the view and title arrays. Menu picks and requests from the inventory screen change
 * the shown screen. closeView stops a running RFID or barcode action and removes the listeners; it
 * runs on back, home and destroy, and a disconnect event also detaches the reader listener and
 * finishes with result 1.
 */
package com.ellevio.app.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.activity.fragment.MainMenuFragment;
import com.ellevio.app.reader.activity.view.BaseView;
import com.ellevio.app.reader.activity.view.ViewAccessMemory;
import com.ellevio.app.reader.activity.view.ViewAccessMemoryV2;
import com.ellevio.app.reader.activity.view.ViewInventory;
import com.ellevio.app.reader.activity.view.ViewOption;
import com.ellevio.app.reader.activity.view.ViewSearchRfidTag;
import com.ellevio.app.reader.activity.view.ViewStoredData;
import com.ellevio.app.reader.activity.view.search.fragment.SelectRfidTag;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.app.reader.dialog.MessageBox;
import com.ellevio.app.reader.dialog.MessageBoxCancel;
import com.ellevio.lib.atx88.ATx88Reader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.event.IATBarcodeEventListener;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.module.rfid.uhf.types.InventoryTagType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerControl;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements MainMenuFragment.IMainMenuListener, BaseView.IATEAReader, IATEAReaderEventListener, ViewInventory.ISetWriteMemoryListener, IATRfidUhfEventListener, IATBarcodeEventListener, SelectRfidTag.IValueSelectedListener,
        ViewInventory.ISetEpcDataListener {

    //
    // Constants
    //
    private static final String TAG = MainActivity.class.getSimpleName();

    public static final int ID = 0x210;

    /**
     * Log level passed to the ATLog.i calls in this class.
     */
    private static final int INFO = 0x02;
    //
    // Members
    //
    private ATEAReader mReader;
    /**
     * Created once in onCreate; the same fragment instances are reused each time the screen
     * changes.
     */
    private BaseView[] mViews;
    /**
     * Read from R.array.view_name and indexed in step with mViews.
     */
    private String[] mTitles;
    private MainMenuFragment mMainMenu;


    //
    // UIComponents
    //
    Toolbar mToolbar;

    /**
     * Controls the stop logic in onUserLeaveHint, which runs only when this is false.
     */
    private boolean mIsRunAppHomeButton = true;



    //
    // Override Activity Events
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reader id passed by the launching activity; 0 is used when the extra is absent. The
        // reader is known before super.onCreate, where restored screens take it in onAttach.
        int id = getIntent().getIntExtra("selected reader", 0);

        // Later calls on mReader, starting with addListener, assume this lookup found a reader.
        mReader = GlobalData.ReaderManager.get(id);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On Android 11 and later, if the app lacks all-files access, this shows a snackbar that
        // stays until dismissed and links to settings.
        setAdditionalPermissions();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.actionbar_back_btn_selector));


        // Removed again in closeView or on a disconnect event; until then, reader events reach the
        // selected screen through the relay methods below.
        mReader.addListener(this);

        // A module may be absent, so each module listener is added only when its module exists;
        // closeView uses the same checks when removing them.
        if (mReader.getRfidUhf() != null) {
            mReader.getRfidUhf().addListener(this);
        }

        if (mReader.getBarcode() != null) {
            mReader.getBarcode().addListener(this);
        }

        mTitles = getResources().getStringArray(R.array.view_name);
        // Order must match the index mapping in getView and getTitle and the order of
        // R.array.view_name.
        mViews = new BaseView[] { new ViewInventory(), new ViewStoredData(), new ViewAccessMemory(), new ViewAccessMemoryV2(), new ViewSearchRfidTag(), new ViewOption() };
            ((ViewInventory)getView(1000)).setSetWriteMemoryListener(this);
        ((ViewInventory)getView(1000)).setSetEpcDataListener(this);
        // The menu is found through the framework fragment manager, while the screens are swapped
        // through the support fragment manager in replaceView.
        mMainMenu = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_menu_fragement);
        mMainMenu.initMenu(mReader);
        // Starts on menu id 1000, which maps to ViewInventory.
        mMainMenu.setSelectMenu(1000);


        // Add For BatteryState
        try {
            // A failed battery read is logged and onCreate carries on without setting a level.
            mMainMenu.setBatteryLevel(mReader.getBatteryState());
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. onCreate() - Failed to get battery state");
        }

        ATLog.i(TAG, INFO, "INFO. onCreate()");
    }

    public void setAdditionalPermissions() { // Set Android Permissions
        // Environment.isExternalStorageManager and the all-files-access settings actions exist
        // from this API level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {

                Snackbar.make(findViewById(android.R.id.content),"Permission needed!",Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The app's own all-files-access settings page is tried first; if
                            // starting it throws, the general all-files-access list opens instead.
                            Uri uri = Uri.parse("package:com.ellevio.app.reader");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                            MainActivity.this.startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            MainActivity.this.startActivity(intent);

                        }
                    }
                }).show();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

        mMainMenu.onTogglePostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // Each known device's config is saved before teardown; a failed save is logged and the
        // loop moves on to the next item.
        if(GlobalData.DataManager.getDeviceItemList() != null) {
            for (DeviceItem item : GlobalData.DataManager.getDeviceItemList()) {
               if(!GlobalData.saveDeviceConfig(this, item.getType(), item.getAddress())){
                    ATLog.e(TAG, "ERROR. onDestroy() - Failed to save config to global data[%s, %s] ", item.getType().toString(), item.getAddress());
                }
            }
        }

        // Stops actions and detaches listeners here as well, which covers exits that do not pass
        // through back or home.
        closeView();
        ATLog.i(TAG, INFO, "INFO. onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mMainMenu.onToggleConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                // Stops and detaches before finishing, so no reader events reach the screens of
                // the closing activity.
                closeView();
                finish();
                return true;

            case R.id.menu_item:
                // This item toggles the side menu instead of leaving the screen.
                mMainMenu.toggleMenu();
                return true;
        }

        ATLog.i(TAG, INFO, "INFO. onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeView();
        ATLog.i(TAG, INFO, "INFO. onBackPressed()");
        super.onBackPressed();
    }

    @Override
    public void onUserLeaveHint() {
        // Acts only when the flag is false, a reader exists and an action is running.
        if (!mIsRunAppHomeButton && getReader() != null && getReader().getAction() != ActionState.Stop) {
            if (getReader().getRfidUhf() != null) {
                getReader().getRfidUhf().stop();

                // Polls every 50 ms on the calling thread until the reader reports Stop.
                while (getReader().getAction() != ActionState.Stop) {
                    try {
                        ATLog.i(TAG, INFO, "onUserLeaveHint() - wait for action stop.");
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        ATLog.e(TAG, e, "Falied to sleep for thread");
                    }
                }
            }

            if (getReader().getBarcode() != null) {
                getReader().getBarcode().stop();
            }
        }

        ATLog.i(TAG, INFO, "INFO. onUserLeaveHint()");
        super.onUserLeaveHint();
    }

    //
    // Implements MainMenuFragment.IMainMenuListener
    //
    @Override
    public void onMainMenuSelected(int id) {

        // If there is no RFID module or reading the tag type fails, this stays false and
        // ISO18000_6C is assumed.
        boolean is6BTag = false;

        InventoryTagType tagType = InventoryTagType.ISO18000_6C;
        try {
            // For example, a module that reports ISO18000_6B or Rail_Tag sets is6BTag. If
            // getInventoryTagType throws, tagType stays 6C and the access screens stay allowed.
            tagType = this.mReader.getRfidUhf() == null ? tagType : InventoryTagType.valueOf(this.mReader.getRfidUhf().getInventoryTagType());
            if (tagType == InventoryTagType.ISO18000_6B || tagType == InventoryTagType.Rail_Tag)
                is6BTag = true;
        } catch (ATException e) {
            e.printStackTrace();
        }

        // 6B and Rail tags support inventory only, so the Access Memory requests (1002, 1003) are
        // refused. The menu is put back on Inventory instead of switching screens.
        if((id == 1002 || id == 1003) && is6BTag){

            // Alert 창 생성
            mMainMenu.setSelectMenu(1000);

            // OK only closes the dialog; the menu was already set back to 1000 before the dialog
            // was shown.
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Access Memory");
            alertDialog.setMessage("6B/Rail: Supports Only Inventory, does not support Access memory!!");
            alertDialog.setIcon(R.drawable.menu_access_memory);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // 창 보이기
            alertDialog.show();

        }else {
            // Every other id, unknown ids included, goes to replaceView.
            replaceView(id);
        }
        ATLog.i(TAG, INFO, "INFO. onMainMenuSelected(%d)", id);
    }

    @Override
    public void onSetWriteMemory(String data) {
        ((ViewAccessMemory)getView(1002)).setWriteData(data);
        // Called from ViewInventory: the data is handed to the Access Memory screen first, then
        // 1002 is marked as the selected menu.
        mMainMenu.setSelectMenu(1002);
        ATLog.i(TAG, INFO, "INFO. onSetWriteMemory([%s])", data);
    }

    //
    // Implements SelectRfidTag.IValueSelectedListener
    //
    @Override
    public void onValueSelected(String value) {
        ((ViewSearchRfidTag)getView(1004)).setData(value);
    }

    //
    // Implements BaseView.IATEAReader
    //
    @Override
    public ATEAReader getReader() {
        return mReader;
    }

    //
    // Implements IATEAReaderEventListener
    //
    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object userData) {
        // Only the screen selected in the menu gets the event. getView returns null for ids
        // outside 1000 to 1005, so the view is skipped then.
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderStateChanged(reader, state, userData); }
        // On disconnect the reader listener is removed, result 1 is set for the caller and the
        // activity finishes; the module listeners are removed later by closeView in onDestroy.
        if (state == ConnectState.Disconnected) {
            mReader.removeListener(this);

            setResult(1);
            finish();
        }

        ATLog.i(TAG, INFO, "EVENT. onReaderStateChanged([%s], %s)", reader, state);
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode result, ActionState state, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderActionChanged(reader, result,  state, userData); }

        ATLog.i(TAG, INFO, "EVENT. onReaderActionChanged([%s], %s, %s)", reader, result,  state);
    }

    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderOperationModeChanged(reader, mode, userData); }

        ATLog.i(TAG, INFO, "EVENT. onReaderOperationModeChanged([%s], %s)", reader, mode);
    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int state, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderBatteryState(reader, state, userData); }
        // The menu's battery indicator is updated whichever screen is selected.
        mMainMenu.setBatteryLevel(state);

        ATLog.i(TAG, INFO, "EVENT. onReaderBatteryState([%s], %d)", reader, state);
    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderKeyChanged(reader, type, state, userData); }

        ATLog.i(TAG, INFO, "EVENT. onReaderKeyChanged([%s], %s, %s)", reader, type, state);
    }

    @Override
    public void onReaderUsbChargerChanged(final ATEAReader reader, UsbChargerType type, final UsbChargerState state, Object userData) {
        // Only USB connections are handled, and the reader is treated as an ATx88Reader there.
        if (reader.getTransport().getConnectType() == ConnectType.USB) {
            final ATx88Reader x88Reader = (ATx88Reader)reader;

            // On Insert, a prompt asks about phone charging: confirming sets Charging and
            // cancelling sets NoCharging. Any other state hides the prompt if it is still open.
            if (state == UsbChargerState.Insert) {

                MessageBoxCancel.show(
                        this,
                        R.string.msg_usb_charigng_on,
                        R.string.title_usb_charging,
                        android.R.drawable.ic_menu_info_details,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                try {
                                    x88Reader.setUsbChargingPhone(UsbChargerControl.Charging);
                                } catch (ATException e) {
                                    // On failure the prompt is hidden and the error code is shown
                                    // through showMessage before returning.
                                    ATLog.e(TAG, e, "ERROR. $onReaderUsbChargerChanged().onClick - %s", R.string.msg_fail_set_usb_charging);
                                    MessageBoxCancel.hide();
                                    showMessage(String.format(Locale.US, "%s\r\nError[%s]", getResources().getString(R.string.msg_fail_set_usb_charging), e.getCode()));
                                    return;
                                }
                                MessageBoxCancel.hide();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                                try {
                                    x88Reader.setUsbChargingPhone(UsbChargerControl.NoCharging);
                                } catch (ATException e) {
                                    ATLog.e(TAG, e, "ERROR. $onReaderUsbChargerChanged().onCancel() - %s", R.string.msg_fail_set_usb_charging);
                                    MessageBoxCancel.hide();
                                    showMessage(String.format(Locale.US, "%s\r\nError[%s]", getResources().getString(R.string.msg_fail_set_usb_charging), e.getCode()));
                                    return;
                                }
                                MessageBoxCancel.hide();
                            }
                        });

            } else {
                MessageBoxCancel.hide();
            }
        }

        ATLog.i(TAG, INFO, "EVENT. onReaderUsbChargerChanged([%s], %s, %s)", reader, type, state);
    }

    @Override
    public void onBarcodeReadData(ATBarcode barcode, BarcodeType type, String barcodeData, String _codeId, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        // The view is given mReader, not the ATBarcode that raised the event.
        if (view != null) { view.onReaderReadBarcode(mReader, type, barcodeData, _codeId, userData); }

        ATLog.i(TAG, INFO, "EVENT. onReaderReadBarcode([%s], %s, [%s], [%s])", mReader, type, barcodeData, _codeId);
    }

    //
    // Implements IATRfidUhfEventListener
    //
    @Override
    public void onRfidUhfReadTag(ATRfidUhf uhf, String epc, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderReadTag(mReader, epc, userData); }

        ATLog.i(TAG, INFO, "EVENT. onRfidUhfReadTag([%s], [%s])", mReader, epc);
    }

    @Override
    public void onRfidUhfAccessResult(ATRfidUhf uhf, ResultCode result, ActionState state, String epc, String data, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderAccessResult(mReader, result, state, epc, data, userData); }

        ATLog.i(TAG, INFO, "EVENT. onRfidUhfAccessResult([%s], [%s], %s, [%s], [%s])", mReader, result, state, epc, data);
    }

    @Override
    public void onRfidUhfPowerGainChanged(ATRfidUhf uhf, int state, Object userData) {
        BaseView view = getView(mMainMenu.getSelectMenu());
        if (view != null) { view.onReaderPowerGainChanged(mReader, state, userData); }

        ATLog.i(TAG, INFO, "EVENT. onRfidUhfPowerGainChanged([%s], %d)", mReader, state);
    }

    @Override
    public void onSetEpcData(String epc) {
        ((ViewAccessMemoryV2)getView(1003)).setEpcData(epc);
        // Called from ViewInventory: the EPC is handed to the ViewAccessMemoryV2 screen first,
        // then 1003 is marked as the selected menu.
        mMainMenu.setSelectMenu(1003);
        ATLog.i(TAG, INFO, "INFO. onSetEpcData([%s])", epc);
    }


    //
    // Privates
    //
    private void closeView() {

        // closeView can run more than once (back, home, destroy) and returns at once when there is
        // no reader.
        if(getReader() == null)
            return;

        // Stop All Actions
        if (getReader().getAction() != ActionState.Stop) {
            if (getReader().getRfidUhf() != null) {
                getReader().getRfidUhf().stop();

                // Polls every 50 ms and leaves early when the reader is no longer connected, since
                // a reader that has lost its connection may never report Stop.
                while (getReader().getAction() != ActionState.Stop) {
                    if(getReader().getState() != ConnectState.Connected) {
                        break;
                    }
                    try {
                        ATLog.i(TAG, INFO, "closeView() - wait for action stop.");
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        ATLog.e(TAG, e, "closeView() - Falied to sleep for thread");
                    }
                }
            }

            if (getReader().getBarcode() != null) {
                // The barcode is stopped only while the reader is connected.
                if(getReader().getState() == ConnectState.Connected) {
                    getReader().getBarcode().stop();
                }
            }
        }

        // The reader, RFID and barcode listeners are removed even when no action was running.
        if (getReader().getRfidUhf() != null) {
            getReader().getRfidUhf().removeListener(this);
        }
        if (getReader().getBarcode() != null) {
            getReader().getBarcode().removeListener(this);
        }
        getReader().removeListener(this);

        ATLog.i(TAG, INFO, "INFO. closeView()");
    }

    /**
     * Swaps the container's fragment for the chosen screen and sets the matching title. For
     * example, id 1004 shows mViews[4], the ViewSearchRfidTag, with the title mTitles[4].
     */
    private void replaceView(int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, getView(id));
        transaction.commit();

        getSupportActionBar().setTitle(getTitle(id));
        ATLog.i(TAG, INFO, "INFO. replaceView(%d)", id);
    }

    /**
     * Maps menu ids to screens. Unknown ids give null, which callers relay past.
     */
    private BaseView getView(int id) {
        switch (id) {
            case 1000 : return mViews[0];
            case 1001 : return mViews[1];
            case 1002 : return mViews[2];
            case 1003 : return mViews[3];
            case 1004 : return mViews[4];
            case 1005 : return mViews[5];
            default: return null;
        }
    }

    /**
     * Same id mapping as getView; unknown ids give an empty title.
     */
    private String getTitle(int id) {
        switch (id) {
            case 1000 : return mTitles[0];
            case 1001 : return mTitles[1];
            case 1002 : return mTitles[2];
            case 1003 : return mTitles[3];
            case 1004 : return mTitles[4];
            case 1005 : return mTitles[5];
            default: return "";
        }
    }

    /**
     * Posts to the UI thread through runOnUiThread, so it can be called from any thread.
     */
    private void showMessage(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(MainActivity.this, message);
            }
        });
    }

    /**
     * Ids 1002 to 1004 share the access memory icon, and unknown ids return 0.
     */
    private int getIcon(int id) {
        switch (id) {
            case 1000 : return R.drawable.menu_inventory;
            case 1001 : return R.drawable.menu_stored_data;
            case 1002 : return R.drawable.menu_access_memory;
            case 1003 : return R.drawable.menu_access_memory;
            case 1004 : return R.drawable.menu_access_memory;
            case 1005 : return R.drawable.menu_option;
            default: return 0;
        }
    }

}
