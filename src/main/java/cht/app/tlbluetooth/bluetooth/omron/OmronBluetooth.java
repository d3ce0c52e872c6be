/*
 * Runs a Bluetooth LE session with blood-pressure and body-composition meters through Android's
 * GATT client, and turns their records into Chinese-labelled text that it posts on EventBus. The
 * required order is initialize, then connect. The gattCallback then discovers services, routes the
 * known characteristics locally and posts a ConnectTypeWrapper. Only after that do the enable
 * methods find the services they write client configuration descriptors to. Every read or
 * notification passes through processCharacteristic, which parses measurements, answers
 * control-point responses with the next write (clock sync, stored-record request, user
 * registration) and posts data, serial-number, result and finish events. The GATT handle,
 * connected flag, timeSynced latch and half-built weight text are instance state, touched from
 * both the caller's thread and the GATT callback thread.
 */
package cht.app.tlbluetooth.bluetooth.omron;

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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import bluetooth.OperationResult;
import bluetooth.ConnectTypeWrapper;

import omron.OmronDataEvent;
import omron.OmronFinishEvent;
import omron.OmronSerialNumberEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds at most one GATT connection at a time, together with its partial parse state; connectType
 * picks which measurement characteristics get enabled.
 */
public class OmronBluetooth {

    private static final String TAG = "OmronBluetooth";
    /**
     * Vendor-specific service that carries both the body composition measurement and the record
     * access control point used by requestStoredRecords.
     */
    private static final UUID omronOptionService = UUID.fromString("5DF5E817-A945-4F81-89C0-3D4E9759C07C");
    /**
     * Standard Current Time service; its characteristic is read or notified for the device clock
     * and written by syncCurrentTime.
     */
    private static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"); // 00001805標準
    private static final UUID userDataService = UUID.fromString("0000181C-0000-1000-8000-00805F9B34FB"); // 0000181C標準
    private static final UUID deviceInfoService = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    private static final UUID bloodPressureService = UUID.fromString("00001810-0000-1000-8000-00805F9B34FB");
    /**
     * Standard Record Access Control Point, looked up here under omronOptionService; writes to it
     * request stored records, and its indications report counts and response codes.
     */
    private static final UUID recordAccessControlPoint  = UUID.fromString("00002A52-0000-1000-8000-00805F9B34FB");
    private static final UUID currentTimeCharacteristic = UUID.fromString("00002A2B-0000-1000-8000-00805F9B34FB");
    /**
     * User Control Point of the User Data service: registerUser writes consent requests to it, and
     * its indications come back through processCharacteristic.
     */
    private static final UUID userControlPoint = UUID.fromString("00002A9F-0000-1000-8000-00805F9B34FB");
    /**
     * Vendor-specific measurement characteristic; processCharacteristic tells its two record kinds
     * apart only by payload length, 19 bytes for weight and 16 for body fat.
     */
    private static final UUID bodyCompositionMeasurement = UUID.fromString("8FF2DDFB-4A52-4CE5-85A4-D2F97917792A");
    private static final UUID serialNumberCharacteristic = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    private static final UUID bloodPressureMeasurement = UUID.fromString("00002A35-0000-1000-8000-00805F9B34FB");
    /**
     * Client Characteristic Configuration descriptor; writing it is what makes the remote device
     * start sending, unlike setCharacteristicNotification, which only routes values locally.
     */
    private static final UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Current GATT client; it is null before connect and after closeGatt, and both write helpers
     * check it before use.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Address given to the last new connect; it is compared on reconnect and reported in each
     * OperationResult.
     */
    private String deviceAddress;
    /**
     * Last connection state seen in onConnectionStateChange; intermediate states such as
     * connecting leave it unchanged.
     */
    private boolean connected = false;
    /**
     * Chooses which measurement descriptors enableNotificationsForType enables, and is echoed back
     * in ConnectTypeWrapper after discovery.
     */
    private ConnectType connectType;

    /**
     * Latch so that the first clock value triggers one syncCurrentTime per object; only the
     * constructor sets it to false.
     */
    private boolean timeSynced; // 同步時間
    /**
     * Weight text from a 19-byte record, held until the matching 16-byte body-fat record arrives
     * and then reset to an empty string.
     */
    private String weightText;
    private String bodyFatText;
    /**
     * One formatter shared by every record timestamp, giving 24-hour text such as 08:05:00 for the
     * time part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.TAIWAN );

    /**
     * Operator choice for requestStoredRecords; it starts as the all-records request.
     */
    private ReportType reportType = ReportType.ALL_DATA;

    /**
     * Stores the context used for the system Bluetooth service and connectGatt; Bluetooth setup
     * waits for initialize.
     */
    public OmronBluetooth(Context context, ConnectType connectType) {
        super();
        this.context = context;
        this.connectType = connectType;
        timeSynced = false;
    }

    /**
     * Decodes a blood pressure value whose layout depends on the flags byte: three 2-byte SFLOAT
     * pressures at offsets 1, 3 and 5, then an optional 7-byte timestamp, then an optional 2-byte
     * pulse. timestampOffset walks forward past each field that is present.
     */
    private String parseBloodPressure( BluetoothGattCharacteristic characteristic ) {
        StringBuilder stringBuilder = new StringBuilder();

        // characteristicLength holds the flags byte at offset 0; bit 0 selects the unit, and bits
        // 1 to 3 mark the optional fields.
        int characteristicLength = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );

        int flag = characteristicLength & 0x01;
        boolean hasTimestamp = (characteristicLength & 0x02) > 0;
        boolean hasPulse = (characteristicLength & 0x04) > 0;
        boolean hasUserId = (characteristicLength & 0x08) > 0;

        float systolic = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 1 );
        float diastolic = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 3 );
        float mpa = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 5 );

        // Unit flag 0 prints the pressures as rounded integers in mmHg, and flag 1 prints them
        // with one decimal in kPa; for example a systolic of 119.6 prints as 120 mmHg.
        String unit = (flag == 0) ? " mmHg" : " kPa";
        stringBuilder.append( "收縮壓: " ).append( (flag == 0) ? String.valueOf( Math.round(systolic) ) : String.format( Locale.TAIWAN, "%.01f", systolic ) ).append( unit );
        stringBuilder.append( ",舒張壓: " ).append( (flag == 0) ? String.valueOf( Math.round(diastolic) ) : String.format( Locale.TAIWAN, "%.01f", diastolic ) ).append( unit );

        // Optional fields start after the flags (1 byte) and three SFLOATs (6 bytes), hence 7.
        int timestampOffset = 7;

        // The timestamp goes in front with insert(0, ...), so a full record reads "date time, 收縮壓:
        // 120 mmHg,舒張壓: 80 mmHg,脈搏: 72 bpm".
        if ( hasTimestamp ) {
            Calendar calendar = Calendar.getInstance();

            // The year is a little-endian UINT16, followed by one byte each for month, day, hour,
            // minute and second, 7 bytes in all.
            int year = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, timestampOffset );
            int month = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset + 2 );
            int day = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset + 3 );
            int hour = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset + 4 );
            int minute = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset + 5 );
            int second = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset + 6 );

            // A zero year, month or day clears that field instead of setting it, so an unknown
            // field does not keep today's value.
            if (year > 0) {
                calendar.set( Calendar.YEAR, year );
            } else {
                calendar.clear( Calendar.YEAR );
            }

            if (month > 0) {
                // Calendar months are zero-based, so a device month of 12 becomes 11.
                calendar.set( Calendar.MONTH, month - 1 );
            } else {
                calendar.clear( Calendar.MONTH );
            }

            if (day > 0) {
                calendar.set( Calendar.DAY_OF_MONTH, day );
            } else {
                calendar.clear( Calendar.DAY_OF_MONTH );
            }

            calendar.set( Calendar.HOUR_OF_DAY, hour );
            calendar.set( Calendar.MINUTE, minute );
            calendar.set( Calendar.SECOND, second );
            calendar.set( Calendar.MILLISECOND, 0 );

            stringBuilder.insert( 0, dateFormat.format( calendar.getTime() ) + ", " );
            // Skips the 7 timestamp bytes, so a pulse is read at offset 14 when a timestamp is
            // present and at 7 otherwise.
            timestampOffset += 7;
        }

        // The pulse is an SFLOAT rounded to whole bpm; the offset then moves 2 bytes on, to where
        // the user ID byte is read.
        if ( hasPulse ) {
            float pulse = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, timestampOffset );
            stringBuilder.append( ",脈搏: " ).append( Math.round( pulse ) ).append( " bpm" );
            timestampOffset += 2;
        }

        if ( hasUserId ) {
            int userId = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, timestampOffset );
        }

        return stringBuilder.toString();
    }

    /**
     * Decodes the 19-byte record at fixed offsets: flags at 0, status at 3, raw weight at 5, a
     * 7-byte timestamp at 7, user ID at 14, BMI at 15 and height at 17. Every multi-byte field is
     * little-endian.
     */
    private String parseWeight( BluetoothGattCharacteristic characteristic ) {
        StringBuilder stringBuilder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();

        // flag
        int flag = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
        // Bit 0 of the flags picks the unit labels: 0 gives kg and cm, 1 gives pound and inch.
        int unit = flag & 0x01;
        int status = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 3 );
        int weight = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 5 );
        int year = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 7 );
        int month = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 9 );
        int day = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 10 );
        int hour = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 11 );
        int minute = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 12 );
        int second = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 13 );
        int userId = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 14 );
        int bmi = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 15 );
        int height = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 17 );

        // Same date rule as parseBloodPressure: a zero year, month or day clears the field, and
        // the month is shifted into Calendar's zero-based range.
        if (year > 0) {
            calendar.set( Calendar.YEAR, year );
        } else {
            calendar.clear( Calendar.YEAR );
        }

        if (month > 0) {
            calendar.set( Calendar.MONTH, month - 1 );
        } else {
            calendar.clear( Calendar.MONTH );
        }

        if (day > 0) {
            calendar.set( Calendar.DAY_OF_MONTH, day );
        } else {
            calendar.clear( Calendar.DAY_OF_MONTH );
        }

        calendar.set( Calendar.HOUR_OF_DAY, hour );
        calendar.set( Calendar.MINUTE, minute );
        calendar.set( Calendar.SECOND, second );
        calendar.set( Calendar.MILLISECOND, 0 );

        stringBuilder.append( dateFormat.format( calendar.getTime() ) );
        stringBuilder.append( ",User ID: " ).append( userId );
        // Raw weight counts in 0.005 kg steps or 0.01 pound steps; raw 13000 prints 65.0 kg, and
        // raw 15000 with unit 1 prints 150.0 pound.
        stringBuilder.append( ",體重: " ).append( ( unit == 0 ) ? String.format( Locale.TAIWAN, "%.01f", weight * 0.005 ) :
                String.format( Locale.TAIWAN, "%.01f", weight * 0.01 ) ).append( ( unit == 0 ) ? " kg" : " pound" );
        // BMI and height are in tenths, so raw 235 prints BMI 23.5 and raw 1700 prints 170.0.
        stringBuilder.append( ",BMI: " ).append( String.format( Locale.TAIWAN, "%.01f", bmi * 0.1 ) );
        stringBuilder.append( ",身高: " ).append( ( unit == 0 ) ?
                String.format( Locale.TAIWAN, "%.01f", height * 0.1 ) : String.format( Locale.TAIWAN, "%.01f", height * 0.1 ) ).append( ( unit == 0 ) ? " cm" : " inch" );

        return stringBuilder.toString();
    }

    /**
     * Decodes the 16-byte body-fat record at fixed offsets and returns a fragment that starts with
     * a comma, because processCharacteristic appends it directly to the weight text.
     */
    private String parseBodyFat( BluetoothGattCharacteristic characteristic ) {

        // flag
        int flag = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
        int status = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 3 );
        int bodyFat = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 5 );
        int rm = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 7 );
        int muscle = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 9 );
        int visceralFat = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 11 );
        int age = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 12 );
        int pal = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 13 );
        int ecw_tbw = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 14 );
        int metabolic = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 15 );

        // Body fat and skeletal muscle are in tenths of a percent, so raw 255 prints 25.5%. The
        // basal metabolism value is divided by 4.184 and rounded, so 6276 prints 1500 kal.
        return ",體脂肪率: " + String.format( Locale.TAIWAN, "%.01f", bodyFat*0.1 ) + "%" +
                ",骨骼肌率: " + String.format( Locale.TAIWAN, "%.01f", muscle*0.1 ) + "%" +
                ",基礎代謝: " + Math.round( rm/4.184 ) + " kal" +
                ",內臟脂肪程度: " + visceralFat +
                ",身體年齡: " + age;
    }

    /**
     * Single dispatcher for reads and notifications, chosen by characteristic UUID. Besides
     * parsing, it moves the session on by writing the next request when a control-point response
     * or the first clock value arrives.
     */
    private void processCharacteristic( BluetoothGattCharacteristic characteristic ) {
        if ( userControlPoint.equals( characteristic.getUuid() ) ) {
            int operationCode = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );

            // Op code 32 is the response form: byte 1 echoes which request it answers, and byte 2
            // carries the result, which is only logged.
            if ( operationCode == 32 ) {
                int requestOperationCode = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 1 );
                int resultValueCode = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 2 );

                // Any consent response, whatever its result, is followed by the stored-record
                // request, so the download starts only after a consent reply arrives.
                if ( requestOperationCode == 2 ) {
                    switch ( resultValueCode ) {
                        case 1: Log.i( TAG, "Consent : Success " ); break;
                        case 3: Log.i( TAG, "Consent : Invalid Parameter " ); break;
                        case 4: Log.i( TAG, "Consent : Operation Failed" ); break;
                        case 5: Log.i( TAG, "Consent : User Not Authorized" ); break;
                        default:
                            break;
                    }

                    // 可以接獲資料...
                    requestStoredRecords();
                } else if ( requestOperationCode == 64 ) {
                    switch( resultValueCode ) {
                        case 1: Log.i( TAG, "Register New User with User Index : Success " ); break;
                        case 3: Log.i( TAG, "Register New User with User Index : Invalid Parameter " ); break;
                        case 4: Log.i( TAG, "Register New User with User Index : Operation Failed" +
                                "(e.g., a user cannot be registered into the device’s storage, a device is not Pairing mode, ...) " ); break;
                        default:
                            break;
                    }

                    // A response to request 64 calls registerUser again, which writes a consent
                    // request, so the next response lands in the branch above.
                    registerUser();
                }
            } else {
                Log.i( TAG, "Op Code: " + operationCode );
            }
        } else if ( bodyCompositionMeasurement.equals( characteristic.getUuid() ) ) {
            // Records are told apart only by length. A 19-byte weight record is stored, and a
            // 16-byte body-fat record completes the pair, posts the joined text and resets both
            // halves, so the weight record has to arrive first.
            if ( characteristic.getValue().length == 19 ) {
                weightText = parseWeight( characteristic );
            } else if ( characteristic.getValue().length == 16 ) {
                bodyFatText = parseBodyFat( characteristic );
                String text = weightText + bodyFatText;
                weightText = "";
                bodyFatText = "";
                EventBus.getDefault().post( new OmronDataEvent( text ) );
            }

        } else if ( recordAccessControlPoint.equals( characteristic.getUuid() ) ) {
            // Record access control point indications: op 0x05 carries a 2-byte record count at
            // offset 2, op 0x06 carries the answered request at offset 2 and a result at offset 3,
            // and op codes other than the three listed are ignored.
            int opCode = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
            int operand;
            int resultCode;

            switch ( opCode ) {
                case 0x05: // 所接收的報告記錄數量
                    operand = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 2 );
                    Log.i( TAG, "Number of records: " + operand );
                    break;
                case 0x06: // 回應代碼
                    operand = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 2 );
                    resultCode = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 3 );
                    if ( resultCode ==  0x01 )
                        Log.i( TAG, "Report Stored Records: Success" );
                    else if ( resultCode ==  0x06 )
                        Log.i( TAG, "Report Stored Records: No records found(Not match condition)" );
                    break;
                case 0x11:
                    operand = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT16, 2 );
                    Log.i( TAG, "Sequence number: " + operand );
                    break;
            }
        } else if ( currentTimeCharacteristic.equals( characteristic.getUuid() ) ) {
            // The first clock value, whether read or notified, triggers syncCurrentTime; after
            // that the latch leaves later values logged only.
            Log.i( TAG, "Current time: " + Arrays.toString( characteristic.getValue() ) );
            if ( !timeSynced ) {
                syncCurrentTime();
                timeSynced = true;
            }
        } else if ( serialNumberCharacteristic.equals( characteristic.getUuid() ) ) {
            byte[] data = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder();

            // Each byte is widened to a char one at a time, so the text matches the bytes only for
            // single-byte characters.
            for( byte b:data ) {
                stringBuilder.append( (char) b );
            }

            String strSerialNumber = stringBuilder.toString();
            EventBus.getDefault().post( new OmronSerialNumberEvent( strSerialNumber ) );
        } else if ( bloodPressureMeasurement.equals( characteristic.getUuid() ) ) {
            // Each blood pressure notification becomes its own event, unlike the two-part body
            // composition records.
            String recordText = parseBloodPressure( characteristic );
            EventBus.getDefault().post( new OmronDataEvent( recordText ) );
        }
    }

    /**
     * These callbacks arrive on a Bluetooth binder thread, not the caller's thread, and results
     * leave this class only as EventBus posts.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ) {
            super.onCharacteristicChanged( gatt, characteristic );

            processCharacteristic( characteristic );
        }

        @Override
        public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
            super.onCharacteristicRead( gatt, characteristic, status );

            // Reads, such as the serial number read issued by enableNotificationsForType, are
            // parsed the same way as notifications.
            processCharacteristic( characteristic );
        }

        @Override
        public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
            super.onCharacteristicWrite( gatt, characteristic, status );
            Log.i( TAG, "onCharacteristicWrite: " + characteristic.getUuid() + "、Value: " + Arrays.toString( characteristic.getValue() ) );
        }

        @Override
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState ) {
            super.onConnectionStateChange( gatt, status, newState );
            Log.i( TAG, "onConnectionStateChange : " + newState );

            // Connecting starts service discovery, whose results arrive in onServicesDiscovered.
            // Disconnecting closes the client and posts OmronFinishEvent before the state event.
            if ( newState == BluetoothProfile.STATE_CONNECTED ) {
                bluetoothGatt.discoverServices();
                connected = true;
            } else if ( newState == BluetoothProfile.STATE_DISCONNECTED ) {
                connected = false;
                closeGatt();

                EventBus.getDefault().post( new OmronFinishEvent() );
            }
            // Posted on every state change with the connected flag, so intermediate states repeat
            // the previous value.
            EventBus.getDefault().post( new OperationResult( connected, deviceAddress ) );
        }

        @Override
        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
            super.onDescriptorWrite( gatt, descriptor, status );

            Log.i( TAG, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid().toString() + "、Value: " + Arrays.toString( descriptor.getValue() ) );
        }

        @Override
        public void onServicesDiscovered( BluetoothGatt gatt, int status ) {
            super.onServicesDiscovered( gatt, status );

            // For each known service, setCharacteristicNotification only tells Android to deliver
            // changes here; the device starts sending only after the descriptor writes in the
            // enable methods.
            if ( status == BluetoothGatt.GATT_SUCCESS ) {
                for ( BluetoothGattService gattService : gatt.getServices() ) {
                    Log.i( TAG, "onServicesDiscovered: " + gattService.getUuid().toString() );

                    if ( gattService.getUuid() == null )
                        continue;

                    // UUID.toString gives lowercase hex, so these literal comparisons use
                    // equalsIgnoreCase; the strings match the UUID constants declared above.
                    if ( "00001805-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( gattService.getUuid().toString() ) ) {
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = gattService.getCharacteristics();

                        for ( BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics ) {
                            if ( "00002A2B-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( characteristic.getUuid().toString() ) ) {
                                bluetoothGatt.setCharacteristicNotification( characteristic, true );
                            }
                        }
                    }
                    else if ( "0000181C-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( gattService.getUuid().toString() ) ) {
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = gattService.getCharacteristics();

                        for ( BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics ) {
                            if ( "00002A9F-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( characteristic.getUuid().toString() ) ) {
                                bluetoothGatt.setCharacteristicNotification( characteristic, true );
                            }
                        }
                    }
                    else if ( "5DF5E817-A945-4F81-89C0-3D4E9759C07C".equalsIgnoreCase( gattService.getUuid().toString() ) ) {
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = gattService.getCharacteristics();

                        for ( BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics ) {
                            if ( "8FF2DDFB-4A52-4CE5-85A4-D2F97917792A".equalsIgnoreCase( characteristic.getUuid().toString() ) ) {
                                bluetoothGatt.setCharacteristicNotification( characteristic, true );
                            }

                            if ( "00002A52-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( characteristic.getUuid().toString() ) ) {
                                bluetoothGatt.setCharacteristicNotification( characteristic, true );
                            }
                        }
                    }
                    else if ( "00001810-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( gattService.getUuid().toString() ) ) {
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = gattService.getCharacteristics();

                        for ( BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics ) {
                            if ( "00002A35-0000-1000-8000-00805F9B34FB".equalsIgnoreCase( characteristic.getUuid().toString() ) ) {
                                bluetoothGatt.setCharacteristicNotification( characteristic, true );
                            }
                        }
                    }

                }

                // Posted only after every matching characteristic is routed, so a receiver
                // reacting to it finds the services already discovered.
                EventBus.getDefault().post( new ConnectTypeWrapper( connectType ) );

            } else {
                // A failed discovery is only logged, and no ConnectTypeWrapper is posted.
                Log.w( TAG, "onServicesDiscovered received_here: " + status );
            }
        }
    };

    /**
     * Releases the client and clears the handle, so connect and the write helpers treat the object
     * as unconnected; repeat calls do nothing.
     */
    private void closeGatt() {
        Log.i( TAG, "close()" );

        if ( bluetoothGatt == null ) return;

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Synchronized on the instance, so writes from different threads are issued one at a time;
     * with a null handle the write is dropped.
     */
    private synchronized void writeCharacteristic( BluetoothGattCharacteristic characteristic ) {
        if ( bluetoothGatt != null )
            bluetoothGatt.writeCharacteristic( characteristic );
    }

    /**
     * Android's GATT client runs one operation at a time, so the 500 ms sleep after each
     * descriptor write gives it time to finish before the next request. The calling thread blocks
     * for that long on each write.
     */
    private synchronized void writeDescriptor( BluetoothGattDescriptor descriptor ) {
        if ( bluetoothGatt != null ) {
            bluetoothGatt.writeDescriptor( descriptor );
            try {
                Thread.sleep( 500 );
            } catch ( InterruptedException ie ) {
                ie.printStackTrace();
            }
        }
    }

    // 向目標注冊用戶
    public void registerUser() {
        // Writes a 4-byte consent request to the User Control Point; the device answers with an
        // indication that processCharacteristic handles by requesting stored records.
        if ( bluetoothGatt == null ||
                bluetoothGatt.getService( userDataService ) == null ) {
            Log.e( TAG, "User Data Service is null" );
            return;
        }

        BluetoothGattCharacteristic characteristic =
                bluetoothGatt.getService(userDataService).getCharacteristic(userControlPoint);

        if (characteristic != null) {
            byte[] data = {
                    0x02,   // Consent
                    0x01,   // User Index
                    0x0E,   // Consent Code
                    0x02
            };
            characteristic.setValue( data );

            writeCharacteristic( characteristic );
        } else {
            Log.e(TAG, "USER CONTROL POINT characteristic is null");
        }
    }

    // 同步當前時間
    public void syncCurrentTime() {
        // Builds a 10-byte Current Time value from the phone clock and writes it to the device's
        // current time characteristic.
        if ( bluetoothGatt == null ||
                bluetoothGatt.getService(currentTimeService) == null ) {
            Log.e( TAG, "CURRENT TIME SERVICE is null" );
            return;
        }

        BluetoothGattCharacteristic characteristic =
            bluetoothGatt.getService(currentTimeService).getCharacteristic(currentTimeCharacteristic);

        if ( characteristic != null ) {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get( Calendar.MONTH ) + 1;
            // Calendar numbers Sunday 1 through Saturday 7; the switch remaps this to Monday 1
            // through Sunday 7, so Sunday becomes 7 and Monday 1.
            int day = calendar.get( calendar.DAY_OF_WEEK );
            int dayOfWeek = 0;
            int second = 0;

            switch ( day ) {
                case Calendar.MONDAY:
                    dayOfWeek = 1;
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = 2;
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = 3;
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = 4;
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = 5;
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = 6;
                    break;
                case Calendar.SUNDAY:
                    dayOfWeek = 7;
                    break;
            }

            // Scales milliseconds 0 to 999 into a 0 to 254 fraction-of-second byte; for example
            // 500 ms gives 127.
            second = (int) (calendar.get( calendar.MILLISECOND) * 0.255f);

            // Layout: year (2 bytes), month, day, hour, minute, second, day of week, fraction,
            // then a constant 0x01 byte, 10 bytes in all.
            ByteBuffer byteBuffer = ByteBuffer.allocate( 5 + 2 + 2 + 1 );
            // Little-endian order puts the low byte of the 2-byte year first; ByteBuffer's default
            // would write the high byte first.
            byteBuffer.order( ByteOrder.LITTLE_ENDIAN );
            byteBuffer.putShort( (short) calendar.get( Calendar.YEAR ) );
            byteBuffer.put( (byte) month );
            byteBuffer.put( (byte) calendar.get( calendar.DATE ) );
            byteBuffer.put( (byte) calendar.get( Calendar.HOUR_OF_DAY ) );
            byteBuffer.put( (byte) calendar.get( calendar.MINUTE ) );
            byteBuffer.put( (byte) calendar.get( calendar.SECOND ) );
            byteBuffer.put( (byte) dayOfWeek );
            byteBuffer.put( (byte) second );
            byteBuffer.put( (byte) 0x01 );

            characteristic.setValue( byteBuffer.array() );

            writeCharacteristic( characteristic );
        } else {
            Log.e( TAG, "CURRENT_TIME Characteristic is null" );
        }
    }

    /**
     * Needs initialize to have set bluetoothAdapter. It returns true once an attempt has started,
     * not once connected; the outcome arrives later as an OperationResult event.
     */
    public boolean connect( final String address ) {
        if ( bluetoothAdapter == null || address == null ) {
            Log.w( TAG, "BluetoothAdapter not initialized or unspecified address." );
            return false;
        }

        // Reconnecting to the same address reuses the existing client and returns its connect()
        // result.
        if ( deviceAddress != null && address.equals( deviceAddress )
                && bluetoothGatt != null ) {
            Log.d( TAG, "Trying to use an existing mBluetoothGatt for connection." );
            return bluetoothGatt.connect();
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice( address );
        if ( device == null ) {
            Log.w( TAG, "Device not found.  Unable to connect." );
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        closeGatt();
        // Any previous client is closed before the new one opens, so only one connection object is
        // held.
        bluetoothGatt = device.connectGatt( context, false, gattCallback );
        deviceAddress = address;
        return true;
    }

    /**
     * Only requests the disconnect; the close and the finish and result events happen in
     * onConnectionStateChange once the disconnected state arrives.
     */
    public void disconnect() {
        Log.i( TAG, "disconnect()" );

        if ( bluetoothAdapter == null || bluetoothGatt == null ) {
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Writes op code 0x01 with an operator chosen by reportType: 0x01 for ALL_DATA, 0x06 for
     * Last_Data. The device then replies through the record access control point and the
     * measurement characteristics.
     */
    public void requestStoredRecords() {
        if (bluetoothGatt == null ||
                bluetoothGatt.getService(omronOptionService) == null) {
            Log.e(TAG, "OMRON OPTION SERVICE is null");
            return;
        }

        BluetoothGattCharacteristic characteristic =
                bluetoothGatt.getService(omronOptionService).getCharacteristic(recordAccessControlPoint);

        if ( characteristic != null ) {
            byte[] data = { 0x01, 0x00 };

            switch ( reportType ) {
                case ALL_DATA: data[ 1 ] = 0x01; break;
                case Last_Data: data[ 1 ] = 0x06; break;
            }
            characteristic.setValue( data );
            writeCharacteristic( characteristic );
        } else {
            Log.e( TAG, "RECORD ACCESS CONTROL POINT is null" );
        }
    }

    /**
     * Writes the client configuration descriptors in sequence: the clock first, then the
     * measurement descriptors for connectType, then it reads the serial number. A connectType
     * other than OMRON_BCM or GATT_BPM gets only the clock and the serial number.
     */
    public void enableNotificationsForType() {
        if ( bluetoothGatt != null ) {
            // Services are looked up without null checks, so this must run after discovery has
            // found them.
            BluetoothGattCharacteristic currentTimeCharacteristic = bluetoothGatt.getService(currentTimeService)
                    .getCharacteristic(OmronBluetooth.currentTimeCharacteristic);

            BluetoothGattDescriptor recordDescriptor = currentTimeCharacteristic
                    .getDescriptor( clientConfigDescriptor );
            // The clock uses notifications, while the measurement and control-point
            // characteristics use indications.
            recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
            writeDescriptor( recordDescriptor );

            if ( connectType == ConnectType.OMRON_BCM ) {
                recordDescriptor = bluetoothGatt.getService(omronOptionService)
                        .getCharacteristic(recordAccessControlPoint)
                        .getDescriptor( clientConfigDescriptor );
                recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
                writeDescriptor( recordDescriptor );

                recordDescriptor = bluetoothGatt.getService(omronOptionService)
                        .getCharacteristic(bodyCompositionMeasurement)
                        .getDescriptor( clientConfigDescriptor );
                recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
                writeDescriptor( recordDescriptor );
            } else if ( connectType == ConnectType.GATT_BPM ) {
                recordDescriptor = bluetoothGatt.getService(bloodPressureService)
                        .getCharacteristic(bloodPressureMeasurement)
                        .getDescriptor( clientConfigDescriptor );
                recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
                writeDescriptor( recordDescriptor );
            }

            // 取得 Serial Number
            BluetoothGattCharacteristic serialNumberCharacteristic = bluetoothGatt.getService(deviceInfoService)
                        .getCharacteristic(OmronBluetooth.serialNumberCharacteristic);
            // The result comes back through onCharacteristicRead and is posted as
            // OmronSerialNumberEvent.
            bluetoothGatt.readCharacteristic( serialNumberCharacteristic );
        }
    }

    /**
     * Must run before connect. It gets the system BluetoothManager once, refreshes the adapter on
     * every call, and returns false if either is missing.
     */
    public boolean initialize() {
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
     * Same descriptor sequence as the GATT_BPM branch of enableNotificationsForType, without the
     * serial number read; bluetoothGatt must already be connected with its services discovered.
     */
    public void enableBloodPressureNotifications() {
        BluetoothGattCharacteristic currentTimeCharacteristic = bluetoothGatt.getService(currentTimeService)
                .getCharacteristic(OmronBluetooth.currentTimeCharacteristic);

        BluetoothGattDescriptor recordDescriptor = currentTimeCharacteristic
                .getDescriptor( clientConfigDescriptor );
        recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
        writeDescriptor( recordDescriptor );

        recordDescriptor = bluetoothGatt.getService(bloodPressureService)
                .getCharacteristic(bloodPressureMeasurement)
                .getDescriptor( clientConfigDescriptor );
        recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
        writeDescriptor( recordDescriptor );
    }

    /**
     * Same descriptor sequence as the OMRON_BCM branch of enableNotificationsForType, without the
     * serial number read; it needs a connected client whose services have been discovered.
     */
    public void enableBodyCompositionNotifications() {
        BluetoothGattCharacteristic currentTimeCharacteristic = bluetoothGatt.getService(currentTimeService)
                .getCharacteristic(OmronBluetooth.currentTimeCharacteristic);

        BluetoothGattDescriptor recordDescriptor = currentTimeCharacteristic
                .getDescriptor( clientConfigDescriptor );
        recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
        writeDescriptor( recordDescriptor );

        recordDescriptor = bluetoothGatt.getService(omronOptionService)
                .getCharacteristic(recordAccessControlPoint)
                .getDescriptor( clientConfigDescriptor );
        recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
        writeDescriptor( recordDescriptor );

        recordDescriptor = bluetoothGatt.getService(omronOptionService)
                .getCharacteristic(bodyCompositionMeasurement)
                .getDescriptor( clientConfigDescriptor );
        recordDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
        writeDescriptor( recordDescriptor );
    }

    /**
     * Selects the operator byte that requestStoredRecords sends.
     */
    public enum ReportType {
        ALL_DATA,
        Last_Data
    }
}
