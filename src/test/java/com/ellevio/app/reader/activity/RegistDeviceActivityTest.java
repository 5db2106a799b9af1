/*
 * Drives RegistDeviceActivity against four registered devices: a Bluetooth headset, a Bluetooth
 * AT388, a BLE ATS100 and a USB AT388. Each tab must list only the one reader of its link, the USB
 * and BLE ones after a scan. A tap on the paired row ends the activity with that reader as a
 * DeviceItem.
 */
package com.ellevio.app.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.standin.StandIns;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistDeviceActivityTest {

    /**
     * Idles the main looper so the list has bound its rows, then asserts the list holds exactly
     * one entry and returns that entry's name.
     */
    private static String onlyName(Activity activity, int listId) {
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString();
    }

    /**
     * Selects the tab, then presses Scan; the callers read the USB list after tab 1 and the BLE
     * list after tab 2.
     */
    private static void scanOnTab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout_regist_device)).getTabAt(tab).select();
        activity.findViewById(R.id.scan_device).performClick();
    }

    @Test
    public void tabsListReadersAndPickingOneReturnsIt() {
        // Permissions, an enabled GPS provider and the GlobalData support flags are all set before
        // setupActivity, which runs onCreate through onResume in one go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The headset is paired too, yet the paired list below must hold only AT388-0001.
        StandIns.bluetooth("Headset", "00:11:22:33:44:09");
        StandIns.bluetooth("AT388-0001", "00:11:22:33:44:01");
        StandIns.ble("ATS100-0002", "00:11:22:33:44:02");
        StandIns.usb("AT388-0003");
        GlobalData.isSupportBluetooth = true;
        GlobalData.isSupportBluetoothLe = true;
        GlobalData.isEnableBluetooth = true;

        Activity activity = Robolectric.setupActivity(RegistDeviceActivity.class);
        assertEquals("AT388-0001", onlyName(activity, R.id.paired_device));
        scanOnTab(activity, 1);
        assertEquals("AT388-0003", onlyName(activity, R.id.new_usb_device));
        scanOnTab(activity, 2);
        assertEquals("ATS100-0002", onlyName(activity, R.id.new_ble_device));

        ((TabLayout) activity.findViewById(R.id.tab_layout_regist_device)).getTabAt(0).select();
        ((RecyclerView) activity.findViewById(R.id.paired_device)).getChildAt(0).performClick();

        // The result is compared with equals, so the DeviceItem must match the link, the name and
        // the address.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new DeviceItem(ConnectType.Bluetooth, "AT388-0001", "00:11:22:33:44:01"),
                shadowOf(activity).getResultIntent().getSerializableExtra(RegistDeviceActivity.ITEM));
    }
}
