/*
 * Reads stored measurements from a Bluetooth device through one of three clients, chosen by
 * connect type, and returns the readings as one delimited string. startOrFetchData is called
 * twice: the first call registers on EventBus, builds the client and connects, and a later call,
 * made while inProgress is true, formats whatever is in results. Between those calls, EventBus
 * events drive the transfer. ConnectTypeHolder sets the cutoff time and starts the client. For
 * ForaBleClient, a count event starts paced time and record requests; the other clients push
 * readings and then a finish event. Only readings timestamped after the cutoff are kept, and
 * transferDone signals that results is final.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.Subscribe;
import com.norvato.bluetoothtool.Enum.ConnectType;
import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;
import connection.ConnectStatus;
import connection.ConnectTypeHolder;
import org.greenrobot.eventbus.EventBus;
import dorronex.ForaBleClient;
import fora.ForaTimeDataEvent;
import fora.ForaDataEvent;
import fora.ForaStorageCountEvent;
import bluetooth.gatt.GattClient;
import holder.NoDataEvent;
import holder.TextHolder;
import app.bluetooth2.BleDeviceManager;
import omron.OmronDataEvent;
import omron.OmronFinishEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDataCollector {
    private static final String TAG = "";
    /**
     * Number of one-second timer ticks with no record received before the current request is sent
     * again.
     */
    private final int retryLimit = 2;
    private Context context;
    private ConnectType connectType;
    private BleDeviceManager omronDevice;
    private ForaBleClient foraDevice;
    private GattClient glmDevice;
    private Timer retryTimer;
    private String startTime;
    /**
     * Raw reading strings, each beginning with a 19-character "yyyy-MM-dd HH:mm:ss" timestamp;
     * every event handler writes to this list, and each finish path replaces it with the sorted
     * list.
     */
    private ArrayList results;
    private boolean inProgress;
    /**
     * Index of the next stored record to ask the ForaBleClient for; it advances once per record
     * event, even when that record is filtered out.
     */
    private int requestIndex;
    /**
     * Copy of requestIndex taken when the time reply arrives; a record event is processed only if
     * it is not behind requestIndex.
     */
    private int resultIndex;
    private boolean busy;
    /**
     * Record count reported by the device; the transfer ends when requestIndex reaches it.
     */
    private int expectedCount;
    private boolean transferDone;
    private int retryCount = retryLimit;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
    /**
     * Holds the cutoff time that isFutureTime compares against; DeviceAlreadySettingNotification
     * sets it before any reading arrives.
     */
    private  Calendar calendar = Calendar.getInstance();

    public DeviceDataCollector(Context context) {
        this.context = context;
        inProgress = false;
    }

    /**
     * True when the reading is strictly later than the cutoff: with a cutoff of 10:00:00, a
     * reading at 10:00:01 on the same day is kept and one at 10:00:00 is not. If parsing fails,
     * dateCalendar stays at the current time, so the answer becomes whether the cutoff is in the
     * past.
     */
    private boolean isFutureTime(String dateString) {
        Calendar dateCalendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(dateString);
            Objects.requireNonNull(date);
            dateCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.compareTo(dateCalendar) < 0;
    }

    /**
     * Sorts in place, newest first, and returns the same list. A string shorter than 19 characters
     * makes substring throw. The comparator never returns 0: equal timestamps give -1, and a parse
     * failure gives 1.
     */
    private ArrayList sortByTime(ArrayList<String> list) {
        Collections.sort(list, new Comparator() {
            public int compareStrings(String str1, String str2) {
                String substr1 = str1.substring(0, 19);
                String substr2 = str2.substring(0, 19);
                try {
                    return dateFormat.parse(substr1).before(dateFormat.parse(substr2)) ? 1 : -1;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 1;
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareStrings((String) o1, (String) o2);
            }
        });

        return list;
    }

    /**
     * Runs once the client reports the device is set up. It blocks the posting thread for one
     * second, then loads the cutoff from startTime. If parsing fails, calendar keeps its previous
     * value, which is the construction time on first use.
     */
    @Subscribe
    public void DeviceAlreadySettingNotification(final ConnectTypeHolder data) {
        busy = true;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (startTime == null) {
                Date date = dateFormat.parse("");
                calendar.setTime(date);
            } else {
                Date date = dateFormat.parse(startTime);
                calendar.setTime(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Needs the list created by the first startOrFetchData call; earlier readings are
        // discarded so that a repeated setup starts from empty.
        results.clear();

        switch (data.getConnectType()) {
            case FORA_MD6:
            case FORA_BPM:
            case FORA_D40:
            case FORA_GD40:
            case FORA_HTM:
            case FORA_TD8255:
                // Each client call runs on its own thread so the EventBus delivery thread returns
                // at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        foraDevice.startSession();
                    }
                }).start();
                break;
            case GATT_BPM:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        omronDevice.enableNotifications();
                    }
                }).start();
                break;
            case OMRON_BCM:

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        omronDevice.enableDataNotifications();
                    }
                }).start();
                break;

            case GATT_GLM:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        glmDevice.enableNotifications();
                    }
                }).start();

            default:
                break;
        }
    }

    @Subscribe
    public void isBluetoothConnectNotification(ConnectStatus connectStatus) {
        if (!connectStatus.getConnected()) {
            busy = false;
        }
    }

    /**
     * For the FORA_* types, the retry timer is stopped before disconnecting so that no request
     * thread fires against a closed client.
     */
    public void disconnect() {
        switch (connectType) {
            case FORA_D40:
            case FORA_TD8255:
            case FORA_BPM:
            case FORA_GD40:
            case FORA_MD6:
            case FORA_HTM:
                if (retryTimer != null) {
                    retryTimer.purge();
                    retryTimer.cancel();
                    retryTimer = null;
                }
                if (foraDevice != null) {
                    foraDevice.disconnect();
                }
                break;
            case OMRON_BCM:
            case GATT_BPM:
                if (omronDevice != null) {
                    omronDevice.disconnect();
                }
                break;
            case GATT_GLM:
                if (glmDevice != null) {
                    glmDevice.disconnect();
                }
            default:

                break;

        }
    }

    /**
     * Unregisters first so no further events reach this object. For the FORA_* types only the
     * retry timer is stopped; the client itself is not disconnected here.
     */
    public void close() {
        EventBus.getDefault().unregister(this);
        switch (connectType) {
            case GATT_BPM:
            case OMRON_BCM:
                if (omronDevice != null) {
                    omronDevice.disconnect();
                }
                break;
            case FORA_D40:
            case FORA_TD8255:
            case FORA_BPM:
            case FORA_MD6:
            case FORA_GD40:
            case FORA_HTM:
                if (retryTimer != null) {
                    retryTimer.purge();
                    retryTimer.cancel();
                    retryTimer = null;
                }
                break;
            case GATT_GLM:
                if (glmDevice != null) {
                    glmDevice.disconnect();
                }
                break;
            default:

                break;
        }
    }

    /**
     * connectType and startTime are overwritten on every call. The first call returns an empty
     * string and starts the connection. The next call clears inProgress, so the call after that
     * starts a new session.
     */
    public String startOrFetchData(String BluetoothAddress, String VendorId, String time) {
        connectType = ConnectType.getConnectTypeFromStrValue(VendorId);
        startTime = time;
        if (!inProgress) {
            EventBus.getDefault().register(this);
            requestIndex = 0;
            results = new ArrayList<String>();
            busy = false;
            transferDone = false;
            inProgress = true;

            switch (connectType) {
                case FORA_MD6:
                case FORA_D40:
                case FORA_GD40:
                case FORA_BPM:
                case FORA_HTM:
                case FORA_TD8255:
                    foraDevice = new ForaBleClient(context, connectType);
                    // On failure the method still returns with inProgress set to true, so the
                    // following call goes to the formatting branch with an empty results list.
                    if (!foraDevice.initialize()) {
                        Log.e(TAG, "Fora Fail!!!");
                        break;
                    } else {
                        foraDevice.connect(BluetoothAddress);
                    }
                    break;
                case OMRON_BCM:
                case GATT_BPM:
                    omronDevice = new BleDeviceManager(context, connectType);
                    if (!omronDevice.initialize()) {
                        Log.e(TAG, "OMRON Fail!!!");
                        break;
                    } else {
                        omronDevice.connect(BluetoothAddress);
                    }
                    break;
                case GATT_GLM:
                    glmDevice = new GattClient(context, connectType);
                    if (!glmDevice.initialize()) {
                        Log.e(TAG, "Roche Fail!!!");
                        break;
                    } else {
                        glmDevice.connect(BluetoothAddress);
                    }
                    break;


            }
            return "";
        } else {
            // Each record is appended with a trailing ';' and prefixed by a count: three readings
            // r1, r2 and r3 give the count 3 followed by "r1;r2;r3;".
            inProgress = false;
            transferDone = false;
            StringBuilder rawData = new StringBuilder();
            for (Object string : results) {
                rawData.append(string);
                rawData.append(";");
            }
            switch (connectType) {
                case FORA_MD6:
                    return "" + results.size() + "" + rawData.toString();
                case FORA_D40: {
                    // FORA_D40 splits results into two groups using the two contains tests, each
                    // group with its own count. A record that matches the first test is never
                    // counted in the second.
                    StringBuilder rawDataD40 = new StringBuilder();
                    StringBuilder rawDataD40B = new StringBuilder();
                    int dataCount = 0;
                    int dataCountB = 0;
                    for (Object object : results) {
                        String string = (String) object;
                        if (string.contains("")) {
                            rawDataD40.append(string);
                            rawDataD40.append(";");
                            dataCount++;
                        } else if (string.contains("")) {
                            rawDataD40B.append(string);
                            rawDataD40B.append(";");
                            dataCountB++;
                        }
                    }
                    return "" + dataCount + "" + rawDataD40.toString() + "" + dataCountB + "" + rawDataD40B.toString();
                }
                case FORA_TD8255:
                    return "" + results.size() + "" + rawData.toString();
                case FORA_HTM:
                    return "" + results.size() + "" + rawData.toString();
                case FORA_GD40:
                case GATT_GLM:
                    return "" + results.size() + "" + rawData.toString();
                case FORA_BPM:
                    return "" + results.size() + "" + rawData.toString();
                case GATT_BPM:
                    return "" + results.size() + "" + rawData.toString();
                case OMRON_BCM:
                    return "" + results.size() + "" + rawData.toString();
            }
        }
        return "";
    }

    public boolean isTransferDone() {
        return transferDone;
    }

    /**
     * Compares against bonded devices only, by exact and case-sensitive string equality of the
     * address.
     */
    public boolean isPaired(String BluetoothAddress) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bluetoothDevice : pairedDevices)
            if (bluetoothDevice.getAddress().equals(BluetoothAddress))
                return true;

        return false;
    }

    /**
     * Handles one record answer from ForaBleClient. The record is added only if it is valid and
     * newer than the cutoff, but requestIndex advances either way. For example, with expectedCount
     * 3, the records at indexes 0, 1 and 2 bring requestIndex to 3, which ends the transfer.
     */
    @Subscribe
    public void onForaDataNotification(ForaDataEvent response) {
        if (response.isValid()) {
            Log.i(TAG, response.getData());
        } else {
            Log.i(TAG, response.getData() + "(此筆為無效數據)");
        }

        // A reply that arrives after requestIndex has already moved past the index captured by the
        // time event, such as a duplicate answer to a retried request, is ignored.
        if (resultIndex < requestIndex) {
            return;
        }
        String substr = response.getData().substring(0, 19);
        if (isFutureTime(substr) && response.isValid()) {
            results.add(response.getData());
        }
        requestIndex++;

        // Resets the retry countdown so the timer does not re-request while records keep arriving.
        retryCount = retryLimit;
        if (requestIndex != expectedCount) {
            try {
                // Sleeps 100 ms on the delivery thread before asking for the next record's time.
                Thread.sleep(100);
                new DataRequestThread(requestIndex, ForaGlobalVariable.doGetTime).start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            // Last record: the device clock is synced, the timer is stopped, and results are
            // ordered newest first before transferDone is raised.
            foraDevice.syncClock();
            retryTimer.purge();
            retryTimer.cancel();
            retryTimer = null;
            results = sortByTime(results);
            transferDone = true;
            Log.i(TAG, "Fora Data transmit Over");
        }

    }

    /**
     * Starts the per-record loop. The daemon timer first fires after 1000 ms and then every 1000
     * ms; retryCount falls from 2, so after two ticks with no record the time request for the
     * current requestIndex is sent again. A count of 0 finishes at once with an empty list.
     */
    @Subscribe
    public void onForaStorageNumberOfDataNotification(ForaStorageCountEvent response) {
        expectedCount = response.getCount();

        if (expectedCount != 0) {
            retryTimer = new Timer(true);
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryCount--;
                    if (retryCount == 0) {
                        Log.i(TAG, "retry to call doGetTime");
                        new DataRequestThread(requestIndex, ForaGlobalVariable.doGetTime).start();
                        retryCount = retryLimit;
                    }
                }
            }, 1000, 1000);
            new DataRequestThread(requestIndex, ForaGlobalVariable.doGetTime).start();
        } else {
            transferDone = true;
        }
    }

    /**
     * Second step of each record: once the time reply for requestIndex arrives, the index is
     * captured in resultIndex and the record at that same index is requested.
     */
    @Subscribe
    public void onForaTimeDataNotification(ForaTimeDataEvent response) {
        try {
            Thread.sleep(100);
            resultIndex = requestIndex;
            new DataRequestThread(requestIndex, ForaGlobalVariable.doGetResult).start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onOmronBCMFinishNotification(OmronFinishEvent response) {
        Log.i(TAG, "Omron Data over");
        results = sortByTime(results);
        transferDone = true;
    }

    @Subscribe
    public void onOmronDataNotification(OmronDataEvent response) {
        Log.i(TAG, response.getData());
        String substr = response.getData().substring(0, 19);
        if (isFutureTime(substr) && !results.contains(response.getData())) {
            results.add(response.getData());
        }
    }

    @Subscribe
    public void onRocheDataNotification(TextHolder response) {
        Log.i(TAG, response.getValue());
        String substr = response.getValue().substring(0, 19);
        if (isFutureTime(substr) && !results.contains(response.getValue())) {
            results.add(response.getValue());
        }
    }

    @Subscribe
    public void onRocheFinishNotification(NoDataEvent response) {
        Log.i(TAG, "Roche Data transmit over");
        results = sortByTime(results);
        transferDone = true;
    }

    /**
     * Takes a snapshot of the index at construction, so later changes to the outer requestIndex do
     * not affect a request already queued. The client call then runs off the event thread.
     */
    private class DataRequestThread extends Thread {
        int requestIndex;
        ForaGlobalVariable requestType;

        public DataRequestThread(int _requestIndex, ForaGlobalVariable _requestType) {
            requestIndex = _requestIndex;
            requestType = _requestType;
        }

        @Override
        public void run() {
            super.run();
            switch (requestType) {
                case doGetTime:
                    foraDevice.requestReadingAt(requestIndex);
                    break;
                case doGetResult:
                    foraDevice.requestRecordByIndex(requestIndex);
                    break;
            }
        }
    }
}
