/*
 * Turns Bluetooth LE scan results into strings of the form name;address;pairing state. The
 * constructor copies the results, and buildDeviceInfos reads each result's device and writes 已配對
 * for bonded devices or 未配對 for all others.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import cht.app.tlbluetooth.Enum.DeviceCode;

import java.util.ArrayList;

public class ScanDeviceList {
    public ScanDeviceList(ArrayList scanResults, DeviceCode deviceCode){
        this.scanResults.addAll(scanResults);
        this.deviceCode = deviceCode;
    }

    /**
     * Appends to the same list on each call, so a second call returns every device twice; each
     * element must be a ScanResult or the cast throws.
     */
    public ArrayList buildDeviceInfos(){
        for(Object obj:this.scanResults){
            ScanResult scanResult = (ScanResult)obj;

            // Any other bond state, including bonding in progress, falls to the else branch.
            if(scanResult.getDevice().getBondState() == BluetoothDevice.BOND_BONDED){
                this.deviceInfos.add(new StringBuilder()
                        .append(scanResult.getDevice().getName())
                        .append(";")
                        .append(scanResult.getDevice().getAddress())
                        .append(";")
                        .append("已配對").toString());
            }else{
                this.deviceInfos.add(new StringBuilder()
                        .append(scanResult.getDevice().getName())
                        .append(";")
                        .append(scanResult.getDevice().getAddress())
                        .append(";")
                        .append("未配對").toString());
            }
        }
        return this.deviceInfos;
    }

    private final ArrayList scanResults = new ArrayList();
    private final ArrayList deviceInfos = new ArrayList();
    private final DeviceCode deviceCode;
}
