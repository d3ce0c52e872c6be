/*
 * Talks to one BLE sensor over GATT. connect opens the link, and service discovery queues a clock
 * write and a notification-enable descriptor write. A 500 ms timer task sends each queued
 * operation, and each finished write picks the next setup command by comparing the bytes just
 * written, ending with a settings event on EventBus. requestHistory builds one request per hour
 * and sends them one after another as the device answers, while parseCharacteristic turns
 * notifications into text records posted as real-time or stored-data events. initialize must
 * succeed before connect, and a disconnect closes the client and stops the timer.
 */
package app.ble;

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

import cht.app.tlbluetooth.event.wenxin.WenXin_isStoredDataOverEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import wenxin.WenXinBtConnectEvent;
import wenxin.WenXinSettingAlreadyEvent;
import wenxin.WenXinRealTimeDataEvent;
import org.greenrobot.eventbus.EventBus;

public class BleHistoryClient {

	private final String tag = BleHistoryClient.class.getSimpleName();
	private Context context;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Assigned by connect, cleared by close from a GATT callback and read by the timer task, hence
	 * volatile; null means no client is open.
	 */
	private volatile BluetoothGatt bluetoothGatt;
	/**
	 * Command characteristic found during service discovery; every setup and history write goes
	 * through it, with its value replaced before each write.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Descriptor of the notify characteristic, given ENABLE_NOTIFICATION_VALUE at discovery and
	 * written later by the timer task.
	 */
	private BluetoothGattDescriptor clientConfigDescriptor;

	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd,HH:mm:ss", Locale.TAIWAN);

	private byte[] stopCommand = { (byte) 0x24, (byte) 0x07, (byte) 0x01 };
	/**
	 * Filled at discovery and kept afterwards, because onCharacteristicWrite compares each written
	 * value with it to know the clock write has finished.
	 */
	private byte[] dateTimeBuffer = new byte[8];
	private byte[] intervalCommand;
	private byte[] thresholdCommand;
	
	private final byte[] resetCommand = new byte[]{
			(byte)0x24, (byte)0x04, (byte)0x00
			};
	
	/**
	 * Reused for every history request; writeHistoryRequest and the 0xFA branch of
	 * parseCharacteristic both refill all seven bytes before writing.
	 */
	private final byte[] historyRequestBuffer = new byte[7];

	private static final UUID serviceUuid =
			UUID.fromString("000055ff-0000-1000-8000-00805f9b34fb");
	
	private static final UUID commandCharacteristicUuid =
			UUID.fromString("000033f1-0000-1000-8000-00805f9b34fb");
	
	private static final UUID notifyCharacteristicUuid =
			UUID.fromString("000033f2-0000-1000-8000-00805f9b34fb");

	/**
	 * Stored records in arrival order; this same list object is posted when the queue empties, and
	 * connect and writeHistoryRequest clear it in place.
	 */
	private ArrayList historyRecords;
	/**
	 * Hour keys of the form yyyy,MM,dd,HH still to be answered; the head is the request in flight.
	 */
	private ArrayList pendingHistory;
	/**
	 * Prefix built from the last hour header, ending in a colon; every later stored record starts
	 * with it.
	 */
	private String currentDateTime;
	private Timer reconnectTimer;
	/**
	 * These flags are set on GATT callback threads and consumed on the timer thread, hence
	 * volatile; each marks one queued operation.
	 */
	private volatile boolean descriptorPending = false;
	private volatile boolean writePending = false;
	private boolean syncPending = false;
	
	/**
	 * Set by parseCharacteristic only for a real-time packet holding a reading; handleNotification
	 * reads it right after that call.
	 */
	private boolean realTimeFlag = false;
	
	private String deviceAddress;
	private String deviceName;
	
	private boolean connected = false;


    private boolean loggingEnabled = true;

	/**
	 * Out-of-range values fall back to 10: the threshold must be 0 to 250 and the interval 10 to
	 * 250, so an interval of 5 or a threshold of 300 both become 10. Each value is cast into the
	 * third byte of its command.
	 */
	public BleHistoryClient(Context context, String deviceName, int interval, int tmpShreshold) {
		this.context = context;
		this.deviceName = deviceName;

		if (tmpShreshold < 0 || tmpShreshold > 250) tmpShreshold = 10;
		if (interval >= 10 && interval <= 250) {
			intervalCommand = new byte[] { (byte) 0x24, (byte) 0x03,(byte) interval};
		} else {
			intervalCommand = new byte[] { (byte) 0x24, (byte) 0x03, (byte) 10 };
		}
		//parameter shreshold
		thresholdCommand = new byte[] { (byte) 0x24, (byte) 0x04, (byte) tmpShreshold};
	}

	/**
	 * Must return true before connect, which refuses to run while bluetoothAdapter is null. The
	 * manager is fetched once; the adapter is fetched again on every call.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				logError("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			logError("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}
	
	public boolean isConnected() {
		return connected;
	}

    public void setLoggingEnabled(boolean state) {
        loggingEnabled = state;
    }
	
	/**
	 * Returns true once an attempt has started; the outcome arrives later in
	 * onConnectionStateChange.
	 */
	public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(tag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        
     // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            // Reuse only happens while the old client is open. close nulls bluetoothGatt after
            // every disconnect.
            Log.d(tag, "Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(tag, "Device not found.  Unable to connect.");
            return false;
        }
        
        // The pending flags are cleared only when a fresh timer starts. close nulls the timer, so
        // the next connect after a disconnect starts clean.
        if (reconnectTimer == null){
        	// Daemon timer, so it does not keep the process alive; the task first runs after 500
        	// ms and then every 500 ms.
        	reconnectTimer = new Timer(true);
        	descriptorPending = false;
        	writePending = false;
        	syncPending = false;
        	reconnectTimer.schedule(new PendingWriteTask(), 500, 500);
        }    

        // Records from an earlier session are dropped before the new link starts.
        if (historyRecords == null || historyRecords.size() <= 0) {
			historyRecords = new ArrayList();
		} else {
			historyRecords.clear();
		}
             
        // Any leftover client is closed before the new one replaces it.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        deviceAddress = address;
        return true;
    }

	/**
	 * Callbacks here only set values and flags for the timer task, apart from the discovery call,
	 * the descriptor read and events.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			logInfo("UUID: " + characteristic.getUuid().toString()
					+ "...value: " + Arrays.toString(characteristic.getValue()));

			handleNotification(characteristic);
		}
		
		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// The read issued once the descriptor write completes lands here and is
			// parsed like a notification.
			handleNotification(characteristic);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// Finishes the descriptor step by reading the same characteristic; the value comes
			// back through onCharacteristicRead.
			gatt.readCharacteristic(descriptor.getCharacteristic());
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			logInfo("onCharacteristicWrite: " + characteristic.getUuid().toString()
					+ "...value: " + Arrays.toString(characteristic.getValue()));
			
			// setup sequence: date/time -> interval -> threshold -> stop command
			if(Arrays.equals(characteristic.getValue(), dateTimeBuffer)){
				writeCharacteristic.setValue(intervalCommand);
				// Only queued; the timer task sends it on its next tick.
				writePending = true;
			}else if(Arrays.equals(characteristic.getValue(), intervalCommand)){
				writeCharacteristic.setValue(thresholdCommand);
				writePending = true;
			}else if(Arrays.equals(characteristic.getValue(), thresholdCommand)){
				writeCharacteristic.setValue(stopCommand);
				writePending = true;
			}else if(Arrays.equals(characteristic.getValue(), stopCommand)){
				EventBus.getDefault().post(new WenXinSettingAlreadyEvent());
			}
		}
		
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt,
				final int status, final int connectionState) {
			super.onConnectionStateChange(gatt, status, connectionState);
			if (connectionState == BluetoothGatt.STATE_CONNECTED) {
				// The result arrives in onServicesDiscovered, which queues the setup writes.
				bluetoothGatt.discoverServices();
				connected = true;
				EventBus.getDefault().post(new WenXinBtConnectEvent(true, deviceName));
			} else if (connectionState == BluetoothGatt.STATE_DISCONNECTED) {
				connected = false;
				EventBus.getDefault().post(new WenXinBtConnectEvent(false, deviceName));
				// close cancels the timer and drops the client, so the next connect builds a fresh
				// client and timer.
				close();
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt,
				final int status) {
			super.onServicesDiscovered(gatt, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService service : gatt.getServices()) {
					logInfo("onServicesDiscovered: "
							+ service.getUuid().toString());
					
					// UUIDs are compared as text, ignoring case.
					if (service.getUuid() != null
							&& serviceUuid.toString().equalsIgnoreCase(
									service.getUuid().toString())) {
						
						for (BluetoothGattCharacteristic characteristic : service
							.getCharacteristics()) {
						
							if(commandCharacteristicUuid.toString().equalsIgnoreCase(
									characteristic.getUuid().toString())){
								// Turns on local delivery for the command characteristic; only the
								// notify characteristic also gets its descriptor written to the
								// device.
								bluetoothGatt.setCharacteristicNotification(characteristic, true);
								writeCharacteristic = bluetoothGatt.getService(serviceUuid).
										getCharacteristic(commandCharacteristicUuid);

								Calendar nowDateTime = Calendar.getInstance();
		
								// Clock packet: 0xA3, year as high byte then low byte, then month,
								// day, hour, minute, second. Calendar.MONTH counts from 0, hence
								// the +1; a year value of 300 would give bytes 1 and 44.
								dateTimeBuffer[0] = (byte) 0xA3;
								dateTimeBuffer[1] = (byte) (nowDateTime.get(Calendar.YEAR) / 256);
								dateTimeBuffer[2] = (byte) (nowDateTime.get(Calendar.YEAR) % 256);
								dateTimeBuffer[3] = (byte) (nowDateTime.get(Calendar.MONTH) + 1);
								dateTimeBuffer[4] = (byte) (nowDateTime.get(Calendar.DATE));
								dateTimeBuffer[5] = (byte) (nowDateTime.get(Calendar.HOUR_OF_DAY));
								dateTimeBuffer[6] = (byte) (nowDateTime.get(Calendar.MINUTE));
								dateTimeBuffer[7] = (byte) (nowDateTime.get(Calendar.SECOND));
								
								writeCharacteristic.setValue(dateTimeBuffer);
								// Sent by the timer task; its completion in onCharacteristicWrite
								// queues the interval command.
								writePending = true;								
							}else if (notifyCharacteristicUuid.toString().equalsIgnoreCase(
											characteristic.getUuid().toString())) {
									bluetoothGatt.setCharacteristicNotification(characteristic, true);
									
									clientConfigDescriptor =
										characteristic.getDescriptor(UUID.
												fromString("00002902-0000-1000-8000-00805F9B34FB"));
									// Only the local value is set here; the timer task writes it
									// once no characteristic write is queued.
									clientConfigDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									descriptorPending = true;
							}
						}
					}
				}
			} else {
				Log.w(tag, "onServicesDiscovered received_here: " + status);
			}
		}
	};

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange
	 * (android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public void disconnect() {
		logInfo("disconnect()");
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}

		bluetoothGatt.disconnect();
	}

	/**
	 * Both Calendars are changed: milliseconds are zeroed and startDateTime is moved past the
	 * range. Example: 10:30 to 12:00 adds 10:30, then 11:30, stops at 12:30, and requests hours 10
	 * and 11. Equal start and end still give one hour, because the loop body runs before the test.
	 */
	public void requestHistory(Calendar startDateTime, Calendar endDateTime) {
		if (startDateTime.getTimeInMillis() > endDateTime.getTimeInMillis()) {
			logError("Fail, because startDateTime larger than endDateTime");
			return;
		}
		
		startDateTime.set(Calendar.MILLISECOND, 0);
		endDateTime.set(Calendar.MILLISECOND, 0);
		
		String dateTimePattern = "yyyy,MM,dd,HH";
		DateFormat dtFormat = new SimpleDateFormat(dateTimePattern, Locale.TAIWAN);

		ArrayList historyRequests = new ArrayList();		
				
		// one request per hour in the range
		do {				
			historyRequests.add(dtFormat.format(startDateTime.getTime()));			
			startDateTime.add(Calendar.HOUR_OF_DAY, 1);
		} while (startDateTime.getTimeInMillis() < endDateTime.getTimeInMillis());
		
		logError("getHistoryData : " + Arrays.toString(historyRequests.toArray()));
		writeHistoryRequest(historyRequests);
	}
	
	/**
	 * Replaces any queue in progress and sends its first hour at once rather than through the
	 * timer; later hours are sent from parseCharacteristic as the device answers. With no client
	 * open, the queue is stored but nothing is sent.
	 */
	private void writeHistoryRequest(ArrayList historyRequests) {	
		if (historyRecords == null || historyRecords.size() <= 0) {
			historyRecords = new ArrayList();
		} else {
			historyRecords.clear();
		}
		
		pendingHistory = historyRequests;
		if (bluetoothGatt == null) return;
		
		String[] historyTime = ((String) historyRequests.get(0)).split(",");
		int year = Integer.parseInt(historyTime[0]);
		int month = Integer.parseInt(historyTime[1]);
		int day = Integer.parseInt(historyTime[2]);
		int hour = Integer.parseInt(historyTime[3]);
		
		// Request packet: 0x24, 0x01, year high and low byte, month, day, hour, parsed from a
		// yyyy,MM,dd,HH key.
		historyRequestBuffer[0] = (byte) 0x24;
		historyRequestBuffer[1] = (byte) 0x01;	
		historyRequestBuffer[2] = (byte) (year / 256);
		historyRequestBuffer[3] = (byte) (year % 256);
		historyRequestBuffer[4] = (byte) month;
		historyRequestBuffer[5] = (byte) day;
		historyRequestBuffer[6] = (byte) hour;
		
		writeCharacteristic.setValue(historyRequestBuffer);
		bluetoothGatt.writeCharacteristic(writeCharacteristic);		
	}
	
	/**
	 * Dispatches on bytes 0 and 1. The stored-data branches fill historyRecords and advance the
	 * history queue; only the real-time branch returns a decoded string, and every other packet
	 * gets the fixed text at the end.
	 */
	private String parseCharacteristic(
			final BluetoothGattCharacteristic characteristic) {
		
		StringBuilder tmpSB;
		Calendar nowTime = Calendar.getInstance();
		String ret = "";
		
		// Cleared on every call, so a true value left from an earlier packet never reaches
		// handleNotification.
		realTimeFlag = false;
		
		Integer commandCode = characteristic.getIntValue(
				BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		Integer errorCode = characteristic.getIntValue(
				BluetoothGattCharacteristic.FORMAT_UINT8, 1);
		
		if (commandCode == 0x24 && errorCode == 0x01) {		
			// Hour header: year from bytes 2 and 3, then month, day and hour, giving a prefix like
			// yyyy-MM-dd,HH: for the records that follow.
			Integer year = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 2) * 256
					+ characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 3);
			Integer month = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 4);
			Integer date = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 5);
			Integer hour = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 6);
			
			currentDateTime = 
			String.format(Locale.TAIWAN, "%04d", year) + "-" + 
			String.format(Locale.TAIWAN, "%02d", month) + "-" + 
			String.format(Locale.TAIWAN, "%02d", date) + "," + 
			String.format(Locale.TAIWAN, "%02d", hour) + ":";
			
		} else if (commandCode == 0x24 && errorCode == 0x02) {
			int iteration = 0;
			int temp = 0;
			int humidity = 0;
			int co2 = 0;
			
			tmpSB = new StringBuilder();
			int currentHour = -1;
			int currentMinute = -1;
			
			// three 6-byte records per packet
			for (iteration = 0; iteration < 3; iteration++){
				
				tmpSB.setLength(0);
				
				// Record n starts at byte 6n+2: hour, minute, temp, two-byte humidity with the
				// high byte first, then co2, so the three records span bytes 2 to 19.
				currentHour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 2);						
				currentMinute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 3);
				temp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 4);					
				humidity = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 5) * 256 
						+ characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 6);
				co2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6 * iteration + 7);
				
				// A record of all 0xFF becomes -1 for every field after the prefix; if only the
				// readings are 0xFF, hour and minute are kept and the readings become -1.
				if (currentHour == 0xFF && currentMinute == 0xFF && temp == 0xFF 
						&& humidity == 0xFFFF && co2 == 0xFF) {
					tmpSB.append(currentDateTime);
					tmpSB.append("-1").append(":").append("-1").
						append(",").append("-1").append(",").append("-1").append(",").append("-1");
				} else {
					
					if (temp == 0xFF && humidity == 0xFFFF && co2 == 0xFF) {
						temp = -1;
						humidity = -1;
						co2 = -1;
					} 
					// With a prefix ending in 10: and a record at 10:05 holding 25, 600 and 3, the
					// text ends in 10:10:05,25,600,3.
					tmpSB.append(currentDateTime).append(String.format(Locale.TAIWAN, "%02d", currentHour)).
					append(":").append(String.format(Locale.TAIWAN, "%02d", currentMinute)).
						append(",").append(temp).append(",").append(humidity).
						append(",").append(co2);
				}
				
				historyRecords.add(tmpSB.toString());
				ret = tmpSB.toString();
				
				logInfo(ret);
			}
			
			
		} else if (commandCode == 0x24 && errorCode == 0xFA) { //not found or already transmit
			logInfo("Data transmit already or not found data");
			// The device has answered for the head hour, so it is dropped before the next one is
			// sent.
			if (pendingHistory != null) pendingHistory.remove(0);
			
			if (pendingHistory != null && pendingHistory.size() > 0) {
				
				String[] historyTime = ((String) pendingHistory.get(0)).split(",");
				int year = Integer.parseInt(historyTime[0]);
				int month = Integer.parseInt(historyTime[1]);
				int day = Integer.parseInt(historyTime[2]);
				int hour = Integer.parseInt(historyTime[3]);
				
				historyRequestBuffer[0] = (byte) 0x24;
				historyRequestBuffer[1] = (byte) 0x01;	
				historyRequestBuffer[2] = (byte) (year / 256);
				historyRequestBuffer[3] = (byte) (year % 256);
				historyRequestBuffer[4] = (byte) month;
				historyRequestBuffer[5] = (byte) day;
				historyRequestBuffer[6] = (byte) hour;
				
				writeCharacteristic.setValue(historyRequestBuffer);
				bluetoothGatt.writeCharacteristic(writeCharacteristic);		
			} else {
				// Queue empty: the collected records are posted with the device name.
				EventBus.getDefault().post(new WenXin_isStoredDataOverEvent(historyRecords, deviceName));
			}
		} else if (commandCode == 0xA3) { // ACK for Set DateTime
			logInfo("ACK: DateTime already set");	
		} else if (commandCode == 0x24 && errorCode == 0x80) { // real-time reading
			
			int i;
			// Real-time packet: bytes 2 to 8 hold year (two bytes), month, day, hour, minute and
			// second; bytes 9 to 12 hold temp, two-byte humidity and co2.
			Integer[] cmd = new Integer[13];					
			for (i = 0; i < 13; i++) {
				cmd[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
			}		
			Integer year = cmd[2] * 256 + cmd[3];
			Integer month = cmd[4];
			Integer date = cmd[5];
			Integer hour = cmd[6];
			Integer minute = cmd[7];
			Integer second = cmd[8];
			Integer tmp = cmd[9];
			Integer humidity = cmd[10] * 256 + cmd[11];
			Integer co2 = cmd[12];
			
			// convert to DateTime string
			nowTime.set(Calendar.YEAR, year);
			// Calendar months count from 0, so device month 1 is stored as 0.
			nowTime.set(Calendar.MONTH, month - 1);
			nowTime.set(Calendar.DAY_OF_MONTH, date);
			
			nowTime.set(Calendar.HOUR_OF_DAY, hour);
			nowTime.set(Calendar.MINUTE, minute);
			nowTime.set(Calendar.SECOND, second);
			
			nowTime.set(Calendar.MILLISECOND, 0);
			
			tmpSB = new StringBuilder();
			ret = dateTimeFormat.format(nowTime.getTime());
			tmpSB.append(ret);
			
			// All-0xFF readings become -1 and leave realTimeFlag false, so handleNotification
			// posts the event with false.
			if (tmp == 0xFF && humidity == 0xFFFF && co2 == 0xFF) {
				
				tmpSB.append(",-1,-1,-1");
			} else{
				realTimeFlag = true;
				tmpSB.append(",").append(tmp).append(",").append(humidity).
						append(",").append(co2);					
			}			
			ret = tmpSB.toString();
			return ret;
		} 
		return "Not real-time Data";
	}
	
	private void handleNotification(
			final BluetoothGattCharacteristic characteristic) {
		// Only values from the notify characteristic are decoded; reads and notifications from the
		// command characteristic stop here.
		if (notifyCharacteristicUuid.equals(characteristic.getUuid())) {
			Integer commandCode = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			Integer errorCode = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			// Real-time packets are posted at once with the flag that parseCharacteristic just
			// set; every other packet is handled inside parseCharacteristic.
			if (commandCode == 0x24 && errorCode == 0x80) {
				String ret = parseCharacteristic(characteristic);
				if(realTimeFlag) EventBus.getDefault().post(new WenXinRealTimeDataEvent(ret, true, deviceName));
				else EventBus.getDefault().post(new WenXinRealTimeDataEvent(ret, false, deviceName));
			} else {
				parseCharacteristic(characteristic);
			}
		}
	}

	/**
	 * Both helpers go quiet after setLoggingEnabled(false); the direct Log.w and Log.d calls
	 * elsewhere do not.
	 */
	private void logError(final String text) {
		if (loggingEnabled) {
			Log.e(tag, text);
		}
	}
	private void logInfo(final String text) {
		if (loggingEnabled) {
			Log.i(tag, text);
		}
	}

	// Performs queued characteristic and descriptor writes from the timer thread.
	private class PendingWriteTask extends TimerTask{
		/**
		 * Sends at most one GATT operation per tick, and a queued characteristic write always goes
		 * before the descriptor write.
		 */
		@Override
		public void run() {
			// The volatile field is read once, so a concurrent close cannot null it between the
			// check and the call.
			final BluetoothGatt gatt = bluetoothGatt;
			if (gatt == null) return;
			if(writePending){					
				// Each flag is cleared before its write, so each queued operation is sent once.
				writePending = false;
				gatt.writeCharacteristic(writeCharacteristic);
				return;
			}
			if (descriptorPending) {
				descriptorPending = false;					
				gatt.writeDescriptor(clientConfigDescriptor);					
			}
		}		
	}
	
	/**
	 * Stops the timer and releases the client; called from the disconnect callback as well as by
	 * callers, and returns early when no client is open.
	 */
	public void close() {
		logInfo("close()");
		if (bluetoothGatt == null) {
			return;
		}
		
		if (reconnectTimer != null){
			reconnectTimer.cancel();
			reconnectTimer.purge();
			reconnectTimer = null;
		}
		
		bluetoothGatt.close();
		bluetoothGatt = null;
	}
	
}
