/*
 * Manages one GATT connection and turns the device off automatically. startConnection initializes
 * the adapter, starts a 300 ms poll timer and connects. The connection callback then discovers
 * services and enables notifications on a matching characteristic, setting awaitingData and
 * descriptorReady. Two paths write an empty value to CHARACTERISTIC_UUID and schedule disconnect
 * one second later. The first is an incoming value whose second byte is neither 0x33 nor 0x52. The
 * second is PollTask counting more than three ticks while both flags are set. The disconnected
 * callback calls close, which releases the gatt and replaces both timers. The flags are shared
 * between Bluetooth callback threads and timer threads.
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
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GattConnectionManager {
    private static final String TAG = "";
    private final static UUID SERVICE_UUID = UUID.fromString("");
    private final static UUID CHARACTERISTIC_UUID = UUID.fromString("");
    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress;
    private BluetoothGatt gatt;
    private BluetoothManager bluetoothManager;
    private Activity activity;

    public GattConnectionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set by the connection state callback; startConnection reads it to decide between connecting
     * and only resetting.
     */
    private boolean connected = false;
    /**
     * Raised by disconnect, even when nothing is connected, and cleared whenever startConnection
     * begins again.
     */
    private boolean disconnectRequested = false;
    private BluetoothGattDescriptor notifyDescriptor;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic offCharacteristic;
    private byte command;
    private boolean awaitingData = false;
    /**
     * When set, the next poll tick writes notifyCharacteristic again; it is raised right after the
     * empty value is written.
     */
    private boolean resendRequested = false;
    /**
     * True once the notification descriptor write has been issued; PollTask only counts ticks
     * while it is set.
     */
    private boolean descriptorReady = false;
    private int pollCount = 0;
    /**
     * Daemon timers: a cancelled Timer cannot accept new tasks, so initialize and close create
     * fresh instances after cancelling.
     */
    private Timer scanTimer = new Timer(true);
    private Timer disconnectTimer = new Timer(true);

    /**
     * Caches the BluetoothManager but fetches the adapter again on every call. It cancels any
     * previous poll timer so that only one PollTask runs, then resets the polling flags.
     */
    private boolean initialize() {
        /**
         * 確認藍芽是否正常可以使用
         */
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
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

        scanTimer.cancel();
        scanTimer = new Timer(true);
        scanTimer.schedule(new PollTask(), 300, 300);

        awaitingData = false;
        resendRequested = false;
        pollCount = 0;
        return true;
    }

    /**
     * Runs every 300 ms. A pending resend takes priority. Otherwise, while awaitingData is set
     * with the descriptor ready, it counts ticks; on the fourth tick, roughly a second after
     * services were set up, it writes the empty value and schedules disconnect. If the descriptor
     * is not ready, waiting simply stops.
     */
    private class PollTask extends TimerTask {
        @Override
        public void run() {
            if (resendRequested) {
                resendRequested = false;
                gatt.writeCharacteristic(notifyCharacteristic);

            } else if (awaitingData) {
                try {

                    if (descriptorReady != true) {
                        awaitingData = false;
                    } else {

                        pollCount += 1;
                        if (pollCount > 3) {
                            // getService returns null when the service is absent; the resulting
                            // exception is caught below, and the tick ends without changing the
                            // flags.
                            offCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
                            offCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            final byte[] arrayOfByte = {};
                            offCharacteristic.setValue(arrayOfByte);
                            gatt.writeCharacteristic(offCharacteristic);
                            disconnectTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    disconnect();
                                }
                            }, 1000);
                            // Resets the flags so this block runs only once per setup, and queues
                            // the rewrite of notifyCharacteristic for the next tick.
                            resendRequested = true;
                            descriptorReady = false;
                            awaitingData = false;
                            pollCount = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            Log.i("onCharacteristicRead", characteristic.toString() + " status " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // Reference comparison: this matches only when getValue returns the very array
                    // object held by offCharacteristic. A match schedules a further disconnect one
                    // second later.
                    if (offCharacteristic != null && characteristic.getValue() == offCharacteristic.getValue()) {

                        Log.i(TAG, "Turn Off Device already");
                        offCharacteristic = null;
                        disconnectTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                disconnect();
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else {
                // 257 is GATT_FAILURE and 3 is GATT_WRITE_NOT_PERMITTED in the Android GATT status
                // codes.
                if (status == 257) {
                    Log.e(TAG, "Write Characteristic fail");
                } else if (status == 3) {
                    Log.e(TAG, "not permitted");
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            Log.i(TAG, "onConnectionStateChange : " + newState);
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    connected = true;
                    // Uses the outer gatt field, not the callback parameter; service discovery
                    // leads to onServicesDiscovered.
                    GattConnectionManager.this.gatt.discoverServices();
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    connected = false;
                    // close cancels the timers and releases the gatt, so a later startConnection
                    // has to build a new connection.
                    close();
                    Log.i(TAG, "Disconnected from GATT server.");
                    break;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        // For the matching characteristic, notifications are enabled locally and then on the
        // device through the descriptor write. The polling flags are set before the write is
        // issued, so PollTask starts counting from this point.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    if (service != null && (service.getUuid() != null)) {
                        if (("").equalsIgnoreCase(service.getUuid().toString())) {

                            Log.i(TAG, "Service: " + service.getUuid().toString());
                            List<BluetoothGattCharacteristic> gattCharacteristics;
                            gattCharacteristics = service.getCharacteristics();
                            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                                if (("").toLowerCase().equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                                    notifyCharacteristic = gattCharacteristic;
                                    GattConnectionManager.this.gatt.setCharacteristicNotification(gattCharacteristic, true);
                                    notifyDescriptor = gattCharacteristic.getDescriptor(UUID.fromString(""));
                                    notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    descriptorReady = true;
                                    awaitingData = true;
                                    pollCount = 0;
                                    GattConnectionManager.this.gatt.writeDescriptor(notifyDescriptor);
                                }
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received_here: " + status);
            }
        }
    };

    /**
     * Shared by the changed and successful-read callbacks. Reading index 1 requires a value of at
     * least two bytes. A value whose second byte is 0x33 or 0x52 is only logged.
     */
    private void handleCharacteristic(final BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "Arrived characteristic : " + characteristic.getUuid().toString() + " value : " + Arrays.toString(characteristic.getValue()));
        if (CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

            if (characteristic.getValue()[1] != 0x33 && characteristic.getValue()[1] != 0x52) {
                Log.i(TAG, " value : " + Arrays.toString(characteristic.getValue()));
                command = 0x44;
                offCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
                offCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                final byte[] arrayOfByte = {};
                offCharacteristic.setValue(arrayOfByte);
                gatt.writeCharacteristic(offCharacteristic);
                disconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        disconnect();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reuses the existing gatt when the address matches the last one; otherwise it closes any old
     * gatt and opens a new one with autoConnect set to false. Any exception gives false.
     */
    private boolean connect(final String address) {
        try {
            if (bluetoothAdapter == null || address == null) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            if (deviceAddress != null && address.equals(deviceAddress)
                    && gatt != null) {
                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (gatt.connect()) {
                    return true;
                } else {
                    return false;
                }
            }

            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }

            if (gatt != null) {
                gatt.close();
            }
            gatt = device.connectGatt(activity.getApplicationContext(), false, gattCallback);
            Log.d(TAG, "Trying to create a new connection.");
            deviceAddress = address;
            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Only requests the disconnect; teardown happens later in the STATE_DISCONNECTED callback,
     * which calls close.
     */
    void disconnect() {
        Log.i(TAG, "disconnect()");
        disconnectRequested = true;
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.disconnect();
    }

    public boolean isDisconnectRequested() {
        return disconnectRequested;
    }

    /**
     * A new address forces a fresh connect. A call for an address that is already connected only
     * clears connected and disconnectRequested, so the next call reconnects. Every path returns an
     * empty string.
     */
    public String startConnection(String deviceAddress) {
        if (!deviceAddress.equals(this.deviceAddress)) {
            connected = false;
        }

        if (!connected) {
            if (!initialize()) {
                Log.e(TAG, "Unable to initialize bluetooth");
                return "";
            }

            disconnectRequested = false;
            if (connect(deviceAddress)) {
                return "";
            }
        } else {
            connected = false;
            disconnectRequested = false;
            return "";
        }
        return "";
    }

    /**
     * Does nothing when no gatt exists. Otherwise both timers are cancelled and replaced, so
     * pending disconnect tasks are dropped and the timers stay usable for the next session.
     */
    public void close() {
        Log.i(TAG, "close()");

        if (!(gatt == null)) {

            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = new Timer(true);
            disconnectTimer.purge();
            disconnectTimer.cancel();
            disconnectTimer = new Timer(true);

            gatt.close();
            gatt = null;
        }

    }


}
