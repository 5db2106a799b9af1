/*
 * Exercises the tag memory screen opened from menu 1002, with its read, write and lock tabs. The
 * helpers reach every field through the current screen's view. value and bank fill the dialogs
 * behind the fields, and tab switches tabs and waits for that tab's content. run presses the
 * action button and returns the result text once the reader is idle again.
 */
package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;
import com.ellevio.standin.StandInReader;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewAccessMemoryTest {

    private static final String PASSWORD = "12345678";

    private ReaderScreens screens;

    @After
    public void close() {
        if (screens != null) screens.close();
    }

    @Test
    public void readsWritesAndLocksTheTagMemory() {
        screens = ReaderScreens.open(1002);
        // Only the stand-in tag that has an access password stays in the field.
        screens.device.tags().remove(2);
        screens.device.tags().remove(0);

        // A read with the password shows PC 3000 ahead of the EPC in the EPC field, while the data
        // field shows the bare 24-digit EPC.
        value(R.id.password, PASSWORD);
        assertEquals("Success", run());
        assertEquals("3000E20000000000000000000002", text(R.id.epc));
        assertEquals("E20000000000000000000002", text(R.id.data));
        bank(2);
        value(R.id.offset, "0");
        // Length counts 16-bit words: 5 words give the 20 hex digits in the reply below.
        value(R.id.length, "5");
        assertEquals("Success", run());
        assertEquals("E2801105200074A10002", text(R.id.data));

        // Tab 1 writes; the spaces typed next are gone when tab 0 reads the data back.
        tab(1);
        ((EditText) view().findViewById(R.id.data)).setText("E200 0000 0000 0000 0000 00AA");
        assertEquals("Success", run());
        tab(0);
        assertEquals("Success", run());
        assertEquals("E200000000000000000000AA", text(R.id.data));

        tab(2);
        ((Spinner) view().findViewById(R.id.lock_epc)).setSelection(2);
        assertEquals("Success", run());
        assertEquals(StandInReader.TID | StandInReader.EPC, screens.device.tags().get(0).locked);

        tab(1);
        ((EditText) view().findViewById(R.id.data)).setText("E2000000000000000000BBBB");
        // Without the password the locked EPC can't be written: the result is Memory Locked and
        // the EPC keeps the AA value written before.
        value(R.id.password, "");
        assertEquals("Memory Locked", run());
        assertEquals("3000E200000000000000000000AA", screens.device.tags().get(0).pcEpc());
    }

    @Test
    public void wrongPasswordNoTagAndARefusedStartAreShown() {
        screens = ReaderScreens.open(1002);
        screens.device.tags().remove(0);

        value(R.id.password, "11111111");
        assertEquals("Invalid password", run());
        assertEquals("No data", text(R.id.data));

        // With no tag left in the field nothing answers, and the EPC field falls back to No data.
        screens.device.tags().clear();
        assertEquals("No tag reply", run());
        assertEquals("No data", text(R.id.epc));

        // Writing no data is refused before anything is sent, and the screen stays usable.
        tab(1);
        assertEquals("Invalid Parameter", run());
        // Setting stays enabled, so the refused write left the screen idle rather than busy.
        assertTrue(view().findViewById(R.id.setting).isEnabled());
    }

    private View view() {
        return screens.screen().getView();
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    /** Presses the action button and returns the result once the reader has stopped. */
    private String run() {
        // Waits for three things: the button back to Start, the button enabled again, and the
        // result no longer the text Result.
        view().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "Start".equals(text(R.id.action)) && view().findViewById(R.id.action).isEnabled()
                && !"Result".equals(text(R.id.result))));
        return text(R.id.result);
    }

    private void tab(int position) {
        ((TabLayout) view().findViewById(R.id.tab_layout_access_memory)).getTabAt(position).select();
        // The view to wait for on each tab: length for read, data for write, lock_epc for lock.
        int id = new int[] { R.id.length, R.id.data, R.id.lock_epc }[position];
        // The read tab also has a data view, so the write tab counts as loaded only once data is
        // an EditText.
        assertTrue(waitFor(() -> view().findViewById(id) != null && (position != 1 || view().findViewById(id) instanceof EditText)));
    }

    /** Enters a value in the dialog behind a value field and presses OK. */
    private void value(int id, String value) {
        view().findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is gone, so the value is applied before the next click.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * code is used as the position in the dialog's bank list, so bank(2) checks the third entry.
     */
    private void bank(int code) {
        view().findViewById(R.id.bank).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).setItemChecked(code, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
