/*
 * Drives BTDeviceFragment2 through DeviceScreens, which signs in, turns Bluetooth on, grants
 * permissions and opens MainActivity. Each test stores a paired meter with app.paired and scripts
 * the meter's replies in an answer lambda that receives the characteristic c and the frame f the
 * app wrote. A test then taps a row's sync or guide button, answers the page's dialogs, and polls
 * DeviceScreens.waitFor until frames written to the meter, reports on the server or toasts reach
 * what it expects. One test subscribes this instance to EventBus to receive ConfigFlags.
 */
package com.galvonex.app.phr.fragment.about.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.api.PhrDataStore;
import app.event.ConfigFlags;
import app.health.StepSyncManager;

import com.galvonex.app.phr.R;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceFragment2Test {
    /**
     * JUnit creates a new test instance for each test, so the field initializer repeats the whole
     * sign-in and activity setup before every test.
     */
    private final DeviceScreens app = new DeviceScreens();

    @After
    public void tearDown() {
        // Only the step-sync test registers this instance; for every other test, unregister has no
        // subscription to remove.
        EventBus.getDefault().unregister(this);
        app.close();
    }

    @Test
    public void foraReadingsAreUploadedThenTheMeterIsClearedAndTurnedOff() {
        // A one-element array lets the answer lambda refer to the meter it is being attached to,
        // because a plain local could not be used in the lambda before it is assigned.
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.fora("00:11:22:33:44:55", "FORA D40").answer((c, f) -> {
            // Switches on f[1], the second byte of each frame the app writes, and sends the
            // scripted reply on FORA_CHAR. A byte with no case gets no reply.
            switch (f[1]) {
                case 0x2B: m[0].send(MeterStandIn.FORA_CHAR, "51 2B 02 00 00 00 A5 23"); break;
                // record 0 a blood pressure at 2024-03-15 08:30, record 1 a glucose at 09:30
                case 0x25: m[0].send(MeterStandIn.FORA_CHAR, f[2] == 0 ? "51 25 6F 30 9E 08 A5 60" : "51 25 6F 30 1E 09 A5 E1"); break;
                // As in the case above, f[2] picks which record's reply is sent.
                case 0x26: m[0].send(MeterStandIn.FORA_CHAR, f[2] == 0 ? "51 26 78 00 50 48 A5 D4" : "51 26 69 00 00 00 A5 85"); break;
                case 0x52: m[0].send(MeterStandIn.FORA_CHAR, "51 52 00 00 00 00 A5 48"); break;
                case 0x50: m[0].send(MeterStandIn.FORA_CHAR, "51 50 00 00 00 00 A5 46"); break;
            }
        });
        // Puts the meter's row in the data store and makes this meter the only bonded device.
        app.paired(m[0], "fora", "FORA福爾", "FORA D40", "FORA_D40");

        app.open(new BTDeviceFragment2());
        app.clickRow(app.top().getView().findViewById(R.id.hospitalList), 0, R.id.sync_row);
        app.clickDialog(R.id.buttonNegative); // delete the meter's readings after the upload
        // The wait ends only when the meter has received this frame and the server holds two
        // reports, one for each record the count reply announces.
        DeviceScreens.waitFor(40, () -> m[0].written.contains("51 50 00 00 00 00 A3 44") && app.server.epidemicReports(true).size() == 2);

        // The slow-meter test below keeps its readings and scripts no reply for this command, so
        // seeing this frame here ties it to the delete choice.
        assertTrue(m[0].written.contains("51 52 00 00 00 00 A3 46"));
        // Of the two records, 08:30 and 09:30, the newer 09:30 is stored as the device's last data
        // time.
        assertEquals("2024-03-15 09:30:00", PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:55").getDatalasttime());
    }

    @Test
    public void slowMeterAnswerIsReadOnceAndSameMinuteReadingsAreKept() {
        MeterStandIn[] m = new MeterStandIn[1];
        // An array so the lambda can clear the flag; only the first request for record 0 is
        // delayed.
        boolean[] slow = {true};
        m[0] = MeterStandIn.fora("00:11:22:33:44:55", "FORA D40").answer((c, f) -> {
            switch (f[1]) {
                case 0x2B: m[0].send(MeterStandIn.FORA_CHAR, "51 2B 04 00 00 00 A5 25"); break;
                // record 0 a blood pressure at 08:30, answered late once so its time is asked again;
                // records 1 and 2 the same glucose at 09:30, record 3 a glucose at 10:30
                case 0x25:
                    if (f[2] == 0 && slow[0]) {
                        slow[0] = false;
                        // Blocks the reply thread for 2.5 s. The app asks again, and that second
                        // request is answered at once because the flag is now false.
                        MeterStandIn.sleep(2500);
                    }
                    // f[2] == 3 selects the 10:30 record, and records 1 and 2 get identical bytes.
                    m[0].send(MeterStandIn.FORA_CHAR, f[2] == 0 ? "51 25 6F 30 9E 08 A5 60" : f[2] == 3 ? "51 25 6F 30 1E 0A A5 E2" : "51 25 6F 30 1E 09 A5 E1");
                    break;
                case 0x26: m[0].send(MeterStandIn.FORA_CHAR, f[2] == 0 ? "51 26 78 00 50 48 A5 D4" : "51 26 69 00 00 00 A5 85"); break;
                case 0x50: m[0].send(MeterStandIn.FORA_CHAR, "51 50 00 00 00 00 A5 46"); break;
            }
        });
        app.paired(m[0], "fora", "FORA福爾", "FORA D40", "FORA_D40");

        app.open(new BTDeviceFragment2());
        app.clickRow(app.top().getView().findViewById(R.id.hospitalList), 0, R.id.sync_row);
        app.clickDialog(R.id.buttonPositive); // keep the meter's readings
        // Four records give four reports: record 0 is counted once although it was answered twice,
        // and the two identical 09:30 readings both count.
        DeviceScreens.waitFor(40, () -> m[0].written.contains("51 50 00 00 00 00 A3 44") && app.server.epidemicReports(true).size() == 4);

        // The newest of 08:30, 09:30, 09:30 and 10:30 is kept.
        assertEquals("2024-03-15 10:30:00", PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:55").getDatalasttime());
    }

    @Test
    public void oximeterWithNoReadingsShowsTheFailurePage() {
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.fora("00:11:22:33:44:88", "FORA TD8255").answer((c, f) -> {
            // Replies to a single command only; every other request the app writes goes
            // unanswered.
            if (f[1] == 0x2B) m[0].send(MeterStandIn.FORA_CHAR, "51 2B 00 00 00 00 A5 21");
        });
        app.paired(m[0], "fora", "FORA", "FORA TD8255", "FORA_TD8255");

        app.open(new BTDeviceFragment2());
        app.clickRow(app.top().getView().findViewById(R.id.hospitalList), 0, R.id.sync_row);
        // Passes once GetValueFailedFragment is the top full-content page, within 20 seconds.
        DeviceScreens.waitFor(20, () -> app.top() instanceof GetValueFailedFragment);
    }

    @Test
    public void omronBloodPressureReadingIsUploaded() {
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.omron("00:11:22:33:44:66", "BLEsmart_0000001F", "HEM76001").answer((c, f) -> {
            // In the Bluetooth SIG numbering, 0x2A35 is Blood Pressure Measurement and 0x2A2B is
            // Current Time. The script fires when the app writes to 0x2A35 with a first byte of 2.
            if (c.equals(MeterStandIn.uuid16(0x2A35)) && f[0] == 2) {
                m[0].send(MeterStandIn.uuid16(0x2A2B), "E8 07 03 0F 08 1E 00 05 00 01");
                m[0].send(MeterStandIn.uuid16(0x2A35), "06 78 00 50 00 5D 00 E8 07 03 0F 08 1E 00 48 00");
                // Drops the connection after the two frames, so the read ends by disconnect.
                m[0].hangUp();
            }
        });
        app.paired(m[0], "omron", "OMRON", "OMRON HEM-7600T", "GATT_BPM");

        app.open(new BTDeviceFragment2());
        app.clickRow(app.top().getView().findViewById(R.id.hospitalList), 0, R.id.sync_row);
        // Exactly one report is expected from the single measurement.
        DeviceScreens.waitFor(30, () -> app.server.epidemicReports(true).size() == 1);

        assertEquals("2024-03-15 08:30:00", PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:66").getDatalasttime());
    }

    @Test
    public void omronBodyCompositionReadingIsUploaded() {
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.omron("00:11:22:33:44:77", "BLEsmart_00010408", "HBF2221").answer((c, f) -> {
            // Replies on the OMRON_BODY characteristic instead of 0x2A35, after the same
            // current-time frame.
            if (c.equals(MeterStandIn.OMRON_BODY) && f[0] == 2) {
                m[0].send(MeterStandIn.uuid16(0x2A2B), "E8 07 03 0F 08 1E 00 05 00 01");
                // 60.0 kg, 2024-03-15 08:30, user 1, BMI 22.5, 170.5 cm; then fat 23.5 %, 1500 kcal, muscle 28.6 %
                m[0].send(MeterStandIn.OMRON_BODY, "00 00 00 00 00 E0 2E E8 07 03 0F 08 1E 00 01 E1 00 A9 06");
                m[0].send(MeterStandIn.OMRON_BODY, "00 00 00 00 00 EB 00 84 18 1E 01 05 28 00 00 00");
                m[0].hangUp();
            }
        });
        app.paired(m[0], "omron", "OMRON", "OMRON HBF-222T", "OMRON_BCM");

        app.open(new BTDeviceFragment2());
        app.clickRow(app.top().getView().findViewById(R.id.hospitalList), 0, R.id.sync_row);
        DeviceScreens.waitFor(30, () -> app.server.epidemicReports(true).size() == 1);

        assertEquals("2024-03-15 08:30:00", PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:77").getDatalasttime());
    }

    @Test
    public void meterThatNeverAnswersEndsTheReadAfterThirtySeconds() {
        // No answer lambda, so the meter never replies to anything.
        MeterStandIn meter = MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40");
        app.paired(meter, "fora", "FORA", "FORA GD40", "FORA_GD40");

        app.open(new BTDeviceFragment2());
        ListView list = app.top().getView().findViewById(R.id.hospitalList);
        app.clickRow(list, 0, R.id.sync_row);
        // The syncing indicator on row 0 must show right after the tap.
        assertEquals(View.VISIBLE, ((ViewGroup) list.getChildAt(0)).findViewById(R.id.device_syncing).getVisibility());
        // Moves the Robolectric clock forward 30 seconds and runs the tasks that come due, so the
        // timeout fires without any real wait.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        assertEquals("資料讀取逾時", ShadowToast.getTextOfLatestToast());
        // The indicator goes back to INVISIBLE, not GONE, and nothing was uploaded.
        assertEquals(View.INVISIBLE, ((ViewGroup) list.getChildAt(0)).findViewById(R.id.device_syncing).getVisibility());
        assertTrue(app.server.epidemicReports(true).isEmpty());
    }

    @Test
    public void unbondedMeterIsPairedAgainOrRemoved() {
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40").answer((c, f) -> {
            if (f[1] == 0x27) m[0].send(MeterStandIn.FORA_CHAR, "51 27 01 EF CD AB A5 85");
            if (f[1] == 0x28) m[0].send(MeterStandIn.FORA_CHAR, "51 28 00 00 72 42 A5 C2");
        });
        // Lets createBond on this meter succeed, which the pair-again path below needs.
        m[0].acceptBond();
        app.paired(m[0], "fora", "FORA", "FORA GD40", "FORA_GD40");
        MeterStandIn other = MeterStandIn.fora("00:11:22:33:44:99", "FORA IR21");
        // A second meter in row 1; each paired call replaces the bonded set with its own meter
        // alone.
        app.paired(other, "fora", "FORA", "FORA IR21", "FORA_HTM");
        // Emptying the bonded set after both paired calls leaves both rows unbonded.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());

        app.open(new BTDeviceFragment2());
        ListView list = app.top().getView().findViewById(R.id.hospitalList);
        app.clickRow(list, 0, R.id.sync_row);
        app.clickDialog(R.id.buttonPositive); // pair again
        DeviceScreens.waitFor(20, () -> "配對成功".equals(ShadowToast.getTextOfLatestToast()));
        // Pairing again must leave the first meter bonded.
        assertEquals(BluetoothDevice.BOND_BONDED, m[0].device.getBondState());

        app.clickRow(list, 1, R.id.sync_row);
        // Removal deletes the store row at once, while the list shrinks only after later looper
        // work, hence the wait.
        app.clickDialog(R.id.buttonNegative); // remove it
        assertNull(PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:99"));
        DeviceScreens.waitFor(5, () -> list.getAdapter().getCount() == 1);
    }

    /** Opens the list page (the server's answer comes once it listens) and waits for its one meter. */
    private void openWithOneMeter() {
        // The server holds its answers until release, so the page's request is sent before any
        // answer comes back.
        app.server.hold();
        // Opening and releasing both happen inside await, so the awaited device-data request is
        // the one the page itself sends.
        TestServer.await(QueueType.GET_PERSONAL_DEVICE_DATA, () -> {
            app.open(new BTDeviceFragment2());
            TestServer.release(app.server);
        });
        // Waits up to 10 seconds for the list adapter to show exactly one row.
        DeviceScreens.waitFor(10, () -> ((ListView) app.top().getView().findViewById(R.id.hospitalList)).getAdapter().getCount() == 1);
    }

    @Test
    public void meterListIsKeptOnTheServer() {
        app.paired(MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40"), "fora", "FORA", "FORA GD40", "FORA_GD40");
        openWithOneMeter();
        app.activity.getSupportFragmentManager().popBackStackImmediate(); // leaving sends the list
        DeviceScreens.waitFor(10, () -> app.server.personalDevices().contains("00:11:22:33:44:55"));
        // Deleting the local row means the second open can show the meter only if it comes back
        // from the server.
        PhrDataStore.getInstance().deletePersonalBtDevice("00:11:22:33:44:55");

        openWithOneMeter();
        assertEquals(View.VISIBLE, app.top().getView().findViewById(R.id.layoutB).getVisibility());
    }

    @Test
    public void googleFitRowAsksTheServerForTheLastStepSync() {
        app.open(new BTDeviceFragment2());
        // Waits two seconds so the row's one-tap-a-second limit is passed before the first tap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the row takes one tap a second
        app.click(R.id.googleFitLayout);
        app.clickDialog(R.id.buttonLeft); // Google Fit is missing: the store page opens
        assertEquals("market://details?id=com.google.android.apps.fitness", shadowOf(app.activity).getNextStartedActivity().getDataString());

        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Installing a package with that name makes the next tap take the installed path instead
        // of the store dialog.
        shadowOf(app.activity.getPackageManager()).installPackage(fit);
        // Waits two more seconds so the second tap is not swallowed by the same limit.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestServer.await(QueueType.EVENT_LOG_APP, () -> StepSyncManager.getInstance().clearLastSyncTime()); // a sync logged earlier
        // Registers only now, so ConfigFlags posted before this tap are not captured.
        EventBus.getDefault().register(this);
        app.click(R.id.googleFitLayout);
        DeviceScreens.waitFor(10, () -> lastStepSync != null);
        assertTrue(lastStepSync.isEnabled());
        // The subtitle carries a millisecond time that must not lie in the future.
        assertTrue(Long.parseLong(lastStepSync.getSubtitle()) <= System.currentTimeMillis());
    }

    /**
     * volatile because EventBus may call the subscriber on the posting thread while waitFor reads
     * the field on the test thread.
     */
    private volatile ConfigFlags lastStepSync;

    @Subscribe
    public void onLastStepSync(ConfigFlags answer) {
        lastStepSync = answer;
    }

    @Test
    public void syncAsksForBluetoothThenLocationFirst() {
        app.paired(MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40"), "fora", "FORA", "FORA GD40", "FORA_GD40");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.open(new BTDeviceFragment2());
        ListView list = app.top().getView().findViewById(R.id.hospitalList);
        app.clickRow(list, 0, R.id.sync_row);
        // With Bluetooth off, the first dialog's negative button opens the Bluetooth settings.
        app.clickDialog(R.id.buttonNegative);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Location is turned off only after Bluetooth is back on, so the second tap reaches the
        // location check; this shows Bluetooth is checked first.
        shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        app.clickRow(list, 0, R.id.sync_row);
        app.clickDialog(R.id.buttonNegative);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
    }
}
