/*
 * Renames and then removes a meter from its detail page, opened through the guide button on
 * BTDeviceFragment2's list. The test checks the data store right after each tap, while the list
 * row and the bond state are checked as they change.
 */
package com.galvonex.app.phr.fragment.about.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.api.PhrDataStore;

import com.galvonex.app.phr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailFragmentTest {
    private final DeviceScreens app = new DeviceScreens();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void meterIsRenamedThenRemovedWithItsBond() {
        MeterStandIn meter = MeterStandIn.fora("00:11:22:33:44:55", "FORA GD40");
        meter.acceptBond();
        // acceptBond first, so createBond leaves the meter bonded before the page opens.
        meter.device.createBond();
        app.paired(meter, "fora", "FORA", "FORA GD40", "FORA_GD40");
        app.open(new BTDeviceFragment2());
        ListView list = app.top().getView().findViewById(R.id.hospitalList);
        app.clickRow(list, 0, R.id.guide_row);

        EditText name = app.top().getView().findViewById(R.id.device_name_edit);
        name.setText("");
        // An empty name brings up a dialog; its negative button returns to editing.
        app.click(R.id.changename_button);
        app.clickDialog(R.id.buttonNegative); // enter a name again
        name.setText("媽媽的血糖機");
        app.click(R.id.changename_button);
        assertEquals("媽媽的血糖機", PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:55").getDesignate());
        // The store updates at once, but the list row redraws later, so the test polls for the new
        // name.
        DeviceScreens.waitFor(5, () -> "媽媽的血糖機".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText()));

        app.clickRow(list, 0, R.id.guide_row);
        app.click(R.id.remove_button);
        assertNull(PhrDataStore.getInstance().getPersonalBtDevice("00:11:22:33:44:55"));
        // Removal must also drop the bond, down to BOND_NONE.
        assertEquals(BluetoothDevice.BOND_NONE, meter.device.getBondState());
    }
}
