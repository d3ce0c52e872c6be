/*
 * Shows the user's saved Bluetooth health devices, loaded from the local store through cursor
 * loader 1, and runs reads from them. A sync tap on a row checks network, Bluetooth and location
 * in that order. Devices whose category contains "arbor" are then read through a BleHistoryClient
 * driven by EventBus events. All other devices are read by ReadValueThread, and results reach the
 * server through UploadTask. Worker threads reach the fragment only through a WeakReference, or
 * through the outer instance, and post UI changes to the main thread. Shared state is the devices
 * list, currentDevice and the connecting flag; show and dismiss calls meet on one progress dialog
 * found by the tag TAG + "processing".
 */
package com.galvonex.app.phr.fragment.about.device;

import app.event.BluetoothFragmentEvent;
import app.event.GoogleFitSyncEvent;
import app.event.HomeEvent;
import app.event.QueueFinishedEvent;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.ble.BleHistoryClient;
import bluetooth.BtDeviceClient;
import app.bluetooth.BtDeviceRemover;
import app.bluetooth.DeviceDataCollector;
import app.bluetooth.GattConnectionManager;
import org.greenrobot.eventbus.EventBus;
import app.health.StepSyncManager;
import app.health.UploadTask;
import app.model.DataRow;
import app.phr.adapter.PersonalBtDeviceAdapter;
import app.util.AppUtils;

import cht.app.tlbluetooth.event.wenxin.WenXin_isStoredDataOverEvent;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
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

import wenxin.WenXinBtConnectEvent;
import wenxin.WenXinRealTimeDataEvent;
import wenxin.WenXinSettingAlreadyEvent;

import org.apache.commons.lang3.StringUtils;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BTDeviceFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        PersonalBtDeviceAdapter.PersonalDeviceClickListener {
    /**
     * Also the base of the progress dialog's fragment tag, TAG + "processing", which
     * showProcessingDialog and dismissProcessingDialog must agree on; UploadRunnable logs under
     * it.
     */
    static final String TAG = "BTDeviceFragment";
    private ConstraintLayout backLayout;
    private ConstraintLayout settingLayout;
    private ConstraintLayout emptyLayout;
    private ConstraintLayout listLayout;
    private ConstraintLayout clearDataLayout;
    private TextView emptyHintText;
    private ImageView addDeviceButton;
    private ListView deviceList;
    private PersonalBtDeviceAdapter deviceAdapter;
    /**
     * Holds the PersonBTDevice objects parsed by the last load. onLoadFinished sets it to null
     * when the cursor has zero rows but leaves it unchanged when the cursor itself is null.
     * updateGettingState and updatePairingState iterate it, so they expect it to be non-null.
     * syncDevicesToServer uploads it as it stands.
     */
    ArrayList devices = null;
    private ProgressDialogFragment progressDialog;
    /**
     * The device the wrist-history flow is working on. readDeviceValue sets it before connecting;
     * resetSyncTime, the bus handlers and UploadRunnable read it afterwards.
     */
    UploadPersonalBTDeviceDataParam.PersonBTDevice currentDevice;
    private TextView lastSyncText;
    private ImageView refreshIcon;

    /**
     * Built anew for each wrist sync in readDeviceValue. Its progress arrives as bus events, and
     * both onDetach and the stored-data handler disconnect it when it is still connected.
     */
    private BleHistoryClient wenXinConnection;
    /**
     * True from the start of a wrist connection until a disconnect is reported or the stored data
     * is complete. The connection handler treats a disconnect as a failure only while this is
     * true.
     */
    private boolean connecting = false;

    @Override
    public int getLayoutId() {
        // The same isTablet check decides whether setting_layout is shown and listened to in
        // initViews, and which listener onDestroyView clears.
        return AppUtils.isTablet() ? R.layout.fragment_btdevice_content : R.layout.fragment_btdevice;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from here to onDetach, so bus events, including those from the device
        // clients, still arrive while the fragment is paused or its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // The server fetch of the device list starts only when both tokens are non-empty.
        // onQueueFinished sees it complete and closes the progress dialog opened just below.
        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            PhrRequestService.getInstance().getPersonalDeviceData(apToken, accessToken);
        }

        initViews();
        // Unless a dialog with the processing tag already exists, this opens the progress dialog,
        // which stays up until a GET_PERSONAL_DEVICE_DATA queue finishes or another path dismisses
        // it.
        showProcessingDialog();
        showLastSyncTime();
        // Restarts loader 1, so onLoadFinished fills devices and the adapter from the local store.
        reloadDevices();

        HBApplication.getInstance().logEvent("bt_device_page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is not heard while paused, so a step sync finished in the reader shows here.
        showLastSyncTime();
    }

    @Override
    public void onDestroyView() {
        // Each form factor clears only the listener that matters for it: backLayout on phones and
        // settingLayout on tablets.
        if (!AppUtils.isTablet()) {
            backLayout.setOnClickListener(null);
        } else {
            settingLayout.setOnClickListener(null);
        }
        addDeviceButton.setOnClickListener(null);
        // Whenever the view is torn down, pushes the in-memory devices list, with any flags set on
        // it, to the server, provided both tokens are present.
        syncDevicesToServer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register call in onAttach. The wrist client is then disconnected if it is
        // still connected, as it can be when the user leaves during a history download.
        EventBus.getDefault().unregister(this);
        // 斷開與WenXin的連線
        if (wenXinConnection != null && wenXinConnection.isConnected()) {
            wenXinConnection.disconnect();
        }
    }

    @Override
    public void onClick(View v) {

        // The click is handled inside runWhenActivityReady from the base fragment, which supplies
        // the FragmentActivity used for navigation below.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (v.getId()) {
                    case R.id.back_layout:
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    case R.id.setting_layout:
                        // On tablets the settings button does not navigate itself; it posts a
                        // HomeEvent for a subscriber elsewhere to act on.
                        EventBus.getDefault().post(new HomeEvent());
                        break;
                    case R.id.add_device_button:
                        HBApplication.getInstance().logEvent("bt_device_add_device_btn");
                        // The cast below expects the host to be MainActivity, whose
                        // addFullContentFragment shows the device-type picker.
                        SelectNewDeviceTypeFragment addFragment = new SelectNewDeviceTypeFragment();
                        ((MainActivity) activity).addFullContentFragment(addFragment);

                        break;
                    case R.id.clear_data_layout:
                        showClearDataDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews() {
        // Returning true consumes every touch on the root, so touches do not fall through to views
        // beneath this full-content fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = (ConstraintLayout) rootView.findViewById(R.id.back_layout);
        settingLayout = (ConstraintLayout) rootView.findViewById(R.id.setting_layout);
        emptyLayout = (ConstraintLayout) rootView.findViewById(R.id.empty_layout);
        listLayout = (ConstraintLayout) rootView.findViewById(R.id.list_layout);
        emptyHintText = (TextView) rootView.findViewById(R.id.empty_hint_text);
        addDeviceButton = (ImageView) rootView.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(this);

        deviceList = (ListView) rootView.findViewById(R.id.list);

        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText(getString(R.string.device_title));

        if (AppUtils.isTablet()) {
            settingLayout.setVisibility(View.VISIBLE);
            settingLayout.setOnClickListener(this);
        } else {
            settingLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(this);

        // The adapter sends row taps back through PersonalDeviceClickListener, which lands in
        // onSynchronize and onGuide.
        deviceAdapter = new PersonalBtDeviceAdapter();
        deviceAdapter.setOnPersonalBTDeviceClickListener(this);
        deviceList.setAdapter(deviceAdapter);

        lastSyncText = (TextView) rootView.findViewById(R.id.last_sync_text);
        refreshIcon = (ImageView) rootView.findViewById(R.id.refresh_icon);

        clearDataLayout = (ConstraintLayout) rootView.findViewById(R.id.clear_data_layout);
        clearDataLayout.setOnClickListener(this);
    }

    /**
     * Tries pairing with the device through BtDeviceRemover, waits for the client to report a
     * disconnect, then requests bond removal and reports the outcome as a toast. Because the class
     * is static it reaches the fragment only through fragmentRef, and it skips all UI work when
     * the fragment or its activity is gone.
     */
    public static class PairThread extends Thread {
        private final int retryDelayMs = 500;
        private final int maxRetries = 20;
        /**
         * retryCount and pairResult are one-element arrays, so the loop and the anonymous Runnable
         * can update shared values through final fields.
         */
        private final int[] retryCount = {0};
        private final WeakReference fragmentRef;
        private final UploadPersonalBTDeviceDataParam.PersonBTDevice device;
        private final String[] pairResult = new String[1];

        public PairThread(BTDeviceFragment fragment, UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
            fragmentRef = new WeakReference<>(fragment);
            this.device = device;
        }

        @Override
        public void run() {
            super.run();

            BtDeviceRemover bluetoothClient = new BtDeviceRemover(HBApplication.getInstance().getApplicationContext());
            try {

                // This first result is only logged; both branches after the wait overwrite it.
                pairResult[0] = bluetoothClient.pairDevice(device.getBtmacaddress());
                Log.d("###", "1.PairThread isPairSuccess = " + pairResult[0]);
                // Polls every 500 ms while the client is not disconnected. The condition allows
                // counts 0 to 20, so at most 21 sleeps (about 10.5 s) pass, and a timeout leaves
                // retryCount at 21.
                while (!bluetoothClient.isDisconnected() && retryCount[0] <= maxRetries) {
                    Log.d("Main", "Disconnect: " + bluetoothClient.isDisconnected() +
                            "TimeCount : " + retryCount[0] + " TimeOut:" + maxRetries);
                    Thread.sleep(retryDelayMs);
                    retryCount[0]++;
                }
                // 逾時、配對結束、或是連線成功回傳資料結束 將連線中斷
                if (retryCount[0] > maxRetries) {
                    //連線逾時
                    pairResult[0] = device.getBtmacaddress();
                } else {
                    //配對成功
                    pairResult[0] = bluetoothClient.pairDevice(device.getBtmacaddress());
                }

                // By this point pairResult holds the MAC after a timeout, or a second pairDevice
                // result otherwise. Removal is requested either way.
                bluetoothClient.requestRemove(device.getBtmacaddress());
                int waitForRemoveTime = 0;
                // Waits up to 20 one-second polls for the client's result text to contain 成功. If
                // it does, that text is prefixed to pairResult; if not, pairResult becomes the
                // result text alone. So the later toast depends only on whether 成功 appears.
                while ((waitForRemoveTime < 20) && !bluetoothClient.getResult().contains("成功")) {
                    Thread.sleep(1000L);
                    waitForRemoveTime++;
                }
                if (bluetoothClient.getResult().contains("成功")) {
                    pairResult[0] = bluetoothClient.getResult() + pairResult[0];
                } else {
                    pairResult[0] = bluetoothClient.getResult();
                }
                bluetoothClient.close();

                Log.d("###", "2.PairThread isPairSuccess = " + pairResult[0]);

                // The UI update is posted only when both the fragment and its activity still
                // exist. It clears the row's pairing flag and shows the success toast when
                // pairResult contains 成功, and the failure toast otherwise.
                if (fragmentRef != null && fragmentRef.get() != null && ((BTDeviceFragment) fragmentRef.get()).getActivity() != null) {
                    ((BTDeviceFragment) fragmentRef.get()).getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BTDeviceFragment) fragmentRef.get()).updatePairingState(device, false);
                            if (pairResult[0].contains("成功")) {
                                Toast.makeText(((BTDeviceFragment) fragmentRef.get()).getActivity(),
                                        ((BTDeviceFragment) fragmentRef.get()).getActivity().getString(R.string.Success_Cancel_Matching),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(((BTDeviceFragment) fragmentRef.get()).getActivity(),
                                        ((BTDeviceFragment) fragmentRef.get()).getActivity().getString(R.string.Fail_Cancel_Matching),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // After an interruption the row is also reset and the failure toast shown. The
                // inner check repeats because the fragment or activity can disappear before the
                // Runnable runs on the main thread.
                if (fragmentRef != null && fragmentRef.get() != null) {
                    ((BTDeviceFragment) fragmentRef.get()).getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef != null && fragmentRef.get() != null
                                    && ((BTDeviceFragment) fragmentRef.get()).getActivity() != null) {
                                ((BTDeviceFragment) fragmentRef.get()).updatePairingState(device, false);
                                Toast.makeText(((BTDeviceFragment) fragmentRef.get()).getActivity(),
                                        ((BTDeviceFragment) fragmentRef.get()).getActivity().getString(R.string.Fail_Cancel_Matching),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Started by ReadValueThread after a successful read when the user chose to delete stored
     * data. It waits 2 s, asks BtDeviceClient to delete by MAC, and polls every 500 ms up to 21
     * times for completion. On a timeout it toasts failure and stops; otherwise it starts
     * TurnOffThread and toasts success.
     */
    public class DeleteDataThread extends Thread {
        final int retryDelayMs = 500;
        final int maxRetries = 20;
        final int[] retryCount = {0};
        private final WeakReference fragmentRef;
        private final UploadPersonalBTDeviceDataParam.PersonBTDevice device;
        BtDeviceClient deviceClient;
        private String macAddress = "";

        public DeleteDataThread(BTDeviceFragment fragment, UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
            deviceClient = new BtDeviceClient(HBApplication.getInstance().getApplicationContext());
            fragmentRef = new WeakReference<>(fragment);
            this.device = device;
        }

        @Override
        public void run() {

            try {
                Thread.sleep(2000);

                macAddress = device.getBtmacaddress();
                deviceClient.startDelete(macAddress);

                while (!deviceClient.isDeleteFinished() && retryCount[0] <= maxRetries) {
                    Thread.sleep(retryDelayMs);
                    retryCount[0]++;
                }

                if (retryCount[0] > maxRetries) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("DeleteDataThread fail, connection timeout"));
                    // Toast needs a Looper on the calling thread, so this worker prepares one and
                    // then runs Looper.loop to process the toast.
                    Looper.prepare();

                    if (fragmentRef != null && fragmentRef.get() != null) {
                        Toast.makeText(((BTDeviceFragment) fragmentRef.get()).getContext(), R.string.Tip_Pairing_Json_Delete_Fail,
                                Toast.LENGTH_LONG).show();
                    }

                    Looper.loop();
                    return;
                }

                // Shutdown follows a completed deletion; TurnOffThread is the step that dismisses
                // the progress dialog.
                new TurnOffThread(BTDeviceFragment.this, device).start();

                // Same Looper pattern as the timeout branch, here for the success toast.
                Looper.prepare();

                if (fragmentRef != null && fragmentRef.get() != null) {
                    Toast.makeText(((BTDeviceFragment) fragmentRef.get()).getContext(), R.string.Tip_Pairing_Json_Delete_Success,
                            Toast.LENGTH_LONG).show();
                }

                Looper.loop();
            } catch (InterruptedException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Final step of a meter read: after a 2 s pause it opens a connection through
     * GattConnectionManager, then polls every 500 ms up to 21 times for isDisconnectRequested.
     * Afterwards it dismisses the progress dialog. On a timeout it also records the failure and
     * closes the client.
     */
    public class TurnOffThread extends Thread {
        GattConnectionManager bluetoothClient;
        final int retryDelayMs = 500;
        final int maxRetries = 20;
        final int[] retryCount = {0};
        private final WeakReference fragmentRef;
        private final UploadPersonalBTDeviceDataParam.PersonBTDevice device;
        private String macAddress = "";

        public TurnOffThread(BTDeviceFragment fragment, UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
            // The connection context is the fragment's activity at construction time, so the
            // thread has to be created while the fragment is attached.
            bluetoothClient = new GattConnectionManager(fragment.getActivity());
            fragmentRef = new WeakReference<>(fragment);
            this.device = device;
        }

        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(2000);

                macAddress = device.getBtmacaddress();
                bluetoothClient.startConnection(macAddress);

                while (!bluetoothClient.isDisconnectRequested() && retryCount[0] <= maxRetries) {
                    Thread.sleep(retryDelayMs);
                    retryCount[0]++;
                }
                // Reached after both a completed wait and a timeout. dismissProcessingDialog wraps
                // its work in runOnUiThread, which is how this worker thread closes the dialog.
                dismissProcessingDialog();
                // 逾时,進入斷線
                if (retryCount[0] > maxRetries) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("TurnOffThread fail, connection timeout"));
                    bluetoothClient.close();
                }
            } catch (android.net.ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (InterruptedException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Reads stored measurements from a paired non-wrist device through DeviceDataCollector. It
     * allows the longest wait of the threads, up to 61 polls at 500 ms (about 30.5 s). Its finally
     * block always hands the outcome to the main thread: upload plus a follow-up thread, or
     * GetValueFailedFragment.
     */
    public class ReadValueThread extends Thread {
        final int retryDelayMs = 500;
        final int maxRetries = 60;
        final int[] retryCount = {0};
        final String[] readResult = new String[1];
        private final WeakReference fragmentRef;
        private final UploadPersonalBTDeviceDataParam.PersonBTDevice device;
        private String connectType = "";
        private String macAddress = "";
        private String lastDataTime = "";
        private String serialNumber = "";

        public ReadValueThread(BTDeviceFragment fragment, UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
            fragmentRef = new WeakReference<>(fragment);
            this.device = device;
        }

        @Override
        public void run() {
            super.run();

            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            boolean getValueSuccess = false;
            try {
                macAddress = device.getBtmacaddress();
                connectType = device.getConnect();
                lastDataTime = device.getDatalasttime();
                serialNumber = device.getSerialNumber();
                DeviceDataCollector deviceDataCollector = new DeviceDataCollector(HBApplication.getInstance().getApplicationContext());

                // An empty datalasttime is passed as null. This first call starts the transfer.
                // The same call after isTransferDone replaces readResult, and that second return
                // value is what gets validated and uploaded.
                readResult[0] = deviceDataCollector.startOrFetchData(macAddress, connectType,
                        lastDataTime.length() == 0 ? null : lastDataTime);
                while (!deviceDataCollector.isTransferDone() && retryCount[0] <= maxRetries) {
                    Thread.sleep(retryDelayMs);
                    retryCount[0]++;
                }
                // 逾时,進入斷線
                if (retryCount[0] > maxRetries) {
                    // On a timeout, readResult becomes a fixed failure text and the collector is
                    // disconnected. getValueSuccess stays false, so finally opens the failure
                    // screen.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("ReadThread fail, connection timeout"));
                    readResult[0] = "連接不到設備";
                    deviceDataCollector.disconnect();
                    if (fragmentRef != null) {
                        fragmentRef.get();
                    }
                } else {
                    readResult[0] = deviceDataCollector.startOrFetchData(macAddress, connectType,
                            lastDataTime.length() == 0 ? null : lastDataTime);

                    // The read counts as a success only when the text is non-empty, does not
                    // contain 失敗, and contains one of BPM, GLM, HTM, BCM or MD6. For example, text
                    // holding BPM and no 失敗 passes, while an empty string or text holding only
                    // other content fails.
                    if (readResult[0] != null && readResult[0].length() > 0 && !readResult[0].contains("失敗")
                            && (readResult[0].contains("BPM") || readResult[0].contains("GLM")
                            || readResult[0].contains("HTM") || readResult[0].contains("BCM")
                            || readResult[0].contains("MD6"))) {
                        Log.d("###", "ReadThread => Value:");
                        getValueSuccess = true;
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("ReadThread fail, parse value error"));
                    }
                }

                deviceDataCollector.close();
            } catch (InterruptedException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // If the fragment and its activity still exist, the row's getting flag is cleared
                // on every path; if either is gone, nothing is posted.
                if (fragmentRef != null && fragmentRef.get() != null && ((BTDeviceFragment) fragmentRef.get()).getActivity() != null) {
                    final BTDeviceFragment fragment = (BTDeviceFragment) fragmentRef.get();
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.updateGettingState(device, false);
                        }
                    });

                    if (getValueSuccess) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String apToken = PhrDataStore.getInstance().getApToken();
                                String accessToken = PhrDataStore.getInstance().getAccessToken();

                                // The upload needs data3 from the stored access_token preference
                                // row. If that row or value is missing or empty, the Runnable
                                // returns before uploading and before starting any follow-up
                                // thread.
                                DataRow preference = PhrDataStore.getInstance().getPreference("access_token");
                                if (preference == null || preference.data3 == null || preference.data3.length() <= 0) {
                                    return;
                                }

                                String deviceCategoryAndName;
                                // The "meter" check ignores case. Such devices are labelled with
                                // category plus btcode, others with category plus item; for
                                // example, category "X" with btcode "AbcMeter" gives "X AbcMeter".
                                if (device.getBtcode().toLowerCase().contains("meter")) {
                                    deviceCategoryAndName = device.getCategoryname() + " " + device.getBtcode();
                                } else {
                                    deviceCategoryAndName = device.getCategoryname() + " " + device.getItem();
                                }
                                UploadTask uploadTask = new UploadTask();
                                // The argument order is: result text, MAC, connect type, display
                                // name, preference data3, apToken, accessToken, serial number.
                                // UploadRunnable passes arguments in the same order.
                                uploadTask.execute(readResult[0], macAddress, connectType,
                                        deviceCategoryAndName, preference.data3, apToken, accessToken, serialNumber);
                                // The follow-up comes from the choice made in readDeviceValue's
                                // dialog. With isDeleteData 1 and the category marker in the
                                // label, DeleteDataThread runs and then starts TurnOffThread. With
                                // 0 and the marker in the category name, TurnOffThread runs
                                // directly. Any other device closes the progress dialog here.
                                if (device.getIsDeleteData() == 1 && deviceCategoryAndName.contains("FORA福爾")) {
                                    new DeleteDataThread(BTDeviceFragment.this, device).start();
                                    return;
                                }
                                if (device.getIsDeleteData() == 0 && device.getCategoryname().contains("FORA福爾")) {
                                    new TurnOffThread(BTDeviceFragment.this, device).start();
                                    return;
                                }
                                dismissProcessingDialog();
                            }
                        });
                    } else {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.showGetValueFailed();
                            }
                        });
                        FirebaseCrashlytics.getInstance().recordException(new Exception("ReadThread fail"));
                    }
                }
            }
        }
    }

    /**
     * Opened from ReadValueThread's finally block when a read fails; it expects the host to be
     * MainActivity.
     */
    private void showGetValueFailed() {
        GetValueFailedFragment addFragment = new GetValueFailedFragment();
        ((MainActivity) getActivity()).addFullContentFragment(addFragment);
    }

    /**
     * Finds the progress dialog by the same tag showProcessingDialog uses and dismisses its
     * Dialog. It posts to the UI thread, so worker threads and UploadRunnable can call it.
     * Exceptions, such as getDialog() returning null, are recorded instead of being thrown.
     */
    final void dismissProcessingDialog() {

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG + "processing");
                            if (dialog != null && dialog instanceof DialogFragment) {
                                ((DialogFragment) dialog).getDialog().dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }
                });
            }
        });
    }

    private void readDeviceValue(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        // Devices whose category contains "arbor" go through BleHistoryClient, and the bus
        // handlers below drive the rest of that flow. Other devices must already be paired: a
        // paired device is read by ReadValueThread, and an unpaired one gets showPairDialog
        // instead.
        if (device.getCategory().contains("arbor")) {
            showProcessingDialog();
            updateGettingState(device, true);

            Log.e(TAG, "(IB101)\n" +
                    "macAddress: " + device.getBtmacaddress() + "\n" +
                    "connectType: " + device.getConnect() + "\n" +
                    "deviceName: " + device.getCategoryname() + " " + device.getItem() + "\n" +
                    "serialNumber: " + device.getSerialNumber() + "\n" +
                    "dataSyncTime: " + device.getDatasynctime()
            );

            String tempMacAddress = device.getBtmacaddress();
            // The client is given the MAC's last five characters with colons removed; for example,
            // "AA:BB:CC:DD:EE:FF" gives "EE:FF" and then "EEFF". A MAC shorter than five
            // characters makes substring throw. connect still uses the full MAC.
            String natrualMacAddress = tempMacAddress.substring(tempMacAddress.length() - 5).replace(":", "");
            // Set before connecting because the settings-ready, connection and stored-data
            // handlers all read it.
            currentDevice = device;
            wenXinConnection = new BleHistoryClient(HBApplication.getInstance().getApplicationContext(), natrualMacAddress, 250, 30);
            wenXinConnection.setLoggingEnabled(true);
            connecting = true;
            // When initialize returns false, no connect call is made.
            if (wenXinConnection.initialize()) {
                wenXinConnection.connect(device.getBtmacaddress());
            }

        } else {
            DeviceDataCollector deviceDataCollector = new DeviceDataCollector(HBApplication.getInstance().getApplicationContext());
            boolean isPaired = deviceDataCollector.isPaired(device.getBtmacaddress());
            if (isPaired) {
                //先看是否為福爾，若是，跳出視窗詢問是否在量測後刪除資料
                if (device.getCategoryname().contains("FORA福爾")) {
                    // The two buttons only record the choice in isDeleteData: 0 to disconnect
                    // only, 1 to delete stored data. The read starts in the dismiss listener, so
                    // it begins after either button. The dialog is not cancelable, so one of the
                    // buttons has to be pressed.
                    final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                            PHRDialogFragment.BUTTON_MODE.TWO);
                    dialog.setTitle(getString(R.string.Tip_Pairing_Remind_Title));
                    dialog.setMessage(getString(R.string.Tip_Pairing_Remind_Content));
                    dialog.setLastTwoButtons(getString(R.string.Tip_Disconnect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            device.setIsDeleteData(0);
                        }
                    }, getString(R.string.Tip_Pairing_Json_Delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            device.setIsDeleteData(1);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Toast.makeText(getActivity(), getString(R.string.Tip_Pairing_Json_Connecting), Toast.LENGTH_LONG).show();
                            showProcessingDialog();
                            updateGettingState(device, true);
                            new ReadValueThread(BTDeviceFragment.this, device).start();
                        }
                    });
                    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Tip_Pairing_Json_Connecting), Toast.LENGTH_LONG).show();
                    showProcessingDialog();
                    updateGettingState(device, true);

                    new ReadValueThread(this, device).start();
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("doGetValue isMacPaired false"));
                // The pair dialog's confirm path runs PairThread, and its cancel path deletes the
                // device from the local store.
                showPairDialog(device);
            }
        }
    }

    /**
     * True when either the GPS or the network location provider is on; onSynchronize requires this
     * before any read.
     */
    private boolean isLocationEnabled() {
        LocationManager locationMode = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationMode != null
                && (locationMode.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationMode.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Used when a wrist device has no sync time yet. Instead of downloading history, it stamps the
     * current time as yyyy-MM-dd HH:mm:ss, saves the device back to the store and reloads the
     * list. It closes the progress dialog 5 s later. The next sync therefore requests history
     * starting from that stamp.
     */
    private void resetSyncTime() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "無資料同步紀錄，將重製設備資料", Toast.LENGTH_LONG).show();

                        BTDeviceFragment.this.updateGettingState(currentDevice, false);
                        Calendar current = Calendar.getInstance();
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                        String dataSyncTimeString = sdf.format(current.getTime());
                        currentDevice.setDatasynctime(dataSyncTimeString);
                        PhrDataStore.getInstance().insertPersonalBtDevice(currentDevice);
                        reloadDevices();
                        // The no-argument Handler binds to the current thread's Looper, which is
                        // the main thread inside this Runnable.
                        new android.os.Handler().postDelayed(new Runnable() {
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
     * Restarts loader 1 on the UI thread, so it can be called from bus handlers on any thread. It
     * needs getActivity() to be non-null.
     */
    private void reloadDevices() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(1, null, BTDeviceFragment.this);
            }
        });
    }

    private void startRotateAnimation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Spins the refresh icon two full turns counter-clockwise (0 to -720 degrees)
                    // around its centre over 1.5 s, while a step sync started from
                    // onActivityResult runs.
                    Animation animation = new RotateAnimation(0, -720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(1500);
                    refreshIcon.startAnimation(animation);
                }
            });
        }
    }

    private void logCalendar(Calendar target, String forWhat) {
        // Calendar.MONTH is zero-based, hence the +1; January logs as 1.
        Log.e(TAG, forWhat + target.get(Calendar.YEAR) + "/" + (target.get(Calendar.MONTH) + 1)
                + "/" + target.get(Calendar.DAY_OF_MONTH) + " " + target.get(Calendar.HOUR_OF_DAY) + ":"
                + target.get(Calendar.MINUTE));
    }

    /**
     * true shows the empty layout with its drawable; false shows the list and clears that drawable
     * by passing resource 0.
     */
    private void showEmptyState(boolean showState) {
        if (showState) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyHintText.setBackgroundResource(R.drawable.empty_btdevice);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            emptyHintText.setBackgroundResource(0);
        }
    }

    /**
     * Marks the first row whose MAC matches, ignoring case, as reading (1) or idle (0), then
     * redraws the list.
     */
    private void updateGettingState(UploadPersonalBTDeviceDataParam.PersonBTDevice device, boolean gettingValue) {
        for (Object item : devices) {
            UploadPersonalBTDeviceDataParam.PersonBTDevice inSharePreferenceDevice = (UploadPersonalBTDeviceDataParam.PersonBTDevice) item;
            if (inSharePreferenceDevice.getBtmacaddress().equalsIgnoreCase(device.getBtmacaddress())) {
                inSharePreferenceDevice.setGettingValue(gettingValue ? 1 : 0);
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Shown by onSynchronize when the Bluetooth adapter is off. It is not cancelable, and its
     * second button opens the system Bluetooth settings.
     */
    private void showBluetoothSettingsDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(R.string.Tip_Open_Bluetooth));
        dialog.setMessage(getString(R.string.Tip_Need_Open_Bluetooth));
        dialog.setLastTwoButtons(getString(R.string.Tip_No), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }, getString(R.string.PHR_MEDICINE_SETTING), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                getActivity().startActivity(intent);
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Shown by onSynchronize when no location provider is on. It can be cancelled, and its second
     * button opens the location source settings.
     */
    private void showLocationSettingsDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(R.string.Tip_Need_GPS));
        dialog.setMessage(getString(R.string.Tip_Need_Open_GPS_Content));
        dialog.setLastTwoButtons(getString(R.string.Tip_Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }, getString(R.string.PHR_MEDICINE_SETTING), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Shown by onSynchronize when there is no network. The first button opens the system wireless
     * settings.
     */
    private void showWirelessSettingsDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(R.string.Setting_About_Wireless_Title));
        dialog.setMessage(getString(R.string.Setting_About_Wireless_Content));
        dialog.setLastTwoButtons(getString(R.string.Settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }

        }, getString(2131886438), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Same matching as updateGettingState, but it sets the pairing flag that PairThread clears
     * when it finishes.
     */
    private void updatePairingState(UploadPersonalBTDeviceDataParam.PersonBTDevice device, boolean isPairing) {
        for (Object item : devices) {
            UploadPersonalBTDeviceDataParam.PersonBTDevice inSharePreferenceDevice = (UploadPersonalBTDeviceDataParam.PersonBTDevice) item;
            if (inSharePreferenceDevice.getBtmacaddress().equalsIgnoreCase(device.getBtmacaddress())) {
                inSharePreferenceDevice.setPairing(isPairing ? 1 : 0);
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when a fragment with the processing tag already exists. This keeps the calls
     * from onViewCreated and from each read from stacking dialogs. The dialog's message and colour
     * come from resources, and showWithDelay receives 30*1000 as its last argument.
     */
    private void showProcessingDialog() {
        boolean isDialogExist = getChildFragmentManager().findFragmentByTag(TAG + "processing") != null;
        if (isDialogExist) {
            return;
        }
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog = new ProgressDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("message", BTDeviceFragment.this.getString(R.string.Tip_Sync_Data_And_Connecting_Device));
                            bundle.putInt("color", BTDeviceFragment.this.getResources().getColor(R.color.button_blue_background_normal));
                            progressDialog.setArguments(bundle);
                            progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 30*1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Offered for a device that is not paired. It is not cancelable, so the user must either start
     * pairing or drop the device.
     */
    private void showPairDialog(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(R.string.Tip_Pairing_Title));
        dialog.setMessage(getString(R.string.Tip_Pairing_Continue));
        dialog.setLastTwoButtons(getString(R.string.Confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.Tip_Pairing_Delete_Connecting), Toast.LENGTH_LONG).show();
                updatePairingState(device, true);
                new PairThread(BTDeviceFragment.this, device).start();
            }
        }, getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining removes the device from the local store by MAC and reloads, so it
                // disappears from the list.
                PhrDataStore.getInstance().deletePersonalBtDevice(device.getBtmacaddress());
                reloadDevices();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());

    }

    /**
     * Chooses the history window for the wrist client. If the stored sync time is later than six
     * days ago, the window runs from that time to now; otherwise it runs from exactly six days ago
     * to now. For example, at noon on the 10th the start is noon on the 4th: a sync time on the
     * 8th at 09:00 gives the 8th 09:00 to now, and one on the 1st gives the 4th noon to now.
     */
    private void requestHistoryData(String dataSyncTime) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

        Calendar startDateTime = Calendar.getInstance();
        startDateTime.add(Calendar.DATE, -6);
        logCalendar(startDateTime, "(startDateTime) ");

        Calendar endDateTime = Calendar.getInstance();
        logCalendar(endDateTime, "(endDateTime) ");

        try {
            Date dataSyncTime_date = sdf.parse(dataSyncTime);
            if (dataSyncTime_date != null) {
                if (dataSyncTime_date.after(startDateTime.getTime())) {
                    Calendar dataSyncCalendar = Calendar.getInstance();
                    dataSyncCalendar.setTime(dataSyncTime_date);
                    logCalendar(dataSyncCalendar, "(dataSyncCalendar) ");
                    // 開始取得資料(從同步時間開始到現在)
                    wenXinConnection.requestHistory(dataSyncCalendar, endDateTime);
                } else {
                    // 開始取得資料(從七天前到現在)
                    wenXinConnection.requestHistory(startDateTime, endDateTime);
                }
            }
        } catch (ParseException e) {
            // A malformed sync time ends the attempt with a failure toast, a cleared getting flag
            // and a closed dialog; the wrist connection is not disconnected here.
            Toast.makeText(getActivity(), "連線失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
            updateGettingState(currentDevice, false);
            dismissProcessingDialog();
            Log.e(TAG, "startGetWenXinHistoryData: ", e);
            e.printStackTrace();
        }
    }

    /**
     * UploadCallback holds the text until runWhenActivityReady supplies an activity, then runs
     * UploadRunnable on its UI thread.
     */
    private void uploadStoredData(String syncData) {
        // upload data to server
        runWhenActivityReady(new UploadCallback(this, syncData));
    }

    /**
     * Opened by the clear_data_layout click. It is not cancelable, so one of its two buttons has
     * to close it.
     */
    private void showClearDataDialog() {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.Title_Clear_Data));
        dialog.setLastTwoButtons(getString(R.string.Tip_Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }, getString(R.string.Tip_Yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Sends the whole devices list, which is null after an empty load, but only when both tokens
     * are non-empty.
     */
    private void syncDevicesToServer() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            PhrRequestService.getInstance().uploadPersonalBtDeviceData(apToken, accessToken, devices);
        }
    }

    /**
     * The last step-sync time is stored in epoch milliseconds per login token, and 0 means never
     * synced, which hides the label. Otherwise the label shows the localized prefix plus
     * yyyy/MM/dd HH:mm in the default locale. The method needs an attached activity for the string
     * lookup.
     */
    private void showLastSyncTime() {

        long lastSyncTime = PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken());
        if (lastSyncTime == 0) {
            lastSyncText.setVisibility(View.GONE);
        } else {
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(lastSyncTime);
            String sync = getActivity().getString(R.string.gf_last_sync_time);
            sync += " " + sdf.format(current.getTime());
            lastSyncText.setText(sync);
            lastSyncText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 1 is defined, backed by CursorLoaderFactory's personal device loader; any other
        // id yields null.
        switch (id) {
            case 1:
                return CursorLoaderFactory.getInstance().createPersonalBtDeviceLoader();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // A null cursor shows the empty state but keeps the previous devices list; a
                // cursor with zero rows also sets devices to null.
                if (data != null) {
                    if (data.getCount() > 0) {
                        Log.d("###", "count = " + data.getCount());
                        showEmptyState(false);
                        devices = parseDevices(data);
                        deviceAdapter.setData(devices);
                        deviceAdapter.notifyDataSetChanged();
                    } else {
                        showEmptyState(true);
                        devices = null;
                        deviceAdapter.setData(null);
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    showEmptyState(true);
                    deviceAdapter.setData(null);
                    deviceAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 1:
                showEmptyState(true);
                deviceAdapter.setData(null);
                deviceAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Copies each row into a new PersonBTDevice by column name, starting from moveToFirst. A
     * do-while always reads the current row, so the cursor needs at least one row; onLoadFinished
     * ensures this by calling the method only when getCount() > 0.
     */
    private ArrayList parseDevices(Cursor data) {
        ArrayList<UploadPersonalBTDeviceDataParam.PersonBTDevice> devices = new ArrayList<>();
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
                devices.add(device);
            } while (data.moveToNext());
        }
        return devices;
    }

    /**
     * Checks the prerequisites in order: network, then Bluetooth enabled, then a location
     * provider. The first one missing shows its settings dialog, and no read starts.
     */
    @Override
    public void onSynchronize(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        Log.d("###", "doGetValue device:" + device.getCategoryname());

        if (HBApplication.isNetworkConnected(HBApplication.getInstance())) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (isLocationEnabled()) {
                    readDeviceValue(device);
                } else {
                    showLocationSettingsDialog();
                }
            } else {
                showBluetoothSettingsDialog();
            }
        } else {
            showWirelessSettingsDialog();
        }
    }

    /**
     * Passes the tapped device as a Parcelable under "detail" to DeviceDetailFragment, opened
     * through MainActivity.
     */
    @Override
    public void onGuide(UploadPersonalBTDeviceDataParam.PersonBTDevice device) {
        Log.d("###", "doShowDetail device:" + device.getCategoryname());
        if ((MainActivity) getActivity() != null) {
            DeviceDetailFragment deviceDetailFragment = new DeviceDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("detail", device);
            deviceDetailFragment.setArguments(bundle);
            ((MainActivity) getActivity()).addFullContentFragment(deviceDetailFragment);
        }
    }

    /**
     * Request code 1001 with RESULT_OK starts a step sync and spins the icon. The label is
     * refreshed later, when onNotifySyncGoogleFitFinishedEvent receives a successful event. Any
     * other request code goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                startRotateAnimation();
                StepSyncManager.getInstance().syncSteps(true, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any BluetoothFragmentEvent reloads the list from the store.
     */
    @Subscribe
    public void onNotifyBTDeviceModifiedEvent(BluetoothFragmentEvent event) {
        reloadDevices();
    }

    /**
     * Only successful syncs refresh the label. This subscriber uses the default posting-thread
     * delivery, hence the hop to the UI thread, which is skipped once the activity is gone.
     */
    @Subscribe
    public void onNotifySyncGoogleFitFinishedEvent(GoogleFitSyncEvent event) {
        if (event.isSuccess()) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLastSyncTime();
                }
            });
        }
    }

    /**
     * Closes the progress dialog from onViewCreated when a GET_PERSONAL_DEVICE_DATA queue
     * finishes; other queue types are ignored.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.GET_PERSONAL_DEVICE_DATA) {
            dismissProcessingDialog();
        }
    }

    /**
     * Delivered on the main thread once the wrist device reports that its settings are ready. With
     * no stored sync time it stamps one through resetSyncTime; otherwise it requests history
     * starting from that time. It expects currentDevice to have been set by readDeviceValue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWenXinSettingAlreadyEventNotification(WenXinSettingAlreadyEvent event) {
        Log.e(TAG, "WenXin setting already." + currentDevice.getDatasynctime());

        if (StringUtils.isEmpty(currentDevice.getDatasynctime())) {
            resetSyncTime();
        } else {
            requestHistoryData(currentDevice.getDatasynctime());
        }
    }

    /**
     * A disconnect is treated as a failure only while connecting is true, so the intended
     * disconnect after a download stays silent. The UI work is hopped to the main thread because
     * of the default delivery thread.
     */
    @Subscribe
    public void onWenXin_isBTConnectEventNotification(WenXinBtConnectEvent event) {
        Log.e(TAG, "(WenXin_isBTConnect) " + event.deviceName + " - " + event.connected);
        if (!event.connected && connecting) {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connecting = false;
                            Toast.makeText(activity, "連線失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
                            updateGettingState(currentDevice, false);
                            dismissProcessingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the upload text from entries whose action is 1. Each becomes "date time,溫度: T℃,心律:
     * Hbmp;", and the whole string starts with a fixed tag and the count. For example, two valid
     * entries give "<tag>;2筆;<e1><e2>", while entries with other actions are skipped.
     */
    @Subscribe
    public void onWenXin_isStoredDataOverNotification(WenXin_isStoredDataOverEvent event) {
        StringBuilder builder = new StringBuilder();
        int validDataCount = 0;

        // parse history data
        for (Object entry : event.historyItems) {
            HashMap item = (HashMap) entry;
            int action = (int) item.get(WenXin_isStoredDataOverEvent.DataType.Action);

            if (action == 1) {
                // 取得資料
                String date = (String) item.get(WenXin_isStoredDataOverEvent.DataType.Date);
                String time = (String) item.get(WenXin_isStoredDataOverEvent.DataType.Time);
                int heartRate = (int) item.get(WenXin_isStoredDataOverEvent.DataType.HeartRate);
                float temperature = (float) item.get(WenXin_isStoredDataOverEvent.DataType.Temperature);
                Log.e(TAG, "(Wrist history) date: " + date + ", time: " + time + ", heartRate: " +
                        heartRate + ", temperature: " + temperature + ", action: " + action);

                builder.append(date).append(" ").append(time)
                        .append(",").append("溫度: ").append(temperature).append("℃")
                        .append(",").append("心律: ").append(heartRate).append("bmp")
                        .append(";");

                validDataCount++;
            }
        }

        String syncData = "IB101;" + validDataCount + "筆;" + builder.toString();

        // connecting is cleared before the disconnect, so the resulting connection event is not
        // reported as a failure.
        if (wenXinConnection.isConnected()) {
            connecting = false;
            wenXinConnection.disconnect();
        }

        // The upload runs only when currentDevice is set, because UploadRunnable reads its MAC,
        // connect type, name and serial number.
        if (currentDevice != null) {
            uploadStoredData(syncData);
        }
    }

    /**
     * Real-time readings are only logged; they are not uploaded.
     */
    @Subscribe
    public void onWenXinRealTimeDataNotification(WenXinRealTimeDataEvent event) {
        Log.e(TAG, "(Wrist real time) " + event.getDeviceName() + " " + event.getData());

    }


}
