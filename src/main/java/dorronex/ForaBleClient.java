package dorronex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.norvato.bluetoothtool.Enum.ConnectType;
import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;

import connection.ConnectStatus;
import connection.ConnectTypeHolder;

import fora.ForaSerialNumberEvent;
import fora.ForaDataEvent;
import fora.ReadingBlockEvent;
import fora.ForaStorageCountEvent;
import fora.ForaTimeDataEvent;
import fora.ForaTurnOffEvent;

import org.greenrobot.eventbus.EventBus;
import util.HexUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Handles connection, GATT communication, and data parsing for FORA BLE devices.
 * <p>
 * This client manages the full lifecycle of interaction with a FORA BLE peripheral device,
 * including:
 * <ul>
 *   <li>Establishing and maintaining a GATT connection</li>
 *   <li>Subscribing to notifications and writing commands</li>
 *   <li>Parsing raw BLE packets into structured measurement data</li>
 *   <li>Posting events to an {@link EventBus} for external handling</li>
 * </ul>
 * It supports the device types BPM, D40, GD40, TD8255, HTM and MD6.
 * </p>
 */
public class ForaBleClient {

    /**
     * The tag is shared by every log line of this client.
     */
    private final static String logTag = "a";

    /** Context used to obtain BLE system services and connect to GATT. */
    private Context context;

    /** The currently connected MAC address of the BLE device. */
    private String deviceAddress;

    /** BLE manager and adapter for discovering and connecting to devices. */
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /** GATT client connection to the FORA device. */
    private BluetoothGatt bluetoothGatt;

    /**
     * Chooses which byte layout buildMeasurementRecord decodes; fixed at construction.
     */
    private ConnectType connectType;

    /** Connection status flag. */
    private boolean connected = false;

    /** Temporary buffers to store readings between multi-packet notifications. */
    private int[] firstReadings = new int[4];
    /**
     * firstReadings holds the last 0x25 block until a 0x26 block arrives; both arrays start as
     * zeros and keep their contents between records.
     */
    private int[] secondReadings = new int[4];

    /** GATT service/characteristic UUIDs for FORA BLE devices. */
    private static final UUID serviceUuid =
            UUID.fromString("00001523-1212-EFDE-1523-785FEABCD123");
    private static final UUID characteristicUuid =
            UUID.fromString("00001524-1212-EFDE-1523-785FEABCD123");
    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor, written to turn on
     * remote notifications.
     */
    private static final UUID descriptorUuid =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /** Date formatter for generating timestamped records. */
    private SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    // -------------------------------------------------------------------------
    // BLE device connection related function
    // -------------------------------------------------------------------------

    /**
     * Constructor initializes the BLE client with the application context and device type.
     *
     * @param newContext Android application context
     * @param newConnectType FORA device type (BPM, D40, GD40, TD8255, HTM, MD6)
     */
    public ForaBleClient(Context newContext, ConnectType newConnectType) {
        // Kept to get the Bluetooth system service and to open the GATT connection.
        this.context = newContext;
        this.connectType = newConnectType;
    }

    /**
     * Handles incoming BLE packets from the FORA device, both from reads and notifications.
     * <p>
     * Each packet has a defined structure:
     * <pre>
     * byte[0] - Header
     * byte[1] - Command/function code
     * byte[2-5] - Data bytes
     * byte[6] - Trailer (0xA5)
     * byte[7] - Checksum (not checked)
     * </pre>
     * If the trailer byte is <code>0xA5</code>, the packet is parsed further.
     *
     * @param characteristic The BLE characteristic that sent the notification
     */
    private void handleNotification(BluetoothGattCharacteristic characteristic) {
        // Ignore subscription ACK frames
        if (Arrays.equals(characteristic.getValue(), new byte[] {0x01, 0x00})) {
            return;
        }

        // Frames from any other characteristic are ignored.
        if (characteristicUuid.equals(characteristic.getUuid())) {
            // 17 is BluetoothGattCharacteristic.FORMAT_UINT8, so every field below reads as an
            // unsigned value from 0 to 255.
            int byte0 = 17; //Int type is 17

            int func = characteristic.getIntValue(byte0, 1);      // Function code
            int byte2 = characteristic.getIntValue(byte0, 2);     // Data byte 2
            int byte3 = characteristic.getIntValue(byte0, 3);     // Data byte 3
            int byte4 = characteristic.getIntValue(byte0, 4);     // Data byte 4
            int byte5 = characteristic.getIntValue(byte0, 5);     // Data byte 5
            // This reads byte 6, the trailer; byte 7, the checksum, is never read.
            int checksum = characteristic.getIntValue(byte0, 6);  // Trailer byte

            // Continue only if the trailer byte is 0xA5
            if (checksum == 0xA5) {
                // Unknown function codes fall through silently.
                switch (func) {
                    case 0x24: // Device model
                        // The model string puts byte 3 before byte 2.
                        String sn0 = HexUtils.toHex(characteristic.getValue()[3]);
                        String sn1 = HexUtils.toHex(characteristic.getValue()[2]);
                        String deviceModel = sn0 + sn1;
                        Log.i(logTag, "0x24、deviceModel: " + deviceModel);
                        break;

                    case 0x25: // First block of reading
                        // Stored only; the record is built when the matching 0x26 block arrives.
                        firstReadings[0] = byte2;
                        firstReadings[1] = byte3;
                        firstReadings[2] = byte4;
                        firstReadings[3] = byte5;
                        EventBus.getDefault().post(new ForaTimeDataEvent());
                        break;

                    case 0x26: // Second block of reading
                        secondReadings[0] = byte2;
                        secondReadings[1] = byte3;
                        secondReadings[2] = byte4;
                        secondReadings[3] = byte5;
                        // Pairs this block with whatever 0x25 stored last, so a 0x25 for the same
                        // record must come first. Before any 0x25 the first block is all zeros.
                        buildMeasurementRecord(firstReadings, secondReadings);
                        break;

                    case 0x27: // Get serial number 1
                        String sn0_0 = HexUtils.toHex(characteristic.getValue()[2]);
                        String sn0_1 = HexUtils.toHex(characteristic.getValue()[3]);
                        String sn0_2 = HexUtils.toHex(characteristic.getValue()[4]);
                        String sn0_3 = HexUtils.toHex(characteristic.getValue()[5]);
                        // Bytes 5 down to 2, so the last byte on the wire leads the string.
                        String serialNumber_0 = sn0_3 + sn0_2 + sn0_1 + sn0_0;
                        Log.i(logTag, "0x27、Serial: " + serialNumber_0);
                        // 0x27 and 0x28 each post one half of the serial; the flag tells the
                        // receiver which half this is.
                        EventBus.getDefault().post(new ForaSerialNumberEvent(serialNumber_0,
                                ForaGlobalVariable.doGetSerialNumber_1));
                        break;

                    case 0x28: // Get serial number 2
                        String sn1_0 = HexUtils.toHex(characteristic.getValue()[2]);
                        String sn1_1 = HexUtils.toHex(characteristic.getValue()[3]);
                        String sn1_2 = HexUtils.toHex(characteristic.getValue()[4]);
                        String sn1_3 = HexUtils.toHex(characteristic.getValue()[5]);
                        String serialNumber_1 = sn1_3 + sn1_2 + sn1_1 + sn1_0;
                        Log.i(logTag, "0x28、Serial: " + serialNumber_1);
                        EventBus.getDefault().post(new ForaSerialNumberEvent(serialNumber_1,
                                ForaGlobalVariable.doGetSerialNumber_2));
                        break;

                    // This case and the ones through 0x52 only log; none of them posts an event.
                    case 0x33: // Write system clock time ACK
                        Log.i(logTag, "write system  clock time ACK");
                        break;

                    case 0x43: // Systolic, mean pressure, diastolic and pulse
                        Log.i(logTag, "0x43、systolic: " + byte2 +
                                "、meanPressure: " + byte3 +
                                "、diastolic: " + byte4 +
                                "、pulse: " + byte5);
                        break;

                    case 0x49: // Real time data
                        Log.i(logTag, "Real time data");
                        break;

                    case 0x54: // Device entered communication mode
                        Log.i(logTag, "Notification of entering communication mode");
                        break;

                    case 0x50: // Shut down device
                        Log.i(logTag, "0x50、Turn off device");
                        break;

                    case 0x52: // Delete all memory of a user
                        Log.i(logTag, "0x52、Delete all memory ( user = " + byte2 + ")");
                        break;

                    case 0x2B: { // Number of stored measurement records
                        // Little-endian 16-bit count from 0 to 65535, e.g. byte2=0x10, byte3=0x01
                        // gives 272.
                        int userListCount = (byte3 * 256) + byte2;
                        Log.i(logTag, "storage Number: " + userListCount);
                        EventBus.getDefault().post(new ForaStorageCountEvent(userListCount));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds and posts a formatted measurement record
     * based on the connected FORA device type.
     *
     * @param data1 first 4 bytes of data
     * @param data2 second 4 bytes of data
     */
    private void buildMeasurementRecord(int[] data1, int[] data2) {
        // Only the MD6 unit-6 branch clears this flag; every other record posts as successful.
        boolean isSuccess = true;
        Calendar calendar = Calendar.getInstance();
        StringBuilder deviceHistoryRecord = new StringBuilder();

        // Packed date: day in bits 0-4, month in bits 5-8, year offset in bits 9 and up. E.g.
        // 0x30,0x6F → 12399 → day 15, month 3, offset 24.
        int byte0 = (data1[1] * 256) + data1[0];
        int month_0 = (byte0 >> 5) % 16;
        int day_0 = (byte0) % 32;

        int year = (byte0 >> 9) + 2000;
        calendar.set(Calendar.YEAR, year);
        // Calendar months count from zero. Calendar is lenient by default, so month 0 or day 0
        // rolls into the previous month instead of throwing.
        calendar.set(Calendar.MONTH, month_0 - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day_0);

        if (connectType == ConnectType.FORA_BPM) {
            // BPM: hour is the low 5 bits of data1[3] and minute the low 6 bits of data1[2].
            int hour = (data1[3]) % 32;
            // IHB is bit 6 of data1[2].
            int ihb = (data1[2] >> 6) % 2;
            int min = (data1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Each value is a single byte. The mean pressure is decoded but left out of the
            // record.
            int sys = data2[0];
            int mean = data2[1];
            int dia = data2[2];
            int pr = data2[3];

            deviceHistoryRecord
                    .append(dateFormat.format(calendar.getTime()))
                    .append(",")
                    .append("收縮壓: ")
                    .append(Math.round(sys))
                    .append(" mmHg,")
                    .append("舒張壓: ")
                    .append(Math.round(dia))
                    .append(" mmHg,")
                    .append("脈搏: ")
                    .append(Math.round(pr))
                    .append(" bpm,")
                    .append("IHB: ")
                    .append(ihb);
        } else if (connectType == ConnectType.FORA_D40) {
            int timeData = data1[3];
            // D40: IHB is bits 5-6 of the time byte (0-3) and the hour is bits 0-4.
            int ihb = (timeData >> 5) % 4;
            int hour = (timeData) % 32;
            int statusFlags = data1[2];
            // statusFlags is an unsigned byte, so typeMask can only be 0 or 1 and one of the two
            // branches always runs.
            int typeMask = statusFlags >> 7;         // 0=Glucose, 1=Blood pressure
            int arrhy = (statusFlags >> 6) % 2;
            int min = statusFlags % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (typeMask == 0) { // Glucose
                // Little-endian 16-bit glucose value. pr and data2[2] are read but not written to
                // the record.
                int value = (data2[1] * 256) + data2[0];
                int pr = data2[3];
                int reserved = data2[2];

                deviceHistoryRecord
                        .append(dateFormat.format(calendar.getTime()))
                        .append(",")
                        .append("血糖: ")
                        .append(Math.round(value))
                        .append(" mg/dL");
            } else if (typeMask == 1) { // Blood pressure
                // Unlike BPM, systolic here is 16 bits; diastolic and pulse stay single bytes.
                int sys = (data2[1] * 256) + data2[0];
                int dia = data2[2];
                int pr = data2[3];
                deviceHistoryRecord
                        .append(dateFormat.format(calendar.getTime()))
                        .append(",")
                        .append("收縮壓: ")
                        .append(Math.round(sys))
                        .append(" mmHg,")
                        .append("舒張壓: ")
                        .append(Math.round(dia))
                        .append(" mmHg,")
                        .append("脈搏: ")
                        .append(Math.round(pr))
                        .append(" bpm,")
                        .append("IHB: ")
                        .append(ihb)
                        .append(",")
                        .append("Arrhy: ")
                        .append(arrhy);
            }
        } else if (connectType == ConnectType.FORA_GD40) {
            // GD40 uses the BPM time layout without the IHB bit.
            int hour = (data1[3]) % 32;
            int min = (data1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int value = (data2[1] * 256) + data2[0];
            deviceHistoryRecord
                    .append(dateFormat.format(calendar.getTime()))
                    .append(",")
                    .append("血糖: ")
                    .append(Math.round(value))
                    .append(" mg/dL");
        } else if (connectType == ConnectType.FORA_TD8255) {
            int hour = (data1[3]) % 32;
            int min = (data1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Little-endian 16-bit SpO2 value; data2[2] is not used.
            int spo2 = (data2[1] * 256) + data2[0];
            int pr = data2[3];
            deviceHistoryRecord
                    .append(dateFormat.format(calendar.getTime()))
                    .append(",")
                    .append("血氧: ")
                    .append(Math.round(spo2))
                    .append("%,")
                    .append("脈搏: ")
                    .append(Math.round(pr))
                    .append(" bpm");
        } else if (connectType == ConnectType.FORA_HTM) {
            int hour = (data1[3]) % 32;
            int min = (data1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int count = (data2[1] * 256) + data2[0];
            // The count is in tenths of a degree, e.g. 365 → 36.5.
            float tempCelsius = count * 0.1f;

            deviceHistoryRecord
                    .append(dateFormat.format(calendar.getTime()))
                    .append(",")
                    .append("溫度: ")
                    .append(String.format(Locale.TAIWAN, "%.01f", tempCelsius))
                    .append("℃");
        } else if (connectType == ConnectType.FORA_MD6) {
            int hour = (data1[3]) % 32;
            int min = (data1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int value = (data2[1] * 256) + data2[0];
            // The unit code is bits 2-5 of data2[3], range 0-15.
            int unitType = (data2[3] >> 2) % 16;

            deviceHistoryRecord
                    .append(dateFormat.format(calendar.getTime()))
                    .append(",");
            // A code not listed here leaves only the timestamp and a trailing comma in the record.
            switch (unitType) {
                case 0: {
                    deviceHistoryRecord.append("血糖: ").append(Math.round(value)).append(" mg/dL");
                    break;
                }
                case 6: {
                    float valueFloat = (float) value;
                    // The second value is 0.34 × value, e.g. 45% → 15.30 g/dL.
                    deviceHistoryRecord
                            .append("紅血球容積比: ").append(Math.round(valueFloat)).append("%")
                            .append(",")
                            .append("血紅素: ").append(String.format(Locale.TAIWAN, "%.02f", (double) (0.34f * valueFloat))).append(" g/dL");
                    // 65535 marks a failed reading, but only for this unit; the text is still
                    // built and posted.
                    if (value==65535){
                        isSuccess = false;
                    }
                    break;
                }
                case 7: {
                    float valueFloat = (float) value;
                    // Divides the raw value by 30, e.g. 45 → 1.5 mmol/L.
                    deviceHistoryRecord
                            .append("酮體: ").append(String.format(Locale.TAIWAN, "%.01f", (double) (valueFloat / 30.0f))).append(" mmol/L");
                    break;
                }
                case 8: {
                    float valueFloat = (float) value;
                    // Divides the raw value by 10, e.g. 65 → 6.5 mg/dL.
                    deviceHistoryRecord
                            .append("尿酸: ").append(String.format(Locale.TAIWAN, "%.01f", (double) (valueFloat / 10.0f))).append(" mg/dL");
                    break;
                }
                case 11: {
                    float valueFloat = (float) value;
                    // Divides the raw value by 10, e.g. 135 → 13.5 g/dL.
                    deviceHistoryRecord
                            .append("血紅素: ").append(String.format(Locale.TAIWAN, "%.01f", (double) (valueFloat / 10.0f))).append(" g/dL");
                    break;
                }
                case 9: {
                    deviceHistoryRecord
                            .append("膽固醇: ").append(Math.round(value)).append(" mg/dL");
                    break;
                }
                case 12: {
                    float valueFloat = (float) value;
                    // Divides the raw value by 9.008, e.g. 90 → 9.991, shown as 10.0 mmol/L.
                    deviceHistoryRecord
                            .append("尿酸(Lactate): ").append(String.format(Locale.TAIWAN, "%.01f", (double) (valueFloat / 9.008f))).append(" mmol/L");
                    break;
                }
            }
        }
        // Always posts, even when no branch matched and the record is empty.
        EventBus.getDefault().post(new ForaDataEvent(deviceHistoryRecord.toString() ,isSuccess));
    }

    /**
     * Closes the BLE GATT connection and releases system resources.
     */
    private void closeGatt() {
        Log.i(logTag, "close()");
        // Repeated calls are harmless once the connection is already closed.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        // Cleared so that the next connect() opens a new GATT connection instead of reusing this
        // one.
        bluetoothGatt = null;
    }

    /**
     * BLE connection status and data change callback.
     * <p>
     * Handles:
     * <ul>
     *     <li>Connection state changes</li>
     *     <li>Service discovery</li>
     *     <li>Characteristic read/write</li>
     *     <li>Notifications from device</li>
     * </ul>
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                /**
                 * Called when connection state changes.
                 *
                 * @param gatt The BLE GATT client
                 * @param status Status of the operation
                 * @param newState New state (connected/disconnected)
                 */
                @Override
                public void onConnectionStateChange(
                        BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    Log.i(logTag, "onConnectionStateChange : " + newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Uses the field rather than the gatt argument; discovery is requested
                        // before connected is set.
                        bluetoothGatt.discoverServices();
                        connected = true;
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closed here, not in disconnect(), so the close always follows the
                        // stack's disconnect report.
                        connected = false;
                        closeGatt();
                    }
                    // Posts on every state change, including intermediate states, carrying the
                    // current flag.
                    EventBus.getDefault().post(new ConnectStatus(connected , deviceAddress));
                }

                /**
                 * Called when BLE characteristic is read.
                 *
                 * @param gatt The BLE GATT client
                 * @param characteristic The characteristic read
                 * @param status Status of the read operation
                 */
                @Override
                public void onCharacteristicRead(
                        BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic,
                        int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    // Reads go through the same parser as notifications.
                    handleNotification(characteristic);
                }

                /**
                 * Called when BLE characteristic is written to.
                 *
                 * @param gatt The BLE GATT client
                 * @param characteristic The characteristic written
                 * @param status Status of the write operation
                 */
                @Override
                public void onCharacteristicWrite(
                        BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic,
                        int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                /**
                 * Called when notification is received from characteristic.
                 *
                 * @param gatt The BLE GATT client
                 * @param characteristic The changed characteristic
                 */
                @Override
                public void onCharacteristicChanged(
                        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    handleNotification(characteristic);
                }

                /**
                 * Called when services are discovered on connected device.
                 *
                 * @param gatt The BLE GATT client
                 * @param status Status of service discovery
                 */
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Only the FORA service and characteristic are touched; other services are
                        // just logged.
                        for (BluetoothGattService service:gatt.getServices()) {
                            Log.i(logTag,"onServicesDiscovered: "+service.getUuid().toString());
                            if ((service.getUuid() != null)
                                    && "00001523-1212-EFDE-1523-785FEABCD123"
                                    .equalsIgnoreCase(service.getUuid().toString())) {
                                // Enable notification characteristic
                                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                    if ("00001524-1212-EFDE-1523-785FEABCD123".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                        // This only turns on local delivery. The device starts
                                        // sending once the CCC descriptor is written in
                                        // enableNotifications.
                                        bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                    }
                                }
                            }
                        }
                        // Posted after any successful discovery, even if the FORA service was not
                        // found.
                        EventBus.getDefault().post(new ConnectTypeHolder(connectType));
                    } else {
                        // A failed discovery posts no event.
                        Log.w(logTag, "onServicesDiscovered received_here: " + status);
                    }
                }

                /**
                 * Called when BLE descriptor is written.
                 *
                 * @param gatt The BLE GATT client
                 * @param descriptor The descriptor modified
                 * @param status Status of write operation
                 */
                @Override
                public void onDescriptorWrite(
                        BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                    Log.i(
                            logTag,
                            "onDescriptorWrite: "
                                    + descriptor.getCharacteristic().getUuid().toString()
                                    + "、"
                                    + "Value: "
                                    + Arrays.toString(descriptor.getValue()));
                }
            };

    // -------------------------------------------------------------------------
    // BLE write operation
    // -------------------------------------------------------------------------

    /**
     * Writes a command to the FORA device.
     *
     * @param cmd The BLE command bytes to send
     */
    private synchronized void writeCommand(byte[] cmd) {
        // Requires the services to be discovered first, because the service and characteristic are
        // dereferenced without checks.
        if (bluetoothGatt != null) {
            BluetoothGattCharacteristic gattCharacteristic =
                    bluetoothGatt
                            .getService(ForaBleClient.serviceUuid)
                            .getCharacteristic(ForaBleClient.characteristicUuid);
            gattCharacteristic.setValue(cmd);
            // The default write type asks the device for a write response.
            gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            bluetoothGatt.writeCharacteristic(gattCharacteristic);

            // Events are keyed on cmd[1], the command code, not on the header byte.
            byte cmdByte =cmd[1];
            if (cmdByte == 0x51) {
                EventBus.getDefault().post(new ReadingBlockEvent());
            } else if (cmdByte == 0x50) {
                EventBus.getDefault().post(new ForaTurnOffEvent());
            }
        }
    }

    /**
     * Writes a descriptor and then waits one second.
     *
     * @param descriptor The BLE descriptor to write
     */
    private synchronized void writeDescriptorAndWait(BluetoothGattDescriptor descriptor) {
        if (bluetoothGatt != null) {
            // Android GATT handles one operation at a time, so the call waits before any further
            // write is issued.
            bluetoothGatt.writeDescriptor(descriptor);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short and is logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables notifications on the FORA characteristic by writing a descriptor.
     */
    private void enableNotifications() {
        // Needs bluetoothGatt set and services discovered; neither is checked here.
        BluetoothGattDescriptor cccDescriptor =
                bluetoothGatt
                        .getService(serviceUuid)
                        .getCharacteristic(characteristicUuid)
                        .getDescriptor(descriptorUuid);
        cccDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        writeDescriptorAndWait(cccDescriptor);
    }

    /**
     * Requests the storage count of measurement records from the device.
     */
    public void requestStorageCount() {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 0x51;
        cmd[1] = (byte) 0x2B;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x00;
        cmd[6] = (byte) 0xA3;
        // Checksum is the low byte of the sum of bytes 0-6. Here 0x51+0x2B+0xA3 = 0x11F → 0x1F.
        var cs = 0;
        for (var i = 0; i < 7; i++) {
            // Bytes are signed, but the low 8 bits of the sum match the unsigned sum.
            cs += cmd[i];
        }
        cmd[7] = (byte) cs;
        writeCommand(cmd);
    }

    /**
     * Requests detailed measurement data at specific index.
     *
     * @param loadPosition Index of measurement in device storage
     */
    public void requestRecordByIndex(int loadPosition) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 0x51;
        cmd[1] = (byte) 0x26;
        // Little-endian 16-bit index, e.g. 300 → 0x2C, 0x01.
        cmd[2] = (byte) (loadPosition % 256);
        cmd[3] = (byte) (loadPosition / 256);
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x00;
        cmd[6] = (byte) 0xA3;
        var cs = 0;
        for (var i = 0; i < 7; i++) {
            cs += cmd[i];
        }
        cmd[7] = (byte) cs;
        writeCommand(cmd);
    }

    /**
     * Requests single measurement reading.
     *
     * @param loadPosition Index of measurement
     */
    public void requestReadingAt(int loadPosition) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 0x51;
        cmd[1] = (byte) 0x25;
        cmd[2] = (byte) (loadPosition % 256);
        cmd[3] = (byte) (loadPosition / 256);
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x00;
        cmd[6] = (byte) 0xA3;
        var cs = 0;
        for (var i = 0; i < 7; i++) {
            cs += cmd[i];
        }
        cmd[7] = (byte) cs;

        // Writes directly instead of through writeCommand, so no event is ever posted for this
        // command.
        if (bluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic =
                    bluetoothGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
            characteristic.setValue(cmd);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Synchronizes device system clock with mobile device's current time.
     */
    public void syncClock() {
        Calendar calendar = Calendar.getInstance();
        // Constructing the system time packet
        int year = calendar.get(Calendar.YEAR) - 2000;
        // The wire month runs 1-12; Calendar's runs 0-11.
        int month = calendar.get(Calendar.MONTH) + 1; // month 1-12
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // The month splits into low 3 bits (month0) and a high bit (month1). E.g. month 12 →
        // month0 4, month1 1.
        int month0 = month % 8;
        int month1 = month / 8;

        // Byte 2 is day + month0×32 and byte 3 is year offset×2 + month1, matching the layout
        // buildMeasurementRecord decodes. The last byte keeps the low 8 bits of the sum.
        writeCommand(
                new byte[] {
                        (byte) 0x51,
                        (byte) 0x33,
                        (byte) (day + month0 * 32),
                        (byte) (year * 2 + month1),
                        (byte) min,
                        (byte) hour,
                        (byte) 0xA3,
                        (byte)
                                (0x51
                                        + 0x33
                                        + (day + month0 * 32)
                                        + (year * 2 + month1)
                                        + min
                                        + hour
                                        + 0xA3)
                });
    }

    /**
     * Initializes BluetoothAdapter.
     *
     * @return True if initialization succeeded
     */
    public boolean initialize() {
        // The manager is fetched once and then cached.
        if (bluetoothManager == null) {
            bluetoothManager =
                    (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is fetched again on every call.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to a BLE FORA device.
     *
     * @param address MAC address of device
     * @return True if connection request initiated
     */
    public boolean connect(String address) {
        // initialize() must have succeeded first, or every connect attempt returns false.
        if ((bluetoothAdapter == null) || (address == null)) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Same address with an open GATT reconnects through it instead of creating a new one.
        if ((deviceAddress != null) && address.equals(deviceAddress) && (bluetoothGatt != null)) {
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct connection attempt.
        bluetoothGatt = device.connectGatt(this.context, false, gattCallback);
        // The address is recorded only after a GATT object exists.
        deviceAddress = address;
        return true;
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        Log.i(logTag, "disconnect()");
        if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
            return;
        }
        // This only requests the disconnect; the GATT is closed when the callback reports it.
        bluetoothGatt.disconnect();
    }

    /**
     * Starts a session by enabling notifications and requesting storage count.
     */
    public void startSession() {
        // Notifications must be on before the count request so its reply is delivered. The
        // descriptor write blocks for one second first.
        enableNotifications();
        requestStorageCount();
    }
}
