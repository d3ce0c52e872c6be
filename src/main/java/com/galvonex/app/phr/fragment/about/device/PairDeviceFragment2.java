/*
 * Runs a three-step Bluetooth pairing wizard: step 1 lists device models loaded by a cursor loader
 * for the category argument, step 2 scans and lists matching nearby devices, and step 3 shows
 * whether pairing worked. Scan and pairing results arrive as EventBus events, registered in
 * onAttach, and are applied on the UI thread. A PairHandler posts delayed messages for the scan,
 * pairing and post-pairing disconnect timeouts, and each matching event removes its pending
 * message. The loaded model list is shared state that convertSearchResult matches each raw scan
 * line against. Tapping a result connects through a DeviceConnector and stores it as
 * selectedDevice, which the complete button saves as a personal device before posting
 * PairFinishedEvent.
 */
package com.galvonex.app.phr.fragment.about.device;

import app.event.BluetoothFragmentEvent;
import app.event.PairFinishedEvent;
import app.event.HomeEvent;

import app.api.PhrDataStore;
import app.phr.adapter.BtDeviceInfoAdapter;
import app.phr.adapter.SearchResultAdapter;
import app.util.AppUtils;
import app.bluetooth3.BleScanner;
import app.bluetooth3.DeviceConnector;
import bluetooth.ConnectResult;
import bluetooth.ScanDeviceList;
import com.galvonex.phr.manager.CursorLoaderFactory;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import fora.ForaTurnOffEvent;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.norvato.bluetoothtool.Enum.ConnectType;
import cht.app.tlbluetooth.Enum.DeviceCode;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own click listener, loader callback and listener for both adapters, so view ids,
 * loader id 1 and list taps are all dispatched inside this class.
 */
public class PairDeviceFragment2 extends PHRBaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        BtDeviceInfoAdapter.OnDeviceInfoClickListener, SearchResultAdapter.OnSearchResultClickListener{
    private static final String TAG11 = "PairDeviceFragment2";

    // 建檔流程的狀態
    enum PAIR_STEPS {
        STEP1,
        STEP2,  // 搜尋藍牙設備
        STEP3  // 設備配對完成
    }

    /**
     * Chooses which of the searching, found and not-found panels inside step 2 is visible.
     */
    enum SEARCH_STATE {
        SEARCHING, // 進入搜尋模式
        FOUND,  // 搜尋到設備
        NOT_FOUND,  // 沒有搜尋到設備
        PAIRING // 有搜尋到設備，正在進行配對
    }

    enum PAIR_STATE {
        SUCCESS, // 配對成功
        FAIL  // 配對失敗
    }

    private ConstraintLayout backLayout;
    private ConstraintLayout helpLayout;
    private TextView titleText;
    private ConstraintLayout step1Layout;
    private ListView btDeviceList;
    private ConstraintLayout step2Layout;
    private ListView searchResultList;
    private TextView statusText;
    private ConstraintLayout step3Layout;
    private ConstraintLayout successLayout;
    private Button completeButton;
    private Button cancelButton;

    private ConstraintLayout failLayout;
    private ConstraintLayout searchingLayout;

    private ConstraintLayout foundLayout;
    private ConstraintLayout notFoundLayout;
    private Button scanButton;
    private Button pairButton;
    private ImageView stepImage;

    private BtDeviceInfoAdapter btDeviceAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Read only in onViewCreated, to choose the first screen and loader; the other paths assign it
     * alongside their showPairStep calls.
     */
    private PAIR_STEPS pairStep = PAIR_STEPS.STEP1;

    private SEARCH_STATE searchState = SEARCH_STATE.SEARCHING;

    private PAIR_STATE pairState = PAIR_STATE.SUCCESS;

    /**
     * Last filtered scan results; on each scan event the previous list is cleared and replaced by
     * the new one.
     */
    private ArrayList searchResults;
    /**
     * Device models from the step-1 cursor; convertSearchResult walks this list, so it must be
     * loaded before a scan result is parsed.
     */
    private ArrayList deviceList;

    /**
     * Chooses both the loader query and the scanner device code; it keeps its initial value when
     * the fragment has no arguments or no category key.
     */
    private String category = "roche";

    /**
     * Created on the first result tap; every disconnect path also sets it to null, so the next tap
     * builds a fresh connector.
     */
    private DeviceConnector pairManager;

    private final int pairTimeoutMillis = 20 * 1000;
    /**
     * Serves as both the pairing timeout and the delay before the post-pairing disconnect, 20 000
     * ms each.
     */
    private final int pairResultTimeoutMillis = 20 * 1000;
    /**
     * Sets when the wizard shows not-found: 10 000 ms after a scan starts, regardless of the
     * duration passed to setScanDuration.
     */
    private final int scanTimeoutMillis = 10 * 1000;
    /**
     * Holds the fragment through a WeakReference so delayed messages do not keep it reachable;
     * what 2001, 2002 and 2003 do is shown by the cases below and by where each message is sent.
     */
    public static class PairHandler extends Handler {
        private final WeakReference fragmentRef;

        public PairHandler(PairDeviceFragment2 fragment) {
            this.fragmentRef = new WeakReference<PairDeviceFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pairing got no result in time: drop the connection, then record and show failure
                // on step 3.
                case 2001:
                    Log.e(TAG11, "(handleMessage) paired timeout");
                    // 配對超時，斷開藍牙連線
                    if (((PairDeviceFragment2)fragmentRef.get()).pairManager != null) {
                        ((PairDeviceFragment2)fragmentRef.get()).pairManager.disconnect();
                        ((PairDeviceFragment2)fragmentRef.get()).pairManager = null;
                    }

                    ((PairDeviceFragment2)fragmentRef.get())
                            .showPairState(
                                    ((PairDeviceFragment2)fragmentRef.get()).pairState = PAIR_STATE.FAIL);
                    ((PairDeviceFragment2)fragmentRef.get())
                            .showPairStep(
                                    ((PairDeviceFragment2)fragmentRef.get()).pairStep = PAIR_STEPS.STEP3);
                    break;
                // Post-pairing delay ran out before a turn-off event: only the connection is
                // closed, and the result screen stays as it is.
                case 2002:
                    Log.e(TAG11, "(handleMessage) fora turn off timeout");
                    if (((PairDeviceFragment2)fragmentRef.get()).pairManager != null) {
                        ((PairDeviceFragment2)fragmentRef.get()).pairManager.disconnect();
                        ((PairDeviceFragment2)fragmentRef.get()).pairManager = null;
                    }
                    break;
                // Scan timeout shows not-found; this only changes visibility, so a scan event
                // arriving later can still switch to the found panel.
                case 2003:
                    Log.e(TAG11, "(handleMessage) bluetooth scanning timeout");
                    ((PairDeviceFragment2)fragmentRef.get())
                            .showSearchState(
                                    ((PairDeviceFragment2)fragmentRef.get()).searchState = SEARCH_STATE.NOT_FOUND
                            );
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created in onViewCreated before any button can schedule a timeout; onDetach removes all its
     * pending messages.
     */
    public PairHandler timeoutHandler;

    /**
     * The Bluetooth-off dialog while it is shown; the three listener classes clear it, and
     * onDestroyView dismisses one that is still open.
     */
    PHRDialogFragment dialogFragment;

    /**
     * Registered here and unregistered in onDetach, so scan and pairing events keep arriving while
     * the view is destroyed and recreated.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Handles loader 1 only. A non-empty cursor rebuilds deviceList and the adapter; an empty
     * cursor clears deviceList and hides the list; a null cursor also hides the list but leaves
     * deviceList as it was.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        if (loader.getId() != 1) {
            return;
        }
        if (data != null && deviceList != null) {
            deviceList.clear();
        }
        // The count check is what keeps cursorToDeviceList from running on a cursor with no rows.
        if (data != null && data.getCount() > 0) {
            Log.d(TAG11, "count = " + data.getCount());
            btDeviceList.setVisibility(View.VISIBLE);
            deviceList = cursorToDeviceList(data);
            btDeviceAdapter.setData(deviceList);
            btDeviceAdapter.notifyDataSetChanged();
        } else {
            btDeviceList.setVisibility(View.INVISIBLE);
            btDeviceAdapter.setData(null);
            btDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list and empties the adapter when loader 1 is reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() != 1) {
            return;
        }
        btDeviceList.setVisibility(View.INVISIBLE);
        btDeviceAdapter.setData(null);
        btDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Starts pairing with the tapped result. The pairing panel shows, the connector connects to
     * item.region as the address, using a connect type parsed from item.firmware, and message 2001
     * reports failure after 20 s unless onPairResultNotification removes it first.
     */
    @Override
    public void onSearchResultClick(SearchResultAdapter.SearchResult item) {
        Log.e(TAG11, "(onPairDevice) " + item.region + " - " + item.firmware);
        showSearchState(
                searchState = SEARCH_STATE.PAIRING);
        // This brand has no connect step. Its region is copied into status, which toPersonBTDevice
        // saves as the serial number, and step 3 shows with whatever pair state is already
        // displayed, without any timeout.
        if(item.brand.equalsIgnoreCase("arbor")){
            item.status=item.region;
            selectedDevice=item;
            showPairStep(PAIR_STEPS.STEP3);
            return;
        }
        // The connector is built from an activity, so it is created inside runWhenActivityReady;
        // the connect call below requires pairManager to be set by then.
        runWhenActivityReady(
                activity -> {
                    // 如果還沒有pairManager，就建立一個
                    if (pairManager == null) {
                        pairManager = new DeviceConnector(activity);
                    }

                }
        );

        // Stored before connecting so the pairing result can write the device serial into it.
        selectedDevice = item;
        pairManager.connect(item.region, ConnectType.getConnectTypeFromStrValue(item.firmware));
        timeoutHandler.sendEmptyMessageDelayed(2001, pairResultTimeoutMillis);
    }

    /**
     * Opens a full-screen operation guide with the link under the operationimg argument key; the
     * cast requires the host activity to be MainActivity.
     */
    @Override
    public void onInfoClick(String link) {
        HBApplication.getInstance().logEvent("bt_device_pair_info_btn");
        Fragment fragment = new PairOperationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("operationimg", link);
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).addFullContentFragment(fragment);
    }

    /**
     * Dispatches every wizard button by view id inside runWhenActivityReady: start begins a scan,
     * retry scans again, pair saves the device and finishes, cancel finishes without saving.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        runWhenActivityReady(
                activity -> {
                    if (id == R.id.btn_back) {
                        activity.getSupportFragmentManager().popBackStack();
                    } else if (id == R.id.btn_help) {
                        // The help control only gets this listener on tablets, set in initViews.
                        EventBus.getDefault().post(new HomeEvent());
                    } else if (id == R.id.btn_start) {
                        HBApplication.getInstance().logEvent("bt_device_pair_info_begin_btn");
                        // When Bluetooth is off, only the dialog is shown and the wizard stays on
                        // step 1.
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                            // A two-button, non-cancelable dialog: one button opens Bluetooth
                            // settings and the other only closes it. Both buttons and the dismiss
                            // listener clear dialogFragment.
                            dialogFragment = PHRDialogFragment.newInstance(2,
                                    2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialogFragment.setTitle(getString(R.string.dialog_open_bluetooth));
                            dialogFragment.setMessage(getString(R.string.dialog_open_bluetooth_content));
                            dialogFragment.setLastTwoButtons(getString(R.string.one_bt_btn_to_setting),
                                    new OpenBluetoothSettingsListener(this, activity), getString(R.string.one_bt_btn_cancel),
                                    new DismissDialogClickListener(this));
                            dialogFragment.setCancelable(false);
                            dialogFragment.setOnDismissListener(new DialogDismissListener(this));
                            dialogFragment.show(
                                    getChildFragmentManager(),
                                    PHRDialogFragment.class.getSimpleName()
                            );
                            return;
                        }

                        // With Bluetooth on, the searching panel and step 2 are shown before the
                        // scan starts, so results land on a visible list.
                        showSearchState(
                                searchState = SEARCH_STATE.SEARCHING);
                        showPairStep(
                                pairStep = PAIR_STEPS.STEP2);
                        startBtScan();
                    } else if (id == R.id.btn_retry) {
                        HBApplication.getInstance().logEvent("bt_device_pair_begin_btn_scan");
                        showSearchState(
                                searchState = SEARCH_STATE.SEARCHING);
                        startBtScan();
                    } else if (id == R.id.btn_pair) {
                        HBApplication.getInstance().logEvent("bt_device_pair_complete_btn");
                        // Without a selected device nothing is saved, but PairFinishedEvent(2) is
                        // still posted; cancel posts PairFinishedEvent(1) instead.
                        if (selectedDevice != null) {
                            // toPersonBTDevice merges in any stored record with the same MAC, so
                            // pairing a known device again keeps its nickname and sync times.
                            PhrDataStore.getInstance().insertPersonalBtDevice(toPersonBTDevice(selectedDevice));
                            EventBus.getDefault().post(new BluetoothFragmentEvent());
                        }
                        EventBus.getDefault().post(new PairFinishedEvent(2));
                    } else if (id == R.id.btn_cancel) {
                        EventBus.getDefault().post(new PairFinishedEvent(1));
                    }
                }
        );
    }

    /**
     * Only id 1 builds a loader, a device-model query for the current category; any other id
     * returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == 1) {
            loader = CursorLoaderFactory.getInstance().createBtDeviceLoader(category);
        }
        return loader;
    }

    /**
     * Stops the shared scanner and dismisses a leftover dialog before the view goes, then removes
     * the click listeners set in initViews.
     */
    @Override
    public void onDestroyView() {
        // 終止藍芽掃描
        BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).stopScan();

        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }

        backLayout.setOnClickListener(null);
        // Matches initViews, which gives the help control a listener only on tablets.
        if (AppUtils.isTablet()) {
            helpLayout.setOnClickListener(null);
        }
        pairButton.setOnClickListener(null);
        completeButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        scanButton.setOnClickListener(null);
        super.onDestroyView();
    }

    /**
     * Releases what outlives the view: the EventBus registration, every pending timeout and any
     * open connection.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and callback, so no timeout can reach a
        // detached fragment.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (pairManager != null) {
            pairManager.disconnect();
            pairManager = null;
        }
    }

    // 接收fora turn off訊號
    @Subscribe
    public void onForaTurnOffNotification(ForaTurnOffEvent event) {
        // A turn-off event ends the connection that was kept open after a successful pairing and
        // cancels the 2002 fallback disconnect.
        Log.e(TAG11, "Fora Turn Off");
        timeoutHandler.removeMessages(2002);
        if (pairManager != null) {
            pairManager.disconnect();
            pairManager = null;
        }
    }

    // 配對結果通知
    @Subscribe
    public void onPairResultNotification(ConnectResult result) {
        // Handles the connector's result on the UI thread. On success the reported detail becomes
        // the selected device's serial and success shows; otherwise failure shows. Either way step
        // 3 is displayed, and any exception disconnects and shows failure.
        Log.e(TAG11, "(onPairResultNotification) isSuccess: " + result.isSuccess() +
                 "\ngetMacAddress: " + result.getName() +
                 "\ngetSerialNumber: " + result.getDetail() +
                "\ngetDeviceName: " + result.getMessage() +
                 "\ngetConnectType: " + result.getConnectType().toString() + "");
        // Removed first, so the pairing timeout cannot later replace this result with a failure.
        timeoutHandler.removeMessages(2001);

        runWhenActivityReady(
                activity -> {
                    activity.runOnUiThread(
                            () -> {
                                try {
                                    if (result.isSuccess()) {
                                        // getDetail is saved as status, which toPersonBTDevice
                                        // stores as the device serial number.
                                        selectedDevice.status = result.getDetail();
                                        // 對fora的配對僅僅取消監聽，直到turn off signal 到來才終止連接
                                        if (result.getConnectType().toString().contains("FORA")) {
                                            // Connect types whose name matches this test stay
                                            // connected after success: the connection is resumed
                                            // and message 2002 closes it after 20 s if no turn-off
                                            // event arrives. All others disconnect at once.
                                            timeoutHandler.sendEmptyMessageDelayed(2002,
                                                    pairResultTimeoutMillis);
                                            pairManager.resumeForaConnection();
                                        } else {
                                            if (pairManager != null) {
                                                pairManager.disconnect();
                                                pairManager = null;
                                            }
                                        }
                                        showPairState(
                                                PAIR_STATE.SUCCESS);
                                    } else {
                                        showPairState(
                                                PAIR_STATE.FAIL);
                                    }
                                    showPairStep(
                                            PAIR_STEPS.STEP3);
                                } catch (Exception e) {
                                    Log.e(TAG11, "onPairResultNotification: ", e);
                                    if (pairManager != null) {
                                        pairManager.disconnect();
                                        pairManager = null;
                                    }
                                    showPairState(
                                            PAIR_STATE.FAIL);
                                    showPairStep(
                                            PAIR_STEPS.STEP3);
                                }
                            }
                    );
                }
        );
    }

    // 接收掃描結果通知
    @Subscribe
    public void onScanResultNotification(ScanDeviceList scanResult) {
        // Turns the scanner's raw strings into search results on the UI thread. A line is parsed
        // only if it contains ';', and a result is kept only if its region is a valid Bluetooth
        // address. With no raw lines the not-found panel shows; with lines but none kept, the
        // found panel shows an empty list.
        runWhenActivityReady(
                activity -> activity.runOnUiThread(
                        () -> {
                            // Any scan event cancels the 10 s timeout, even one that carries no
                            // devices.
                            timeoutHandler.removeMessages(2003);
                            ArrayList devices = scanResult.buildDeviceInfos();
                            if (devices != null && devices.size() > 0) {
                                ArrayList targetList = new ArrayList<>();
                                for (Object obj : devices) {
                                    String item = (String) obj;
                                    Log.e(TAG11, "(Scan finished BT Device) " + item);
                                    if (item.contains(";")) {
                                        SearchResultAdapter.SearchResult result = convertSearchResult(item);
                                        // A result with no matching model has a null region and is
                                        // dropped here. For a line "x;AA:BB:CC:DD:EE:FF;y" the
                                        // region is the second field, which checkBluetoothAddress
                                        // accepts only in upper-case, colon-separated form.
                                        if (result != null && StringUtils.isNotEmpty(result.region) && BluetoothAdapter.checkBluetoothAddress(result.region)){
                                            result.region = StringUtils.trim(result.region);
                                            targetList.add(result);
                                        }
                                    }
                                }

                                if (searchResults != null) {
                                    searchResults.clear();
                                }
                                searchResults = targetList;
                                searchResultAdapter.setResults(targetList);
                                searchResultAdapter.notifyDataSetChanged();
                                showSearchState(
                                        searchState = SEARCH_STATE.FOUND);
                            } else {
                                showSearchState(
                                        searchState = SEARCH_STATE.NOT_FOUND);
                            }
                        }
                )
        );
    }

    /**
     * Order matters here: the handler must exist before a button can schedule a timeout, the
     * category must be read before the loader starts, and initViews must run before the show
     * methods touch views. All three panels are reset, so a recreated view starts again at step 1.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        timeoutHandler = new PairHandler(this);

        // 取得配對設備的類型
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("category", "roche");
        }

        pairStep = PAIR_STEPS.STEP1;
        initViews();

        showPairStep(pairStep);
        showSearchState(SEARCH_STATE.SEARCHING);
        showPairState(PAIR_STATE.SUCCESS);

        restartLoaderForStep(pairStep);

        HBApplication.getInstance().logEvent("bt_device_pair_info_page");
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_pair_device2_tablet : R.layout.fragment_pair_device2;
    }

    /**
     * Splits a raw scan line on ';' and needs at least three fields. The name in field 0 selects a
     * row of deviceList, field 1 becomes region and field 2 sets favorite. If no row matches, an
     * unfilled, non-null result is returned, which the caller drops because its region is empty.
     */
    private SearchResultAdapter.SearchResult convertSearchResult(String term) {

        String[] data = term.split(";");
        if (data.length < 3) {
            return null;
        }
        SearchResultAdapter.SearchResult result = new SearchResultAdapter.SearchResult();

        String deviceName = data[0].toLowerCase();
        Log.e(TAG11, "(convertBTSearchResult) " + deviceName);
        // fora 類設備以名稱比對，取第一個符合的設備
        if (deviceName.contains("fora") || deviceName.contains("meter+") || deviceName.contains("ib101")) {
            // For names containing one of the three markers, the first deviceList row whose status
            // (btcode) occurs in the lower-cased name wins.
            for (Object obj : deviceList) {
                BtDeviceInfoAdapter.BtDeviceInfo info = (BtDeviceInfoAdapter.BtDeviceInfo) obj;
                if (deviceName.contains(info.status.toLowerCase())) {
                    fillSearchResult(data, result, info);
                    break;
                }
            }

            return result;
        }

        // 對其他設備透過UUID分析
        String identify = "HEM-6232T";
        // All other names are matched by a code inside the name, mapped to a model string, with a
        // default model when none of the three codes appears. Here every matching row overwrites
        // the result, so the last match wins.
        if (deviceName.contains("00000116")) {
            identify = "HEM-9200T";
        } else if (deviceName.contains("0000001f")) {
            identify = "HEM-7600T";
        } else if (deviceName.contains("00010408")) {
            identify = "HBF-222T";
        }

        for (Object obj : deviceList) {
            BtDeviceInfoAdapter.BtDeviceInfo info = (BtDeviceInfoAdapter.BtDeviceInfo) obj;
            if (info.model.contains(identify)) {
                fillSearchResult(data, result, info);
            }
        }

        return result;
    }

    /**
     * Copies fields crosswise: term[0] goes to address and term[1] to region, and deviceList
     * fields go into differently named result fields, for example vendor to brand, label to
     * firmware and model to id. toPersonBTDevice maps each one back to the column it came from in
     * cursorToDeviceList.
     */
    private void fillSearchResult(String[] term,
                                  SearchResultAdapter.SearchResult result,
                                  BtDeviceInfoAdapter.BtDeviceInfo param) {
        result.address = term[0];
        result.region = term[1];
        result.brand = param.vendor;
        result.imageUrl = param.note;
        result.model = param.title;
        result.firmware = param.label;

        result.mac = param.version;
        result.title = param.title + " " + param.subtitle;
        result.note = AppUtils.deviceSerial();
        result.id = param.model;
        result.category = param.imageUrl;
        result.serial = param.subtitle;
        result.sku = param.link;
        result.code = AppUtils.deviceImei();

        // favorite is false when the third field contains the character 未, and true otherwise.
        result.favorite = !term[2].contains("未");
    }

    /**
     * Looks up a stored device with the same MAC (region) and keeps its nickname and both sync
     * times. A new device gets its title as nickname and empty sync times, and every other column
     * comes from the search result.
     */
    private UploadPersonalBTDeviceDataParam.PersonBTDevice toPersonBTDevice(SearchResultAdapter.SearchResult result) {
        UploadPersonalBTDeviceDataParam.PersonBTDevice device = PhrDataStore.getInstance().getPersonalBtDevice(result.region);

        UploadPersonalBTDeviceDataParam.PersonBTDevice convertedDevice = new UploadPersonalBTDeviceDataParam.PersonBTDevice();
        convertedDevice
                .setDesignate(device != null ? device.getDesignate() : result.title) // 設備暱稱
                .setOperationimg(result.sku)
                .setItemimg(result.category)
                .setItem(result.id)
                .setCategoryimg(result.imageUrl)
                .setCategory(result.brand)// 設備品牌
                .setConnect(result.firmware)// 連結類型
                .setDatatype(result.mac)
                .setItemtype(result.serial)
                .setCategoryname(result.model)
                .setDatasynctime(device != null ? device.getDatasynctime() : "")// 最後一次同步時間
                .setDatalasttime(device != null ? device.getDatalasttime() : "")
                .setDeviceid(result.note)
                .setPhoneid(result.code)// 手機 imei
                .setSerialNumber(result.status)// 裝置序號
                .setBtmacaddress(result.region)// mac address
                .setBtcode(result.address);

        return convertedDevice;
    }

    /**
     * Reads rows from the first onward and skips any row whose sequence was already seen, so the
     * first row for each sequence wins: sequences A, B, A give two entries. The cursor must hold
     * at least one row, since the first row is read without checking.
     */
    private ArrayList cursorToDeviceList(Cursor cursor) {
        ArrayList result = new ArrayList();
        ArrayList items = new ArrayList();
        if (cursor != null) {
            cursor.moveToFirst();
            do {
                String sequence = cursor.getString(cursor.getColumnIndex("sequence"));
                // Inside do-while, continue jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                if (items.contains(sequence)) {
                    continue;
                }
                items.add(sequence);
                BtDeviceInfoAdapter.BtDeviceInfo info = new BtDeviceInfoAdapter.BtDeviceInfo();
                info.id = cursor.getString(cursor.getColumnIndex("version"));
                info.type = cursor.getString(cursor.getColumnIndex("lastModifiedTime"));
                info.description = sequence;
                info.model = cursor.getString(cursor.getColumnIndex("item"));
                info.vendor = cursor.getString(cursor.getColumnIndex("category"));
                info.status = cursor.getString(cursor.getColumnIndex("btcode"));
                info.title = cursor.getString(cursor.getColumnIndex("categoryname"));
                info.subtitle = cursor.getString(cursor.getColumnIndex("itemtype"));
                info.version = cursor.getString(cursor.getColumnIndex("datatype"));
                info.note = cursor.getString(cursor.getColumnIndex("categoryimg"));
                info.imageUrl = cursor.getString(cursor.getColumnIndex("itemimg"));
                info.link = cursor.getString(cursor.getColumnIndex("operationimg"));
                info.label = cursor.getString(cursor.getColumnIndex("connect"));

                result.add(info);
            } while (cursor.moveToNext());
        }

        items.clear();
        return result;
    }

    /**
     * Binds the views and listeners used by every show method; onDestroyView removes the same
     * click listeners.
     */
    private void initViews() {
        // Consuming every touch on the root keeps touches from passing through to views behind
        // this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        step1Layout = rootView.findViewById(R.id.layout_step1);
        step2Layout = rootView.findViewById(R.id.layout_step2);
        step3Layout = rootView.findViewById(R.id.layout_step3);

        stepImage = rootView.findViewById(R.id.image_step);
        // The btn_start view is held in pairButton, while btn_pair is held in completeButton.
        pairButton = rootView.findViewById(R.id.btn_start);
        btDeviceList = rootView.findViewById(R.id.list_bt_device);
        pairButton.setOnClickListener(this);

        searchResultList = rootView.findViewById(R.id.list_search_result);
        statusText = rootView.findViewById(R.id.text_status);

        // 取得子view
        successLayout = rootView.findViewById(R.id.layout_success);
        failLayout = rootView.findViewById(R.id.layout_fail);

        completeButton = rootView.findViewById(R.id.btn_pair);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        completeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        backLayout = rootView.findViewById(R.id.btn_back);
        helpLayout = rootView.findViewById(R.id.btn_help);
        titleText = rootView.findViewById(R.id.title);

        searchingLayout = rootView.findViewById(R.id.layout_searching);
        foundLayout = rootView.findViewById(R.id.layout_found);
        notFoundLayout = rootView.findViewById(R.id.layout_notfound);
        scanButton = rootView.findViewById(R.id.btn_retry);
        scanButton.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        if (AppUtils.isTablet()) {
            helpLayout.setVisibility(View.VISIBLE);
            helpLayout.setOnClickListener(this);
        } else {
            helpLayout.setVisibility(View.GONE);
        }
        btDeviceAdapter = new BtDeviceInfoAdapter();
        btDeviceAdapter.setOnBTDeviceInfoClickListener(this);
        btDeviceList.setAdapter(btDeviceAdapter);

        searchResultAdapter = new SearchResultAdapter();
        searchResultAdapter.setOnSearchResultClickListener(this);
        searchResultList.setAdapter(searchResultAdapter);
    }

    /**
     * Only step 1 has a loader. restartLoader is posted to the UI thread and replaces any earlier
     * load for id 1, which requires an attached activity.
     */
    private void restartLoaderForStep(PAIR_STEPS step) {
        switch (step) {
            case STEP1:
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() { getLoaderManager().restartLoader(1, null, PairDeviceFragment2.this); }
                        }
                );
                break;
        }
    }

    /**
     * Shows one panel and hides the other two. PAIRING reuses the searching panel and sets its
     * status text; SEARCHING does not change that text.
     */
    private void showSearchState(SEARCH_STATE state) {
        switch (state) {
            case SEARCHING: // 顯示搜尋中
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.VISIBLE);
                break;
            case FOUND: // 顯示找到設備
                searchingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                foundLayout.setVisibility(View.VISIBLE);
                break;
            case NOT_FOUND: // 顯示沒有找到設備
                searchingLayout.setVisibility(View.GONE);
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
                break;
            case PAIRING: // 顯示正在配對中
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                statusText.setText(R.string.text_status_pairing);
                searchingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the title and step image and shows one of the three step layouts; it never assigns
     * pairStep.
     */
    private void showPairStep(PAIR_STEPS step) {
        switch (step) {
            case STEP1:
                titleText.setText(getString(R.string.title_pair_step1));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_step1));

                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step1Layout.setVisibility(View.VISIBLE);
                break;
            case STEP2: // 顯示搜尋藍牙設備
                titleText.setText(getString(R.string.title_pair_step2));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_step2));

                step1Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                break;
            case STEP3: // 顯示配對結果
                titleText.setText(getString(R.string.title_pair_step3));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_step3));

                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches between the success and fail panels inside step 3.
     */
    private void showPairState(PAIR_STATE state) {
        switch (state) {
            case SUCCESS: // 顯示配對成功
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                break;
            case FAIL: // 顯示配對失敗
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Starts the shared scanner with a device code chosen by category, then schedules message 2003
     * for 10 s later. A category that matches no case starts no scan but still schedules the
     * not-found timeout.
     */
    private void startBtScan() {

        BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).setScanDuration(5);
        switch (category) {
            case "roche":
                BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).startScan(DeviceCode.roche_code);
                break;
            case "fora":
                BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).startScan(DeviceCode.fora_code);
                break;
            case "omron":
                BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).startScan(DeviceCode.omron_code);
                break;
            case "arbor":
                BleScanner.getInstance(HBApplication.getInstance().getApplicationContext()).startScan(DeviceCode.WenXinWristband_code);
                break;
        }
        // 開始設定倒數計時器，如果十秒後沒有搜索到設備，即視為沒有搜索到
        timeoutHandler.sendEmptyMessageDelayed(2003, scanTimeoutMillis);
    }

    /**
     * Set in onSearchResultClick; read by onPairResultNotification and by btn_pair.
     */
    private SearchResultAdapter.SearchResult selectedDevice;
}
