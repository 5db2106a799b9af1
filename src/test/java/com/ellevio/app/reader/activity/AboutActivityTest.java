/*
 * Checks AboutActivity: it shows the app version, and taps on the logo or version rows flip the
 * KEY_DISPLAY_MENU_LOG_LEVEL flag in GlobalData's config, five taps in a row each time.
 */
package com.ellevio.app.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Reads the stored flag as an Object with default false, so assertEquals compares Booleans.
     */
    private static Object menuShown() {
        return GlobalData.getConfig("KEY_DISPLAY_MENU_LOG_LEVEL", false);
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    @Test
    public void showsVersionAndTapCountersSwitchLogLevelMenu() {
        // The config outlives a single test, so the flag is reset before the activity reads it.
        GlobalData.putConfig("KEY_DISPLAY_MENU_LOG_LEVEL", false);
        Activity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());

        // Four logo taps leave the flag off; the fifth turns it on.
        tap(activity.findViewById(R.id.linear_logo), 4);
        assertEquals(false, menuShown());
        tap(activity.findViewById(R.id.linear_logo), 1);
        assertEquals(true, menuShown());
        tap(activity.findViewById(R.id.linear_version), 5);
        assertEquals(false, menuShown());
    }
}
