/*
 * Drives one Bluetooth LE measuring device over GATT. initialize obtains the adapter, then connect
 * opens a GATT link. The callback discovers services, turns on local notification delivery for one
 * characteristic and posts ConnectTypeWrapper; after that, enableNotifications writes the
 * descriptor and the request methods send eight-byte command frames through writeCommand. Replies
 * arrive as notifications or reads on the same characteristic and pass through handleNotification,
 * which dispatches on the command byte and posts EventBus events. A record reply comes in two
 * halves, 0x25 and 0x26, kept in dataBlockA and dataBlockB until buildReading turns them into a
 * text line laid out by connectType.
 */
package app.bluetooth4;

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

import bluetooth.ConnectTypeWrapper;
import bluetooth.OperationResult;

import com.norvato.bluetoothtool.Enum.ConnectType;
import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import fora.ForaDataEvent;
import fora.ForaDeleteDataEvent;
import fora.ForaTurnOffEvent;
import fora.ForaSerialNumberEvent;
import fora.ForaStorageCountEvent;
import fora.ForaTimeDataEvent;
import fora.ForaValueEvent;

import util.HexUtils;

/**
 * 控制FORA藍牙裝置
 */
public class DorroNexClient {
    private final static String TAG = "a";
    /**
     * Set only in onConnectionStateChange and sent in every OperationResult; nothing else in the
     * class reads it.
     */
    private boolean connected = false;  // 已連線
    private BluetoothManager manager;
    private BluetoothAdapter adapter;
    /**
     * Remembered by connect so that a later connect to the same address can reuse gatt; also
     * carried in OperationResult.
     */
    private String address;  // 裝置MAC
    /**
     * Null before connect and after closeConnection, and writeCommand and writeDescriptorAndWait
     * check it before use.
     */
    private BluetoothGatt gatt;
    private Context context;
    /**
     * Chooses how buildReading decodes a record, and is posted back in ConnectTypeWrapper after
     * service discovery.
     */
    private ConnectType connectType;
    /**
     * Payload bytes (frame offsets 2 to 5) of the latest 0x25 reply; buildReading takes the date
     * and time from it.
     */
    private int[] dataBlockA = new int[4];
    /**
     * Payload bytes of the latest 0x26 reply; buildReading takes the measured values from it and
     * pairs them with whatever dataBlockA holds at that moment.
     */
    private int[] dataBlockB = new int[4];
    /**
     * Formats the timestamp that starts every reading line; it is used only from buildReading,
     * which runs from the GATT callback path.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    private static final UUID SERVICE_UUID = UUID.fromString("00001523-1212-EFDE-1523-785FEABCD123");
    /**
     * The one characteristic used both for writing commands and for receiving replies.
     */
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("00001524-1212-EFDE-1523-785FEABCD123");
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"); // 固定的UUID值

    /**
     * Stores only the context and device type; initialize must run before connect, which otherwise
     * returns false because adapter is still null.
     */
    public DorroNexClient(Context context, ConnectType connectType) {
        this.context = context;
        this.connectType = connectType;
    }

    //	通訊連線事件
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Posts an OperationResult on every state change, carrying connected as it stands
        // afterwards, so states other than connected or disconnected repeat the last value. On
        // connect it starts discovery through the field rather than the parameter; on disconnect
        // it closes and clears gatt, so a later connect builds a new client.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "onConnectionStateChange : " + newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
//				連線成功，開始尋找藍牙GATT服務
                DorroNexClient.this.gatt.discoverServices();
                connected = true;
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
//				連線中斷
                connected = false;
                closeConnection();
            }
            EventBus.getDefault().post(new OperationResult(connected, address));
        }

//		================================================================================================================
//		onServicesDiscovered, 發現GATT服務
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only local notification delivery is turned on here; the remote descriptor is written
            // later by enableNotifications, which needs discovery finished because it looks the
            // service up. ConnectTypeWrapper is posted after the loop even when no matching
            // service was found.
            if (status == BluetoothGatt.GATT_SUCCESS) {
//				取得有支援的GATT服務
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    Log.i(TAG, "onServicesDiscovered: " + service.getUuid().toString());
                    // The string literals compared here equal SERVICE_UUID and
                    // CHARACTERISTIC_UUID, matched ignoring case.
                    if (service.getUuid() != null && "00001523-1212-EFDE-1523-785FEABCD123".equalsIgnoreCase(service.getUuid().toString())) {
//						取得GATT服務中所包含的特性
                        List<BluetoothGattCharacteristic> Characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : Characteristics) {
                            if ("00001524-1212-EFDE-1523-785FEABCD123".equalsIgnoreCase(characteristic.getUuid().toString())) {
//								設定藍牙界面監聽(就像Android廣播事件一樣)
                                DorroNexClient.this.gatt.setCharacteristicNotification(characteristic, true);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new ConnectTypeWrapper(connectType));
            } else {
                // A failed discovery posts no ConnectTypeWrapper, so listeners waiting for it hear
                // nothing.
                Log.w(TAG, "onServicesDiscovered received_here: " + status);
            }
        }

//		================================================================================================================
//		onChracteristicRead, 該Characteristic被讀取 , 收到回應資料
//		onChracteristicChanged, 當該Characteristic被改變 , 收到回應資料
//		藍牙界面監聽事件
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Pushed notifications and characteristic reads share one parser, so a read reply is
            // handled exactly like a pushed one.
            super.onCharacteristicChanged(gatt, characteristic);
//			解析指令
            handleNotification(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
//			解析指令
            handleNotification(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completion is not awaited anywhere; the only pacing between operations is the
            // sleep in writeDescriptorAndWait.
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
//			開啟通道，回應：1，0
            Log.i(TAG, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid().toString() + "、Value: " + Arrays.toString(descriptor.getValue()));
        }
    };

//	================================================================================================================
//	資料轉字串表示(解析暫存資料並顯示)

    private void buildReading(int[] block1, int[] block2) {
        // Builds a line that starts with the timestamp and continues with comma-separated labelled
        // values, then posts it as ForaDataEvent. The date is a little-endian 16-bit word in
        // block1[0..1], hour and minute sit in the low bits of block1[3] and block1[2], and block2
        // holds the values, whose meaning depends on connectType. An unmatched connectType still
        // posts an empty string.
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        String systolic = "";
        String daistolic = "";
        String pulse = "";
        // Stays true except for an MD6 reading of kind 6 whose raw value is 65535; it travels
        // inside ForaDataEvent.
        boolean storageResult = true;

        // Example: block1[1]=41 and block1[0]=67 give 41*256+67=10563. Bits 9 and up give year
        // offset 20, bits 5 to 8 give 330%16=10 for the month, and the low five bits give
        // 10563%32=3 for the day; this is the same packing syncClock writes.
        int byteLine1 = (block1[1] * 256) + block1[0]; // 第1行byte
        int year = ((byteLine1 >> 9)) + 2000;
        int month = ((byteLine1 >> 5) % 16);
        int day = (byteLine1 % 32);

        calendar.set(Calendar.YEAR, year);
        // Calendar months count from zero, hence the minus one; because Calendar is lenient by
        // default, a month field of 0 or above 12 rolls into the neighbouring year rather than
        // failing.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        if (connectType == ConnectType.FORA_BPM) {
            // Hour is the low five bits of block1[3] and minute the low six bits of block1[2]; bit
            // 6 of block1[2] is reported as IHB.
            int hour = block1[3] % 32;
            int min = (block1[2]) % 64;
            int r46 = (block1[2] >> 6) % 2;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Systolic here comes from a single byte, so it tops out at 255, unlike the two-byte
            // systolic of the D40 branch.
            systolic = "" + block2[0];
            daistolic = "" + block2[2];
            pulse = "" + block2[3];

            builder.append(dateFormat.format(calendar.getTime()));

            // 收縮壓
            builder.append(",");
            builder.append("收縮壓: ");
            builder.append(Math.round(Integer.parseInt(systolic))).append(" mmHg,");
            // 舒張壓
            builder.append("舒張壓: ");
            builder.append(Math.round(Integer.parseInt(daistolic))).append(" mmHg,");
            // 脈搏
            builder.append("脈搏: ");
            builder.append(Math.round(Integer.parseInt(pulse))).append(" bpm,");

            builder.append("IHB: ");
            builder.append(r46);

        } else if (connectType == ConnectType.FORA_D40) {
            int hour = block1[3] % 32;
            int min = (block1[2]) % 64;
            // Bits 5 and 6 of block1[3] give a value from 0 to 3; bit 7 of block1[2] chooses
            // glucose (0) or blood pressure (1), and bit 6 is printed as Arrhy.
            int IHB_Arrhy_Value = (block1[3] >> 5) % 4; // IHB_Arrhy
            int r47 = (block1[2] >> 7);
            int r46 = (block1[2] >> 6) % 2;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int reading_flag = r47; // 0:血糖、1:血壓

            // block1[2] comes from an unsigned byte, so r47 is always 0 or 1 and one of the two
            // branches always runs.
            if (reading_flag == 0) {
                // Glucose is the little-endian word in block2[0..1], e.g. 0x2C and 0x01 give 300
                // mg/dL.
                int value3 = block2[1] * 256 + block2[0];
                int value4 = block2[3];
                int value5 = block2[2];

                builder.append(dateFormat.format(calendar.getTime()));
                builder.append(",");
                // 血糖
                builder.append("血糖: ");
                builder.append(Math.round(value3)).append(" mg/dL");

            } else if (reading_flag == 1) {
                // In this mode systolic spans two bytes, while diastolic and pulse use one byte
                // each.
                systolic = "" + (block2[1] * 256 + block2[0]);
                daistolic = "" + block2[2];
                pulse = "" + block2[3];

                builder.append(dateFormat.format(calendar.getTime()));
                // 收縮壓
                builder.append(",");
                builder.append("收縮壓: ");
                builder.append(Math.round(Integer.parseInt(systolic))).append(" mmHg,");
                // 舒張壓
                builder.append("舒張壓: ");
                builder.append(Math.round(Integer.parseInt(daistolic))).append(" mmHg,");
                // 脈搏
                builder.append("脈搏: ");
                builder.append(Math.round(Integer.parseInt(pulse))).append(" bpm,");
                builder.append("IHB: ");
                builder.append(IHB_Arrhy_Value);
                builder.append(",");
                builder.append("Arrhy: ");
                builder.append(r46);
            }

        } else if (connectType == ConnectType.FORA_GD40) {
            int hour = block1[3] % 32;
            int min = (block1[2]) % 64;

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Same little-endian word as the other glucose branches: block2[0]=0x2C and
            // block2[1]=1 give 300.
            int value = (block2[1] * 256) + block2[0];

            builder.append(dateFormat.format(calendar.getTime()));
            builder.append(",");
            // GD40 血糖
            builder.append("血糖: ");
            builder.append(Math.round(value)).append(" mg/dL");

        } else if (connectType == ConnectType.FORA_TD8255) {
            int hour = block1[3] % 32;
            int min = (block1[2]) % 64;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The oxygen value is the little-endian word in block2[0..1], and pulse is the single
            // byte block2[3].
            int value1 = (block2[1] * 256) + block2[0];
            int value2 = block2[3];

            builder.append(dateFormat.format(calendar.getTime()));
            // 血氧
            builder.append(",");
            builder.append("血氧: ");
            builder.append(Math.round(value1)).append("%,");
            // 脈搏
            builder.append("脈搏: ");
            builder.append(Math.round(value2)).append(" bpm");

        } else if (connectType == ConnectType.FORA_HTM) {
            int hour = (block1[3]) % 32;
            int min = (block1[2]) % 64;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Raw tenths of a degree: block2[1]=1 and block2[0]=109 give 365, printed as 36.5.
            float value = ((block2[1] * 256) + block2[0]);
            value = value * 0.1f;

            builder.append(dateFormat.format(calendar.getTime()));
            builder.append(",");
            builder.append("溫度: ");
            builder.append(String.format(Locale.TAIWAN, "%.01f", value)).append("℃");

        } else if (connectType == ConnectType.FORA_MD6) {
            int hour = (block1[3]) % 32;
            int min = (block1[2]) % 64;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            int value = (block2[1] * 256) + block2[0];
            // Bits 2 to 5 of block2[3] select the kind of measurement; a kind with no case leaves
            // the line as the timestamp plus a trailing comma.
            int v5 = (block2[3] >> 2) % 16;

            builder.append(dateFormat.format(calendar.getTime()));
            builder.append(",");
            switch (v5) {
                case 0:
                    builder.append("血糖: ");
                    builder.append(Math.round(value)).append(" mg/dL");
                    break;
                case 6:
                    builder.append("紅血球容積比: ");
                    builder.append(Math.round((float) value)).append("%").append(",");
                    builder.append("血紅素: ");
                    // Both outputs use the same raw value: 45 prints 45% and then 0.34*45 = 15.30
                    // g/dL.
                    builder.append(String.format(Locale.TAIWAN, "%.02f", 0.34f * (float) value)).append(" g/dL");
                    // A raw 65535 (both bytes 0xFF) sets storageResult to false, the only place it
                    // changes.
                    storageResult = (value != 65535);
                    break;
                case 7:
                    builder.append("酮體: ");
                    // Example: raw 150 gives 150/30 = 5.0 mmol/L.
                    builder.append(String.format(Locale.TAIWAN, "%.01f", (double) ((float) value / 30.0f))).append(" mmol/L");
                    break;
                case 8:
                    builder.append("尿酸: ");
                    builder.append(String.format(Locale.TAIWAN, "%.01f", (double) ((float) value / 10.0f))).append(" mg/dL");
                    break;
                case 9:
                    builder.append("膽固醇: ");
                    builder.append(Math.round(value)).append(" mg/dL");
                    break;
                case 11:
                    builder.append("血紅素: ");
                    builder.append(String.format(Locale.TAIWAN, "%.01f", (double) ((float) value / 10.0f))).append(" g/dL");
                    break;
                case 12:
                    builder.append("尿酸(Lactate): ");
                    // Example: raw 90 gives 90/9.008 ≈ 9.99, which prints as 10.0.
                    builder.append(String.format(Locale.TAIWAN, "%.01f", (double) ((float) value / 9.008f))).append(" mmol/L");
                    break;
            }
        }
        // Posted even when no branch matched, so subscribers can receive an empty or
        // timestamp-only line.
        ForaDataEvent event = new ForaDataEvent(builder.toString(), storageResult);
        EventBus.getDefault().post(event);
    }

//	================================================================================================================
//	硬體長連API

    private void handleNotification(BluetoothGattCharacteristic characteristic) {
        // Skips the two-byte value 1,0, which equals ENABLE_NOTIFICATION_VALUE, and parses only
        // values from CHARACTERISTIC_UUID. Offset 1 is the command byte, offsets 2 to 5 are the
        // payload and offset 6 must be 0xA5, or the frame is ignored; offset 0 is not read. Each
        // read unboxes the result of getIntValue, so a frame must hold at least seven bytes.
        if (!Arrays.equals(characteristic.getValue(), new byte[]{1, 0})) {
            if (CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                int byte1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                int byte2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int byte3 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                int byte4 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                int byte5 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                int byte6 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);

//				解析暫存資料

                if (byte6 == 0xA5)
                    switch (byte1) {
                        case 0x52:
                            EventBus.getDefault().post(new ForaDeleteDataEvent());
                            Log.i(TAG, "0x52、Delete all memory ( user = " + byte2 + ")");
                            break;
                        case 0x50:
                            EventBus.getDefault().post(new ForaTurnOffEvent());
                            Log.i(TAG, "0x50、Turn off device");
                            break;
                        case 0x54:
                            Log.i(TAG, "Notification of entering communication mode");
                            break;
                        case 0x43:
                            Log.i(TAG, "0x43、systolic: " + byte2 + "、meanPressure: " + byte3 + "、diastolic: " + byte4 + "、pulse: " + byte5);
                            break;
                        case 0x49:
                            // Posts the little-endian word from offsets 2 and 3 together with
                            // offset 5; for example 0x2C and 0x01 give 300.
                            EventBus.getDefault().post(new ForaValueEvent(byte2 + (byte3 * 256),byte5));
                            break;
                        case 0x24:
                            // Offset 3 is printed before offset 2, so the model reads high byte
                            // first.
                            String result = HexUtils.toHex(characteristic.getValue()[3])+HexUtils.toHex(characteristic.getValue()[2]);
                            Log.i(TAG, "0x24、deviceModel: "+ result);
                            break;
                        case 0x25:
                            // First half of a record: it is only stored and announced with
                            // ForaTimeDataEvent, and nothing is decoded until the matching 0x26
                            // reply arrives.
                            dataBlockA[0] = byte2;
                            dataBlockA[1] = byte3;
                            dataBlockA[2] = byte4;
                            dataBlockA[3] = byte5;
                            EventBus.getDefault().post(new ForaTimeDataEvent());
                            break;
                        case 0x26:
                            // Second half: buildReading pairs it with the last stored 0x25 block,
                            // so a 0x26 reply that arrives without a fresh 0x25 reuses the
                            // previous record's date and time.
                            dataBlockB[0] = byte2;
                            dataBlockB[1] = byte3;
                            dataBlockB[2] = byte4;
                            dataBlockB[3] = byte5;
                            buildReading(dataBlockA, dataBlockB); // data resolve
                            break;
                        case 0x27:
//							序列號
                            String first = HexUtils.toHex(characteristic.getValue()[2]);
                            String second = HexUtils.toHex(characteristic.getValue()[3]);
                            String third = HexUtils.toHex(characteristic.getValue()[4]);
                            String fourth = HexUtils.toHex(characteristic.getValue()[5]);
                            String result2 = fourth + third + second + first;
                            Log.i(TAG, "0x27、Serial: "+ result2);
                            EventBus.getDefault().post(new ForaSerialNumberEvent(result2, ForaGlobalVariable.doGetSerialNumber_1));
                            break;
                        case 0x28:
//							序列號
                            String first2 = HexUtils.toHex(characteristic.getValue()[2]);
                            String second2 = HexUtils.toHex(characteristic.getValue()[3]);
                            String third2 = HexUtils.toHex(characteristic.getValue()[4]);
                            String fourth2 = HexUtils.toHex(characteristic.getValue()[5]);
                            String result3 = fourth2 + third2 + second2 + first2;

                            Log.i(TAG, "0x28、Serial: "+ result3);
                            EventBus.getDefault().post(new ForaSerialNumberEvent(result3, ForaGlobalVariable.doGetSerialNumber_2));
                            break;
                        case 0x33://clock time ACK
                            Log.i(TAG, "write system  clock time ACK");
                            break;
                        case 0x2b://storage number
                            // Little-endian count: offset 2 = 0x2C and offset 3 = 0x01 give 300.
                            int storageCount = byte2 + (byte3 * 256);
                            Log.i(TAG, "storage Number: "+ storageCount);
                            EventBus.getDefault().post(new ForaStorageCountEvent(storageCount));
                            break;
                    }
            }
        }
    }

//	================================================================================================================
//	關閉GATT

    private void closeConnection() {
        // Returns at once when gatt is already null, so it can run both from the disconnect
        // callback and before a new connectGatt.
        Log.i(TAG, "close()");
        if (gatt == null) {
            return;
        }

        gatt.close();
        gatt = null;
    }

//	================================================================================================================
//	對裝置下指令

    private synchronized void writeCommand(byte[] writeAddress) {
        // Writes one frame to the single characteristic as a write with response. It shares the
        // instance lock with writeDescriptorAndWait, so a command issued during that method's
        // one-second pause waits until the pause ends.
        if (gatt != null && gatt.getService(SERVICE_UUID) != null) {
//			取得GATT服務的特性
            BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
//			向該特性寫入數據

            if (characteristic != null) {
                characteristic.setValue(writeAddress);  //order
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(characteristic);
                // Index 1 is the command byte and 80 is 0x50, the turn-off command. The event
                // fires as soon as the write is issued, and the device's own 0x50 reply posts a
                // second one through handleNotification.
                if (writeAddress[1] == 80) {
                    EventBus.getDefault().post(new ForaTurnOffEvent());
                }
            } else {
                Log.e(TAG, "FORA Characteristic is null");
            }

        } else if (gatt != null && gatt.getService(SERVICE_UUID) == null) {
            Log.e(TAG, "FORA Service is null");

        } else if (gatt == null) {
            Log.e(TAG, "BluetoothGatt is null");
        }
    }

    /**
     * Writes the descriptor and then keeps the instance lock for one second, so writeCommand calls
     * from other threads cannot start until it returns; an interrupt only cuts the pause short.
     */
    private synchronized void writeDescriptorAndWait(BluetoothGattDescriptor descriptor) {
        if (gatt != null) {
            gatt.writeDescriptor(descriptor);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

//	================================================================================================================
//	更多的硬體操作指令

    public void enableNotifications() {
        // Writes ENABLE_NOTIFICATION_VALUE into the descriptor of the command characteristic so
        // that the device pushes replies. Service discovery must have finished, since getService
        // returns null before it and then only an error is logged.
        if (gatt != null) {
            BluetoothGattService configService = gatt.getService(SERVICE_UUID);
            if (configService != null) {
//				配置特性
                BluetoothGattDescriptor descriptor;
                BluetoothGattCharacteristic config = configService.getCharacteristic(CHARACTERISTIC_UUID);
                descriptor = config.getDescriptor(DESCRIPTOR_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writeDescriptorAndWait(descriptor);
            } else {
                Log.e(TAG, "FORA Service is null");
            }
        } else {
            Log.e(TAG, "BluetoothGatt is null");
        }
    }

    // Delete all memory
    public void deleteAllMemory() {
        // Every command frame has the same eight-byte layout: header 0x51, command byte, four
        // payload bytes, the fixed byte 0xA3, and a checksum that is the low byte of the sum of
        // the first seven. The 0x52 reply posts ForaDeleteDataEvent.
        byte o2h = (byte) 0x52;
        byte o3h = 0x00;
        byte o4h = 0x00;
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            // Java bytes are signed, so 0xA3 adds -93 rather than 163, but the cast to byte keeps
            // only the low eight bits, where both sums agree: 81+82-93 = 70, and 326 mod 256 = 70
            // (0x46).
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    // Turn off device
    public void turnOffDevice() {
        // The frame is 51 50 00 00 00 00 A3 44. writeCommand posts ForaTurnOffEvent when it
        // writes this frame.
        byte o2h = (byte) 0x50;
        byte o3h = 0x00;
        byte o4h = 0x00;
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    /**
     * Asks for the 0x27 reply, which handleNotification posts as ForaSerialNumberEvent tagged
     * doGetSerialNumber_1.
     */
    public void requestSerialNumber1() {
        byte o2h = 0x27;
        byte o3h = 0x00;
        byte o4h = 0x00;
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    /**
     * Asks for the 0x28 reply, which handleNotification posts as ForaSerialNumberEvent tagged
     * doGetSerialNumber_2.
     */
    public void requestSerialNumber2() {
        byte o2h = 0x28;
        byte o3h = 0x00;
        byte o4h = 0x00;
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    //	取得硬體紀錄個數
    public void requestStatus() {
        // The 0x2B reply carries the record count, posted as ForaStorageCountEvent. The checksum
        // here is 81+43+163 = 287, whose low byte is 31 (0x1F).
        byte o2h = 0x2B;
        byte o3h = 0x00;
        byte o4h = 0x00;
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }
    // 請求儲存記錄指令(左補0、右補0)

    public void requestRecordByIndex(int v) {
        // Command 38 is 0x26, so the reply fills dataBlockB and triggers buildReading. The index
        // goes little-endian into offsets 2 and 3, e.g. v=300 gives 44 and 1, and any bits above
        // 16 are lost.
        byte o2h = 38;
        byte o3h = (byte) (v % 256);
        byte o4h = (byte) (v / 256);
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    // 請求儲存記錄指令(左補0、右補0)
    public void requestStorageRecord(int v) {
        // Command 37 is 0x25, and its reply only fills dataBlockA and posts ForaTimeDataEvent. For
        // one record, this request must come before requestRecordByIndex with the same index, or
        // buildReading pairs the values with another record's time.
        byte o2h = 37;
        byte o3h = (byte) (v % 256);
        byte o4h = (byte) (v / 256);
        byte o5h = 0x00;
        byte o6h = 0x00;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    // System Time(左補0、右補0)
    public void syncClock() {
        // Packs the local time in the layout buildReading decodes: offset 2 = day + (month % 8) *
        // 32, offset 3 = month / 8 + year offset * 2, then minute and hour. Example with year
        // offset 20, month 10 and day 3: 3 + 2*32 = 67 and 1 + 40 = 41. The 0x33 acknowledgement
        // is only logged.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        byte o2h = 0x33;
        byte o3h = (byte) (day + ((month % 8) * 32));
        byte o4h = (byte) ((month / 8) + year * 2);
        byte o5h = (byte) min;
        byte o6h = (byte) hr;

        int checksum = 0;
        byte out0h = 0x51; // 帧头
        byte out1h = o2h; // interactive command
        byte out2h = o3h; // L
        byte out3h = o4h; // H
        byte out4h = o5h;
        byte out5h = o6h;
        byte out6h = (byte) 0xA3;
        checksum = 0;
        byte[] cmd9 = new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h};
        for (int i = 0; i < cmd9.length; i++) {
            checksum += cmd9[i]; // 累加
        }
        byte out7h = (byte) checksum;
        writeCommand(new byte[]{out0h, out1h, out2h, out3h, out4h, out5h, out6h, out7h});
    }

    // 連線裝置
    public boolean connect(String address) {
        // Returns true once an attempt starts, not when the link is up; the outcome arrives later
        // as an OperationResult.
        if (adapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect.
        if (this.address != null && address.equals(this.address) && gatt != null) {
            // Reuses the held client only for the same address while gatt is still set; every
            // disconnect callback clears gatt, so after one arrives this path no longer applies.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (gatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false
        closeConnection();
        gatt = device.connectGatt(context, false, gattCallback);
        // The address is recorded after connectGatt so that the reuse check above can match later
        // calls.
        this.address = address;
        return true;
    }

    // 移除裝置
    public void disconnect() {
        Log.i(TAG, "disconnect()");
        // Only asks the stack to disconnect; gatt is closed and cleared when the
        // STATE_DISCONNECTED callback runs.
        if (adapter == null || gatt == null) {
            return;
        }
        gatt.disconnect();
    }
//	================================================================================================================
//	下面為常用的簡易API	

    public void enableAndRequestSerial() {
        // enableNotifications returns only after its one-second pause, so the request that follows
        // goes out after the descriptor write has had time to finish.
        enableNotifications();
        requestSerialNumber1();
    }

    public void enableAndRequestStatus() {
        enableNotifications();
        requestStatus();
    }

//	================================================================================================================
//	初始化、連線裝置、閉合控制器

    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (manager == null) {
            // The manager is looked up once and kept, while the adapter is fetched again on every
            // call.
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        adapter = manager.getAdapter();
        if (adapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }
}
