package com.ellevio.app.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.activity.DeviceListActivity;
import com.ellevio.app.reader.activity.MainActivity;
import com.ellevio.app.reader.adapter.MainMenuListAdapter;
import com.ellevio.app.reader.data.DataManagerRealm;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.standin.StandInReader;
import com.ellevio.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Test helper shared by the screens' tests: opens MainActivity the way the launcher does (a stand-in
 * reader registered, listed by DeviceListActivity, connected and opened with its row's button),
 * then picks a side-menu entry and waits until that screen has loaded.
 */
public final class ReaderScreens {

    public static final String NAME = "AT388-0001";
    /**
     * Milliseconds.
     */
    public static final long TIMEOUT = 10000;

    /**
     * Counts opens across tests in the same JVM, so each Bluetooth open gets its own address.
     */
    private static int opened;

    public final StandInReader device;
    public final ActivityController<DeviceListActivity> launcher;
    public final ActivityController<MainActivity> main;

    private ReaderScreens(StandInReader device, ActivityController<DeviceListActivity> launcher, ActivityController<MainActivity> main) {
        this.device = device;
        this.launcher = launcher;
        this.main = main;
    }

    /** A stand-in AT388 over Bluetooth, opened on the screen of menuId (1000 Inventory … 1005 Option). */
    public static ReaderScreens open(int menuId) {
        return open(new StandInReader(), NAME, ConnectType.Bluetooth, menuId);
    }

    /**
     * The given stand-in over Bluetooth or USB, registered under name (its model prefix gives the
     * reader's type, e.g. "ATS100-0001"), opened on the screen of menuId.
     */
    public static ReaderScreens open(StandInReader device, String name, ConnectType link, int menuId) {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants, the app's Bluetooth calls would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // An external storage volume, with all-files access granted as MainActivity asks for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        DeviceItem item;
        if (link == ConnectType.USB) {
            StandIns.usb(device, name);
            item = new DeviceItem(ConnectType.USB, name, device.serial());
        } else {
            // A new address each time, so settings GlobalData keeps per reader start afresh.
            String mac = String.format(Locale.US, "00:11:22:33:%02X:%02X", ++opened / 256, opened % 256);
            StandIns.bluetooth(device, name, mac);
            item = new DeviceItem(ConnectType.Bluetooth, name, mac);
        }
        // Stored before the launcher starts, so DeviceListActivity lists the reader as its first
        // row.
        new DataManagerRealm(app).insertDevice(item);

        ActivityController<DeviceListActivity> launcher = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // The reader tells its last listener that it is connected once it has initialised; the
        // watch passes every event on to the launcher meanwhile.
        ATEAReader reader = GlobalData.ReaderManager.get(0);
        Watch watch = new Watch(launcher.get());
        // Added before the click, so the connected event cannot be missed.
        reader.addListener(watch);
        // The first tap on the row's button connects the reader. The second tap, once connected,
        // starts MainActivity for a result.
        moreButton(launcher.get()).performClick();
        assertTrue("reader connects", waitFor(() -> watch.connected));
        // Removed before MainActivity starts, so from here on the reader's events reach only the
        // app's own listeners.
        reader.removeListener(watch);
        moreButton(launcher.get()).performClick();
        // The started intent carries the selected reader, and MainActivity is built from it as the
        // launcher would start it.
        Intent intent = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;

        ReaderScreens screens = new ReaderScreens(device, launcher, Robolectric.buildActivity(MainActivity.class, intent).setup());
        // MainActivity first shows Inventory, which must finish loading before another entry is
        // picked.
        assertTrue("Inventory loads", waitFor(screens::loaded));
        screens.select(menuId);
        return screens;
    }

    public ATEAReader reader() {
        return main.get().getReader();
    }

    /** Picks the entry of menuId in the side menu, as a tap on its row does, and waits for its screen. */
    public void select(int menuId) {
        RecyclerView menu = main.get().findViewById(R.id.main_menu_list);
        int position = ((MainMenuListAdapter) menu.getAdapter()).indexOf(menuId);
        // The row at this position must already be bound; otherwise
        // findViewHolderForAdapterPosition returns null.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue("screen " + menuId + " loads", waitFor(this::loaded));
    }

    /** The screen shown in the main screen's container. */
    public Fragment screen() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** True once the shown screen is up and its loading wait dialog has closed. */
    public boolean loaded() {
        Fragment screen = screen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a showing ProgressDialog behind a newer dialog is
        // not seen.
        return screen != null && screen.isResumed() && !(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** Runs the main looper until the condition holds, at most TIMEOUT ms. */
    public static boolean waitFor(BooleanSupplier condition) {
        return StandIns.waitFor(condition, TIMEOUT);
    }

    /** Leaves the main screen and the launcher, which disconnects the reader. */
    public void close() {
        // MainActivity is torn down before the launcher that started it.
        main.pause().stop().destroy();
        launcher.get().finish();
        launcher.pause().stop().destroy();
        // Until the stand-in has let go of the closed link, it could take the next test's.
        waitFor(() -> !device.linked());
    }

    /** Passes the reader's events on to the launcher, noting when the reader has connected. */
    private static final class Watch implements IATEAReaderEventListener {
        private final IATEAReaderEventListener launcher;
        /**
         * volatile, so a write made on the thread that delivers the event is seen by the polling
         * on the main looper.
         */
        private volatile boolean connected;

        private Watch(IATEAReaderEventListener launcher) {
            this.launcher = launcher;
        }

        @Override
        public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {
            // Any later state sets this back to false, so it always tracks the latest state.
            connected = state == ConnectState.Connected;
            // Passed on so the launcher updates its row just as it would without the watch.
            launcher.onReaderStateChanged(reader, state, params);
        }

        @Override
        public void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params) {
            launcher.onReaderActionChanged(reader, code, action, params);
        }

        @Override
        public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) {
            launcher.onReaderOperationModeChanged(reader, mode, params);
        }

        @Override
        public void onReaderBatteryState(ATEAReader reader, int state, Object params) {
            launcher.onReaderBatteryState(reader, state, params);
        }

        @Override
        public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) {
            launcher.onReaderKeyChanged(reader, type, state, params);
        }

        @Override
        public void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {
            launcher.onReaderUsbChargerChanged(reader, type, state, params);
        }
    }

    private static View moreButton(DeviceListActivity launcher) {
        // Idling lets the list lay out its rows. Child 0 is the only stored reader.
        shadowOf(launcher.getMainLooper()).idle();
        return ((RecyclerView) launcher.findViewById(R.id.device_list)).getChildAt(0).findViewById(R.id.action_more);
    }
}
