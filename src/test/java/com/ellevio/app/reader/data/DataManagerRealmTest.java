/*
 * Checks the saved device list: a repeated device is refused, and a new DataManagerRealm on the
 * same application sees what an earlier one saved, in insertion order, with the auto connect flag
 * kept.
 */
package com.ellevio.app.reader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevio.lib.transport.types.ConnectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataManagerRealmTest {

    private final DeviceItem bt = new DeviceItem(ConnectType.Bluetooth, "AT388-0001", "00:11:22:33:44:55");
    /**
     * The trailing true is the auto connect flag, read back after the restart through
     * getAutoConnect.
     */
    private final DeviceItem usb = new DeviceItem(ConnectType.USB, "ATS100-0002", "SN0002", true);

    @Test
    public void refusesDuplicateAndKeepsDevicesAcrossRestart() {
        DataManagerRealm store = new DataManagerRealm(RuntimeEnvironment.getApplication());
        assertTrue(store.insertDevice(bt));
        assertTrue(store.insertDevice(usb));
        // Inserting an equal item again returns false and adds nothing, as the list below holds
        // two entries.
        assertFalse(store.insertDevice(bt));

        DataManagerRealm restarted = new DataManagerRealm(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(bt, usb), restarted.getDeviceItemList());
        assertTrue(restarted.getDeviceItemList().get(1).getAutoConnect());
        // getUsbDeviceInfo picks the USB entry out of the saved devices.
        assertEquals(usb, restarted.getUsbDeviceInfo());
    }

    @Test
    public void removesDevice() {
        DataManagerRealm store = new DataManagerRealm(RuntimeEnvironment.getApplication());
        store.insertDevice(bt);
        store.insertDevice(usb);
        // Deletion is by name and address; a fresh store then lists only the USB device.
        assertTrue(store.deleteDevice(bt.getName(), bt.getAddress()));

        assertEquals(Collections.singletonList(usb), new DataManagerRealm(RuntimeEnvironment.getApplication()).getDeviceItemList());
    }
}
