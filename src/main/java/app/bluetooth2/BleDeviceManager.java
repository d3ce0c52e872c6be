/*
 * Drives a GATT client connection to one BLE health device and turns its values into EventBus
 * events. Callers run initialize, then connect; the callback starts service discovery, enables
 * local delivery for the characteristics it knows, and posts the connect type once discovery
 * succeeds. The caller then writes configuration descriptors with enableDataNotifications or
 * enableNotifications and may send consent, user and time writes. Every read or notified value
 * passes through handleCharacteristic, which parses blood pressure, weight and body composition
 * records into text and answers some control point responses with further writes. All methods
 * share the bluetoothGatt field, which is cleared on disconnect.
 */
package app.bluetooth2;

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

import org.greenrobot.eventbus.EventBus;
import omron.OmronDataEvent;
import omron.OmronFinishEvent;
import omron.OmronSerialNumberEvent;
import connection.ConnectStatus;
import connection.ConnectTypeHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class BleDeviceManager {

    private final static String logTag = "a";
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private ConnectType connectType;
    /**
     * Set true on STATE_CONNECTED and false on STATE_DISCONNECTED; its current value goes out with
     * every connection state event.
     */
    private boolean connected = false;

    /**
     * Address passed to the last connectGatt call; connect compares against it to reuse the
     * existing GATT object, and it is reported in each ConnectStatus event.
     */
    private String deviceAddress;
    /**
     * Lets only the first current-time value received by this instance trigger a clock write; it
     * is set false only in the constructor.
     */
    private boolean timeSynced;

    /**
     * Shared formatter for the timestamps placed in parsed weight and blood pressure text, as
     * year-month-day hour:minute:second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    /**
     * The UUIDs on the 0000xxxx-0000-1000-8000-00805F9B34FB base are Bluetooth SIG assigned
     * numbers matching their field names; the consent service UUID is a vendor-specific 128-bit
     * value.
     */
    private static final UUID consentServiceUuid = UUID.fromString("5DF5E817-A945-4F81-89C0-3D4E9759C07C");
    private static final UUID currentTimeServiceUuid = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB");
    private static final UUID userDataServiceUuid = UUID.fromString("0000181C-0000-1000-8000-00805F9B34FB");
    private static final UUID deviceInfoServiceUuid = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    private static final UUID bloodPressureServiceUuid = UUID.fromString("00001810-0000-1000-8000-00805F9B34FB");

    /**
     * handleCharacteristic compares incoming UUIDs against these; recordAccessUuid and
     * vendorDataUuid are looked up under the consent service, not under their standard services.
     */
    private static final UUID recordAccessUuid = UUID.fromString("00002A52-0000-1000-8000-00805F9B34FB");
    private static final UUID currentTimeUuid = UUID.fromString("00002A2B-0000-1000-8000-00805F9B34FB");
    private static final UUID userControlPointUuid = UUID.fromString("00002A9F-0000-1000-8000-00805F9B34FB");
    private static final UUID vendorDataUuid = UUID.fromString("8FF2DDFB-4A52-4CE5-85A4-D2F97917792A");
    private static final UUID serialNumberUuid = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");


    private static final UUID bloodPressureMeasurementUuid = UUID.fromString("00002A35-0000-1000-8000-00805F9B34FB");

    /**
     * Client Characteristic Configuration descriptor; the device sends updates for a
     * characteristic only after its notification or indication value is written here.
     */
    private static final UUID clientConfigDescriptorUuid = UUID
            .fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Only stores its arguments; connect returns false until initialize has succeeded, because the
     * adapter is still null.
     */
    public BleDeviceManager(Context context, ConnectType connectType) {
        this.context = context;
        this.connectType = connectType;
        this.timeSynced = false;
    }

    // Initializes a reference to the local Bluetooth adapter.
    public boolean initialize() {

        // The manager is fetched once and kept, while the adapter is fetched again on each call;
        // either being unavailable, as on hardware without Bluetooth, logs the reason and returns
        // false.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Receives every GATT event for the connection opened by connect and feeds read and notified
     * values into handleCharacteristic.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Log.i(logTag, "onConnectionStateChange : " + newState);
            // Discovery is requested at once; onServicesDiscovered continues the setup when it
            // completes.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                bluetoothGatt.discoverServices();
                connected = true;

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing and nulling the GATT object here means a later connect to the same
                // address opens a fresh one; subscribers get the finish event before the status
                // event below.
                connected = false;
                closeGatt();
                EventBus.getDefault().post(new OmronFinishEvent());
            }
            // Posted for every state change, including intermediate ones, which leave the flag as
            // it was.
            EventBus.getDefault().post(new ConnectStatus(connected, deviceAddress));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // On failure the status is only logged and no ConnectTypeHolder event is posted.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : gatt.getServices()) {
                    Log.i(logTag, "onServicesDiscovered: " + service.getUuid().toString());

                    if (service.getUuid() == null)
                        continue;

                    // UUIDs are compared as strings ignoring case because UUID.toString yields
                    // lowercase hex while these literals are uppercase.
                    if ("00001805-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if ("00002A2B-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                // setCharacteristicNotification only routes updates to this
                                // callback on the phone; the device sends nothing until the
                                // matching descriptor is written by enableDataNotifications or
                                // enableNotifications.
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            }
                        }
                    } else if ("0000181C-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if ("00002A9F-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            }
                        }
                    } else if ("5DF5E817-A945-4F81-89C0-3D4E9759C07C".equalsIgnoreCase(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if ("8FF2DDFB-4A52-4CE5-85A4-D2F97917792A".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            } else if ("00002A52-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            }
                        }
                    } else if ("00001810-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(service.getUuid().toString())) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if ("00002A35-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            }
                        }
                    }
                }

                // Posted only after a successful discovery, carrying the connect type given to the
                // constructor.
                EventBus.getDefault().post(new ConnectTypeHolder(connectType));
            } else {
                Log.w(logTag, "onServicesDiscovered received_here: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicRead(gatt, characteristic, status);
            // Read results go through the same parser as notifications, so reading the serial
            // number characteristic posts the same event a notification would.
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(logTag, "onCharacteristicWrite: " + characteristic.getUuid() + "、Value: " + Arrays.toString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);
            handleCharacteristic(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Descriptor completions are only logged; writeDescriptor spaces its writes with a
            // fixed sleep rather than waiting for this callback.
            Log.i(logTag, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid().toString() + "、Value: " + Arrays.toString(descriptor.getValue()));
        }
    };

    // Connect with device
    public boolean connect(String address) {
        // Returns false without connecting when initialize has not succeeded or no address is
        // given.
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            // Reconnecting to the same address reuses the existing GATT object and returns
            // whatever its connect call reports, skipping a new connectGatt.
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }

        // getRemoteDevice returns a device object for any well-formed address without checking it
        // is in range, so reachability shows up later in onConnectionStateChange.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        closeGatt();
        // Any earlier GATT object was closed just above, so only one client connection is held;
        // true means the attempt started, and the outcome arrives in onConnectionStateChange.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        deviceAddress = address;

        return true;
    }

    // Disconnects an existing connection or cancel a pending connection. The disconnection result
    // is reported asynchronously through the BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int) callback.
    public void disconnect() {
        Log.i(logTag, "disconnect()");

        // Does nothing without a connection object; cleanup happens in the STATE_DISCONNECTED
        // callback, not here.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Writes the bytes 0x01 0x01 to the consent service's record access characteristic. Needs
     * discovery to have found that service, since the getService result is dereferenced directly;
     * handleCharacteristic also calls this after user control point responses to request 0x02.
     */
    public void requestConsent() {
        if (bluetoothGatt == null)
            return;
        BluetoothGattCharacteristic _recordAccessCharacteristic = bluetoothGatt.getService(consentServiceUuid)
                .getCharacteristic(recordAccessUuid);
        _recordAccessCharacteristic.setValue(new byte[]{0x01, 0x01});
        writeCharacteristic(_recordAccessCharacteristic);
    }

    /**
     * Writes a four-byte command to the user control point, with the same precondition on
     * discovered services as requestConsent; handleCharacteristic calls it again after each
     * response to request 0x40.
     */
    public void registerUser() {
        if (bluetoothGatt == null)
            return;

        BluetoothGattCharacteristic _userControlPointCharacteristic = bluetoothGatt.getService(userDataServiceUuid)
                .getCharacteristic(userControlPointUuid);
        _userControlPointCharacteristic.setValue(new byte[]{0x02, 0x01, 0x0e, 0x02});
        writeCharacteristic(_userControlPointCharacteristic);
    }

    /**
     * Builds a 10-byte current-time value in little-endian order: two-byte year, then month, day,
     * hour, minute, second, day of week, fraction of a second and a final byte 0x01.
     */
    public void writeCurrentTime() {
        if (bluetoothGatt == null)
            return;

        BluetoothGattCharacteristic _currentTimeCharacteristic = bluetoothGatt
                .getService(currentTimeServiceUuid).getCharacteristic(currentTimeUuid);

        Calendar cal = Calendar.getInstance();

        // Calendar months start at 0 and the wire value at 1, so Calendar month 2 is sent as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int dow = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; the wire value numbers Monday 1 through
        // Sunday 7, so Monday 2 becomes 1 and Sunday 1 becomes 7.
        dow = dow == Calendar.SUNDAY ? 7 : dow - 1;

        // Scales milliseconds to 1/256-second units: 500 ms gives (int)(500 × 0.255) = 127, and
        // 999 ms gives 254.
        int _sec = cal.get(Calendar.MILLISECOND);
        int sec256 = (int) (_sec * 0.255f);

        // Each single-byte field is a plain cast, while the year fills two bytes low byte first,
        // so a year of 0x07E8 goes out as 0xE8 0x07.
        byte[] _value = ByteBuffer
                .allocate(10)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) cal.get(Calendar.YEAR))
                .put((byte) month)
                .put((byte) day)
                .put((byte) cal.get(Calendar.HOUR_OF_DAY))
                .put((byte) cal.get(Calendar.MINUTE))
                .put((byte) cal.get(Calendar.SECOND))
                .put((byte) dow).put((byte) sec256)
                .put((byte) 0x01).array();

        _currentTimeCharacteristic
                .setValue(_value);
        writeCharacteristic(_currentTimeCharacteristic);
    }

    /**
     * Enables current time notifications plus indications for the consent service's record access
     * and vendor data characteristics. bluetoothGatt is not null-checked, so it must run only
     * after discovery found all three; each write sleeps 500 ms, blocking the caller about 1.5 s.
     */
    public void enableDataNotifications() {
        // currentTimeService
        BluetoothGattCharacteristic _currentTimeCharacteristic = bluetoothGatt
                .getService(currentTimeServiceUuid).getCharacteristic(currentTimeUuid);
        BluetoothGattDescriptor _currentTimeDescriptor = _currentTimeCharacteristic
                .getDescriptor(clientConfigDescriptorUuid);
        _currentTimeDescriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        writeDescriptor(_currentTimeDescriptor);

        // consentService
        BluetoothGattCharacteristic _recordAccessCharacteristic = bluetoothGatt.getService(consentServiceUuid)
                .getCharacteristic(recordAccessUuid);
        BluetoothGattDescriptor _recordAccessDescriptor = _recordAccessCharacteristic
                .getDescriptor(clientConfigDescriptorUuid);
        _recordAccessDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        writeDescriptor(_recordAccessDescriptor);

        BluetoothGattCharacteristic _vendorDataCharacteristic = bluetoothGatt.getService(consentServiceUuid)
                .getCharacteristic(vendorDataUuid);
        BluetoothGattDescriptor _vendorDataDescriptor = _vendorDataCharacteristic
                .getDescriptor(clientConfigDescriptorUuid);
        _vendorDataDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        writeDescriptor(_vendorDataDescriptor);
    }

    /**
     * Setup for the blood pressure path: current time notifications plus blood pressure
     * measurement indications, two writes taking about 1 s, with the same precondition on
     * discovered services.
     */
    public void enableNotifications() {
        BluetoothGattCharacteristic _currentTimeCharacteristic = bluetoothGatt
                .getService(currentTimeServiceUuid).getCharacteristic(currentTimeUuid);
        BluetoothGattDescriptor _currentTimeDescriptor = _currentTimeCharacteristic
                .getDescriptor(clientConfigDescriptorUuid);
        _currentTimeDescriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        writeDescriptor(_currentTimeDescriptor);

        BluetoothGattCharacteristic _bloodPressureMeasurementCharacteristic = bluetoothGatt
                .getService(bloodPressureServiceUuid)
                .getCharacteristic(bloodPressureMeasurementUuid);
        BluetoothGattDescriptor _bloodPressureMeasurementDescriptor = _bloodPressureMeasurementCharacteristic
                .getDescriptor(clientConfigDescriptorUuid);
        _bloodPressureMeasurementDescriptor
                .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        writeDescriptor(_bloodPressureMeasurementDescriptor);
    }

    /**
     * Synchronized with writeDescriptor so only one thread issues a write through this object at a
     * time; once the connection is closed it returns silently.
     */
    private synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null)
            return;

        bluetoothGatt.writeCharacteristic(characteristic);
    }

    private synchronized void writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (bluetoothGatt == null)
            return;

        bluetoothGatt.writeDescriptor(descriptor);
        // Pauses 500 ms because the Android GATT client accepts one pending operation at a time,
        // and a descriptor write issued before the previous one finishes is rejected.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the characteristic UUID and ignores values matching no branch. Several
     * branches write back to the device, so one notification can start further GATT traffic.
     */
    private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (userControlPointUuid.equals(characteristic.getUuid())) {
            // Only opcode 0x20 is handled as a response; byte 1 holds the request opcode it
            // answers and byte 2 the result code.
            int opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            if (opCode != 0x20) {
                Log.i(logTag, "Op Code: " + opCode);
                return;
            }
            int requestOpCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            int resultCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);

            if (requestOpCode == 0x02) {
                switch (resultCode) {
                    case 0x01:
                        Log.i(logTag, "Consent : Success ");
                        break;
                    case 0x03:
                        Log.i(logTag, "Consent : Invalid Parameter ");
                        break;
                    case 0x04:
                        Log.i(logTag, "Consent : Operation Failed");
                        break;
                    case 0x05:
                        Log.i(logTag, "Consent : User Not Authorized");
                        break;
                    default:
                        break;
                }

                // After logging, the consent request is written whatever the result code was.
                requestConsent();

            } else if (requestOpCode == 0x40) {
                switch (resultCode) {
                    case 0x01:
                        Log.i(logTag, "Register New User with User Index : Success ");
                        break;
                    case 0x03:
                        Log.i(logTag, "Register New User with User Index : Invalid Parameter ");
                        break;
                    case 0x04:
                        Log.i(logTag, "Register New User with User Index : Operation Failed(e.g., a user cannot be registered into the device’s storage, a device is not Pairing mode, ...) ");
                        break;
                    default:
                        break;
                }

                // The register command is likewise sent again after any result for request 0x40.
                registerUser();
            }
        } else if (vendorDataUuid.equals(characteristic.getUuid())) {

            // Vendor data arrives as two payloads told apart by length: a 19-byte weight record is
            // held in pendingWeightText, then a 16-byte body composition record is appended and
            // both go out as one data event; other lengths are ignored.
            if (characteristic.getValue().length == 19) { //weight
                String _value = parseWeight(characteristic);
                pendingWeightText = _value;

            } else if (characteristic.getValue().length == 16) {//bodyComposition
                String _value = parseBodyComposition(characteristic);
                pendingBodyText = _value;

                String result = pendingWeightText + pendingBodyText;
                // Both buffers are reset after posting, so the next pair starts empty.
                pendingWeightText = "";
                pendingBodyText = "";

                EventBus.getDefault().post(new OmronDataEvent(result));
            }
        } else if (recordAccessUuid.equals(characteristic.getUuid())) {
            // Byte 0 is the opcode, and opcodes other than the three below are ignored. For 0x11
            // and 0x05 a little-endian 16-bit value starts at offset 2, so bytes 0x05 0x00 0x0A
            // 0x00 log a count of 10.
            int opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            switch (opCode) {
                case 0x11:
                    int sn = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    Log.i(logTag, "Sequence number: " + sn);
                    break;
                case 0x06:
                    // This response carries the answered request opcode at offset 2 and the result
                    // at offset 3; only results 0x01 and 0x06 are logged.
                    int requestOpCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    int resultCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);

                    if (resultCode == 0x01) {
                        Log.i(logTag, "Report Stored Records: Success");
                    } else if (resultCode == 0x06) {
                        Log.i(logTag, "Report Stored Records: No records found(Not match condition)");
                    }
                    break;
                case 0x05:
                    int count = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    Log.i(logTag, "Number of records: " + count);
                    break;
                default:
                    break;
            }
        } else if (currentTimeUuid.equals(characteristic.getUuid())) {
            Log.i(logTag, "Current time: " + Arrays.toString(characteristic.getValue()));

            // Only the first current-time value syncs the device clock; later values are just
            // logged.
            if(!timeSynced) {
                writeCurrentTime();
                timeSynced = true;
            }
        } else if (serialNumberUuid.equals(characteristic.getUuid())) {
            byte[] value = characteristic.getValue();
            StringBuilder sb = new StringBuilder();
            // Each byte becomes one char with no charset decoding, so 0x41 0x42 0x43 yields ABC.
            for (byte v : value) {
                sb.append((char) v);
            }
            String data = sb.toString();
            EventBus.getDefault().post(new OmronSerialNumberEvent(data));
        } else if (bloodPressureMeasurementUuid.equals(characteristic.getUuid())) {
            String _value = parseBloodPressure(characteristic);
            EventBus.getDefault().post(new OmronDataEvent(_value));
        }
    }

    /**
     * Byte 0 holds flags: bit 0 selects kPa over mmHg, bit 1 a timestamp, bit 2 pulse rate, bit 3
     * user ID. Systolic, diastolic and mean pressure are 2-byte SFLOATs at offsets 1, 3 and 5;
     * optional fields follow from offset 7 in flag order, with k tracking the next offset.
     */
    private String parseBloodPressure(BluetoothGattCharacteristic characteristic) {
        StringBuilder bloodPressureText = new StringBuilder();
        int _flag = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 0);

        // Blood Pressure Unit
        boolean isKpa = (_flag & 0x01) != 0;
        // Time Stamp
        boolean hasTimestamp = (_flag & 0x02) > 0;
        // Pulse Rate
        boolean hasPulseRate = (_flag & 0x04) > 0;
        // User ID
        boolean hasUserID = (_flag & 0x08) > 0;

        float _systolic = characteristic.getFloatValue(
                BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
        float _diastolic = characteristic.getFloatValue(
                BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
        float _meanpressure = characteristic.getFloatValue(
                BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);

        String measurementUnit = "";
        // kPa values keep one decimal, while mmHg values are rounded to whole numbers, so 120.4
        // mmHg prints 120.
        String _unitText = isKpa ? " kPa" : " mmHg";
        measurementUnit = _unitText;
        bloodPressureText.append("收縮壓: ").append(isKpa ? String.format(Locale.TAIWAN, "%.01f", _systolic) : String.valueOf(Math.round(_systolic)))
                .append(measurementUnit).append(",舒張壓: ")
                .append(isKpa ? String.format(Locale.TAIWAN, "%.01f", _diastolic) : String.valueOf(Math.round(_diastolic))).append(measurementUnit);

        int k = 7;
        // The 7-byte timestamp (two-byte year, month, day, hour, minute, second) spans offsets 7
        // to 13 and goes in front of the text; a zero year, month or day clears that Calendar
        // field rather than keeping the current value.
        if (hasTimestamp) {
            Calendar cal = Calendar.getInstance();
            int _year = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, 7);
            int _month = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 9);
            int _date = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 10);
            if (_year > 0) {
                cal.set(Calendar.YEAR, _year);
            } else {
                cal.clear(Calendar.YEAR);
            }
            if (_month > 0) {
                cal.set(Calendar.MONTH, _month - 1);
            } else {
                cal.clear(Calendar.MONTH);
            }
            if (_date > 0) {
                cal.set(Calendar.DATE, _date);
            } else {
                cal.clear(Calendar.DATE);
            }
            cal.set(Calendar.HOUR_OF_DAY, characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 11));
            cal.set(Calendar.MINUTE, characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 12));
            cal.set(Calendar.SECOND, characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 13));
            cal.set(Calendar.MILLISECOND, 0);

            bloodPressureText.insert(0, dateFormat.format(cal.getTime()) + ", ");
            // Pulse therefore sits at offset 14 with a timestamp and at 7 without; flags 0x06 give
            // a timestamp plus pulse read from offset 14.
            k += 7;
        }
        // Pulse is an SFLOAT rounded to whole beats per minute.
        if (hasPulseRate) {
            float _pulseRate = characteristic.getFloatValue(
                    BluetoothGattCharacteristic.FORMAT_SFLOAT, k);
            k += 2;
            bloodPressureText.append(",脈搏: ").append(Math.round(_pulseRate)).append(" bpm");
        }
        if (hasUserID) {
            int _userIdx = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, k);
            k++;
        }
        return bloodPressureText.toString();
    }

    /**
     * Hold the weight text until its body composition payload arrives; both start null and are set
     * to empty strings after each combined post.
     */
    private String pendingWeightText;
    private String pendingBodyText;

    /**
     * Bit 0 of the flag byte picks pounds and inches over kilograms and centimetres. Fixed offsets
     * follow for weight (5), timestamp (7 to 13), user index (14), BMI (15) and height (17);
     * two-byte fields are little-endian, and the last field ends at byte 18.
     */
    private String parseWeight(BluetoothGattCharacteristic characteristic) {
        StringBuilder weightText = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        int _flag = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 0); // 1 bytes
        boolean isPound = (_flag & 0x01) != 0; // kilograms and meters=0,    // pounds and inches=1

        characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 3).intValue(); // 2 bytes

        int _weight = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 5); // 2 bytes

        int _year = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 7); // 2 bytes

        int _mounth = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 9); // 1 bytes

        int _day = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 10); // 1 bytes

        int _hour = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 11); // 1 bytes
        int _minute = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 12); // 1 bytes
        int _second = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 13); // 1 bytes

        int _userIdx = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 14); // 1 bytes

        int _bmi = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 15); // 2 bytes

        int _height = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 17); // 2 bytes

        // A zero year, month or day clears that Calendar field instead of keeping today's value,
        // as in parseBloodPressure.
        if (_year > 0) {
            cal.set(Calendar.YEAR, _year);
        } else {
            cal.clear(Calendar.YEAR);
        }
        if (_mounth > 0) {
            cal.set(Calendar.MONTH, _mounth - 1);
        } else {
            cal.clear(Calendar.MONTH);
        }
        if (_day > 0) {
            cal.set(Calendar.DATE, _day);
        } else {
            cal.clear(Calendar.DATE);
        }
        cal.set(Calendar.HOUR_OF_DAY, _hour);
        cal.set(Calendar.MINUTE, _minute);
        cal.set(Calendar.SECOND, _second);
        cal.set(Calendar.MILLISECOND, 0);

        weightText.append(dateFormat.format(cal.getTime())).append(",User ID: ")
                .append(_userIdx).append(",體重: ");
        if (!isPound) {
            // Raw weight is in 0.005 kg or 0.01 lb steps, so 14000 gives 70.0 kg or 140.0 pound.
            // These String.format calls use the default locale, unlike parseBloodPressure, so the
            // decimal separator follows the device setting.
            weightText.append(String.format("%.01f", (_weight * 0.005)));
            weightText.append(" kg");
        } else {
            weightText.append(String.format("%.01f", (_weight * 0.01)));
            weightText.append(" pound");
        }

        // BMI and height are both stored in tenths: 225 gives 22.5 and 1700 gives 170.0.
        weightText.append(",BMI: ");
        weightText.append(String.format("%.01f", (_bmi * 0.1)));

        weightText.append(",身高: ");
        if (!isPound) {
            weightText.append(String.format("%.01f", (_height * 0.1)));
            weightText.append(" cm");
        } else {
            weightText.append(String.format("%.01f", (_height * 0.1)));
            weightText.append(" inch");
        }

        return weightText.toString();
    }

    /**
     * Produces text starting with a comma because it is appended straight after the weight text.
     * Body fat and skeletal muscle are tenths of a percent, so 253 gives 25.3%; visceral fat level
     * and body age are single bytes at offsets 11 and 12.
     */
    private String parseBodyComposition(BluetoothGattCharacteristic characteristic) {
        StringBuilder bodyCompositionText = new StringBuilder();
        int _flag = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 0); // 1 bytes

        characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 3).intValue(); // 2 bytes

        int _bodyfat = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 5); // 2 bytes

        int _bmr = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 7); // 2 bytes

        int _muscle = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT16, 9); // 2bytes

        int level = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 11);

        int age = characteristic.getIntValue(
                BluetoothGattCharacteristic.FORMAT_UINT8, 12);
        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 13).intValue();
        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 14).intValue();
        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15).intValue();

        // Basal metabolism is divided by 4.184, the kilojoule-to-kilocalorie factor, and rounded:
        // a raw 6276 gives 1500.
        bodyCompositionText.append(",體脂肪率: ").append(String.format("%.01f", (_bodyfat * 0.1)))
                .append("%").append(",骨骼肌率: ").append(String.format("%.01f", (_muscle * 0.1)))
                .append("%").append(",基礎代謝: ").append(Math.round(_bmr / 4.184))
                .append(" kal").append(",內臟脂肪程度: ").append(level).append(",身體年齡: ").append(age);

        return bodyCompositionText.toString();
    }

    /**
     * Can be called repeatedly; after it, methods that check bluetoothGatt for null do nothing
     * until connect runs again.
     */
    private void closeGatt() {
        Log.i(logTag, "close()");

        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }
}
