/*
 * Drives the option screen through ReaderScreens and checks both what it shows and what reaches
 * the device's parameters. Each test opens a screen and waits in awaitLoaded until the power range
 * text appears. It then acts through dialogs: a click opens an AlertDialog, the latest one is
 * fetched from ShadowAlertDialog, edited, and confirmed by idling the main looper. The first test
 * covers a band and a power that are both written. The second covers a locked band and two power
 * values that are refused, one by the device and one by the screen.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.ReaderScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewOptionTest {

    private ReaderScreens screens;

    @After
    public void close() {
        // A test that fails before open returns leaves screens null, so close is skipped then.
        if (screens != null) screens.close();
    }

    private View view() {
        return screens.screen().getView();
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    /** Presses the dialog's positive button; the dialog runs its listener from the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the power dialog, enters the value and confirms it. */
    private void enterPower(int power) {
        view().findViewById(R.id.power).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(String.valueOf(power));
        confirm(dialog);
    }

    /** Waits for the values Option reads from the reader. */
    private void awaitLoaded() {
        // An empty range text counts as not loaded yet; if waitFor gives up, assertTrue fails the
        // test.
        assertTrue(waitFor(() -> !text(R.id.power_range).isEmpty()));
    }

    private String message() {
        // After a refused power this reads the latest dialog, which is then the message dialog and
        // not the entry dialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void bandAndPowerAreWrittenToTheReader() {
        screens = ReaderScreens.open(1005);
        awaitLoaded();
        assertEquals("North America", text(R.id.global_band));
        assertEquals("300 × 0.1 dBm", text(R.id.power));
        assertEquals("0 ~ 300", text(R.id.power_range));

        view().findViewById(R.id.global_band).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog checks the current band when shown
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView bands = dialog.findViewById(R.id.list);
        bands.setItemChecked(3, true); // Korea, North America, Taiwan, Brazil
        confirm(dialog);
        // Checking list position 3 reaches the device as parameter g = "5", and the band label
        // follows with the new name.
        assertEquals("5", screens.device.param("g"));
        assertEquals("Brazil", text(R.id.global_band));

        enterPower(200);
        assertEquals("200", screens.device.param("p"));
        assertEquals("200 × 0.1 dBm", text(R.id.power));
    }

    @Test
    public void fixedBandIsLockedAndRefusedPowerIsRolledBack() {
        screens = ReaderScreens.open(1000);
        // The band is set on the device before switching to screen 1005, so Option finds it
        // already fixed when it first reads.
        screens.device.param("g", "1"); // Europe, a fixed regional band
        screens.select(1005);
        awaitLoaded();
        assertEquals("Europe", text(R.id.global_band));
        assertFalse(view().findViewById(R.id.global_band).isEnabled());

        // The SDK keeps the range it read at connect; the device now takes at most 200.
        screens.device.param("a", "0,200");

        // 250 lies inside the range the SDK holds, so it is sent and the device refuses it. The
        // message carries the device's error, and both the label and the device keep 300.
        enterPower(250);
        assertTrue(waitFor(() -> message().startsWith("Failed to set the power.\r\nError[")));
        assertEquals("300 × 0.1 dBm", text(R.id.power));
        assertEquals("300", screens.device.param("p"));

        // 400 lies outside the held 0 ~ 300, so the message quotes that range, the shown power
        // stays 300 and the power control stays enabled for another try.
        enterPower(400);
        assertTrue(waitFor(() -> message().equals("Failed to set the power.\r\n0 ~ 300")));
        assertEquals("300 × 0.1 dBm", text(R.id.power));
        assertTrue(view().findViewById(R.id.power).isEnabled());
    }
}
