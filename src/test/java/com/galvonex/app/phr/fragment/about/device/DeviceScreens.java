package com.galvonex.app.phr.fragment.about.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.bluetooth3.BleScanner;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.testing.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the device tests share: a member signed in to the stand-in server with the meter
 * catalogue loaded, Bluetooth on with its permissions granted, and MainActivity open.
 */
final class DeviceScreens {
    final StubServer server = TestServer.start();
    final MainActivity activity;

    DeviceScreens() {
        String secret = StubServer.SEED_APP_SECRETS[0];
        TestServer.await(QueueType.GET_AP_TOKEN, () -> PhrRequestService.getInstance().getApToken(StubServer.SEED_APP_ACCOUNT, secret));
        String ap = PhrDataStore.getInstance().getApToken();
        TestServer.await(QueueType.SEND_MOBILE_OTP, () -> PhrRequestService.getInstance().sendMobileOtp(ap, StubServer.SEED_PID));
        TestServer.await(QueueType.VERIFY_MOBILE_OTP, () -> PhrRequestService.getInstance().verifyMobileOtp(ap, StubServer.SEED_PID, server.smsCode(StubServer.SEED_PID)));
        TestServer.await(QueueType.GET_BT_DEVICE_LATEST_DATA, () -> PhrRequestService.getInstance().getBtDeviceLatestData(ap));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a page the way the app does, as a full-content page of MainActivity. */
    <T extends Fragment> T open(T fragment) {
        activity.addFullContentFragment(fragment);
        idle();
        return fragment;
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(com.galvonex.app.phr.R.id.main_activity_full_content);
    }

    void click(int id) {
        View v = top().getView().findViewById(id);
        v.performClick();
        idle();
    }

    /** Taps the view with this id inside row n of the list. */
    void clickRow(ListView list, int n, int id) {
        waitFor(10, () -> list.getAdapter() != null && list.getAdapter().getCount() > n);
        shadowOf(list).populateItems();
        ((ViewGroup) list.getChildAt(n)).findViewById(id).performClick();
        idle();
    }

    /** Taps a button of the dialog the page shows. */
    void clickDialog(int id) {
        DialogFragment dialog = (DialogFragment) top().getChildFragmentManager().findFragmentByTag(PHRDialogFragment.class.getSimpleName());
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    /** A meter the member paired before: its row as pairing stores it, and its bond. */
    UploadPersonalBTDeviceDataParam.PersonBTDevice paired(MeterStandIn meter, String category, String categoryName, String item, String connect) {
        UploadPersonalBTDeviceDataParam.PersonBTDevice device = new UploadPersonalBTDeviceDataParam.PersonBTDevice()
                .setCategory(category).setCategoryname(categoryName).setItem(item).setItemtype("").setConnect(connect)
                .setBtcode(meter.device.getName()).setBtmacaddress(meter.device.getAddress()).setSerialNumber("SN1")
                .setDesignate("").setDatasynctime("").setDatalasttime("");
        PhrDataStore.getInstance().insertPersonalBtDevice(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(meter.device));
        return device;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds; fails after the given seconds. */
    static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            MeterStandIn.sleep(20);
        }
    }

    /**
     * The data store and the scanner are process-wide: the next test starts with no meters and a
     * scanner on its own adapter.
     */
    void close() {
        PhrDataStore.getInstance().clearPersonalBtDevices();
        TestServer.stop(server);
        ReflectionHelpers.setStaticField(BleScanner.class, "instance", null);
    }
}
