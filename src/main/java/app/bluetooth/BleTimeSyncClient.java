/*
 * Reads two values from a Bluetooth LE device over GATT and writes the phone's clock back to it,
 * for a caller that polls. fetchTimeFrom runs initialize and connect. The connection callback
 * starts service discovery, and onServicesDiscovered then enables notifications and starts phase
 * one. After that, each notification on the command characteristic moves handleCharacteristic one
 * phase on: it writes an empty value, records a reading and finally queues a time command. The
 * callbacks never send these writes themselves; they set writePending, and a 300 ms timer task
 * sends them. The caller polls isDataReady and calls fetchTimeFrom again to collect result, and a
 * disconnect ends in close, which drops both the client and the timer.
 */
package app.bluetooth;

import android.app.Activity;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

class BleTimeSyncClient {
    /**
     * Used for the Bluetooth system service in initialize and for the application context in
     * connect.
     */
    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    private static final UUID defaultUuid = UUID.fromString("");
    private static final UUID textCharUuid = UUID.fromString("");
    private static final UUID timeServiceUuid = UUID.fromString("");
    private static final UUID commandCharUuid = UUID.fromString("");
    private static final UUID currentTimeServiceUuid = UUID.fromString("");
    private static final UUID currentTimeCharUuid = UUID.fromString("");
    /**
     * The live GATT client, null before the first connect and after close. The callback and
     * RetryTask use this field rather than the callback parameter, so they rely on it being set.
     */
    private BluetoothGatt gatt;
    private BluetoothManager bluetoothManager;
    /**
     * The characteristic RetryTask writes when writePending is set. Discovery, each phase and
     * writeTimeCommand reassign it, so the value it holds at the next tick is what gets sent.
     */
    private BluetoothGattCharacteristic activeCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic currentTimeCharacteristic;
    private BluetoothGattDescriptor notifyDescriptor;
    private BluetoothGattDescriptor currentTimeDescriptor;
    // A descriptor found while another descriptor write is in flight; onDescriptorWrite sends it.
    private BluetoothGattDescriptor queuedDescriptor;
    private String deviceAddress;
    private boolean connected = false;
    /**
     * Read by the caller through isDataReady, and cleared by fetchTimeFrom on each call that
     * starts or collects a session.
     */
    private boolean dataReady = false;
    /**
     * Set only when discovery finds the matching service and characteristic. writeCurrentTime does
     * nothing while it is false.
     */
    private boolean serviceFound = false;

    /**
     * The phase flags choose which branch of handleCharacteristic handles the next command
     * notification, with phase one checked first.
     */
    boolean phaseOne = false;
    boolean phaseTwo = false;
    boolean phaseThree = false;
    /**
     * Both arrays are replaced by whatever getValue returns, so their starting size of 8 is not
     * kept.
     */
    private byte[] firstReading = new byte[8];
    private byte[] secondReading = new byte[8];
    /**
     * Gates the phase-one retry count in RetryTask. Discovery sets it, and leaving phase one
     * clears it.
     */
    private boolean timerActive = false;
    /**
     * Consumed by RetryTask on its next tick, so a queued write goes out at most 300 ms after it
     * is set.
     */
    private boolean writePending = false;
    private int retryCount = 0;
    private Timer timer;

    /**
     * Holds either the decoded text value or the two readings in hex, whichever was set last.
     * fetchTimeFrom returns it.
     */
    private String result;

    /**
     * Nothing Bluetooth is set up here; initialize runs on the first fetchTimeFrom.
     */
    BleTimeSyncClient(Activity activity) {
        this.activity = activity;
    }

    // Periodically sends a pending write and retries the first phase after repeated timeouts.
    private class RetryTask extends TimerTask {

        @Override
        public void run() {
            // A pending write takes priority, so no retry is counted in a tick that sends one.
            if (writePending) {
                writePending = false;
                gatt.writeCharacteristic(activeCharacteristic);
            } else if (timerActive) {
                try {
                    if (phaseOne) {
                        // Counts ticks in phase one without a command notification. The count
                        // passes 3 on the fourth tick, 0.9 to 1.2 s after phase one starts, and
                        // the client then moves to phase two just as handleCharacteristic would on
                        // a notification.
                        retryCount++;

                        if (retryCount > 3) {
                            activeCharacteristic = gatt.getService(timeServiceUuid).getCharacteristic(commandCharUuid);

                            activeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            byte[] initTimeData = new byte[]{};
                            activeCharacteristic.setValue(initTimeData);
                            // The write goes out on the next tick, not here.
                            writePending = true;

                            phaseOne = false;
                            phaseTwo = true;
                            phaseThree = false;
                            timerActive = false;
                            retryCount = 0;
                        }
                    } else {
                        // Outside phase one there is nothing to retry, so counting stops until
                        // discovery sets timerActive again.
                        timerActive = false;
                    }
                } catch (Exception e) {
                    // If the service is missing, getService returns null and the call throws.
                    // Catching it keeps the Timer alive, since an uncaught exception in a
                    // TimerTask cancels the Timer. The phase and the count stay unchanged, so the
                    // next tick tries again.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true once a connection attempt has started, not once connected; the outcome arrives
     * in onConnectionStateChange. Any exception, such as getRemoteDevice rejecting a malformed
     * address, reads as false.
     */
    private boolean connect(final String address) {
        try {
            if (bluetoothAdapter == null || address == null) {
                Log.w("", "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            // Previously connected device.  Try to reconnect.
            if (deviceAddress != null && address.equals(deviceAddress)
                    && gatt != null) {
                Log.d("", "Trying to use an existing mBluetoothGatt for connection.");
                if (gatt.connect()) {
                    return true;
                } else {
                    return false;
                }
            }

            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("", "Device not found.  Unable to connect.");
                return false;
            }
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false. A client left from another device is closed first.
            if (gatt != null) {
                gatt.close();
            }
            gatt = device.connectGatt(activity.getApplicationContext(), false, gattCallback);
            Log.d("", "Trying to create a new connection.");
            // Stored so that a later call for the same address reconnects with this client instead
            // of creating one.
            deviceAddress = address;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and successful reads both go to the same handler.
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicRead", characteristic.toString() + " status " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {

                    // The == compares the two array references, so dataReady is set only when
                    // getValue returns the same array object for both.
                    if (commandCharacteristic != null && characteristic.getValue() == commandCharacteristic.getValue()) {
                        dataReady = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.e("", "Write Characteristic fail");
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.e("", "not permitted");
            }

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                Log.i("", "Connected to GATT server.");
                // Discovery starts here, and its result comes back through onServicesDiscovered.
                Log.i("", "Attempting to start service discovery:" +
                        BleTimeSyncClient.this.gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // close drops gatt and the timer, so the next fetchTimeFrom runs initialize again
                // and connect creates a new client.
                close();

                Log.i("", "Disconnected from GATT server.");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Sends the single descriptor that was held back while the previous write was busy.
            // Each finished write sends at most one.
            if (queuedDescriptor != null) {
                BleTimeSyncClient.this.gatt.writeDescriptor(queuedDescriptor);
                queuedDescriptor = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                List<String> serviceUuids = new ArrayList<>();
                // Becomes true once writeDescriptor accepts a write. Android runs one GATT
                // operation at a time, so any later descriptor waits for onDescriptorWrite. Only
                // one can wait in queuedDescriptor; a later one replaces it.
                boolean descriptorWriting = false;

                // The first pass records every service UUID string for the third branch's check.
                // It sets serviceFound when the matched service has the matched characteristic.
                for (final BluetoothGattService service : gattServices) {
                    serviceUuids.add(service.getUuid().toString());
                    if (service.getUuid().toString().toUpperCase().equalsIgnoreCase("")) {
                        final List<BluetoothGattCharacteristic> gattCharacteristics =
                                service.getCharacteristics();
                        for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                            if (characteristic.getUuid().toString().toUpperCase().equalsIgnoreCase("")) {
                                serviceFound = true;
                            }
                        }
                    }
                }

                // The second pass sets up each matched service. Null services and null UUIDs are
                // skipped.
                for (final BluetoothGattService service : gattServices) {
                    if (service != null) {
                        UUID uuid = service.getUuid();

                        if (uuid == null) {
                            continue;
                        }
                        String serviceUUID = uuid.toString();
                        if ("".equalsIgnoreCase(serviceUUID)) {
                            Log.i("", "Service: " + service.getUuid().toString());
                            final List<BluetoothGattCharacteristic> gattCharacteristics =
                                    service.getCharacteristics();
                            for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                                if ("".toLowerCase().equalsIgnoreCase(characteristic.getUuid().toString())) {
                                    activeCharacteristic = characteristic;
                                    // This only enables delivery on the phone side. The device
                                    // starts sending once the descriptor is written with
                                    // ENABLE_NOTIFICATION_VALUE.
                                    BleTimeSyncClient.this.gatt.setCharacteristicNotification(characteristic, true);
                                    notifyDescriptor = characteristic.getDescriptor(
                                            UUID.fromString(""));
                                    notifyDescriptor.setValue(
                                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // Starts phase one; RetryTask counts its ticks from here.
                                    timerActive = true;
                                    phaseOne = true;
                                    retryCount = 0;
                                    if (descriptorWriting) {
                                        queuedDescriptor = notifyDescriptor;
                                    } else {
                                        descriptorWriting = BleTimeSyncClient.this.gatt.writeDescriptor(notifyDescriptor);
                                    }
                                }
                            }
                        } else if ("".equalsIgnoreCase(serviceUUID)) {
                            final List<BluetoothGattCharacteristic> gattCharacteristics =
                                    service.getCharacteristics();
                            for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                                if ("".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                    BleTimeSyncClient.this.gatt.setCharacteristicNotification(characteristic, true);
                                    currentTimeDescriptor = characteristic.getDescriptor(
                                            UUID.fromString(""));
                                    currentTimeDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    Log.i("", "Service Discovered : Write CCCD(Current Time)");
                                    if (descriptorWriting) {
                                        queuedDescriptor = currentTimeDescriptor;
                                    } else {
                                        descriptorWriting = BleTimeSyncClient.this.gatt.writeDescriptor(currentTimeDescriptor);
                                    }
                                }
                            }
                        } else if ("".equalsIgnoreCase(serviceUUID)) {
                            // Reads only when the first pass did not record a certain service
                            // UUID. The read result arrives in onCharacteristicRead and then goes
                            // to handleCharacteristic.
                            if(!serviceUuids.contains("".toLowerCase())) {
                                Log.i("", "Service: " + service.getUuid().toString());
                                final List<BluetoothGattCharacteristic> gattCharacteristics =
                                        service.getCharacteristics();
                                for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                                    if ("".equalsIgnoreCase(characteristic.getUuid().toString())) {
                                        BleTimeSyncClient.this.gatt.readCharacteristic(characteristic);
                                    }

                                }
                            }
                        }
                    }

                }
            } else {
                Log.w("", "onServicesDiscovered received_here: " + status);
            }
        }
    };


    /**
     * Returns false when there is no BluetoothManager or adapter. Otherwise it makes sure a timer
     * exists and resets the write and retry state. It is safe to call once per fetchTimeFrom that
     * starts a session.
     */
    private boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // close() cancels and clears the timer, so a new one is needed after a disconnect. Each
        // timer gets one RetryTask, so repeated calls do not stack tasks.
        if (timer == null) {
            timer = new Timer(true);
            // The first run comes 300 ms after scheduling and then every 300 ms. The daemon thread
            // does not keep the process alive on its own.
            timer.schedule( new RetryTask() , 300 , 300L);
        }
        // Clears what a previous session left so that no stale write or retry count carries over.
        timerActive = false;
        writePending = false;
        retryCount = 0;

        return true;
    }

    /**
     * Builds a 10-byte little-endian time value from the local clock and writes it at once, not
     * through the timer. It runs only when serviceFound is set and is called on every notification
     * or read.
     */
    private void writeCurrentTime() {
        if (serviceFound) {

            currentTimeCharacteristic = gatt.getService(currentTimeServiceUuid).getCharacteristic(currentTimeCharUuid);
            Calendar cal = Calendar.getInstance();

            // As a little-endian short this takes two bytes, low byte first.
            short year = (short) cal.get(Calendar.YEAR);

            int month = cal.get(Calendar.MONTH) + 1;// Jan : 0

            int dow = cal.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday 1 to Saturday 7; this turns that into Monday 1 to Sunday 7.
            // SUNDAY 1 becomes 7, MONDAY 2 becomes 1 and SATURDAY 7 becomes 6.
            if (dow == 1) {
                dow = 7;
            } else {
                dow = dow - 1;
            }

            // Maps milliseconds to 0..254 in steps of about 1/256 s. For example, 500 ms gives
            // 127.5, truncated to 127, and 999 ms gives 254.
            int frac = (int) (0.255f * cal.get(Calendar.MILLISECOND));

            // The layout is: bytes 0 and 1 the year, 2 the month (1 to 12), 3 the day, 4 the hour,
            // 5 the minute, 6 the second, 7 the weekday, 8 the fraction and 9 a fixed 1.
            byte[] currentTimeByte = ByteBuffer.allocate(10)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putShort(year)
                    .put((byte) month)
                    .put((byte) cal.get(Calendar.DAY_OF_MONTH))
                    .put((byte) cal.get(Calendar.HOUR_OF_DAY))
                    .put((byte) cal.get(Calendar.MINUTE))
                    .put((byte) cal.get(Calendar.SECOND))
                    .put((byte) dow)
                    .put((byte) frac)
                    .put((byte) 1)
                    .array();

            currentTimeCharacteristic.setValue(currentTimeByte);
            Log.i("", "write Current time characteristic : " + Arrays.toString(currentTimeCharacteristic.getValue()));
            gatt.writeCharacteristic(currentTimeCharacteristic);

        }
    }

    /**
     * Builds the eight-byte command and queues it for RetryTask instead of writing it directly.
     */
    private void writeTimeCommand() {
        Calendar calendar2 = Calendar.getInstance();
        int year2 = calendar2.get(Calendar.YEAR) - 2000;
        int month2 = calendar2.get(Calendar.MONTH) + 1;
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
        int min2 = calendar2.get(Calendar.MINUTE);
        // Spreads the month over two bytes: month2 % 8 goes into the top three bits of byte1,
        // above the day, and month2 / 8 into the low bit of byte2, below the doubled year. For
        // month2 10, day2 15 and year2 24, byte1 is 15 + 2 × 32 = 79 and byte2 is 48 + 1 = 49.
        int byte1 = day2 + (month2 % 8) * 32;
        int byte2 = (year2 * 2) + (month2 / 8);
        // Continuing the example with hour2 9 and min2 30: sum is 79 + 132 + 49 + 30 + 9 = 299,
        // and 299 - 93 = 206, which the byte cast stores as -50.
        int sum = byte1 + 132 + byte2 + min2 + hour2;
        byte sum1 = (byte) (sum - 93);
        // The eight bytes are two fixed leading bytes, byte1, byte2, the minute, the hour, a fixed
        // byte and sum1.
        byte[] CMD2 = new byte[]{0x51, 0x33, (byte) byte1, (byte) byte2, (byte) min2, (byte) hour2, (byte) 0xA3, sum1};

        Log.i("TAG", "FORA write Time CMD : " + Arrays.toString(CMD2));

        commandCharacteristic = gatt.getService(timeServiceUuid).getCharacteristic(commandCharUuid);

        commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        commandCharacteristic.setValue(CMD2);

        // RetryTask sends this on its next tick because writePending is set.
        activeCharacteristic = commandCharacteristic;
        writePending = true;
    }

    /**
     * Needs at least six bytes. It turns bytes 5, 4, 3 and 2, in that reversed order, into eight
     * lowercase hex digits and ignores every other byte.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        int[] integerArray = new int[4];
        String[] hexArray = new String[4];
        if (bytes[5] < 0) {
            // Adding 256 turns Java's signed byte into 0..255. For example, (byte) 0xAB is -85 and
            // becomes 171, which prints as ab.
            integerArray[0] = bytes[5] + 256;
        } else {
            integerArray[0] = bytes[5];
        }

        if (bytes[4] < 0) {
            integerArray[1] = bytes[4] + 256;
        } else {
            integerArray[1] = bytes[4];
        }

        if (bytes[3] < 0) {
            integerArray[2] = bytes[3] + 256;
        } else {
            integerArray[2] = bytes[3];
        }

        if (bytes[2] < 0) {
            integerArray[3] = bytes[2] + 256;
        } else {
            integerArray[3] = bytes[2];
        }

        for (int i = 0; i < 4; i++) {
            hexArray[i] = Integer.toHexString(integerArray[i]);
            // Pads single digits so that each byte always takes two characters; 10 becomes 0a.
            if (hexArray[i].length() == 1) {
                hexArray[i] = "0" + hexArray[i];
            }

            result.append(hexArray[i]);
        }

        Log.i("", result.toString());
        return result.toString();
    }

    /**
     * Writes the current time first, when discovery allowed it, and then branches on the
     * characteristic UUID. Text values become result directly, while command notifications drive
     * the three phases.
     */
    private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        writeCurrentTime();

        if (textCharUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            Log.i("", Arrays.toString(data));

            StringBuilder stringBuilder = new StringBuilder();
            // Each byte becomes one char by its numeric value, so bytes above 127 sign-extend to
            // chars in U+FF80..U+FFFF.
            for (byte byteChar : data)
                stringBuilder.append((char) byteChar);

            result = stringBuilder.toString();
            dataReady = true;
        } else if (commandCharUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            if (data[1] != 0x33) {                 //to check if the sent packet is from the application or not.
                // A notification that arrives before the retry limit makes the same move RetryTask
                // makes after four silent ticks.
                if (phaseOne) {
                    activeCharacteristic = gatt.getService(timeServiceUuid).getCharacteristic(commandCharUuid);
                    activeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    byte[] initTimeData = new byte[]{};
                    activeCharacteristic.setValue(initTimeData);
                    phaseOne = false;
                    phaseTwo = true;
                    phaseThree = false;

                    writePending = true;
                    // Stops RetryTask from counting, since phase one is over.
                    timerActive = false;
                } else if (phaseTwo) {
                    firstReading = characteristic.getValue();

                    activeCharacteristic = gatt.getService(timeServiceUuid).getCharacteristic(commandCharUuid);
                    activeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    byte[] initTimeData = new byte[]{};
                    activeCharacteristic.setValue(initTimeData);
                    phaseOne = false;
                    phaseTwo = false;
                    phaseThree = true;
                    writePending = true;
                } else if (phaseThree) {
                    // Takes the value from activeCharacteristic, which phase two set to the
                    // command characteristic looked up by getService, rather than from the
                    // notification parameter.
                    secondReading = activeCharacteristic.getValue();

                    String secondReadingStr = bytesToHex(secondReading);
                    String firstReadingStr = bytesToHex(firstReading);

                    // Sixteen hex digits in total, with the second reading first.
                    result = secondReadingStr + firstReadingStr;
                    phaseThree = false;
                    // dataReady is not set here; the command is only queued.
                    writeTimeCommand();
                }
            }
        }
    }

    /**
     * The disconnect is asynchronous; close follows when onConnectionStateChange reports the
     * disconnected state.
     */
    void disconnect() {
        Log.i("", "disconnect()");

        if (bluetoothAdapter == null || gatt == null) {
            Log.w("", "BluetoothAdapter not initialized");
            return;
        }
        gatt.disconnect();
    }

    /**
     * Polling entry point. A call that starts a session returns an empty string, and a later call,
     * once the link is up, returns result. targetAddress must not be null, because equals is
     * called on it.
     */
    String fetchTimeFrom(String targetAddress) {

        if (!targetAddress.equals(deviceAddress)) {
            // A new address forces a fresh session even while another link is marked connected.
            connected = false;
        }

        if (!connected) {
            if (!initialize()) {
                Log.e("", "Unable to initialize bluetooth");
                return "";
            }
            dataReady = false;
            connect(targetAddress);
            return "";
        } else {
            // Clearing connected only changes the flag and leaves the GATT link open. The next
            // call then runs initialize and connect, which reuses the client through gatt.connect
            // when the address is the same.
            connected = false;
            dataReady = false;
            return result;
        }
    }

    boolean isDataReady() {
        return dataReady;
    }


    /**
     * The gatt check also guards the timer, because initialize always creates a timer before any
     * client exists. Cancelling the timer stops RetryTask before gatt becomes null.
     */
    void close() {
        Log.i("", "close()");
        if (gatt == null) {
            return;
        }
        timer.cancel();
        timer = null;
        gatt.close();
        gatt = null;
    }
}
