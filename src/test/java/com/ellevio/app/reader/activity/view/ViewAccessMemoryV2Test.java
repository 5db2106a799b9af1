/*
 * Checks the second tag memory screen. It is reached from an inventory row's long-press menu, and
 * it works on the tag handed over with that row. Opening it from menu 1003 with the device
 * parameter "=" set to 2 leaves Inventory shown, with a 6B/Rail refusal.
 */
package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewAccessMemoryV2Test {

    private ReaderScreens screens;

    @After
    public void close() {
        if (screens != null) screens.close();
    }

    private String text(int id) {
        return ((TextView) screens.screen().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void inventoryHandsATagToUntraceable() {
        // Runs an inventory until all three tags are counted, then stops it and waits for the wait
        // dialog to close.
        screens = ReaderScreens.open(1000);
        screens.screen().getView().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "3".equals(text(R.id.count))));
        screens.screen().getView().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "Start".equals(text(R.id.action)) && screens.loaded()));

        RecyclerView list = screens.screen().getView().findViewById(R.id.data_list);
        // The third tag, so the operation must target the handed-over tag and not the first one.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_data_list).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the long-press menu must open ViewAccessMemoryV2; the wait also needs the
        // chosen tag's EPC field to exist.
        assertTrue(waitFor(() -> screens.screen() instanceof ViewAccessMemoryV2 && screens.loaded()
                && screens.screen().getView().findViewById(R.id.select_tag_epc) != null));
        assertEquals("Access Memory v2", screens.main.get().getSupportActionBar().getTitle());
        assertEquals("3000E20000000000000000000003", text(R.id.select_tag_epc));

        ((CheckBox) screens.screen().getView().findViewById(R.id.hide_epc)).setChecked(true);
        // With hide_epc checked, the untraceable run must still report Success and show the chosen
        // tag's EPC.
        screens.screen().getView().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "Start".equals(text(R.id.action)) && !"Result".equals(text(R.id.result))));
        assertEquals("Success", text(R.id.result));
        assertEquals("3000E20000000000000000000003", text(R.id.epc));
        // The stand-in keeps the untraceable payload: EPC hidden, TID shown, user shown, U off,
        // normal range, EPC length 6 words.
        assertEquals("1,0,0,0,0,6", screens.device.tags().get(2).untraceable);
        // Tag 0 keeps an empty payload, so the command went only to the third tag.
        assertEquals("", screens.device.tags().get(0).untraceable);
    }

    @Test
    public void sixBAndRailTagsRefuseAccessMemoryV2() {
        StandInReader device = new StandInReader();
        // The value is set before open, so the reader already has it when screen 1003 is asked
        // for.
        device.param("=", "2");
        screens = ReaderScreens.open(device, ReaderScreens.NAME, ConnectType.Bluetooth, 1003);

        // The screen stays on Inventory, and the latest alert carries the refusal text.
        assertTrue(screens.screen() instanceof ViewInventory);
        assertEquals("6B/Rail: Supports Only Inventory, does not support Access memory!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
