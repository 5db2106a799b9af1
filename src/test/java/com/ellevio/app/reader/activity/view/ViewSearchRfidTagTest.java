/*
 * Runs the RFID tag search screen end to end: an inventory fills the tag list, a long-pressed tag
 * is picked through a confirm dialog, and the search tab then looks for that EPC. The action
 * button toggles between start and stop. stopped() is the shared end condition: the reader's
 * action is Stop and the button reads Start again.
 */
package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;
import com.ellevio.app.reader.activity.view.search.fragment.SearchRfidTag;
import com.ellevio.lib.types.ActionState;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewSearchRfidTagTest {

    private ReaderScreens screens;

    @After
    public void close() {
        if (screens != null) screens.close();
    }

    private View view() {
        return screens.screen().getView();
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    private boolean stopped() {
        // Both must hold, so a test does not go on while the reader has stopped but the button
        // still shows the running state, or the reverse.
        return screens.reader().getAction() == ActionState.Stop && "Start".equals(text(R.id.action));
    }

    /** Presses the dialog's positive button; the dialog runs its listener from the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedTagIsFoundBySearch() {
        screens = ReaderScreens.open(1004);
        assertTrue(waitFor(() -> view().findViewById(R.id.tag_list) != null));

        view().findViewById(R.id.action).performClick();
        RecyclerView tags = view().findViewById(R.id.tag_list);
        // The first press starts the inventory; the list must reach 3 tags before the second press
        // stops it.
        assertTrue(waitFor(() -> tags.getAdapter().getItemCount() == 3));
        view().findViewById(R.id.action).performClick();
        assertTrue(waitFor(this::stopped));

        // Position 1 is the second row; its EPC is kept to compare against the search tab and the
        // search result.
        View row = tags.findViewHolderForAdapterPosition(1).itemView;
        String epc = ((TextView) row.findViewById(R.id.data)).getText().toString();
        // A long press opens the pick dialog; confirming it makes this tag the target shown in
        // tag_info.
        row.performLongClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(epc, text(R.id.tag_info));

        ((TabLayout) view().findViewById(R.id.tab_layout_search_rfid_tag)).getTabAt(1).select();
        assertTrue(waitFor(() -> view().findViewById(R.id.result_data) != null));
        assertEquals(epc, text(R.id.tag_info));

        view().findViewById(R.id.action).performClick();
        // The next press starts the search, which passes once the found data equals the picked EPC
        // and the reader is stopped again.
        assertTrue(waitFor(() -> epc.equals(text(R.id.result_data)) && stopped()));
        assertEquals("Success", text(R.id.result));
        assertTrue(text(R.id.result_rssi).endsWith("dB"));
    }
}
