/*
 * Runs the Inventory screen through ReaderScreens against a reader that offers three tags, one
 * barcode and key and battery events. Each test opens the screen, and the After method closes it
 * so the next test finds no open link. Settings screens are not started by the framework: settings
 * builds the started activity from its intent, applies the change, presses OK and feeds the result
 * back with receiveResult. Reads go through view and text on the current fragment, and dialogs go
 * through the latest AlertDialog.
 */
package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;
import com.ellevio.app.reader.activity.BarcodeOptionActivity;
import com.ellevio.app.reader.activity.RfidOptionActivity;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.standin.StandInReader;
import com.ellevio.standin.StandIns;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** Inventory, reached from the launcher, against the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ViewInventoryTest {

    /**
     * Set by each test; close skips it when open failed before assigning it.
     */
    private ReaderScreens screens;

    @After
    public void close() {
        if (screens != null) screens.close();
    }

    private View view() {
        return screens.screen().getView();
    }

    private String text(int id) {
        return text(view(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view().findViewById(id).performClick();
    }

    /**
     * Idles the main looper first, so the list has laid out its latest items before a holder is
     * looked up.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) view().findViewById(R.id.data_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idle means the button reads Start and Setting is enabled again; the tests use this as the
     * sign that a run has fully ended.
     */
    private boolean idle() {
        return "Start".equals(text(R.id.action)) && view().findViewById(R.id.setting).isEnabled();
    }

    private void tab(int position) {
        ((TabLayout) view().findViewById(R.id.tab_layout_inventory)).getTabAt(position).select();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The message sits in the dialog's value view, the same id that enter types into.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(R.id.value)).getText().toString();
    }

    /** Runs the settings screen the Setting button starts, changes it, and hands its result back. */
    private <T extends Activity> T settings(Class<T> screen, Consumer<T> change) {
        click(R.id.setting);
        // Robolectric only records the start, so the intent is taken from the shadow, and its
        // target class is checked before the screen is built.
        ShadowActivity.IntentForResult started = shadowOf(screens.main.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> settings = Robolectric.buildActivity(screen, started.intent).setup();
        change.accept(settings.get());
        settings.get().findViewById(R.id.action_ok).performClick();
        assertTrue(settings.get().isFinishing());
        // The result is delivered by hand, as onActivityResult would get it when the settings
        // screen finishes.
        shadowOf(screens.main.get()).receiveResult(started.intent, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        settings.pause().stop().destroy();
        // Returns the finished screen so callers can check its result code.
        return settings.get();
    }

    private static void check(Activity activity, int id, boolean checked) {
        ((Switch) activity.findViewById(id)).setChecked(checked);
    }

    /**
     * Pressing the label opens a value dialog; its text is set and confirmed with OK.
     */
    private static void enter(Activity activity, int label, String value) {
        activity.findViewById(label).performClick();
        ((EditText) dialog().findViewById(R.id.value)).setText(value);
        ok();
    }

    /** Presses the latest dialog's positive button; its listener runs from the main looper. */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inventoryListsTheTagsAndSavesTheListAsCsv() throws Exception {
        screens = ReaderScreens.open(1000);

        click(R.id.action);
        // A total_count of at least 6 with 3 distinct tags shows that repeat reads of a tag go
        // into the total but not into count.
        assertTrue(waitFor(() -> "3".equals(text(R.id.count)) && Integer.parseInt(text(R.id.total_count)) >= 6));
        assertEquals("Stop", text(R.id.action));
        click(R.id.action);
        assertTrue(waitFor(this::idle));
        // Rows show PC 3000 ahead of the EPC while display PC is on, which is the default.
        assertEquals("3000E20000000000000000000001", text(row(0), R.id.data));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tag_item).getVisibility());
        assertTrue(text(row(0), R.id.rssi).endsWith(" dB"));

        click(R.id.action_save_list);
        File folder = new File(Environment.getExternalStorageDirectory(), "List");
        // Exactly one file in List, with the wait dialog gone, marks the save as done.
        assertTrue(waitFor(() -> folder.list() != null && folder.list().length == 1 && screens.loaded()));
        List<String> lines = Files.readAllLines(folder.listFiles()[0].toPath());
        // Three tag lines and no header; the last holds the row number, PC plus EPC, then digits.
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).matches("3,3000E20000000000000000000003,\\d+"));
    }

    @Test
    public void saveAsWritesTheChosenFileAndReportsAnUnwritablePlace() throws Exception {
        screens = ReaderScreens.open(1000);
        click(R.id.action);
        assertTrue(waitFor(() -> "3".equals(text(R.id.count))));
        click(R.id.action);
        assertTrue(waitFor(this::idle));

        // The mine folder doesn't exist yet, so the save must create it.
        File chosen = new File(Environment.getExternalStorageDirectory(), "mine/tags.csv");
        click(R.id.action_save_as_list);
        ((EditText) dialog().findViewById(R.id.file_path)).setText(chosen.getPath());
        ok();
        assertTrue(waitFor(() -> chosen.exists() && idle()));
        assertEquals(3, Files.readAllLines(chosen.toPath()).size());

        // A plain file named file stands where a folder is needed, so writing file/tags.csv must
        // fail and show msg_fail_saving_list.
        File blocker = new File(Environment.getExternalStorageDirectory(), "file");
        assertTrue(blocker.createNewFile());
        click(R.id.action_save_as_list);
        ((EditText) dialog().findViewById(R.id.file_path)).setText(new File(blocker, "tags.csv").getPath());
        ok();
        assertTrue(waitFor(() -> dialog().findViewById(R.id.value) != null && idle()));
        assertEquals(screens.main.get().getString(R.string.msg_fail_saving_list), message());
    }

    @Test
    public void triggerKeyRunsTheInventory() {
        screens = ReaderScreens.open(1000);

        // Pressing key 0 starts the run and releasing it ends the run, with no touch on the
        // button.
        assertTrue(screens.device.key(0, 1));
        assertTrue(waitFor(() -> "Stop".equals(text(R.id.action)) && "3".equals(text(R.id.count))));
        assertTrue(screens.device.key(0, 0));
        assertTrue(waitFor(this::idle));
    }

    @Test
    public void limitedTagCountStopsTheInventory() {
        screens = ReaderScreens.open(1000);
        // A limit of 2 out of 3 tags stops the run by itself, and the limit is shown on the
        // screen.
        settings(RfidOptionActivity.class, s -> enter(s, R.id.limited_tag_count, "2"));
        assertEquals(View.VISIBLE, view().findViewById(R.id.linear_rfid_limited_tag_count).getVisibility());

        click(R.id.action);
        assertTrue(waitFor(this::idle));
        assertEquals("2", text(R.id.count));
        assertEquals("2", text(R.id.rfid_limited_tag_count));
    }

    @Test
    public void rfidSettingsAreAppliedToTheList() {
        screens = ReaderScreens.open(1000);
        click(R.id.action);
        assertTrue(waitFor(() -> "3".equals(text(R.id.count))));
        click(R.id.action);
        assertTrue(waitFor(this::idle));

        // Display PC starts on; turning it off strips the PC 3000 from row 0, so its data starts
        // with E2.
        RfidOptionActivity options = settings(RfidOptionActivity.class, s -> {
            assertTrue(((Switch) s.findViewById(R.id.swt_display_pc)).isChecked());
            check(s, R.id.swt_display_pc, false);
            check(s, R.id.swt_report_rssi, false);
            check(s, R.id.swt_tag_speed, true);
        });

        // Report RSSI off reaches the reader as parameter 8 set to 0.
        assertEquals("0", screens.device.param("8"));
        assertEquals("E20000000000000000000001", text(row(0), R.id.data));
        assertEquals(View.GONE, row(0).findViewById(R.id.tag_item).getVisibility());
        assertEquals(View.VISIBLE, view().findViewById(R.id.tag_speed).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
    }

    @Test
    public void refusedReportRssiChangeIsRolledBack() {
        screens = ReaderScreens.open(1000);
        click(R.id.setting);
        ActivityController<RfidOptionActivity> options = Robolectric.buildActivity(RfidOptionActivity.class,
                shadowOf(screens.main.get()).getNextStartedActivityForResult().intent).setup();
        Switch rssi = options.get().findViewById(R.id.swt_report_rssi);
        assertTrue(rssi.isChecked());

        // Holding key 0 keeps the inventory running, and while it runs the report RSSI change is
        // refused.
        assertTrue(screens.device.key(0, 1));
        assertTrue(waitFor(() -> "Stop".equals(text(R.id.action))));
        rssi.setChecked(false);

        // The switch is set back to on, parameter 8 stays 1, and the dialog gives the reason.
        assertTrue(rssi.isChecked());
        assertEquals("1", screens.device.param("8"));
        assertTrue(message().startsWith(options.get().getString(R.string.msg_fail_save_rfid_report_rssi)));
        // Releasing the key stops the run before the After method closes the screens.
        screens.device.key(0, 0);
        options.pause().stop().destroy();
    }

    @Test
    public void barcodeDecodesIntoTheListAndGoesToAccessMemoryWrite() {
        screens = ReaderScreens.open(1000);
        // Tab 1 is barcode; its Setting button opens BarcodeOptionActivity instead of
        // RfidOptionActivity.
        tab(1);
        settings(BarcodeOptionActivity.class, s -> {
            enter(s, R.id.restart_time, "500");
            check(s, R.id.swt_battery_logging, true);
        });
        assertEquals("Restart 500 ms", text(R.id.barcode_restart));
        assertEquals(View.VISIBLE, view().findViewById(R.id.barcode_restart).getVisibility());
        tab(0);
        // Battery logging switched on in the barcode settings shows as on in the RFID settings, so
        // the two share one setting.
        settings(RfidOptionActivity.class, s -> assertTrue(((Switch) s.findViewById(R.id.swt_battery_logging)).isChecked()));
        assertEquals(View.VISIBLE, view().findViewById(R.id.linear_rfid_battery_logging_on_off).getVisibility());
        tab(1);
        settings(BarcodeOptionActivity.class, s -> {
            assertTrue(((Switch) s.findViewById(R.id.swt_battery_logging)).isChecked());
            check(s, R.id.swt_battery_logging, false);
            enter(s, R.id.restart_time, "0");
        });

        // With restart 0, a single decode ends the run: one entry, then idle.
        click(R.id.action);
        assertTrue(waitFor(() -> "1".equals(text(R.id.count)) && idle()));
        assertEquals("STANDIN-0001", text(row(0), R.id.data));

        // A long-press and then two OKs take the barcode to the tag memory screen, where it fills
        // the data field.
        row(0).performLongClick();
        ok();
        ok();
        assertTrue(waitFor(() -> screens.screen() instanceof ViewAccessMemory && screens.loaded()));
        assertTrue(waitFor(() -> view().findViewById(R.id.data) != null));
        assertEquals("STANDIN-0001", text(R.id.data));
    }

    @Test
    public void stopBetweenRestartDecodesEndsTheLoopAndFreesTheTrigger() throws Exception {
        screens = ReaderScreens.open(1000);
        tab(1);
        // An 800 ms restart repeats the decode after each read until it is stopped.
        settings(BarcodeOptionActivity.class, s -> enter(s, R.id.restart_time, "800"));

        click(R.id.action);
        // Between decodes the reader is stopped while the screen still waits to restart.
        assertTrue(waitFor(() -> "1".equals(text(R.id.total_count)) && screens.reader().getAction() == ActionState.Stop));
        click(R.id.action);
        assertTrue(idle());
        // 2500 ms covers three restart gaps of 800 ms, and the total must stay 1.
        assertFalse(StandIns.waitFor(() -> !"1".equals(text(R.id.total_count)), 2500));

        // The trigger still works after the loop is stopped: one more decode makes the total 2.
        assertTrue(screens.device.key(0, 1));
        assertTrue(waitFor(() -> "2".equals(text(R.id.total_count)) && idle()));
        screens.device.key(0, 0);

        // Leaving the screen between restart decodes ends the loop and frees the trigger too.
        click(R.id.action);
        assertTrue(waitFor(() -> "3".equals(text(R.id.total_count)) && screens.reader().getAction() == ActionState.Stop));
        // Switching to menu 1001 mid-loop must end the loop and hand the action key back to the
        // reader.
        screens.select(1001);
        assertTrue(screens.reader().getUseActionKey());
    }

    @Test
    public void tagLongPressSetsTheSelectMask() {
        screens = ReaderScreens.open(1000);
        click(R.id.action);
        assertTrue(waitFor(() -> "3".equals(text(R.id.count))));
        click(R.id.action);
        assertTrue(waitFor(this::idle));

        // Row 1 holds the second tag; menu item 0 and OK turn it into the select mask.
        row(1).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        ok();
        assertTrue(waitFor(this::idle));

        assertEquals("1", screens.device.param("E0"));
        assertTrue(screens.device.param("M0"), screens.device.param("M0").contains("E20000000000000000000002"));
        assertEquals("0", screens.device.param("E1"));
    }

    @Test
    public void batteryLoggingWritesTheLevelsToItsFile() throws Exception {
        screens = ReaderScreens.open(1000);
        settings(RfidOptionActivity.class, s -> check(s, R.id.swt_battery_logging, true));
        assertEquals(View.VISIBLE, view().findViewById(R.id.linear_rfid_battery_logging_on_off).getVisibility());

        // The interval dialog and the logging switch are reached through the main activity, which
        // finds views inside the shown screen too.
        enter(screens.main.get(), R.id.txt_value_battery_interval, "500");
        assertEquals("500 ms", text(R.id.txt_value_battery_interval));
        check(screens.main.get(), R.id.swt_battery_logging_on_off, true);
        // The screen shows the log file's path; the file is read back once the device reports 50.
        File log = new File(text(R.id.txt_battery_log_file));
        screens.device.battery(50);
        assertTrue(waitFor(() -> {
            try {
                // Lines end with the level, so ,50 marks the report of 50; a read failure just
                // means trying again.
                return log.exists() && Files.readAllLines(log.toPath()).stream().anyMatch(l -> l.endsWith(",50"));
            } catch (Exception e) {
                return false;
            }
        }));
        // The side menu shows the same level as 50 %.
        assertEquals("50 %", text(screens.main.get().findViewById(R.id.main_menu_fragement), R.id.battery_value));
        assertTrue(log.getParent().endsWith("Battery Gauging"));
    }

    @Test
    public void keyEventTabCountsTheKeys() {
        // An ATS100 reader, named so that its model prefix picks the type; tab 2 is the key event
        // list.
        screens = ReaderScreens.open(new StandInReader("ats-2.2.2", "SN20240002"), "ATS100-0001", ConnectType.Bluetooth, 1000);
        tab(2);
        assertEquals(View.VISIBLE, view().findViewById(R.id.key_list).getVisibility());

        screens.device.key(1, 1);
        screens.device.key(1, 0);
        screens.device.key(1, 1);
        // Three events on key 1 (press, release, press) give two rows, the first counting 2, so
        // matching events share a row.
        assertTrue(waitFor(() -> ((RecyclerView) view().findViewById(R.id.key_list)).getAdapter().getItemCount() == 2));
        View first = ((RecyclerView) view().findViewById(R.id.key_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2", text(first, R.id.count));
        assertFalse(text(R.id.key_type).isEmpty());
    }
}
