/*
 * Checks the screen that picks a new device type: its brand rows stay closed while the adapter is
 * off and open the pairing search once an ACTION_STATE_CHANGED broadcast reports it on, and a
 * refused permission leads to the app's details settings. Bluetooth state is set on the shadow
 * adapter, and color reads a label's text color to tell which state the screen shows.
 */
package com.galvonex.app.phr.fragment.about.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.galvonex.app.phr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectNewDeviceTypeFragmentTest {
    private final DeviceScreens app = new DeviceScreens();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Reads the current text color of a label on the top screen; the label of the active state is
     * drawn in brand_green.
     */
    private int color(int label) {
        return ((TextView) app.top().getView().findViewById(label)).getCurrentTextColor();
    }

    @Test
    public void brandsNeedBluetoothOnAndTheStateFollowsTheAdapter() {
        int green = RuntimeEnvironment.getApplication().getColor(R.color.brand_green);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.open(new SelectNewDeviceTypeFragment());
        assertEquals(green, color(R.id.disabled_state_label));

        // With the adapter off, a row tap keeps this screen on top and shows a dialog, which its
        // left button closes.
        app.clickRow(app.top().getView().findViewById(R.id.list), 0, R.id.root_view);
        assertEquals(SelectNewDeviceTypeFragment.class, app.top().getClass());
        app.clickDialog(R.id.buttonLeft);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The screen follows the adapter through this broadcast; it is sent by hand and the looper
        // idled so the receiver has run before the color is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        DeviceScreens.idle();
        assertEquals(green, color(R.id.enabled_state_label));
        app.clickRow(app.top().getView().findViewById(R.id.list), 0, R.id.root_view);
        assertEquals(PairDeviceFragment2.class, app.top().getClass());
    }

    @Test
    public void refusedPermissionsLeadToTheAppSettings() {
        SelectNewDeviceTypeFragment page = app.open(new SelectNewDeviceTypeFragment());
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // Request code 1001 with BLUETOOTH_SCAN denied and the other three granted; one denial is
        // enough to bring up the settings prompt.
        page.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        DeviceScreens.idle();
        app.clickDialog(R.id.buttonNegative);

        // The negative button starts the app details settings and closes the screen, leaving no
        // fragment on top.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
        assertNull(app.top());
    }
}
