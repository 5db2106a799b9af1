/*
 * Covers the stored data screen, which shows how many tags the reader holds, loads them into a
 * list and removes them. The load button's enabled state serves as idle(). Each wait pairs it with
 * the count or the list size, so the next step starts only after the screen has finished. The
 * second test uses another reader and expects both buttons to stay disabled.
 */
package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.standin.StandInReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewStoredDataTest {

    private ReaderScreens screens;

    @After
    public void close() {
        if (screens != null) screens.close();
    }

    private View view() {
        return screens.screen().getView();
    }

    private String count() {
        return ((TextView) view().findViewById(R.id.stored_data_count)).getText().toString();
    }

    private RecyclerView list() {
        return view().findViewById(R.id.stored_data_list);
    }

    private boolean idle() {
        return view().findViewById(R.id.load_stored_data).isEnabled();
    }

    /** Presses the dialog's positive button; the dialog runs its listener from the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedTagsAreListedThenRemoved() {
        screens = ReaderScreens.open(1001);
        // The count of 2 comes from the device on open; waiting for idle as well ensures the load
        // button can be pressed.
        assertTrue(waitFor(() -> "2".equals(count()) && idle()));

        view().findViewById(R.id.load_stored_data).performClick();
        // Load fills the list with both stored tags; the count is checked again to show loading
        // leaves it unchanged.
        assertTrue(waitFor(() -> list().getAdapter().getItemCount() == 2 && idle()));
        assertEquals("2", count());
        View row = list().findViewHolderForAdapterPosition(1).itemView;
        // Position 1 is the second stored tag, compared by its shown EPC.
        assertEquals("3000E20000000000000000000012", ((TextView) row.findViewById(R.id.data)).getText().toString());

        view().findViewById(R.id.remove_stored_data).performClick();
        // Removal asks for confirmation; after it the list, the count and the device's own stored
        // tags are all empty.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(waitFor(() -> list().getAdapter().getItemCount() == 0 && idle()));
        assertEquals("0", count());
        assertTrue(screens.device.storedTags().isEmpty());
    }

    @Test
    public void readerWithoutStoredDataKeepsTheButtonsDisabled() {
        // Opens a reader built from these version and serial strings over Bluetooth on screen
        // 1005, then switches by menu id 1001.
        screens = ReaderScreens.open(new StandInReader("ats-5.1.1.10", "SN20240002"), "ATS100-0001", ConnectType.Bluetooth, 1005);
        // The menu disables Stored Data on an ATS100; the screen itself refuses too. (From Option,
        // whose exit leaves the next screen's wait dialog up until that screen has loaded.)
        screens.main.get().onMainMenuSelected(1001);
        // The instance check alone could pass while the screen is still loading, so loaded() is
        // required too.
        assertTrue(waitFor(() -> screens.screen() instanceof ViewStoredData && screens.loaded()));

        // Both buttons disabled and a count of 0 show the screen refuses stored data for this
        // reader.
        assertFalse(view().findViewById(R.id.load_stored_data).isEnabled());
        assertFalse(view().findViewById(R.id.remove_stored_data).isEnabled());
        assertEquals("0", count());
    }
}
