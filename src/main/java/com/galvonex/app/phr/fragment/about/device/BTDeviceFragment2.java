/*
 * Lists the user's stored personal Bluetooth devices from a cursor loader and runs three device
 * flows started from the list: pairing through DeviceConnector, reading measurements through
 * DataCollector, and reading history through BleHistoryClient for devices whose category contains
 * "arbor". Each flow records the row it works on in pairingDevice, readingDevice or wenXinDevice
 * and moves forward when an EventBus event arrives. For pairing and reading, TimeoutHandler
 * messages 2001 to 2004 undo the same state if the event does not come first. A processing dialog,
 * found by the tag TAG10 plus "processing", is shown when a flow starts and dismissed on failure,
 * on timeout, or when upload and queue events report completion. Personal device data is requested
 * from the server once location permission is held, and the stored device list is sent back when
 * the view is destroyed.
 */
package com.galvonex.app.phr.fragment.about.device;

import app.phr.adapter.PersonalBtDeviceAdapter;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.ble.BleHistoryClient;
import app.bluetooth3.DataCollector;
import app.bluetooth3.DeviceConnector;
import org.greenrobot.eventbus.EventBus;
import app.event.BluetoothFragmentEvent;
import app.event.GoogleFitSyncEvent;
import app.event.HomeEvent;
import app.event.QueueFinishedEvent;
import fora.ForaDeleteDataEvent;
import fora.ForaTurnOffEvent;
import app.health.DebouncedClickListener;
import app.health.FlagHolder;
import app.health.StepSyncManager;
import app.health.UploadTask;
import bluetooth.ConnectResult;
import bluetooth.MeasurementReport;
import app.model.DataRow;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;
import wenxin.WenXinBtConnectEvent;
import wenxin.WenXinRealTimeDataEvent;
import wenxin.WenXinSettingAlreadyEvent;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import com.norvato.bluetoothtool.Enum.ConnectType;
import cht.app.tlbluetooth.event.wenxin.WenXin_isStoredDataOverEvent;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the click listener for the header views, the loader callback for loader id 1, and the
 * adapter's per-row listener, which calls onSynchronize to read a device and onGuide to open its
 * detail page.
 */
public class BTDeviceFragment2 extends PHRBaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, PersonalBtDeviceAdapter.PersonalDeviceClickListener {

    /**
     * Used both as the log tag and as the prefix of the processing dialog's fragment tag, so
     * changing it changes which dialog showProcessingDialog and dismissProcessingDialog find.
     */
    final static String TAG10 = "BTDeviceFragment2";
    private ConstraintLayout backLayout, topLayout, layoutA, layoutB, googleFitLayout;
    private TextView statusView, lastSyncText;
    private ImageView addButton;
    private ListView deviceList;
    private PersonalBtDeviceAdapter deviceAdapter;
    private ImageView deviceIcon;
    private ProgressDialogFragment progressDialog;
    private DataCollector foraConnection;
    /**
     * Package-visible so TimeoutHandler can close and clear it; null means no pairing connection
     * is open.
     */
    DeviceConnector pairingClient;
    private BleHistoryClient wenXinClient;
    public TimeoutHandler timeoutHandler;
    /**
     * Holds the fragment weakly and cancels one flow per message code: 2001 pairing, 2003 reading,
     * 2002 and 2004 the steps that follow a successful read. Each code is posted with a delay and
     * removed by the handler of the matching event, so whichever of the event and the delay comes
     * first decides the outcome.
     */
    public static class TimeoutHandler extends Handler {
        /**
         * Declared as a raw WeakReference, which is why every use below casts the result of get()
         * to BTDeviceFragment2.
         */
        private final WeakReference fragmentRef;
        public TimeoutHandler(BTDeviceFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by showPairDialog with connectTimeout and removed by
                // onPairResultNotification; on expiry it closes the connection, shows the same
                // string resource as the failed-pair toast, and clears the row's pairing flag.
                case 2001: { //pairing
                    Log.e(TAG10, "(handleMessage) paired timeout");
                    if(((BTDeviceFragment2)fragmentRef.get()).pairingClient != null) {
                        ((BTDeviceFragment2)fragmentRef.get()).pairingClient.disconnect();
                        ((BTDeviceFragment2)fragmentRef.get()).pairingClient = null;
                    }
                    Toast.makeText(((BTDeviceFragment2)fragmentRef.get()).getActivity(),
                            ((BTDeviceFragment2)fragmentRef.get()).getActivity().getString(2131887200),
                            Toast.LENGTH_LONG).show();
                    ((BTDeviceFragment2)fragmentRef.get()).updatePairing(((BTDeviceFragment2)fragmentRef.get()).pairingDevice, false);
                    ((BTDeviceFragment2)fragmentRef.get()).pairingDevice = null;
                    break;
                }
                // Posted after a successful read when isDeleteData is 0, and again after the
                // delete event; on expiry only the connection and readingDevice are dropped, since
                // onReadResultNotification already cleared the row's getting flag.
                case 2002: { //fora turn off
                    Log.e(TAG10, "(handleMessage) fora turn off timeout");
                    if(((BTDeviceFragment2)fragmentRef.get()).foraConnection != null) {
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection.disconnect();
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection = null;
                    }
                    ((BTDeviceFragment2)fragmentRef.get()).readingDevice = null;
                    break;
                }
                // Posted by startReading with processingTimeout and removed by
                // onReadResultNotification; on expiry it undoes everything startReading set up:
                // connection, toast, row flag, readingDevice and dialog.
                case 2003: { //bluetooth read
                    Log.e(TAG10, "(handleMessage) bluetooth read timeout");
                    if(((BTDeviceFragment2)fragmentRef.get()).foraConnection != null) {
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection.disconnect();
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection = null;
                    }
                    Toast.makeText(((BTDeviceFragment2)fragmentRef.get()).getActivity(), "資料讀取逾時", Toast.LENGTH_LONG).show();
                    ((BTDeviceFragment2)fragmentRef.get()).updateGettingValue(((BTDeviceFragment2)fragmentRef.get()).readingDevice, false);
                    ((BTDeviceFragment2)fragmentRef.get()).readingDevice = null;
                    ((BTDeviceFragment2)fragmentRef.get()).dismissProcessingDialog();
                    break;
                }
                // Posted just before the time-sync step of the delete path and removed by
                // onForaDeleteDataNotification, which swaps it for the 2002 timeout.
                case 2004: { //fora delete
                    Log.e(TAG10, "(handleMessage) fora delete timeout");
                    if(((BTDeviceFragment2)fragmentRef.get()).foraConnection != null) {
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection.disconnect();
                        ((BTDeviceFragment2)fragmentRef.get()).foraConnection = null;
                    }
                    Toast.makeText(((BTDeviceFragment2) fragmentRef.get()).getContext(), 2131886314, Toast.LENGTH_LONG).show();
                    ((BTDeviceFragment2)fragmentRef.get()).readingDevice = null;
                    break;
                }
            }
        }
    }
    /**
     * Delays in milliseconds: 20 s for a pairing result, 30 s for a read result (also handed to
     * the processing dialog), and 10 s for each step after a read.
     */
    private final int connectTimeout = 20000, readyTimeout = 10000, processingTimeout = 30000, deleteTimeout = 10000;
    /**
     * Returns early when a dialog with the tag is already attached, so repeated calls from the
     * several flows do not stack dialogs. Creation happens on the UI thread, and any exception is
     * logged and sent to Crashlytics rather than thrown.
     */
    private void showProcessingDialog() {
        Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG10 + "processing");
        if(dialog != null)
            return;

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle args = new Bundle();
                            args.putString("message", getString(2131887834));
                            args.putInt("color", getResources().getColor(2131099721));
                            progressDialog.setArguments(args);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG10 + "processing", processingTimeout);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
            }
        });
    }
    /**
     * Looks up the dialog by the same tag and dismisses its Dialog; it does nothing when no such
     * fragment exists. Package-visible so TimeoutHandler can call it.
     */
    final void dismissProcessingDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG10 + "processing");
                            if(dialog != null && dialog instanceof DialogFragment)
                                ((DialogFragment)dialog).getDialog().dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
            }
        });
    }
    /**
     * Casts the activity to MainActivity, so this fragment must be hosted by MainActivity.
     */
    final void showGetValueFailed() {
        runWhenActivityReady((activity) -> {
            ((MainActivity)activity).addFullContentFragment(new GetValueFailedFragment());
        });
    }

    /**
     * Marks the first stored row whose MAC matches ignoring case and then redraws the list.
     * storedDevices and device must be non-null; storedDevices is null until the loader delivers
     * rows, and again after it delivers none.
     */
    private void updateGettingValue(UploadPersonalBTDeviceDataParam.PersonBTDevice device, boolean isGetting) {
        for(UploadPersonalBTDeviceDataParam.PersonBTDevice dev : storedDevices) {
            if(dev.getBtmacaddress().equalsIgnoreCase(device.getBtmacaddress())) {
                dev.setGettingValue(isGetting?1:0);
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Checks network, Bluetooth and location in that order; the first one that is off shows its
     * dialog and stops, and only when all three pass does the read begin.
     */
    @Override
    public void onSynchronize(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        Log.d(TAG10, "doGetValue device:"+ device.getCategoryname());
        if(!HBApplication.isNetworkConnected(HBApplication.getInstance()))
            showWirelessDisabled();
        else if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
            showBluetoothDisabled();
        else if(!isLocationEnabled())
            showLocationDisabled();
        else
            handleDeviceGetValue(device);
    }
    /**
     * True when either the GPS or the network provider is on; false when no LocationManager is
     * returned.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }
    /**
     * Cancelable; the second button opens the system location settings.
     */
    private void showLocationDisabled() {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(2131886324));
        dialog.setMessage(getString(2131886323));
        dialog.setLastTwoButtons(getString(2131886432), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }, getString(2131886320),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
    /**
     * Not cancelable, so the user must pick a button; the second opens the Bluetooth settings.
     */
    private void showBluetoothDisabled() {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(2131887210));
        dialog.setMessage(getString(2131887492));
        dialog.setLastTwoButtons(getString(2131887209), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }, getString(2131886320),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
    /**
     * Unlike the location and Bluetooth dialogs, here the first button opens the settings screen
     * and the second only closes.
     */
    private void showWirelessDisabled() {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(2131886447));
        dialog.setMessage(getString(2131886446));
        dialog.setLastTwoButtons(getString(2131886437), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        dialog.dismiss();
                    }
                }, getString(2131886438),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
    /**
     * Chooses a path by category. "arbor" devices connect through BleHistoryClient. Other devices
     * must already be bonded: those whose category name carries the fixed marker are first asked
     * whether to delete data on the device, the rest go straight to startReading, and unbonded
     * ones get the pairing dialog.
     */
    private void handleDeviceGetValue(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        if (device.getCategory().contains("arbor")) {
            showProcessingDialog();
            updateGettingValue(device, true);

            String logContent = "(IB101)";
            logContent += "\nmacAddress: "+ device.getBtmacaddress();
            logContent += "\nconnectType: "+ device.getConnect();
            logContent += "\ndeviceName: " + device.getCategoryname() + " " + device.getItem();
            logContent += "\nserialNumber: " + device.getSerialNumber();
            logContent += "\ndataSyncTime: " + device.getDatasynctime();
            Log.e(TAG10, logContent);

            // the last two bytes of the MAC address, without the separator
            String serialNumber = device.getBtmacaddress();
            // Example: "AA:BB:CC:DD:EE:FF" gives "EE:FF" and then "EEFF"; the MAC must have at
            // least five characters or substring throws.
            serialNumber = serialNumber.substring(serialNumber.length() - 5).replace(":","");
            // Set before the client is built because the setting-ready, connect and history events
            // all read wenXinDevice to decide which row to update and upload.
            wenXinDevice = device;

            wenXinClient = new BleHistoryClient(HBApplication.getInstance().getApplicationContext(), serialNumber, 250, 30);
            wenXinClient.setLoggingEnabled(true);
            // Only a disconnect seen while this is true counts as a failed attempt in
            // onWenXin_isBTConnectEventNotification; it is cleared on init failure, on that
            // failure, and before the deliberate disconnect once history arrives.
            waitingForWenXin = true;

            // connect runs only after initialize succeeds; otherwise the flag, the row's getting
            // state and the dialog are all rolled back.
            if(wenXinClient.initialize())
                wenXinClient.connect(device.getBtmacaddress());
            else {
                waitingForWenXin = false;
                Toast.makeText(getActivity(), "連線失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
                updateGettingValue(device, false);
                dismissProcessingDialog();
            }
        }
        else {
            // isMacPaired compares with exact, case-sensitive equality, unlike the
            // case-insensitive matching in updateGettingValue.
            if(isMacPaired(device.getBtmacaddress())) {
                // Each button stores 1 or 0 in isDeleteData, and startReading runs from the
                // dismiss listener, so it starts after either choice is recorded.
                // onReadResultNotification later reads this flag to pick between the delete path
                // and the turn-off path.
                if(device.getCategoryname().contains("FORA福爾"))
                {
                    PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                            PHRDialogFragment.BUTTON_MODE.TWO);
                    dialog.setTitle(getString(2131886313));
                    dialog.setMessage(getString(2131886311));
                    dialog.setLastTwoButtons(getString(2131886310), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    device.setIsDeleteData(0);
                                }
                            }, getString(2131886312),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    device.setIsDeleteData(1);
                                }
                            });

                    // Not cancelable, so the dialog can only close through one of the two buttons
                    // that set isDeleteData.
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startReading(device);
                        }
                    });
                    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                } else
                    startReading(device);
            }
            else {
                // Records a non-fatal report and then offers pairing instead of reading.
                FirebaseCrashlytics.getInstance().recordException(new Exception("doGetValue isMacPaired false"));
                showPairDialog(device);
            }
        }
    }
    /**
     * Keeps only history entries whose action is 1, formats each as date, time, temperature and
     * heart rate ending in ';', and prefixes "IB101;", the count and a fixed unit marker. For
     * example, three entries of which two have action 1 yield a count of 2 and two ';'-terminated
     * entries.
     */
    @Subscribe
    public void onWenXin_isStoredDataOverNotification(WenXin_isStoredDataOverEvent event) {
        ArrayList data = event.historyItems;
        StringBuilder appendString = new StringBuilder();
        int appendCount = 0;
        for(Object obj : data) {
            HashMap map = (HashMap) obj;
            // These casts unbox map values, so each value must be an Integer or Float of the
            // matching kind and non-null; otherwise a ClassCastException or NullPointerException
            // ends the handler.
            int action = (int) map.get(WenXin_isStoredDataOverEvent.DataType.Action);
            if(action == 1) {
                String date = (String) map.get(WenXin_isStoredDataOverEvent.DataType.Date);
                String time = (String) map.get(WenXin_isStoredDataOverEvent.DataType.Time);
                int heartRate = (int) map.get(WenXin_isStoredDataOverEvent.DataType.HeartRate);
                float t = (float) map.get(WenXin_isStoredDataOverEvent.DataType.Temperature);
                Log.e(TAG10, "(Wrist history) date: "+date+", time: "+time+", heartRate: "+heartRate+", temperature: "+t+", action: "+action);

                appendString.append(date);
                appendString.append(" ");
                appendString.append(time);
                appendString.append(",溫度: ");
                appendString.append(t);
                appendString.append("℃,心律: ");
                appendString.append(heartRate);
                appendString.append("bmp;");
                appendCount += 1;
            }
        }

        String serialNumber = "IB101";
        String result = serialNumber + ";" + appendCount + "筆;" + appendString.toString();
        if(wenXinClient.isConnected()) {
            // Cleared before the deliberate disconnect so the disconnect event that follows is not
            // reported as a failed connection.
            waitingForWenXin = false;
            wenXinClient.disconnect();
        }
        if(wenXinDevice != null) {
            uploadWenXinData(result);
        }
    }
    /**
     * Runs on the UI thread and starts an UploadTask with arguments in this order: data, MAC,
     * connect type, display name (category name plus item), the data3 of the "access_token"
     * preference row, ap token, access token and serial number. The dialog is dismissed right
     * after the task starts, without waiting for it.
     */
    private void uploadWenXinData(String data) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG10, "onWenXin_isStoredDataOverNotification: UPLOAD......");
                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken = PhrDataStore.getInstance().getAccessToken();
                        DataRow dataRow = PhrDataStore.getInstance().getPreference("access_token");
                        AsyncTask asyncTask = (new UploadTask()).execute(data, wenXinDevice.getBtmacaddress(), wenXinDevice.getConnect(), wenXinDevice.getCategoryname() + " " + wenXinDevice.getItem(), dataRow.data3, apToken, accessToken, wenXinDevice.getSerialNumber());
                        dismissProcessingDialog();
                    }
                });
            }
        });
    }
    /**
     * Only logs; real-time readings are not stored or uploaded.
     */
    @Subscribe
    public void onWenXinRealTimeDataNotification(WenXinRealTimeDataEvent event) {
        Log.e(TAG10, "(Wrist real time) "+event.getDeviceName()+" "+event.getData());
    }


    /**
     * Shows progress and marks the row before the work begins, then, once the activity is ready,
     * reuses an existing DataCollector or creates one for this MAC and connect type. readingDevice
     * is set and the 2003 timeout posted only after startWithLastTime returns; any exception rolls
     * all of this back.
     */
    private void startReading(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        Toast.makeText(getActivity(), getString(2131887205), Toast.LENGTH_LONG).show();
        showProcessingDialog();
        updateGettingValue(device, true);

        runWhenActivityReady(activity -> {
            try {
                if (foraConnection == null)
                    foraConnection = new DataCollector(activity, device.getBtmacaddress(), ConnectType.getConnectTypeFromStrValue(device.getConnect()));

                String date = device.getDatalasttime();
                // An empty last time is passed as null; a null last time throws
                // NullPointerException here, which the catch below turns into the rollback path.
                foraConnection.startWithLastTime(date.length() == 0 ? null : date);
                readingDevice = device;
                timeoutHandler.sendEmptyMessageDelayed(2003, processingTimeout);
            } catch (Exception ex) {
                Log.e(TAG10, "onActivityEnabled: ", ex);
                readingDevice = null;
                updateGettingValue(device, false);
                dismissProcessingDialog();
            }
        });
    }
    /**
     * Same matching as updateGettingValue but sets the pairing flag; package-visible so
     * TimeoutHandler can clear the flag.
     */
    final void updatePairing(UploadPersonalBTDeviceDataParam.PersonBTDevice device, boolean isGetting) {
        for(UploadPersonalBTDeviceDataParam.PersonBTDevice dev : storedDevices) {
            if(dev.getBtmacaddress().equalsIgnoreCase(device.getBtmacaddress())) {
                dev.setPairing(isGetting?1:0);
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for an empty array, which is why the caller also checks that grantResults is
     * not empty.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Both buttons pop the back stack and leave this page; the second also opens this app's
     * details screen in system settings.
     */
    private void showPermissionDenied() {
        runWhenActivityReady(activity -> {
            PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                    PHRDialogFragment.BUTTON_MODE.TWO);
            dialog.setTitle(getString(2131887473));
            dialog.setMessage(getString(2131887472));
            dialog.setLastTwoButtons(getString(2131886432), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.getSupportFragmentManager().popBackStack();
                            dialog.dismiss();
                        }
                    }, getString(2131886434),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.getSupportFragmentManager().popBackStack();
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
                            startActivity(intent);
                        }
                    });
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
        });
    }

    /**
     * Scans the default adapter's bonded devices for an exact address match; returns false when
     * nothing is bonded.
     */
    public static boolean isMacPaired(String mac) {
        for(BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if(device.getAddress().equals(mac))
                return true;
        }

        return false;
    }

    /**
     * Requests history from the later of the stored sync time and six days before now, up to now.
     * For example, if now is day 10 at 12:00 the floor is day 4 at 12:00; a sync time on day 8 at
     * 09:00 is used as it is, while one on day 1 is replaced by the floor. Because after() is
     * strict, a sync time equal to the floor uses the floor.
     */
    private void syncWenXinHistory(String dt) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Same pattern showNoSyncRecord writes, so a time stamped there parses here on the next
        // sync.
        DateFormat df = new SimpleDateFormat(pattern, Locale.TAIWAN);

        Calendar startDayCal = Calendar.getInstance();
        startDayCal.add(Calendar.DATE, -6);
        logCalendar(startDayCal, "(startDateTime) ");

        Calendar endCal = Calendar.getInstance();
        logCalendar(endCal, "(endDateTime) ");
        try {

            Date ddtt = df.parse(dt);
            if (ddtt != null) {

                if (ddtt.after(startDayCal.getTime())) {
                    Calendar dataSyncCalendar = Calendar.getInstance();
                    dataSyncCalendar.setTime(ddtt);
                    logCalendar(dataSyncCalendar, "(dataSyncCalendar) ");

                    wenXinClient.requestHistory(dataSyncCalendar, endCal);
                } else {
                    wenXinClient.requestHistory(startDayCal, endCal);
                }
            }
        } catch (ParseException e) {
            Toast.makeText(getActivity(), "連線失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
            updateGettingValue(wenXinDevice, false);
            dismissProcessingDialog();
            Log.e(TAG10, "startGetWenXinHistoryData: ", e);
            e.printStackTrace();
        }
    }
    /**
     * Adds 1 to the month because Calendar.MONTH counts from 0.
     */
    private void logCalendar(Calendar cal, String type) {
        Log.e(TAG10, type + cal.get(Calendar.YEAR) + "/"
                + (cal.get(Calendar.MONTH) + 1) + "/"
                + cal.get(Calendar.DAY_OF_MONTH) + " "
                + cal.get(Calendar.HOUR_OF_DAY) + ":"
                + cal.get(Calendar.MINUTE));
    }
    private boolean waitingForWenXin = false;
    /**
     * Runs on the main thread once the client reports it is ready. StringUtils.isEmpty treats both
     * null and "" as no record, and that case stamps a sync time instead of requesting history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWenXinSettingAlreadyEventNotification(WenXinSettingAlreadyEvent event) {
        Log.e(TAG10, "WenXin setting already." + wenXinDevice.getDatasynctime());
        if(StringUtils.isEmpty(wenXinDevice.getDatasynctime()))
            showNoSyncRecord();
        else
            syncWenXinHistory(wenXinDevice.getDatasynctime());
    }
    /**
     * Stamps now as the device's sync time in the pattern syncWenXinHistory parses, saves the row
     * and reloads the list; no history is requested on this pass. The processing dialog is
     * dismissed 5 s later.
     */
    private void showNoSyncRecord() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity a) {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(a,"無資料同步紀錄，將重製設備資料", Toast.LENGTH_LONG).show();
                        updateGettingValue(wenXinDevice, false);

                        Calendar today = Calendar.getInstance();
                        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(today.getTime());
                        wenXinDevice.setDatasynctime(dateString);

                        PhrDataStore.getInstance().insertPersonalBtDevice(wenXinDevice);
                        reloadDevices();

                        // Created inside runOnUiThread, so this Handler is bound to the main
                        // looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessingDialog();
                            }
                        }, 5000);
                    }
                });
            }
        });
    }
    /**
     * Connect events and disconnects after history has arrived are only logged; a disconnect while
     * waitingForWenXin is true rolls back the row and the dialog.
     */
    @Subscribe
    public void onWenXin_isBTConnectEventNotification(WenXinBtConnectEvent event) {
        Log.e(TAG10, "(WenXin_isBTConnect) "+event.deviceName + " - " + event.connected);
        if(!event.connected && waitingForWenXin) {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity a) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingForWenXin = false;
                            Toast.makeText(a, "連線失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
                            updateGettingValue(wenXinDevice, false);
                            dismissProcessingDialog();
                        }
                    });
                }
            });

        }
    }
    /**
     * Rows from the last load; null when the loader returned no rows. updateGettingValue and
     * updatePairing change flags on these objects, and uploadPendingRecords sends this list.
     */
    ArrayList<UploadPersonalBTDeviceDataParam.PersonBTDevice> storedDevices = null;
    /**
     * The first button starts pairing, the second deletes the stored device and reloads the list.
     * For pairing, pairingDevice is set before connect so onPairResultNotification accepts the
     * result, and the 2001 timeout is posted only after connect returns; an exception clears the
     * client, pairingDevice and the row flag.
     */
    private void showPairDialog(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(2131886329));
        dialog.setMessage(getString(2131886327));
        dialog.setLastTwoButtons(getString(2131886326), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        runWhenActivityReady(activity -> {
                            Toast.makeText(activity, getString(2131887206), Toast.LENGTH_LONG).show();

                            if(pairingClient == null)
                                pairingClient = new DeviceConnector(activity);
                        });
                        updatePairing(device, true);

                        try {
                            pairingDevice = device;
                            pairingClient.connect(device.getBtmacaddress(), ConnectType.getConnectTypeFromStrValue(device.getConnect()));

                            timeoutHandler.sendEmptyMessageDelayed(2001, connectTimeout);
                        } catch (Exception ex) {
                            pairingDevice = null;
                            if(pairingClient != null) {
                                pairingClient.disconnect();
                                pairingClient = null;
                            }
                            updatePairing(device, false);
                        }
                    }
                }, getString(2131886328),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        PhrDataStore.getInstance().deletePersonalBtDevice(device.getBtmacaddress());
                        reloadDevices();
                    }
                });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
    /**
     * A non-null pairingDevice marks a pairing in progress; onPairResultNotification ignores
     * results while it is null.
     */
    UploadPersonalBTDeviceDataParam.PersonBTDevice pairingDevice, wenXinDevice;
    /**
     * Non-null while a read or one of its follow-up steps is active; the read-result and turn-off
     * handlers ignore events while it is null.
     */
    private UploadPersonalBTDeviceDataParam.PersonBTDevice readingDevice;// reading
    /**
     * Only a true flag counts as a finished upload and dismisses the processing dialog.
     */
    @Subscribe
    public void onUploadIOTDataNotification(FlagHolder holder) {
        if(holder.getFlag()) {
            Log.e(TAG10, "(onUploadIOTDataNotification) iot data upload finished ");
            dismissProcessingDialog();
        }
    }
    /**
     * Ignored unless a pairing is in progress. The 2001 timeout is removed first so it cannot also
     * fire. On the UI thread a success or failure toast is shown, and the finally block closes the
     * client and clears pairingDevice and the row flag whatever the result.
     */
    @Subscribe
    public void onPairResultNotification(ConnectResult result) {
        if(pairingDevice != null) {
            String log = "";
            log += "(onPairResultNotification)";
            log += " isSuccess: "+result.isSuccess();
            log += "\ngetMacAddress: "+result.getName();
            log += "\ngetSerialNumber: " + result.getDetail();
            log += "\ngetDeviceName: " + result.getMessage();
            log += "\ngetConnectType: " + result.getConnectType().toString();
            Log.e(TAG10, log);

            timeoutHandler.removeMessages(2001);

            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (result.isSuccess())
                                    Toast.makeText(activity, activity.getString(2131887201), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, activity.getString(2131887200), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Log.e("###", "onPairResultNotification: ", ex);
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                Toast.makeText(activity, activity.getString(2131887200), Toast.LENGTH_LONG).show();
                            } finally {
                                if(pairingClient != null) {
                                    pairingClient.disconnect();
                                    pairingClient = null;
                                }
                                updatePairing(pairingDevice, false);
                                pairingDevice = null;
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Accepts a report when it is non-empty, has no failure marker and contains one of BPM, GLM,
     * HTM, BCM or MD6. For example, a report containing "GLM" and no failure marker is accepted,
     * while an empty one, or one with none of these codes, is recorded as a parse failure.
     */
    @Subscribe
    public void onReadResultNotification(MeasurementReport report) {
        if(readingDevice != null) {
            Log.e(TAG10, "(onReadResultNotification) "+report.buildReport());
            timeoutHandler.removeMessages(2003);

            boolean bluetoothResult = false;
            try {
                String convertString = report.buildReport();
                if(convertString != null && convertString.length() > 0 && !convertString.contains("失敗") &&
                        (convertString.contains("BPM") || convertString.contains("GLM") || convertString.contains("HTM") ||
                                convertString.contains("BCM") || convertString.contains("MD6"))) {
                    bluetoothResult = true;
                } else
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ReadThread fail, parse value error"));
            } catch (Exception ex) {
                Log.e(TAG10, "onReadResultNotification: ", ex);
                if(foraConnection != null) {
                    foraConnection.disconnect();
                    foraConnection = null;
                }
            } finally {
                // Captured now because readingDevice may be set to null below before this runnable
                // runs on the UI thread.
                final UploadPersonalBTDeviceDataParam.PersonBTDevice reportedDevice = readingDevice;
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGettingValue(reportedDevice, false);
                            }
                        });
                    }
                });
                // On failure the connection, dialog and readingDevice are cleared and the
                // failed-value page is opened.
                if(!bluetoothResult) {
                    if(foraConnection != null) {
                        foraConnection.disconnect();
                        foraConnection = null;
                    }
                    dismissProcessingDialog();
                    readingDevice = null;
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ReadThread fail"));
                    runWhenActivityReady(activity -> {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGetValueFailed();
                            }
                        });
                    });
                }
            }
            // Uploads only when the stored login value data3 is non-empty. The name uses btcode
            // when btcode contains "meter" in any case, and item otherwise. Then it either starts
            // the delete path (flag 1) under the 2004 timeout, starts the turn-off path (flag 0)
            // under 2002, or closes the connection. This path leaves the processing dialog up;
            // onUploadIOTDataNotification dismisses it on a true flag.
            if(bluetoothResult) {
                runWhenActivityReady(activity -> {
                    activity.runOnUiThread(() -> {
                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken = PhrDataStore.getInstance().getAccessToken();
                        DataRow dataRow = PhrDataStore.getInstance().getPreference("access_token");
                        if(dataRow != null && dataRow.data3 != null && dataRow.data3.length() > 0) { //already login
                            String name = (readingDevice.getBtcode().toLowerCase().contains("meter")) ?
                                    readingDevice.getCategoryname() + " " + readingDevice.getBtcode() : readingDevice.getCategoryname() + " " + readingDevice.getItem();
                            AsyncTask asyncTask = (new UploadTask()).execute(report.buildReport(), readingDevice.getBtmacaddress(), readingDevice.getConnect(), name, dataRow.data3, apToken, accessToken, readingDevice.getSerialNumber());
                            if(readingDevice.getIsDeleteData() == 1 && name.contains("FORA福爾")) {
                                timeoutHandler.sendEmptyMessageDelayed(2004, deleteTimeout);
                                foraConnection.startForaTimeSync();
                                //start delete
                            } else if(readingDevice.getIsDeleteData() == 0 && readingDevice.getCategoryname().contains("FORA福爾")) {
                                timeoutHandler.sendEmptyMessageDelayed(2002, deleteTimeout);
                                foraConnection.startForaRead();
                                //start turn off
                            } else {
                                if (foraConnection != null) {
                                    foraConnection.disconnect();
                                    foraConnection = null;
                                }
                                readingDevice = null;
                            }
                        }
                    });
                });
            }
        }
    }
    /**
     * Ends the turn-off step: cancels 2002, closes the connection and clears readingDevice.
     * Ignored when nothing is being read.
     */
    @Subscribe
    public void onForaTurnOffNotification(ForaTurnOffEvent event) {
        if(readingDevice != null) {
            Log.e(TAG10, "Fora Turn Off");
            timeoutHandler.removeMessages(2002);
            if(foraConnection != null) {
                foraConnection.disconnect();
                foraConnection = null;
            }
            readingDevice = null;
        }
    }
    /**
     * Continues the delete path: shows a toast, swaps the 2004 timeout for 2002 and starts the
     * read step, so this path also ends through onForaTurnOffNotification. It is not gated on
     * readingDevice, and foraConnection must be non-null here.
     */
    @Subscribe
    public void onForaDeleteDataNotification(ForaDeleteDataEvent event) {
        Log.e(TAG10, "Fora Delete");
        runWhenActivityReady(activity -> {
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, 2131886315, Toast.LENGTH_LONG).show();
            });
        });
        timeoutHandler.removeMessages(2004);
        timeoutHandler.sendEmptyMessageDelayed(2002, deleteTimeout);
        foraConnection.startForaRead();
    }
    @Subscribe
    public void onNotifySyncGoogleFitFinishedEvent(GoogleFitSyncEvent event) {
        showLastSyncTime();
    }
    @Subscribe
    public void onNotifyBTDeviceModifiedEvent(BluetoothFragmentEvent event) {
        reloadDevices();
    }

    /**
     * Finishes the request started by uploadAccountData: dismisses the dialog shown before it and
     * refreshes the sync time and the list.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.GET_PERSONAL_DEVICE_DATA) {
            dismissProcessingDialog();
            showLastSyncTime();
            reloadDevices();
        }
    }
    /**
     * Restarting loader 1 triggers onCreateLoader and then onLoadFinished, which replaces
     * storedDevices.
     */
    private void reloadDevices() {
        runWhenActivityReady(activity -> {
            activity.runOnUiThread(() -> {
                getLoaderManager().restartLoader(1, null, BTDeviceFragment2.this);
            });
        });
    }

    /**
     * The root's touch listener returns true and so consumes touches that reach it, keeping them
     * from views behind this page. On tablets the top layout is shown and clickable. The step-sync
     * area uses a debounced listener and syncs only when the fitness app is installed; otherwise
     * it shows a prompt to install it.
     */
    private void initViews(FragmentActivity activity) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        backLayout = (ConstraintLayout)rootView.findViewById(2131297121);
        topLayout = (ConstraintLayout)rootView.findViewById(2131297736);
        layoutA = (ConstraintLayout)rootView.findViewById(2131297014);
        layoutB = (ConstraintLayout)rootView.findViewById(2131296420);
        statusView = (TextView)rootView.findViewById(2131297785);
        addButton = (ImageView)rootView.findViewById(2131296426);
        addButton.setOnClickListener(this);
        deviceList = (ListView)rootView.findViewById(2131297565);
        TextView tView = rootView.findViewById(R.id.title);
        tView.setText(getString(2131886781));
        if (AppUtils.isTablet()) {
            topLayout.setVisibility(View.VISIBLE);
            topLayout.setOnClickListener(this);
        } else
            topLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        deviceAdapter = new PersonalBtDeviceAdapter();
        deviceAdapter.setOnPersonalBTDeviceClickListener(this);
        deviceList.setAdapter(deviceAdapter);
        lastSyncText = (TextView)rootView.findViewById(2131298633);
        deviceIcon = (ImageView)rootView.findViewById(2131297313);

        googleFitLayout = (ConstraintLayout)rootView.findViewById(2131297124);
        googleFitLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if(AppUtils.isFitnessInstalled()) {
                    Toast.makeText(activity, "確認步數資料中...", Toast.LENGTH_SHORT).show();
                    StepSyncManager.getInstance().syncSteps(true, false);
                } else {
                    showGoogleFitMissing();
                }
            }
        });
    }
    /**
     * A stored time of 0 means no sync has happened and hides the label; otherwise the label shows
     * a prefix string and the time as yyyy/MM/dd HH:mm.
     */
    private void showLastSyncTime() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long lastSyncTime = PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken());
                        if (lastSyncTime == 0L) {
                            lastSyncText.setVisibility(View.GONE);
                            return;
                        }
                        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(lastSyncTime);
                        String timeString = activity.getString(2131886837) + " " + formatter.format(c.getTime());
                        lastSyncText.setText(timeString);
                        lastSyncText.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
    /**
     * The store page opens from the dismiss listener, so closing with the single button leads
     * there. The market: scheme is tried first, with the web page as the fallback when no app
     * handles it.
     */
    private void showGoogleFitMissing() {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953,
                PHRDialogFragment.BUTTON_MODE.ONE);
        dialog.setTitle("提醒");
        dialog.setMessage("您尚未安裝Google Fit，請下載並登入後再進行資料同步");
        dialog.setFirstButton(getString(2131886437), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.fitness")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.fitness")));
                }
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Both fine and coarse location must be granted; otherwise request code 1001 is used, which
     * onRequestPermissionsResult matches to continue the same path.
     */
    private void checkLocationPermission() {
        runWhenActivityReady(activity -> {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    showProcessingDialog();
                    uploadAccountData();
            } else {
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1001);
            }
        });
    }

    /**
     * Shows layoutA with a status background when empty and layoutB with no background otherwise.
     */
    private void setEmptyState(boolean isEmpty) {
        if(isEmpty) {
            layoutB.setVisibility(View.GONE);
            layoutA.setVisibility(View.VISIBLE);
            statusView.setBackgroundResource(2131231442);
        } else {
            layoutA.setVisibility(View.GONE);
            layoutB.setVisibility(View.VISIBLE);
            statusView.setBackgroundResource(0);
        }
    }

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131492968;
        }
        return 2131492965;
    }

    /**
     * Registering the same subscriber twice makes EventBus throw, so each attach must be matched
     * by the unregister in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Event subscriptions last from onAttach until onDetach, but PHRBaseFragment drops them
        // while paused.
        EventBus.getDefault().register(this);
    }

    /**
     * Removes every pending timeout message, so no TimeoutHandler case runs after detach.
     * timeoutHandler is created in onViewCreated and must exist by now.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        if(wenXinClient != null && wenXinClient.isConnected())
            wenXinClient.disconnect();
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any call below that may post timeout messages.
        timeoutHandler = new TimeoutHandler(this);
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                initViews(activity);
            }
        });
        showLastSyncTime();
        checkLocationPermission();

        HBApplication.getInstance().logEvent("bt_device_page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is not heard while paused, so a step sync finished in the reader shows here.
        showLastSyncTime();
    }

    /**
     * Ignores other loader ids. A cursor with rows replaces storedDevices and fills the list; an
     * empty cursor clears both; a null cursor shows the empty state and clears the adapter but
     * keeps storedDevices.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() != 1)
            return;

        if(data != null) {
            if(data.getCount() > 0) {
                Log.d(TAG10, "count = " + data.getCount());
                setEmptyState(false);
                storedDevices = readDevicesFromCursor(data);
                deviceAdapter.setData(storedDevices);
                deviceAdapter.notifyDataSetChanged();
            } else {
                setEmptyState(true);
                //show empty
                storedDevices = null;
                deviceAdapter.setData(null);

                deviceAdapter.notifyDataSetChanged();
            }
        } else {
            setEmptyState(true);
            //show empty
            deviceAdapter.setData(null);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * moveToFirst followed by do-while reads the first row without checking, so the cursor must
     * have at least one row; the caller checks the count first. A missing column gives index -1,
     * and getString then throws.
     */
    private ArrayList readDevicesFromCursor(Cursor data) {
        ArrayList resultList = new ArrayList<>();
        if (data != null) {
            data.moveToFirst();
            do {
                UploadPersonalBTDeviceDataParam.PersonBTDevice device = new UploadPersonalBTDeviceDataParam.PersonBTDevice();
                device.setItemtype(data.getString(data.getColumnIndex("itemtype")));
                device.setItem(data.getString(data.getColumnIndex("item")));
                device.setBtcode(data.getString(data.getColumnIndex("btcode")));
                device.setPhoneid(data.getString(data.getColumnIndex("phoneid")));
                device.setDeviceid(data.getString(data.getColumnIndex("deviceid")));
                device.setCategory(data.getString(data.getColumnIndex("category")));
                device.setDesignate(data.getString(data.getColumnIndex("designate")));
                device.setBtmacaddress(data.getString(data.getColumnIndex("btmacaddress")));
                device.setDatasynctime(data.getString(data.getColumnIndex("datasynctime")));
                device.setDatalasttime(data.getString(data.getColumnIndex("datalasttime")));
                device.setCategoryname(data.getString(data.getColumnIndex("categoryname")));
                device.setDatatype(data.getString(data.getColumnIndex("datatype")));
                device.setConnect(data.getString(data.getColumnIndex("connect")));
                device.setItemimg(data.getString(data.getColumnIndex("itemimg")));
                device.setCategoryimg(data.getString(data.getColumnIndex("categoryimg")));
                device.setOperationimg(data.getString(data.getColumnIndex("operationimg")));
                device.setSerialNumber(data.getString(data.getColumnIndex("serialNumber")));

                resultList.add(device);
            } while (data.moveToNext());
        }
        return resultList;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id != 1)
            return null;
        // Only id 1 gets a loader; for any other id this returns null.
        return CursorLoaderFactory.getInstance().createPersonalBtDeviceLoader();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() != 1)
            return;
        // Clears the list when the cursor goes away, so the adapter no longer holds rows from it.
        setEmptyState(true);
        deviceAdapter.setData(null);

        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends storedDevices to the server before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (!AppUtils.isTablet()) {
            backLayout.setOnClickListener(null);
        } else {
            topLayout.setOnClickListener(null);
        }
        addButton.setOnClickListener(null);
        uploadPendingRecords();
        super.onDestroyView();
    }

    /**
     * Dispatches on view id: the back layout pops the back stack, the top layout posts a
     * HomeEvent, and the add button opens SelectNewDeviceTypeFragment.
     */
    @Override
    public void onClick(View view) {
        runWhenActivityReady(activity -> {
            int id = view.getId();

            if (id == 2131297121) {
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == 2131297736) {
                EventBus.getDefault().post(new HomeEvent());
            } else if (id == 2131296426) {
                HBApplication.getInstance().logEvent("bt_device_add_device_btn");
                SelectNewDeviceTypeFragment fragment = new SelectNewDeviceTypeFragment();
                ((MainActivity)activity).addFullContentFragment(fragment);
            }
        });
    }
    /**
     * Sends only when both tokens are non-empty; storedDevices is passed as it is and may be null.
     */
    private void uploadPendingRecords() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        if(apToken != null && apToken.length() > 0 && token != null && token.length() > 0)
            PhrRequestService.getInstance().uploadPersonalBtDeviceData(apToken, token, storedDevices);
    }
    /**
     * Opens the detail page with the device as a Parcelable under "detail"; nothing happens when
     * the fragment has no activity.
     */
    @Override
    public void onGuide(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        Log.d(TAG10, "doShowDetail device:" + device.getCategoryname());
        if((MainActivity)getActivity() != null) {
            DeviceDetailFragment fragment = new DeviceDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable("detail", device);
            fragment.setArguments(args);
            ((MainActivity)getActivity()).addFullContentFragment(fragment);
        }
    }
    /**
     * Does nothing without both tokens; otherwise the result comes back as a QueueFinishedEvent of
     * type GET_PERSONAL_DEVICE_DATA, which onQueueFinished handles.
     */
    private void uploadAccountData() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        if(apToken != null && apToken.length() > 0 && token != null && token.length() > 0)
            PhrRequestService.getInstance().getPersonalDeviceData(apToken, token);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Same path as checkLocationPermission takes when permission was already granted. A
            // denial, or an interrupted request with no results, goes to showPermissionDenied,
            // which leaves the page.
            if (grantResults.length > 0 && allGranted(grantResults)) {
                showProcessingDialog();
                uploadAccountData();
            } else
                showPermissionDenied();
        }
    }
}
