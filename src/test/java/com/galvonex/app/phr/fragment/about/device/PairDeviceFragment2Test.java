/*
 * Drives the device pairing screens under Robolectric through a DeviceScreens helper that opens
 * fragments, clicks views and list rows, and reports the fragment on top. The pairing tests first
 * queue a MeterStandIn advertisement on the shadow LE scanner, so the search started by btn_start
 * finds it. Each meter's answer callback replies to written frames or hangs up, and acceptBond
 * lets bonding succeed. Results are read back from PhrDataStore and from which layouts are
 * visible. Other tests cover an empty search, a retried or repeated search, a scanner made while
 * Bluetooth was off, and a model's instructions page.
 */
package com.galvonex.app.phr.fragment.about.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.api.PhrDataStore;
import app.bluetooth3.BleScanner;

import com.galvonex.app.phr.R;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PairDeviceFragment2Test {
    /**
     * JUnit makes a new instance for each test, so each test gets its own DeviceScreens, and
     * tearDown closes it so no screen outlives its test.
     */
    private final DeviceScreens app = new DeviceScreens();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void foraMeterIsFoundPairedAndStoredWithItsSerial() {
        // A one-element array lets the answer lambda reach the meter it is being attached to,
        // since a local variable cannot be read inside its own initialiser.
        MeterStandIn[] m = new MeterStandIn[1];
        // The callback gets the characteristic and the written frame; the byte at index 1 of the
        // frame picks which canned reply is sent back on FORA_CHAR.
        m[0] = MeterStandIn.fora("00:11:22:33:44:55", "FORA D40").answer((c, f) -> {
            if (f[1] == 0x27) m[0].send(MeterStandIn.FORA_CHAR, "51 27 01 EF CD AB A5 85");
            if (f[1] == 0x28) m[0].send(MeterStandIn.FORA_CHAR, "51 28 00 00 61 32 A5 B1");
            if (f[1] == 0x50) m[0].send(MeterStandIn.FORA_CHAR, "51 50 00 00 00 00 A5 46");
        });
        m[0].acceptBond();
        // The advertisement must be queued before the search starts, or the scan would have
        // nothing to report.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(m[0].advertisement());

        app.open(new BTDeviceFragment2());
        app.click(R.id.addButton);
        ListView brands = app.top().getView().findViewById(R.id.list);
        // Clicks the R.id.root_view view of row 0 in the brand list, which leads on to the search
        // page.
        app.clickRow(brands, 0, R.id.root_view);
        app.click(R.id.btn_start);
        // Advancing the main looper five seconds lets the scan deliver its result into
        // list_search_result.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ListView found = app.top().getView().findViewById(R.id.list_search_result);
        app.clickRow(found, 0, R.id.root_view);
        // Bonding and the frame exchange run asynchronously, so this polls until the third step
        // shows before checking for success.
        DeviceScreens.waitFor(20, () -> app.top().getView().findViewById(R.id.layout_step3).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, app.top().getView().findViewById(R.id.layout_success).getVisibility());
        app.click(R.id.btn_pair);

        // The device is stored under its address, with the serial built from the meter's replies
        // and its connect value.
        UploadPersonalBTDeviceDataParam.PersonBTDevice stored = PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:55");
        assertEquals("32610000ABCDEF01", stored.getSerialNumber());
        assertEquals("FORA_D40", stored.getConnect());
        // After btn_pair the flow returns to BTDeviceFragment2, whose hospitalList must then hold
        // exactly the one paired device.
        assertEquals(BTDeviceFragment2.class, app.top().getClass());
        ListView list = app.top().getView().findViewById(R.id.hospitalList);
        DeviceScreens.waitFor(5, () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void omronScaleIsPairedWhenItHangsUpAfterBonding() {
        MeterStandIn[] m = new MeterStandIn[1];
        // switches[0] counts writes on OMRON_BODY; the array form lets the lambda change it.
        int[] switches = new int[1];
        m[0] = MeterStandIn.omron("00:11:22:33:44:77", "BLEsmart_00010408", "HBF2221").answer((c, f) -> {
            // the scale leaves once the app has bonded and switched its records on again
            if (c.equals(MeterStandIn.OMRON_BODY) && ++switches[0] == 2) m[0].hangUp();
        });
        m[0].acceptBond();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(m[0].advertisement());

        PairDeviceFragment2 page = openCategory("omron");
        app.click(R.id.btn_start);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        app.clickRow(app.top().getView().findViewById(R.id.list_search_result), 0, R.id.root_view);
        DeviceScreens.waitFor(20, () -> app.top().getView().findViewById(R.id.layout_step3).getVisibility() == View.VISIBLE);
        app.click(R.id.btn_pair);

        UploadPersonalBTDeviceDataParam.PersonBTDevice stored = PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:77");
        // The stored serial equals the third argument given to MeterStandIn.omron.
        assertEquals("HBF2221", stored.getSerialNumber());
        assertEquals("OMRON_BCM", stored.getConnect());
    }

    @Test
    public void scannerFirstMadeWithBluetoothOffFindsMetersOnceItIsOn() {
        // Bluetooth is off and BLE scanning unavailable when the BleScanner singleton is first
        // made; turning the adapter on afterwards checks that the same instance can still find the
        // meter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleScanner.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeterStandIn meter = MeterStandIn.fora("00:11:22:33:44:55", "FORA D40");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(meter.advertisement());

        PairDeviceFragment2 page = openCategory("fora");
        app.click(R.id.btn_start);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ListView found = page.getView().findViewById(R.id.list_search_result);
        // The result list may have no adapter until results arrive, hence the null check before
        // counting.
        DeviceScreens.waitFor(5, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
    }

    @Test
    public void nothingFoundOffersAnotherSearch() {
        // No advertisement is queued, so the search finds nothing.
        PairDeviceFragment2 page = app.open(new PairDeviceFragment2());
        app.click(R.id.btn_start);
        // Ten seconds of looper time runs the search past its end so layout_notfound is shown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_notfound).getVisibility());

        app.click(R.id.btn_retry);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_searching).getVisibility());
        app.click(R.id.btn_cancel);
    }

    @Test
    public void searchAfterLeavingAnEarlierOneRunsItsFullTime() {
        app.open(new PairDeviceFragment2());
        app.click(R.id.btn_start);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Back leaves after three seconds of searching; the second page's search, also given three
        // seconds, must still be searching, so nothing left from the first search may end it
        // early.
        app.click(R.id.btn_back);

        PairDeviceFragment2 page = app.open(new PairDeviceFragment2());
        app.click(R.id.btn_start);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_searching).getVisibility());
    }

    @Test
    public void modelRowOpensItsPairingInstructions() {
        PairDeviceFragment2 page = openCategory("fora");
        // Clicking left_info_button on row 1 of list_bt_device opens PairOperationFragment.
        app.clickRow(page.getView().findViewById(R.id.list_bt_device), 1, R.id.left_info_button);

        assertEquals(PairOperationFragment.class, app.top().getClass());
        // The instructions are loaded into the web view as HTML data; the image path asserted
        // below ties them to the model of that row.
        String html = shadowOf((WebView) app.top().getView().findViewById(R.id.web_view)).getLastLoadData().data;
        assertTrue(html, html.contains("/bt/fora_gd40_1.png"));
    }

    /** Opens the search page for one meter category, as the category list hands it on. */
    private PairDeviceFragment2 openCategory(String category) {
        PairDeviceFragment2 page = new PairDeviceFragment2();
        Bundle args = new Bundle();
        // The page reads its category from this key; tests that open the page without arguments
        // pass none.
        args.putString("category", category);
        page.setArguments(args);
        return app.open(page);
    }
}
