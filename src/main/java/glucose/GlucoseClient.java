/*
 * Connects to one BLE glucose meter over GATT, turns its measurement, record-control and
 * second-service characteristic values into events, and posts them on the default EventBus.
 * Callers run initialize() to obtain the adapter, then connect(address); the callback chains a
 * connected state to service discovery, which turns on local notifications and posts
 * ConnectTypeWrapper. enableNotifications() then writes the measurement and RACP descriptors and
 * an RACP command, so records arrive in onCharacteristicChanged and flow through
 * dispatchCharacteristic. The gatt field is shared by connect, disconnect, the read and write
 * helpers and the callback: connect replaces it, and it is closed and set to null when the link
 * drops.
 */
package glucose;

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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import bluetooth.ConnectTypeWrapper;
import bluetooth.OperationResult;

import holder.NoDataEvent;
import holder.TextHolder;
import holder.NoteHolder;
import org.greenrobot.eventbus.EventBus;

public class GlucoseClient {

    private final static String TAG = "";

    private final static UUID glucoseServiceUuid = UUID.fromString("");
    private final static UUID racpUuid = UUID.fromString("");
    private final static UUID measurementUuid = UUID.fromString("");
    private final static UUID secondServiceUuid = UUID.fromString("");
    private final static UUID secondCharUuid = UUID.fromString("");

    private ConnectType connectType;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private String deviceAddress;
    /**
     * Written from the GATT callback on each connection-state change; its only reader is the
     * OperationResult posted at the end of that callback.
     */
    private boolean connected = false;

    private Context context;

    /**
     * Formats the parsed record time as the prefix of each TextHolder string; SimpleDateFormat
     * keeps internal state, so this instance suits one thread at a time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    public GlucoseClient(Context context, ConnectType connectType) {
        this.context = context;
        this.connectType = connectType;
    }

    /**
     * Reads a glucose measurement value: byte 0 holds flags, bytes 1 and 2 are not read, bytes 3
     * to 9 hold year (UINT16 little-endian), month, day, hour, minute and second, then an optional
     * SINT16 minute offset and the SFLOAT value. Returns the formatted time and ", ", followed by
     * the rounded scaled value only when flag bit 1 is set.
     */
    private String formatMeasurement(BluetoothGattCharacteristic characteristic) {
        StringBuilder sb = new StringBuilder();
        int flag = 0;

        flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // Bit 0 adds a two-byte time offset, bit 1 adds the value and sample location, and bit 2
        // selects the multiplier below; for example flag 0x03 means offset and value are both
        // present.
        final boolean timeOffsetPresent = (flag & 0x01) > 0;
        final boolean typeAndLocalPresent = (flag & 0x02) > 0;
        final boolean unitKgPresent = (flag & 0x04) > 0;

        final Calendar calendar = Calendar.getInstance();

        // Parse time.
        int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
        int hours = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
        int minutes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
        int seconds = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);


        // A zero field means unknown, so that field is cleared rather than set, and the cleared
        // Calendar field falls back to its default when the time is computed.
        if( year > 0){
            calendar.set(Calendar.YEAR, year);
        }else {
            calendar.clear(Calendar.YEAR);
        }

        if( month > 0){
            calendar.set(Calendar.MONTH, month - 1); // zero-indexed months
        }else {
            calendar.clear(Calendar.MONTH);
        }

        if(day > 0){
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }else {
            calendar.clear(Calendar.DATE);
        }

        // Hours, minutes and seconds are set even when zero because zero is a valid time;
        // milliseconds are zeroed so the fraction of the current instant does not remain.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);

        int offsetMinutes = timeOffsetPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 10) : 0;
        // Adding rather than setting lets Calendar carry over: 23:50 with an offset of 20 becomes
        // 00:10 on the next day, and a negative offset moves backwards.
        calendar.add(Calendar.MINUTE, offsetMinutes);

        // The builder is still empty here, so inserting at 0 is the same as appending the
        // timestamp prefix.
        sb.insert(0, dateFormat.format(calendar.getTime()) + ", ");

        // The value follows the time offset when that is present
        int firstParseIndex = 10;
        // For example, with bit 0 set the value starts at byte 12 and the sample location byte is
        // at 14; without it they are at 10 and 12.
        if (timeOffsetPresent) {
            firstParseIndex += 2;
        }

        // flag 表示單位
        if (typeAndLocalPresent) {
            // SFLOAT is the two-byte IEEE-11073 format, which is why the next field sits two bytes
            // later.
            float value = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, firstParseIndex);
            int sampleLocation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, firstParseIndex + 2);

            // Worked value: 0.00095 with bit 2 clear gives round(0.00095 × 100000) = 95, and
            // 0.0053 with bit 2 set gives round(95.4848) = 95; Math.round rounds halves up.
            sb.append("");
            // The unit flag set means mol/L. Callers store mg/dL, so kg/L is scaled by 100000 and
            // mol/L by 18016 (1 mmol/L of glucose is 18.016 mg/dL).
            sb.append(Math.round(value * (unitKgPresent ? 18016 : 100000)));
            sb.append(unitKgPresent == false ? "" : "");
        }

        return sb.toString();
    }

    /**
     * Routes one characteristic by UUID, checking the second characteristic, then the measurement,
     * then RACP; the first match posts its event and returns, and an unmatched UUID posts nothing.
     */
    private void dispatchCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (secondCharUuid.equals(characteristic.getUuid())) {
            int c;
            byte[] value = characteristic.getValue();
            StringBuilder sb = new StringBuilder();

            // Each byte becomes one char with no charset decoding, so the serial text is built
            // byte by byte.
            for (byte b : value) {
                c = b;
                sb.append((char) c);
            }

            String serialNumber = sb.toString();
            EventBus.getDefault().post(new NoteHolder(serialNumber));
            return;
        }

        if (measurementUuid.equals(characteristic.getUuid())) {
            String formattedContent = formatMeasurement(characteristic);
            EventBus.getDefault().post(new TextHolder(formattedContent));
            return;
        }

        if (racpUuid.equals(characteristic.getUuid())) {
            // Both comparisons use fixed byte arrays; a RACP value equal to either posts
            // NoDataEvent, and any other RACP reply is dropped.
            if (Arrays.equals(characteristic.getValue(), new byte[]{}) || Arrays.equals(characteristic.getValue(), new byte[]{})) {
                EventBus.getDefault().post(new NoDataEvent());
            }
        }
    }

    /**
     * Android runs these callbacks on its own Binder thread, not the caller's thread, so every
     * event below is posted from there.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "onConnectionStateChange : " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Uses the stored field rather than the gatt argument; discovery completes later
                // in onServicesDiscovered.
                GlucoseClient.this.gatt.discoverServices();
                connected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // Closing releases the client, and the null gatt makes the next connect() build a
                // new client instead of reconnecting the old one.
                handleDisconnect();
            }

            // Posted on every state change, including connecting and disconnecting states,
            // carrying the flag as last set.
            EventBus.getDefault().post(new OperationResult(connected, deviceAddress));
        }

        // Notifications and indications, including replies to the RACP command, arrive here and go
        // through the same dispatch as reads.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Only a successful discovery enables notifications and posts ConnectTypeWrapper; any
            // other status is just logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    Log.i(TAG, "onServicesDiscovered: " + gattService.getUuid().toString());

                    if (gattService.getUuid() != null
                            && "".equalsIgnoreCase(gattService.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            if ("".equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                                // setCharacteristicNotification only tells the local stack to
                                // forward updates; the remote device still needs the descriptor
                                // writes done in enableNotifications().
                                GlucoseClient.this.gatt.setCharacteristicNotification(gattCharacteristic, true);
                            } else if ("".equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                                GlucoseClient.this.gatt.setCharacteristicNotification(gattCharacteristic, true);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new ConnectTypeWrapper(connectType));
            } else {
                Log.w(TAG, "onServicesDiscovered received_here: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid().toString() + "、Value: " + Arrays.toString(descriptor.getValue()));
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        // Completes readSecondCharacteristic(), so the serial value reaches the same dispatch as
        // notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            handleCharacteristic(characteristic);
        }
    };

    private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        dispatchCharacteristic(characteristic);
    }

    private void handleDisconnect() {
        closeGatt();
    }

    /**
     * Repeat calls are harmless: a second call finds gatt null and returns.
     */
    private void closeGatt() {
        Log.i(TAG, "close()");
        if(gatt == null) {
            return;
        }

        gatt.close();
        gatt = null;
    }

    /**
     * Synchronized with writeDescriptor so two threads do not issue GATT writes at once; a null
     * gatt makes the call do nothing.
     */
    private synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            gatt.writeCharacteristic(characteristic);
        }
    }

    private synchronized void writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (gatt != null) {
            gatt.writeDescriptor(descriptor);
            // Android runs one GATT operation at a time, so this pause gives the descriptor write
            // time to finish before the next request; it blocks the caller, holding the lock, for
            // 500 ms.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // The interrupt is printed and not restored, so the caller carries on as if the
                // pause had completed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Must succeed before connect(), which refuses to run while bluetoothAdapter is null; the
     * manager is fetched once, the adapter on each call.
     */
    public boolean initialize() {
    // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Returns true when a connection attempt starts, not when it completes; the outcome arrives
     * later through onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)  && gatt != null) {
            // Same address with a live client: gatt.connect() reuses it, and its result is
            // returned directly.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");

            if (gatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // A client left from another device is closed first.
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect is false, so Android tries a direct connection instead of waiting for the
        // device to appear; the address is stored only after the new client exists.
        gatt = device.connectGatt(context, false, gattCallback);
        deviceAddress = address;

        return true;
    }

    /**
     * Only requests the disconnect; the client is closed later in the callback when
     * STATE_DISCONNECTED arrives.
     */
    public void disconnect() {
        Log.i(TAG, "disconnect()");
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        gatt.disconnect();
    }

    /**
     * Call after services are discovered. Measurement notifications and RACP indications are
     * switched on before the RACP command, so its records and reply are not missed; each
     * descriptor write pauses 500 ms in writeDescriptor.
     */
    public void enableNotifications() {
        if (gatt == null || gatt.getService(glucoseServiceUuid) == null) {
            Log.e(TAG, "GLUCOSE SERVICE is null");
            return;
        }

        // Measurement
        BluetoothGattDescriptor measurementDescriptor = gatt
                .getService(glucoseServiceUuid)
                .getCharacteristic(measurementUuid)
                .getDescriptor(UUID.fromString(""));
        measurementDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        writeDescriptor(measurementDescriptor);

        // RACP
        BluetoothGattDescriptor racpDescriptor = gatt
                .getService(glucoseServiceUuid)
                .getCharacteristic(racpUuid)
                .getDescriptor(UUID.fromString(""));
        racpDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        writeDescriptor(racpDescriptor);

        // Write a command to the RACP characteristic
        BluetoothGattCharacteristic racpChar = gatt.getService(glucoseServiceUuid).getCharacteristic(racpUuid);
        if (racpChar != null) {
            racpChar.setValue(new byte[]{1, 1});
            writeCharacteristic(racpChar);
        } else {
            Log.e(TAG, "RECORD ACCESS CONTROL POINT characteristic is null");
        }
    }

    /**
     * The read result arrives in onCharacteristicRead and reaches dispatchCharacteristic, which
     * posts the bytes as a NoteHolder.
     */
    public void readSecondCharacteristic() {
        if(gatt != null) {
            BluetoothGattCharacteristic serialCharacteristic = gatt.getService(secondServiceUuid).getCharacteristic(secondCharUuid);
            gatt.readCharacteristic(serialCharacteristic);
        }
    }
}
