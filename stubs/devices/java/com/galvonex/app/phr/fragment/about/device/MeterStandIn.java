package com.galvonex.app.phr.fragment.about.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * A Bluetooth meter for the tests, written for this project. Under Robolectric it offers the
 * meter's GATT services to the app's own client code, records every frame the app writes and
 * answers on the meter's own thread with the frames a meter sends back; the app decodes them.
 */
final class MeterStandIn {
    static final UUID CCCD = uuid16(0x2902);
    static final UUID FORA_SERVICE = UUID.fromString("00001523-1212-EFDE-1523-785FEABCD123");
    static final UUID FORA_CHAR = UUID.fromString("00001524-1212-EFDE-1523-785FEABCD123");

    final BluetoothDevice device;
    final List<String> written = new CopyOnWriteArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final ExecutorService meter = Executors.newSingleThreadExecutor();
    private BiConsumer<UUID, byte[]> answer = (c, frame) -> { };
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean acceptBond;

    MeterStandIn(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            for (BluetoothGattService s : services) {
                shadowOf(g).addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(g).allowCharacteristicNotification(c);
            }
            app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(relay);
            // The link comes up once the app's connect() has returned and kept the gatt.
            later(200, () -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    static UUID uuid16(int n) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", n));
    }

    static final UUID OMRON_OPTION = UUID.fromString("5DF5E817-A945-4F81-89C0-3D4E9759C07C");
    static final UUID OMRON_BODY = UUID.fromString("8FF2DDFB-4A52-4CE5-85A4-D2F97917792A");

    /** An OMRON meter with the given serial: time, user data, device information, blood pressure and body composition services. */
    static MeterStandIn omron(String address, String name, String serial) {
        return new MeterStandIn(address, name)
                .service(uuid16(0x1805), uuid16(0x2A2B), 0x02 | 0x08 | 0x10, null)
                .service(uuid16(0x181C), uuid16(0x2A9F), 0x08 | 0x20, null)
                .service(uuid16(0x180A), uuid16(0x2A25), 0x02, serial.getBytes())
                .service(uuid16(0x1810), uuid16(0x2A35), 0x20, null)
                .service(OMRON_OPTION, uuid16(0x2A52), 0x08 | 0x20, null)
                .service(OMRON_OPTION, OMRON_BODY, 0x20, null);
    }

    /** A FORA meter: one write and notify characteristic on the FORA service. */
    static MeterStandIn fora(String address, String name) {
        return new MeterStandIn(address, name).service(FORA_SERVICE, FORA_CHAR, 0x08 | 0x10, null);
    }

    MeterStandIn service(UUID service, UUID characteristic, int properties, byte[] value) {
        BluetoothGattService s = null;
        for (BluetoothGattService known : services) if (known.getUuid().equals(service)) s = known;
        if (s == null) services.add(s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic, properties, 0x01 | 0x10);
        if (value != null) c.setValue(value);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, 0x01 | 0x10));
        s.addCharacteristic(c);
        return this;
    }

    /**
     * What the meter does with each frame the app writes (characteristic, frame); a notification
     * switch (CCCD write) comes with the characteristic it belongs to.
     */
    MeterStandIn answer(BiConsumer<UUID, byte[]> answer) {
        this.answer = answer;
        return this;
    }

    /** Sends a notification or indication from the meter. */
    void send(UUID characteristic, String hex) {
        later(30, () -> {
            BluetoothGattCharacteristic c = find(characteristic);
            c.setValue(bytes(hex));
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /** The meter ends the link, as a meter does when it has sent everything. */
    void hangUp() {
        later(30, () -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** The meter accepts bonding: createBond succeeds and the system broadcast follows. */
    void acceptBond() {
        acceptBond = true;
        new Thread(() -> {
            while (device.getBondState() != BluetoothDevice.BOND_BONDED) sleep(20);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        }).start();
    }

    /** The advertisement the app's scanner finds. */
    ScanResult advertisement() {
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[] {2, 1, 6}), -50, 0);
    }

    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The app removes any old bond before it connects; a new one is accepted from here on.
            shadowOf(device).setCreatedBond(acceptBond);
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            written.add(hex(frame));
            app.onCharacteristicWrite(g, c, status);
            meter.execute(() -> answer.accept(c.getUuid(), frame));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            byte[] value = d.getValue().clone();
            meter.execute(() -> answer.accept(d.getCharacteristic().getUuid(), value));
        }
    };

    private BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null) return c;
        }
        throw new IllegalArgumentException(characteristic.toString());
    }

    private void later(long ms, Runnable r) {
        meter.execute(() -> {
            sleep(ms);
            r.run();
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static byte[] bytes(String hex) {
        hex = hex.replace(" ", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString().trim();
    }
}
