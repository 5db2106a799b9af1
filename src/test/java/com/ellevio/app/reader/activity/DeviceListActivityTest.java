/*
 * Robolectric tests for DeviceListActivity, the list of registered readers. Tests store DeviceItem
 * records through DataManagerRealm before starting the activity, or feed one back as a
 * registration result. They then check three places that must agree: GlobalData.ReaderManager, the
 * stored device list and the rows of the device_list RecyclerView. Link state is read from the
 * resource behind each row's more button, and messages are read from the latest alert dialog.
 * Connections finish off the test thread, so those checks poll with StandIns.waitFor.
 */
package com.ellevio.app.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.Constants;
import com.ellevio.app.reader.data.DataManagerRealm;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.standin.StandInReader;
import com.ellevio.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Bluetooth reader shared by most tests. It is either stored before the activity starts or
     * returned as the picked reader.
     */
    private final DeviceItem bluetooth = new DeviceItem(ConnectType.Bluetooth, "AT388-0001", "00:11:22:33:44:01");

    @Before
    public void grantPermissions() {
        // Runs before every test so the activity's Bluetooth permission checks pass; a test that
        // needs a denial revokes BLUETOOTH_CONNECT on top of this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Each item goes in through a new DataManagerRealm on the application context. Call this
     * before setupActivity, since the list is read from storage when the activity starts.
     */
    private static void store(DeviceItem... items) {
        for (DeviceItem item : items) {
            new DataManagerRealm(RuntimeEnvironment.getApplication()).insertDevice(item);
        }
    }

    private static String message() {
        // Text of the R.id.value view in the newest alert dialog, where the activity's messages
        // appear; it throws if no alert dialog has been shown.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.value)).getText().toString();
    }

    private static View row(Activity activity, int position) {
        // Idles the main looper first so adapter updates posted there are laid out; getChildAt
        // gives null for a position with no visible row.
        shadowOf(activity.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.device_list)).getChildAt(position);
    }

    private static int moreImage(Activity activity, int position) {
        // Resource id the more button's background was created from. Tests compare it with the
        // ic_connect_type_* drawables, where the _disabled variants mean the link is down.
        return shadowOf(row(activity, position).findViewById(R.id.action_more).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startListsStoredReaders() {
        store(bluetooth);
        Activity activity = Robolectric.setupActivity(DeviceListActivity.class);

        assertEquals(1, GlobalData.ReaderManager.count());
        assertEquals("AT388-0001", ((TextView) row(activity, 0).findViewById(R.id.device_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.device_list_empty).getVisibility());
    }

    @Test
    public void launcherRestoredInANewProcessListsStoredReaders() {
        store(bluetooth);
        // A new process has none of the last one's managers.
        GlobalData.ReaderManager = null;
        GlobalData.DataManager = null;
        // A non-null saved-state Bundle sends the activity through its restore path, which must
        // rebuild both managers and the list from storage.
        Activity activity = Robolectric.buildActivity(DeviceListActivity.class).setup(new Bundle()).get();

        assertEquals(1, GlobalData.ReaderManager.count());
        assertEquals("AT388-0001", ((TextView) row(activity, 0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void deniedConnectPermissionDoesNotAskToTurnBluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Connect is denied and Bluetooth is off; the denial is then fed back through
        // onRequestPermissionsResult with the request's own code.
        Activity activity = Robolectric.setupActivity(DeviceListActivity.class);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Clears what setup started, so only an activity started by the denial result, such as a
        // request to turn Bluetooth on, would be caught.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registersPickedReaderAndRefusesDuplicate() {
        Activity activity = Robolectric.setupActivity(DeviceListActivity.class);
        Intent result = new Intent().putExtra(RegistDeviceActivity.ITEM, bluetooth);
        // Registers the same item twice through the menu. The second round must be refused,
        // leaving one reader in the manager, in storage and in the list, and showing
        // msg_already_registered.
        for (int i = 0; i < 2; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_regist_device));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(RegistDeviceActivity.class.getName(), started.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        }

        assertEquals(activity.getString(R.string.msg_already_registered), message());
        assertEquals(1, GlobalData.ReaderManager.count());
        assertEquals(1, new DataManagerRealm(RuntimeEnvironment.getApplication()).getDeviceItemList().size());
        assertEquals("AT388-0001", ((TextView) row(activity, 0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void moreButtonConnectsEachLinkThenOpensMainActivityAndLongPressDisconnects() {
        StandInReader bt = StandIns.bluetooth("AT388-0001", "00:11:22:33:44:01");
        StandIns.ble("ATS100-0002", "00:11:22:33:44:02");
        StandInReader usb = StandIns.usb("AT388-0003");
        // The USB item carries the device serial in the address slot, taken here from
        // usb.serial(). The BLE reader is only set up, since its checks go through its row.
        store(bluetooth, new DeviceItem(ConnectType.BluetoothLe, "ATS100-0002", "00:11:22:33:44:02"),
                new DeviceItem(ConnectType.USB, "AT388-0003", usb.serial()));
        Activity activity = Robolectric.setupActivity(DeviceListActivity.class);

        // Expected connected image per row, in storage order: Bluetooth, BLE, USB.
        int[] images = { R.drawable.ic_connect_type_bluetooth, R.drawable.ic_connect_type_ble, R.drawable.ic_connect_type_usb };
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            row(activity, i).findViewById(R.id.action_more).performClick();
            // Connecting finishes off the test thread, so the row image is polled for up to 10000
            // ms before the state is checked.
            assertTrue(StandIns.waitFor(() -> moreImage(activity, position) == images[position], 10000));
            assertEquals(ConnectState.Connected, GlobalData.ReaderManager.get(i).getState());
        }

        // A click on a connected row opens MainActivity for a result, with the row index (here 0)
        // as SELECTED_READER.
        row(activity, 0).findViewById(R.id.action_more).performClick();
        ShadowActivity.IntentForResult main = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals(0, main.intent.getIntExtra(Constants.SELECTED_READER, -1));

        // A long press on a connected row only disconnects it: the image turns disabled and all
        // three readers stay registered.
        row(activity, 1).performLongClick();
        assertTrue(StandIns.waitFor(() -> moreImage(activity, 1) == R.drawable.ic_connect_type_ble_disabled, 10000));
        assertEquals(3, GlobalData.ReaderManager.count());

        // dropLink ends the link from the device side. Once row 0 shows disabled, MainActivity
        // returning result code 1 makes the list show msg_reader_disconnected.
        bt.dropLink();
        assertTrue(StandIns.waitFor(() -> moreImage(activity, 0) == R.drawable.ic_connect_type_bluetooth_disabled, 10000));
        shadowOf(activity).receiveResult(main.intent, 1, null);
        assertEquals(activity.getString(R.string.msg_reader_disconnected), message());
    }

    @Test
    public void longPressRemovesReader() {
        store(bluetooth);
        Activity activity = Robolectric.setupActivity(DeviceListActivity.class);

        // This reader was never connected, so a long press removes it from the manager and from
        // storage and brings back the empty view.
        row(activity, 0).performLongClick();

        assertEquals(0, GlobalData.ReaderManager.count());
        assertTrue(new DataManagerRealm(RuntimeEnvironment.getApplication()).getDeviceItemList().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list_empty).getVisibility());
    }

    @Test
    public void aboutFromMenuSwitchesLogLevelItem() {
        // The log-level menu item follows this config flag. It is hidden at false and shown once
        // About returns and the menu is prepared again, with no restart of the activity.
        GlobalData.putConfig("KEY_DISPLAY_MENU_LOG_LEVEL", false);
        DeviceListActivity activity = Robolectric.setupActivity(DeviceListActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_log_level).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        Intent about = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        GlobalData.putConfig("KEY_DISPLAY_MENU_LOG_LEVEL", true); // as AboutActivity's logo taps do
        shadowOf(activity).receiveResult(about, Activity.RESULT_CANCELED, null);

        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_log_level).isVisible());
    }
}
