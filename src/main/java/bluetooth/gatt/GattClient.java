/*
 * Manages one GATT connection to a device chosen by address and turns its characteristic values
 * into EventBus events. The caller constructs it with a ConnectType, calls initialize to get the
 * adapter, then calls connect. Once connected, the callback discovers services, turns on local
 * notifications for matching characteristics, and posts ConnectTypeHolder. enableNotifications
 * then writes the remote descriptors and a command, after which incoming values pass through
 * dispatchCharacteristic and become NoteHolder, TextHolder or NoDataEvent posts. Every connection
 * change is posted as ConnectStatus, and a disconnect closes and clears the gatt field so the next
 * connect opens a new client.
 */
package bluetooth.gatt;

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

import connection.ConnectStatus;
import connection.ConnectTypeHolder;

import holder.NoDataEvent;
import holder.NoteHolder;
import holder.TextHolder;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class GattClient {

    private static final String logTag = "";

    /**
     * Service that enableNotifications looks up to reach both characteristics it configures.
     */
    private static final UUID serviceUuid = UUID.fromString("");
    /**
     * The indicate, notify and raw-data UUIDs select the branch taken in dispatchCharacteristic.
     */
    private static final UUID indicateCharUuid = UUID.fromString("");
    private static final UUID notifyCharUuid = UUID.fromString("");
    private static final UUID extraCharUuid = UUID.fromString("");
    private static final UUID rawDataCharUuid = UUID.fromString("");
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by connect and cleared by closeGatt; the callback uses this field rather than its own
     * parameter for discoverServices and setCharacteristicNotification.
     */
    private BluetoothGatt gatt = null;
    /**
     * Remembered so connect can reuse the client for the same address, and sent with every
     * ConnectStatus.
     */
    private String deviceAddress;
    private Context context;
    private ConnectType connectType;
    /**
     * Reflects the last connected or disconnected state seen; intermediate states leave it
     * unchanged.
     */
    private boolean connected = false;
    /**
     * Fixed pattern that parseMeasurement uses for the leading timestamp.
     */
    private SimpleDateFormat timestampFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications and indications both arrive here and are routed by characteristic
            // UUID.
            dispatchCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Read results take the same route, so a read produces the same event as a
            // notification of that characteristic; the status is not checked.
            dispatchCharacteristic(characteristic);


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(logTag, "onConnectionStateChange : " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Service discovery starts on every connect, and its result arrives in
                // onServicesDiscovered.
                GattClient.this.gatt.discoverServices();

                connected = true;

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // Closing on disconnect frees the client and nulls gatt, so a later connect to the
                // same address builds a new connection instead of reconnecting.
                closeGatt();
            }
            // Posted for every state change, including intermediate ones, with the current flag
            // and address.
            EventBus.getDefault().post(new ConnectStatus(connected,deviceAddress));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(logTag,"onDescriptorWrite: "+descriptor.getCharacteristic().getUuid().toString() + "、Value: "+ Arrays.toString(descriptor.getValue()));
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only success enables notifications and posts ConnectTypeHolder; on failure the
            // status is just logged, so subscribers waiting for the type hear nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService BluetoothGattService : gatt.getServices()) {
                   Log.i(logTag, "onServicesDiscovered: " + BluetoothGattService.getUuid().toString());
                    if (BluetoothGattService.getUuid() != null) {
                        if ("".equalsIgnoreCase(BluetoothGattService.getUuid().toString())) {
                            for (BluetoothGattCharacteristic BluetoothGattCharacteristic :
                                    BluetoothGattService.getCharacteristics()) {
                                if ("".equalsIgnoreCase(BluetoothGattCharacteristic.getUuid().toString())) {
                                    // setCharacteristicNotification only enables local delivery;
                                    // the device sends values only after its descriptor is
                                    // written, which enableNotifications does.
                                    GattClient.this.gatt.setCharacteristicNotification(BluetoothGattCharacteristic, true);
                                } else if ("".equalsIgnoreCase(BluetoothGattCharacteristic.getUuid().toString())) {
                                    GattClient.this.gatt.setCharacteristicNotification(BluetoothGattCharacteristic, true);
                                }

                            }
                        }
                    }
                }
                // Signals that services are ready and carries the type given to the constructor.
                EventBus.getDefault().post(new ConnectTypeHolder(connectType));
            } else {
                Log.w(logTag, "onServicesDiscovered received_here: " + status);
            }
        }
    };


    public GattClient(Context context, ConnectType connectType) {
        this.context = context;
        this.connectType = connectType;
    }


    /**
     * Builds "<timestamp>, <value>" text from a measurement record. It reads flags at byte 0, the
     * year as uint16 at 3, month through second at bytes 5 to 9, an optional sint16 minute offset
     * at 10, then an SFLOAT value and one more byte. With flags 0x03 the offset sits at 10 and the
     * value at 12; with flags 0x02 the value sits at 10.
     */
    private String parseMeasurement(BluetoothGattCharacteristic characteristic) {

        StringBuilder sb = new StringBuilder();

        // Flags (8 bit): (0) time offset present, (1) value present, (2) unit selection
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        boolean isTimeOffsetPresent = (flags & 0x01) > 0;
        boolean isValuePresent = (flags & 0x02) > 0;
        boolean isAlternateUnit = (flags & 0x04) > 0;

        Calendar calendar = Calendar.getInstance();
        // getIntValue reads multi-byte formats little-endian.
        int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
        int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
        int min = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
        int sec = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);

        // A zero year, month or day clears that Calendar field rather than setting it to zero.
        if (year > 0) {
            calendar.set(Calendar.YEAR, year);
        } else {
            calendar.clear(Calendar.YEAR);
        }

        if (month > 0) {
            // Record months run from 1 to 12 while Calendar months start at 0, so month 3 becomes
            // index 2.
            calendar.set(Calendar.MONTH, month - 1);
        } else {
            calendar.clear(Calendar.MONTH);
        }

        if (day > 0) {
            calendar.set(Calendar.DATE, day);
        } else {
            calendar.clear(Calendar.DATE);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);

        int offsetMinutes = isTimeOffsetPresent ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 10) : 0;
        // The offset in minutes is added to the built time, e.g. 90 moves it forward an hour and a
        // half, and a negative sint16 moves it back.
        calendar.add(Calendar.MINUTE, offsetMinutes);

        // Inserting at 0 into the empty builder puts the timestamp first, and the value parts are
        // appended after it.
        sb.insert(0, timestampFormat.format(calendar.getTime()) + ", ");

        // the value follows the time offset when one is present
        int offset = isTimeOffsetPresent ? 12 : 10;

        if (isValuePresent) {
            // An SFLOAT takes two bytes, so the following byte sits at offset + 2. The scaled
            // value is rounded, e.g. 0.0055 in the alternate unit gives 0.0055 × 18016 = 99.088,
            // appended as 99.
            float value = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            // read but not used
            int typeAndLocation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2);

            sb.append("");
            // The alternate unit is mol/L. Callers store mg/dL, so kg/L is scaled by 100000 and
            // mol/L by 18016 (1 mmol/L of glucose is 18.016 mg/dL).
            sb.append(Math.round(value * (isAlternateUnit ? 18016 : 100000)));
            sb.append(isAlternateUnit ? "" : "");
        }

        return sb.toString();
    }

    /**
     * Routes by UUID: raw data becomes text, the measurement characteristic is parsed, and the
     * indicate characteristic posts NoDataEvent only for a value equal to one of the two compared
     * byte arrays; any other characteristic or value posts nothing.
     */
    private void dispatchCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (rawDataCharUuid.equals(characteristic.getUuid())) {
            byte[] rawData = characteristic.getValue();
            StringBuilder sb = new StringBuilder();
            // Each byte becomes one char by a plain cast, e.g. 0x41 gives 'A'; no charset decoding
            // is applied.
            for (byte rawByte : rawData) {
                sb.append((char) rawByte);
            }
            String finalResult = sb.toString();
            EventBus.getDefault().post(new NoteHolder(finalResult));
        } else if (notifyCharUuid.equals(characteristic.getUuid())) {
            String text = parseMeasurement(characteristic);
            EventBus.getDefault().post(new TextHolder(text));
        }
        else if (indicateCharUuid.equals(characteristic.getUuid()) && (Arrays.equals(characteristic.getValue(), new byte[]{}) || Arrays.equals(characteristic.getValue(), new byte[]{}))) {
            EventBus.getDefault().post(new NoDataEvent());
        }
    }

    /**
     * Returns early when already closed, so repeated disconnect callbacks do not close the client
     * twice.
     */
    private void closeGatt() {
        Log.i(logTag, "close()");
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }

    /**
     * Synchronized with writeDescriptor so calls from different threads run one at a time; does
     * nothing when no client exists.
     */
    private synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            gatt.writeCharacteristic(characteristic);
        }
    }

    //確保是同步的
    private synchronized void writeDescriptor(BluetoothGattDescriptor descriptor) {
        //先檢查gatt是否初始化了
        if (gatt != null) {
            //再寫
            gatt.writeDescriptor(descriptor);
            //暫停一下下
            try {
                // The pause gives the device time to finish this write before the next GATT
                // operation is issued, since the platform handles one pending operation at a time;
                // it blocks the caller for 500 ms per descriptor.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requires a successful initialize, otherwise it returns false. A true result only means a
     * connection attempt started; the outcome arrives in onConnectionStateChange.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress) && gatt != null) {
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            // The existing client is still present only when no disconnect callback has closed it.
            return gatt.connect();
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        gatt = device.connectGatt(context, false, gattCallback);
        // Stored after connectGatt so the reuse check and ConnectStatus use this address.
        deviceAddress = address;

        return true;
    }

    /**
     * Only requests the disconnect; the client is closed when the callback reports
     * STATE_DISCONNECTED.
     */
    public void disconnect() {
        Log.i(logTag, "disconnect()");
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        gatt.disconnect();
    }

    /**
     * Needs services already discovered, because getService looks only among discovered services,
     * e.g. it should run after ConnectTypeHolder arrives. It writes the notify descriptor, then
     * the indicate descriptor, then a two-byte command, and the pause after each descriptor write
     * makes the call block about one second.
     */
    public void enableNotifications() {
        if (gatt != null) {
            // enable notifications
            BluetoothGattDescriptor descriptor = gatt.getService(serviceUuid)
                    .getCharacteristic(notifyCharUuid)
                    .getDescriptor(UUID.fromString(""));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            writeDescriptor(descriptor);
            // enable indication
            descriptor = gatt.getService(serviceUuid)
                    .getCharacteristic(indicateCharUuid)
                    .getDescriptor(UUID.fromString(""));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            writeDescriptor(descriptor);
            //寫指令
            BluetoothGattCharacteristic RACP_characteristic = gatt.getService(serviceUuid)
                    .getCharacteristic(indicateCharUuid);
            // Command bytes 0x01 and 0x01 are written to the indicate characteristic, and replies
            // arrive through onCharacteristicChanged.
            byte[] value = new byte[2];
            value[0] = (byte) 0x01;
            value[1] = (byte) 0x01;
            RACP_characteristic.setValue(value);
            writeCharacteristic(RACP_characteristic);

        }
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // The manager is cached across calls, but the adapter is fetched again on every call.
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

}
