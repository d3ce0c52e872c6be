/*
 * Covers the older meter list, BTDeviceFragment, whose list id is R.id.list, using the same
 * DeviceScreens setup. The tests cover a read that ends on GetValueFailedFragment and retries back
 * to the list, a late meter reply that must not stop the next record from being requested, and the
 * dialogs for an unbonded meter.
 */
package com.galvonex.app.phr.fragment.about.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import com.galvonex.app.phr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The meter list the More page opens (the first device stack). */
@RunWith(RobolectricTestRunner.class)
public class BTDeviceFragmentTest {
    /**
     * Built fresh for each test, so every test starts signed in with MainActivity open.
     */
    private final DeviceScreens app = new DeviceScreens();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void readingWithoutAReportTagEndsOnTheReadFailedPage() {
        MeterStandIn[] m = new MeterStandIn[1];
        m[0] = MeterStandIn.omron("00:11:22:33:44:66", "BLEsmart_0000001F", "HEM76001").answer((c, f) -> {
            if (c.equals(MeterStandIn.uuid16(0x2A35)) && f[0] == 2) {
                // Unlike the BTDeviceFragment2 upload test, no 0x2A2B frame comes before the
                // measurement, and here the read must fail with nothing uploaded.
                m[0].send(MeterStandIn.uuid16(0x2A35), "06 78 00 50 00 5D 00 E8 07 03 0F 08 1E 00 48 00");
                m[0].hangUp();
            }
        });
        app.paired(m[0], "omron", "OMRON", "OMRON HEM-7600T", "GATT_BPM");

        app.open(new BTDeviceFragment());
        app.clickRow(app.top().getView().findViewById(R.id.list), 0, R.id.sync_row);
        DeviceScreens.waitFor(30, () -> app.top() instanceof GetValueFailedFragment);
        assertTrue(app.server.epidemicReports(true).isEmpty());

        // Retry must put BTDeviceFragment back on top.
        app.click(R.id.retry_button);
        assertEquals(BTDeviceFragment.class, app.top().getClass());
    }

    @Test
    public void slowMeterAnswerIsCountedOnceSoTheNextRecordIsRead() {
        MeterStandIn[] m = new MeterStandIn[1];
        boolean[] slow = {true};
        m[0] = MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40").answer((c, f) -> {
            switch (f[1]) {
                case 0x2B: m[0].send(MeterStandIn.FORA_CHAR, "51 2B 02 00 00 00 A5 23"); break;
                // record 0 answered late once, so its time is asked again
                case 0x25:
                    if (f[2] == 0 && slow[0]) {
                        slow[0] = false;
                        MeterStandIn.sleep(2500);
                    }
                    m[0].send(MeterStandIn.FORA_CHAR, f[2] == 0 ? "51 25 6F 30 9E 08 A5 60" : "51 25 6F 30 1E 09 A5 E1");
                    break;
                // 0x26 gets the same reply whatever record f[2] names.
                case 0x26: m[0].send(MeterStandIn.FORA_CHAR, "51 26 69 00 00 00 A5 85"); break;
            }
        });
        app.paired(m[0], "fora", "FORA", "FORA GD40", "FORA_GD40");

        app.open(new BTDeviceFragment());
        app.clickRow(app.top().getView().findViewById(R.id.list), 0, R.id.sync_row);
        // Passes once the app writes this frame, which the test name ties to asking for the next
        // record.
        DeviceScreens.waitFor(20, () -> m[0].written.contains("51 26 01 00 00 00 A3 1B"));
    }

    @Test
    public void unbondedMeterAsksBeforeItsBondIsRedone() {
        MeterStandIn meter = MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40");
        app.paired(meter, "fora", "FORA", "FORA GD40", "FORA_GD40");
        // No device is bonded, so tapping sync raises the bond question.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());

        app.open(new BTDeviceFragment());
        ListView list = app.top().getView().findViewById(R.id.list);
        app.clickRow(list, 0, R.id.sync_row);
        app.clickDialog(R.id.buttonPositive);
        DeviceScreens.waitFor(15, () -> "已取消配對".equals(ShadowToast.getTextOfLatestToast()));

        app.click(R.id.clear_data_layout); // the clear-data question has nothing behind it
        app.clickDialog(R.id.buttonNegative);
        // The negative answer leaves the single meter row in place.
        assertEquals(1, list.getAdapter().getCount());
    }
}
