package com.ellevio.app.reader.activity.view;

import static com.ellevio.app.reader.ReaderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewInventoryTest {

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

    private View row(int position) {
        return ((RecyclerView) view().findViewById(R.id.data_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void inventoryListsTheTagsAndSavesTheListAsCsv() throws Exception {
        screens = ReaderScreens.open(1000);

        view().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "3".equals(text(R.id.count)) && Integer.parseInt(text(R.id.total_count)) >= 6));
        view().findViewById(R.id.action).performClick();
        assertTrue(waitFor(() -> "Start".equals(text(R.id.action)) && view().findViewById(R.id.action_save_list).isEnabled()));

        assertEquals("3000E20000000000000000000001", text(row(0), R.id.data));
        assertTrue(text(row(0), R.id.rssi).endsWith("dB"));

        view().findViewById(R.id.action_save_list).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "List");
        assertTrue(waitFor(() -> folder.list() != null && folder.list().length == 1 && screens.loaded()));
        List<String> lines = Files.readAllLines(folder.listFiles()[0].toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("1,3000E20000000000000000000001,"));
    }
}
