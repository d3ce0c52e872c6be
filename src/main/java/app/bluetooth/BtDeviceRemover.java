package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bonds a meter again and removes a meter's bond. Results are texts; a finished removal contains
 * "成功".
 */
public class BtDeviceRemover {
    private final BluetoothAdapter adapter;
    private BluetoothDevice device;

    public BtDeviceRemover(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public String pairDevice(String address) {
        device = adapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
        }
        return device.getBondState() == BluetoothDevice.BOND_BONDED ? "配對成功" : "配對失敗";
    }

    /**
     * True once no bonding is under way.
     */
    public boolean isDisconnected() {
        return device == null || device.getBondState() != BluetoothDevice.BOND_BONDING;
    }

    public void requestRemove(String address) {
        device = adapter.getRemoteDevice(address);
        try {
            // removeBond is hidden API, so it is called by name.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResult() {
        return device != null && device.getBondState() == BluetoothDevice.BOND_NONE ? "取消配對成功" : "";
    }

    public void close() {
        device = null;
    }
}
