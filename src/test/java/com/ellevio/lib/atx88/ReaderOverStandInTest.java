/*
 * Connects ATn88DefaultReader to a StandInReader over a Bluetooth, BLE or USB transport and checks
 * it reaches Connected with the device's version and serial. connect builds the reader, registers
 * one Events object for reader events and waits for Connected. Only then does it register the same
 * object for UHF events. Events records states, actions and tag strings in copy-on-write lists, so
 * the test can read them while events keep arriving. Two tests go further: a full inventory run
 * from start to stop, and a device refusal reaching the caller as an ATException.
 */
package com.ellevio.lib.atx88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.ATransportBluetooth;
import com.ellevio.lib.transport.ATransportBluetoothLe;
import com.ellevio.lib.transport.ATransportUsb;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.standin.StandIns;
import com.ellevio.standin.StandInReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The n88 reader over each of the SDK's links, against the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOverStandInTest {

    /**
     * Shared by the Bluetooth and BLE tests; each test still builds its own device.
     */
    private static final String MAC = "00:11:22:AA:BB:01";

    private ATn88DefaultReader reader;
    private final Events events = new Events();

    @Before
    public void setUp() {
        // Given before each test, ahead of any reader being built in connect.
        SysUtil.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Disconnects the reader connect built, so the next test starts without an open link.
        if (reader != null) reader.disconnect();
    }

    @Test
    public void bluetoothLinkConnectsAndInitialises() throws ATException {
        connect(StandIns.bluetooth("AT388-0001", MAC), new ATransportBluetooth(DeviceType.AT388, "AT388-0001", MAC));
    }

    @Test
    public void bleLinkConnectsAndInitialises() throws ATException {
        connect(StandIns.ble("AT388-0002", MAC), new ATransportBluetoothLe(DeviceType.AT388, "AT388-0002", MAC));
    }

    @Test
    public void usbLinkConnectsAndInitialisesOverCdcAcm() throws ATException {
        StandInReader device = StandIns.usb("AT388-0003");
        // The transport gets no type, name or address; the asserts below show the reader fills
        // them in from the device.
        connect(device, new ATransportUsb(DeviceType.Unknown, "", ""));
        // Over USB the reader takes its identity from the device.
        assertEquals(DeviceType.AT388, reader.getDeviceType());
        assertEquals(device.serial(), reader.getAddress());
    }

    @Test
    public void inventoryReportsTheTagsAndEndsInStop() throws ATException {
        StandInReader device = StandIns.bluetooth("AT388-0001", MAC);
        connect(device, new ATransportBluetooth(DeviceType.AT388, "AT388-0001", MAC));
        // The expected tags as PC+EPC strings, the form in which onRfidUhfReadTag reports them.
        Set<String> epcs = device.tags().stream().map(StandInReader.Tag::pcEpc).collect(Collectors.toSet());

        assertEquals(ResultCode.NoError, reader.getRfidUhf().inventory6c());
        // Polls up to 5000 ms for every expected tag; repeats of a tag do no harm, since only
        // containsAll is checked.
        assertTrue(StandIns.waitFor(() -> events.tags.containsAll(epcs), 5000));
        assertEquals(ResultCode.NoError, reader.getRfidUhf().stop());
        // The reader's state and the last reported action must both be Stop.
        assertTrue(StandIns.waitFor(() -> reader.getAction() == ActionState.Stop
                && events.actions.get(events.actions.size() - 1) == ActionState.Stop, 5000));
        // The first reported action must be Inventory6c, so no other action came before the
        // inventory.
        assertEquals(ActionState.Inventory6c, events.actions.get(0));
    }

    @Test
    public void refusedReadReachesTheCallerAsItsResultCode() throws ATException {
        connect(StandIns.bluetooth("AT388-0001", MAC), new ATransportBluetooth(DeviceType.AT388, "AT388-0001", MAC));
        try {
            // The stand-in holds no EPC mask, so it refuses index 0 as out of range.
            reader.getRfidUhf().getEpcMask(0);
            fail();
        } catch (ATException e) {
            // The refusal arrives as ATException carrying the device's ResultCode, not as a return
            // value.
            assertEquals(ResultCode.OutOfRange, e.getCode());
        }
    }

    private void connect(StandInReader device, ATransport transport) throws ATException {
        reader = new ATn88DefaultReader(transport);
        reader.addListener(events);
        // A true return only starts the link; Connected comes later as an event, so it is waited
        // for up to 10000 ms.
        assertTrue(reader.connect());
        assertTrue(StandIns.waitFor(() -> events.states.contains(ConnectState.Connected), 10000));
        assertEquals(ConnectState.Connected, reader.getState());
        assertEquals(device.version, reader.getVersion());
        assertEquals(device.serial(), reader.getSerialNo());
        // The UHF listener is added last, after the reader reports Connected and its details match
        // the device.
        reader.getRfidUhf().addListener(events);
    }

    /**
     * Only state, action and tag events are kept; the other callbacks are empty because no test
     * checks them.
     */
    private static class Events implements IATEAReaderEventListener, IATRfidUhfEventListener {
        final List<ConnectState> states = new CopyOnWriteArrayList<>();
        final List<ActionState> actions = new CopyOnWriteArrayList<>();
        final List<String> tags = new CopyOnWriteArrayList<>();

        public void onReaderStateChanged(ATEAReader r, ConnectState state, Object p) { states.add(state); }
        public void onReaderActionChanged(ATEAReader r, ResultCode code, ActionState action, Object p) { actions.add(action); }
        public void onReaderOperationModeChanged(ATEAReader r, OperationMode mode, Object p) { }
        public void onReaderBatteryState(ATEAReader r, int state, Object p) { }
        public void onReaderKeyChanged(ATEAReader r, KeyType type, KeyState state, Object p) { }
        public void onReaderUsbChargerChanged(ATEAReader r, UsbChargerType type, UsbChargerState state, Object p) { }
        public void onRfidUhfReadTag(ATRfidUhf uhf, String tag, Object p) { tags.add(tag); }
        public void onRfidUhfAccessResult(ATRfidUhf uhf, ResultCode code, ActionState action, String epc, String data, Object p) { }
        public void onRfidUhfPowerGainChanged(ATRfidUhf uhf, int power, Object p) { }
    }
}
