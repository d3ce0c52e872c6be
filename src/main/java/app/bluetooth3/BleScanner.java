/*
 * Runs a timed Bluetooth LE scan for one chosen device type and reports the matching devices over
 * EventBus. A caller gets the shared instance and calls startScan with a DeviceCode, which resets
 * the result list, records the type, and starts the platform scan with type-specific filters and a
 * delayed timeout. Each advertisement reaches the scan callback, which keeps a result only when
 * the name or advertised data fits the current type and the device is not already listed. When the
 * timeout runs, the scan stops and the list is posted as a ScanDeviceList; stopScan instead
 * cancels the timeout and posts nothing.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import cht.app.tlbluetooth.Enum.DeviceCode;
import cht.app.tlbluetooth.Enum.TLBluetoothMessage;

import java.util.ArrayList;
import java.util.List;

import bluetooth.MessageEnvelope;
import bluetooth.ScanDeviceList;

import org.greenrobot.eventbus.EventBus;

/**
 * Kept as a single instance so the scanner, callback and result list are shared: a scan started
 * from one caller can be stopped from another, because stopScan must pass the same ScanCallback
 * object that startScan registered.
 */
public class BleScanner {
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static BleScanner instance;
    private static final String logTag = "";
    /**
     * Null when no manager was found or the adapter gave none; updateScan tries to fetch it again
     * before each start or stop.
     */
    private BluetoothLeScanner scanner;
    private BluetoothAdapter adapter;
    private ScanSettings scanSettings;
    /**
     * Raw list of ScanResult objects, replaced by every startScan; the same object is handed to
     * subscribers in ScanDeviceList, so a later startScan never appends to a list already posted.
     */
    private ArrayList foundResults;
    /**
     * Timeout in milliseconds; the default of 5000 gives a five-second scan, while setScanDuration
     * takes seconds.
     */
    private int scanDuration = 5000;
    /**
     * Set by startScan and read by both the filter switch and the result callback; while it is
     * null the callback drops every result.
     */
    private DeviceCode deviceType;

    /**
     * Built with the looper of the thread that constructs the singleton, so the timeout runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    //建構子（私有）
    private BleScanner(Context context){
        // Adapter, scanner and settings are read once here; when no manager exists they all stay
        // null and only the sticky message below reports it.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        if(bluetoothManager!=null){
            adapter = bluetoothManager.getAdapter();
            scanner = adapter.getBluetoothLeScanner();
            // Low-latency mode scans most aggressively at the highest power cost, which suits the
            // short timed window.
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
        }else{
            // A sticky post keeps this envelope for subscribers that register later, so a screen
            // opened after construction still learns that Bluetooth is missing.
            EventBus.getDefault().postSticky(new MessageEnvelope(
                    logTag,
                    TLBluetoothMessage.BLUETOOTH_MANAGER_IS_NULL,
                    "Bluetooth not supported!"));
        }
    }


    /**
     * Synchronized so two threads cannot create two instances; the context passed on any call
     * after the first is ignored.
     */
    public static synchronized BleScanner getInstance(Context context){
        if(instance==null){
            instance = new BleScanner(context);
        }
        return instance;
    }
    /**
     * One callback object for the singleton's lifetime; the same reference goes to startScan,
     * stopScan and the timeout so the platform can match them.
     */
    private final ScanCallback scanCallback = new ScanCallback() {


        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Failure is only logged: the timeout scheduled in updateScan still fires, so
            // subscribers receive the list as it stands, e.g. an empty list when the scan never
            // started.
            Log.e(logTag,"onScanFailed: "+errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // The service UUID list may be null when none were advertised, so each UUID-based case
            // checks it before looping.
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            BluetoothDevice serviceDevice = result.getDevice();

            // Drops results that arrive before startScan has set a type.
            if(deviceType == null){
                return;
            }
            // Results whose device reports no name are skipped for every type, including the
            // UUID-based ones.
            if(result.getDevice().getName()!=null) {
                switch (deviceType) {
                    case acebio_code:
                        // Adds the result when any advertised service UUID equals this case's
                        // literal; because the containsDevice check sits inside the loop, the
                        // device is still added only once when several UUIDs match.
                        if (serviceUuids != null && serviceUuids.size() > 0) {
                            for (ParcelUuid sUuid : serviceUuids) {
                                if (sUuid.getUuid().toString().equals("")) {
                                    if (!containsDevice(serviceDevice)) {
                                        foundResults.add(result);
                                    }
                                }
                            }
                        }
                        break;
                    case roche_code:
                        // Name-based types match on a fixed substring with case-sensitive
                        // contains, so the name must hold the substring exactly.
                        if (result.getDevice().getName().contains("meter")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case omron_code:
                        // Two spellings are tested because contains is case-sensitive.
                        if (result.getDevice().getName().contains("BLEsmart")
                                || result.getDevice().getName().contains("BLESmart")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case northVision_code:
                        // Either of two UUID literals qualifies; if an advertisement lists both,
                        // the first match adds the result and the second finds the device already
                        // present.
                        if (serviceUuids != null && serviceUuids.size() > 0) {
                            for (ParcelUuid sUuid : serviceUuids) {
                                if (sUuid.getUuid().toString().equalsIgnoreCase("")
                                        || sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                    if (!containsDevice(serviceDevice)) {
                                        foundResults.add(result);
                                    }
                                }
                            }
                        }
                        break;
                    case aulisa_code:
                        if (result.getDevice().getName().contains("AULISA")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case iWeeCareTempPal_code:
                        if (serviceUuids != null && serviceUuids.size() > 0) {
                            for (ParcelUuid sUuid : serviceUuids) {
                                if (sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                    if (!containsDevice(serviceDevice)) {
                                        foundResults.add(result);
                                    }
                                }
                            }
                        }
                        break;
                    case WenXinWristband_code:
                        if (result.getDevice().getName().contains("")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case fora_code:
                        if (result.getDevice().getName().contains("FORA")
                                || result.getDevice().getName().contains("TAIDOC")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case xenon_code:
                        if (serviceUuids != null && serviceUuids.size() > 0) {
                            for (ParcelUuid sUuid : serviceUuids) {
                                if (sUuid.getUuid().toString().equals("")) {
                                    if (!containsDevice(serviceDevice)) {
                                        foundResults.add(result);
                                    }
                                }
                            }
                        }
                        break;
                    case BC1_code:
                        if (result.getDevice().getName().contains("")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case BCX_code:
                        if (result.getDevice().getName().contains("")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case XSensDot_code:
                        // Uses the advertised name from the scan record rather than the device's
                        // cached name, and also requires manufacturer data.
                        ScanRecord record = result.getScanRecord();
                        if (record != null) {
                            String deviceName = record.getDeviceName();
                            SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
                            if (deviceName != null && manufacturerData != null) {
                                // Manufacturer data is keyed by company identifier; key 2182 is
                                // tried first and key 0 only when 2182 is absent, so data keyed by
                                // 0 is accepted while data keyed only by other ids is dropped.
                                int index = manufacturerData.indexOfKey(2182);
                                if ((index >= 0)) {
                                    if (manufacturerData.keyAt(index) == 2182 && !containsDevice(serviceDevice)) {
                                        foundResults.add(result);
                                    }
                                } else {
                                    index = manufacturerData.indexOfKey(0);
                                    if ((index >= 0) && manufacturerData.keyAt(index) == 0) {
                                        if (!containsDevice(serviceDevice)) {
                                            foundResults.add(result);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case amor_Watch_code:
                        if (result.getDevice().getName().contains("")) {
                            // This type needs both the name substring and a matching service UUID.
                            if (serviceUuids != null && serviceUuids.size() > 0) {
                                for (ParcelUuid sUuid : serviceUuids) {
                                    if (sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                        if (!containsDevice(serviceDevice)) {
                                            foundResults.add(result);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case amor_SpO2_code:
                        if (result.getDevice().getName().contains("")) {
                            if (serviceUuids != null && serviceUuids.size() > 0) {
                                for (ParcelUuid sUuid : serviceUuids) {
                                    if (sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                        if (!containsDevice(serviceDevice)) {
                                            foundResults.add(result);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case InfoThink_code:
                        if (result.getDevice().getName().contains("InfoThink")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case ASUSVivoWatch_code:
                        if (result.getDevice().getName().contains("ASUS VivoWatch")) {
                            if (!containsDevice(serviceDevice)) {
                                foundResults.add(result);
                            }
                        }
                        break;
                    case amor_SpO2_8D52_code:
                        if (result.getDevice().getName().contains("")) {
                            if (serviceUuids != null && serviceUuids.size() > 0) {
                                for (ParcelUuid sUuid : serviceUuids) {
                                    if (sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                        if (!containsDevice(serviceDevice)) {
                                            foundResults.add(result);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case amor_ECG_8Z3CA_code:
                        if (result.getDevice().getName().contains("")) {
                            if (serviceUuids != null && serviceUuids.size() > 0) {
                                for (ParcelUuid sUuid : serviceUuids) {
                                    if (sUuid.getUuid().toString().equalsIgnoreCase("")) {
                                        if (!containsDevice(serviceDevice)) {
                                            foundResults.add(result);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Linear search over the current results that compares BluetoothDevice objects with equals. It
     * keeps each device once even though the scanner reports it again for every advertisement
     * received, at the cost of one pass over the list per result.
     */
    private boolean containsDevice(BluetoothDevice device) {
        for (Object entry : foundResults) {
            ScanResult scanResult = (ScanResult) entry;
            if (scanResult.getDevice().equals(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the handler after scanDuration; it stops the scan first, then posts the collected
     * list together with the type that was scanned for.
     */
    private void onScanTimeout() {
        scanner.stopScan(scanCallback);
        EventBus.getDefault().post(new ScanDeviceList(foundResults,deviceType));
    }

    /**
     * Shared by start and stop: both paths first make sure a scanner exists and cancel any pending
     * timeout; starting then schedules a new timeout and begins a filtered scan, while stopping
     * only ends the scan.
     */
    private void updateScan(boolean enable) {

        //two methods to call. startScan, stopScan
        if(scanner==null && adapter!=null){
            scanner = adapter.getBluetoothLeScanner();
        }
        if(scanner==null){
            // Posted without sticky, unlike the constructor's message, so only current subscribers
            // see it; the method then returns before scheduling a timeout, so no ScanDeviceList
            // follows.
            EventBus.getDefault().post(new MessageEnvelope(
                    logTag,
                    TLBluetoothMessage.BLUETOOTH_SCANNER_IS_NULL,
                    "BluetoothLeScanner is null"));
            return;
        }
        // Passing null removes every pending callback, so a second startScan restarts the full
        // window and stopScan keeps the old timeout from posting a list.
        handler.removeCallbacksAndMessages(null);
        if (enable) {

            // Scheduled before startScan so the timeout applies even when the scan fails to start.
            handler.postDelayed(() -> onScanTimeout(), scanDuration);

            List<ScanFilter> scanFilters = new ArrayList<>();

            // Types with a fixed service UUID or name get a platform-side filter, and the callback
            // still rechecks each result they deliver.
            switch(deviceType){
                case acebio_code:
                    ScanFilter filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(filter);
                    break;
                case xenon_code:
                    ScanFilter xenon_filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(xenon_filter);
                    break;
                case XSensDot_code:
                    ScanFilter Xdot_filter = new ScanFilter.Builder()
                            .setDeviceName("Xsens DOT")
                            .build();
                    scanFilters.add(Xdot_filter);
                    break;
                case iWeeCareTempPal_code:
                    ScanFilter iweecare_filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(iweecare_filter);
                    break;
                case northVision_code:
                    ScanFilter northVisionFilter1 = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(northVisionFilter1);
                    ScanFilter northVisionFilter2 = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(northVisionFilter2);
                    break;
                case amor_Watch_code:
                    ScanFilter amor_Watch_filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(amor_Watch_filter);
                    break;
                case amor_SpO2_8D52_code:
                    ScanFilter amor_SpO2_8D52_filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(amor_SpO2_8D52_filter);
                    break;
                case amor_SpO2_code:
                    ScanFilter amor_SpO2_filter = new ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(""))
                            .build();
                    scanFilters.add(amor_SpO2_filter);
                    break;
                default:
                    // Types without a filter scan with a null list, meaning unfiltered, and rely
                    // only on the callback's checks.
                    scanFilters = null;
                    break;
            }
            // This is the same scanCallback instance that stopScan and onScanTimeout pass.
            scanner.startScan(scanFilters, scanSettings,scanCallback);
        } else {
            scanner.stopScan(scanCallback);

        }
    }

    /**
     * A new list per call keeps results from an earlier scan out; the type must be set before
     * updateScan, which switches on it.
     */
    public void startScan(DeviceCode code){
        foundResults = new ArrayList();
        deviceType = code;
        updateScan(true);
    }

    public void stopScan(){
        // Stopping also cancels the pending timeout, so no ScanDeviceList is posted for this scan.
        updateScan(false);
    }

    /**
     * Stores milliseconds, e.g. 8 becomes 8000; it takes effect at the next startScan, because the
     * timeout is scheduled there.
     */
    public void setScanDuration(int seconds){
        scanDuration = seconds*1000;
    }


}
