/*
 * Robolectric tests that open MainActivity through ReaderScreens, linked to a StandInReader device
 * and starting on a menu id such as 1000. The tests then drive the activity by menu selection,
 * recreation and device events. Each test keeps its ReaderScreens in screens so close() can
 * release it after the test.
 */
package com.ellevio.app.reader.activity;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;
import com.ellevio.app.reader.activity.fragment.MainMenuFragment;
import com.ellevio.app.reader.activity.view.ViewInventory;
import com.ellevio.app.reader.activity.view.ViewOption;
import com.ellevio.app.reader.adapter.MainMenuListAdapter;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.standin.StandInReader;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: side menu, battery level, USB charging prompt and the 6B/Rail refusal. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ReaderScreens screens;

    @After
    public void close() {
        // screens is null when open did not return, so close is skipped.
        if (screens != null) screens.close();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void sideMenuOpensAndSwitchesScreensWithTheBatteryLevel() {
        screens = ReaderScreens.open(1000);
        MainActivity main = screens.main.get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The 75 % value follows StandInReader's default battery of 75.
        assertEquals("75 %", ((TextView) main.findViewById(R.id.battery_value)).getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Selecting 1005 must switch to ViewOption, set the action bar title and close the drawer.
        screens.select(1005);

        assertTrue(screens.screen() instanceof ViewOption);
        assertEquals("Option", main.getSupportActionBar().getTitle().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    @Config(qualifiers = "land")
    public void menuRowsScrolledIntoViewKeepTheSelection() {
        screens = ReaderScreens.open(1002);
        RecyclerView menu = screens.main.get().findViewById(R.id.main_menu_list);
        assertNull(menu.findViewHolderForAdapterPosition(5));

        menu.scrollBy(0, 1000);
        assertNotNull(menu.findViewHolderForAdapterPosition(5));
        assertEquals(1002, ((MainMenuListAdapter) menu.getAdapter()).getSelectedItemId());
        assertTrue(menu.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void rotatingRestartsOnInventoryWithTheReader() {
        // Each rotate() must come back on Inventory. Between rotations the test opens menu 1004
        // and its second tab and waits for their views, so recreation is checked from different
        // screens.
        screens = ReaderScreens.open(1002);
        rotate();
        screens.select(1004);
        assertTrue(waitFor(() -> screens.screen().getView().findViewById(R.id.tag_list) != null));
        rotate();
        screens.select(1004);
        ((TabLayout) screens.screen().getView().findViewById(R.id.tab_layout_search_rfid_tag)).getTabAt(1).select();
        assertTrue(waitFor(() -> screens.screen().getView().findViewById(R.id.result_data) != null));
        rotate();
    }

    /** Recreates the main screen, as a rotation does; it starts again on Inventory. */
    private void rotate() {
        // recreate() rebuilds the activity as a configuration change would; waitFor then polls
        // screens.loaded before the screen is checked.
        screens.main.recreate();
        assertTrue(waitFor(screens::loaded));
        assertTrue(screens.screen() instanceof ViewInventory);
    }

    @Test
    public void accessMemoryIsRefusedFor6BTags() {
        StandInReader device = new StandInReader();
        device.param("=", "2"); // ISO18000-6B
        // With the device reporting 6B tags, opening on 1002 is refused. The screen stays on
        // Inventory, an alert starting with "6B/Rail" shows, and the menu selection falls back to
        // 1000.
        screens = ReaderScreens.open(device, ReaderScreens.NAME, ConnectType.Bluetooth, 1002);

        assertTrue(screens.screen() instanceof ViewInventory);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertTrue(shadowOf(refusal).getMessage().toString().startsWith("6B/Rail"));
        MainMenuFragment menu = (MainMenuFragment) screens.main.get().getFragmentManager().findFragmentById(R.id.main_menu_fragement);
        assertEquals(1000, menu.getSelectMenu());
    }

    @Test
    public void usbChargerPromptAnswersTheCharger() {
        // A USB-linked device whose version starts with ats-. usbCharger returns true only while
        // the host is linked, so each call also checks the link.
        screens = ReaderScreens.open(new StandInReader("ats-2.2.2", "SN20240009"), "ATS100-0009", ConnectType.USB, 1000);

        assertTrue(screens.device.usbCharger(1, 1));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screens.main.get().getString(R.string.msg_usb_charigng_on), message(prompt));
        // The positive answer closes the prompt without opening another dialog.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == prompt);

        // A second insert must raise a new prompt, and the release event (state 0) must close it.
        assertTrue(screens.device.usbCharger(1, 1));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt));
        assertTrue(screens.device.usbCharger(1, 0));
        assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
    }
}
