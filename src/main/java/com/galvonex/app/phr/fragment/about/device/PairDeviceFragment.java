/*
 * Runs a three-step Bluetooth pairing screen: a catalog of supported devices for one category, a
 * scan for nearby devices, and a result page where the user saves or cancels. On view creation,
 * loader 1 fills deviceInfoList from the catalog. When Bluetooth is on, the begin button moves to
 * step 2 and starts a BtScanner, and SearchResultHandler polls the scanner's status every second
 * on the main thread. Scan strings are matched against deviceInfoList to build SearchResult rows,
 * so matching needs the loader to have delivered first. Tapping a row runs PairingThread off the
 * main thread, which reports through runOnUiThread; the complete button then stores the selected
 * device and posts a PairFinishedEvent.
 */
package com.galvonex.app.phr.fragment.about.device;

import app.api.PhrDataStore;
import app.event.HomeEvent;
import app.event.PairFinishedEvent;
import app.bluetooth.BtDeviceRemover;
import bluetooth.BtScanner;
import app.bluetooth.GattConnectionManager;
import app.phr.adapter.BtDeviceInfoAdapter;
import app.phr.adapter.SearchResultAdapter;
import app.phr.adapter.SearchResultAdapter.SearchResult;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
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

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import bt.BluetoothState;

public class PairDeviceFragment extends PHRBaseFragment implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        BtDeviceInfoAdapter.OnDeviceInfoClickListener,
        SearchResultAdapter.OnSearchResultClickListener{

    /**
     * Picks the layout with AppUtils.isTablet(). Both layouts must contain every view id that
     * initViews looks up, because listeners are attached to the results without null checks.
     */
    @Override
    public int getLayoutId() {
        if(AppUtils.isTablet()){
            return R.layout.fragment_pair_device_for_tablet;
        } else {
            return R.layout.fragment_pair_device_for_phone;
        }
    }

    /**
     * Each step maps onto one of step1Layout to step3Layout; showPairStep makes exactly one of
     * them visible and swaps the title and image to match.
     */
    enum PAIR_STEPS {STEP1, STEP2, STEP3}
    /**
     * SEARCHING and PAIRING both show searchingLayout; PAIRING differs only in that it also sets
     * statusText to the pairing string.
     */
    enum SEARCH_STATE {SEARCHING, FOUND, NOT_FOUND, PAIRING}
    /**
     * Outcome shown inside step 3. onViewCreated starts it at SUCCESS, so the success panel is the
     * one visible until a pairing fails.
     */
    enum PAIR_STATE {SUCCESS, FAIL}

    /**
     * Written by onClick and by PairingThread's UI callback, and always shown through showPairStep
     * right after being set.
     */
    private PAIR_STEPS pairStep = PAIR_STEPS.STEP1;
    private SEARCH_STATE searchState = SEARCH_STATE.SEARCHING;
    private PAIR_STATE pairState = PAIR_STATE.SUCCESS;

    private ConstraintLayout actionLayout;
    private TextView stepTitle;
    private ConstraintLayout step1Layout;
    private ConstraintLayout step2Layout;
    private ConstraintLayout step3Layout;
    private ConstraintLayout searchingLayout;
    private ConstraintLayout foundLayout;
    private ConstraintLayout notFoundLayout;
    private ConstraintLayout successLayout;
    private ConstraintLayout failLayout;
    private ImageView stepImage;
    private Button scanButton;
    private Button infoBeginButton;
    private ListView btDeviceList;
    private ListView searchResultList;
    private TextView statusText;
    private Button completeButton;
    private Button cancelButton;
    private ConstraintLayout backLayout;

    /**
     * Catalog rows from loader 1, replaced on each load. parseScanResult reads this list to match
     * scan strings, so it stays empty until the first load finishes.
     */
    private ArrayList deviceInfoList = new ArrayList();
    /**
     * Parsed scan rows handed to searchResultAdapter; the previous list is cleared before the new
     * one replaces it.
     */
    private ArrayList searchResults;

    private BtDeviceInfoAdapter btDeviceAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Device saved by the complete button. Only a successful PairingThread or the brand shortcut
     * in onSearchResultClick sets it, so it stays null after a failed pair.
     */
    private SearchResult selectedDevice;

    /**
     * Message "what" code for the scan poll; the same value is used both to queue polls and to
     * remove pending ones.
     */
    private static int scanMessageId = 1001;

    /**
     * Created by the first startScan and reused for later scans; SearchResultHandler and
     * onDestroyView both read it.
     */
    private BtScanner btScanner;

    /**
     * Category from the "category" argument, defaulting to this same value when absent. It selects
     * both the catalog loader's filter and the scanner's scan type.
     */
    private String category = "roche";

    /**
     * Binds views, listeners and adapters. It must run before any show* method, since those write
     * to these fields without null checks.
     */
    private void initViews() {
        // Returning true consumes every touch that reaches the root, so taps on empty areas do not
        // fall through to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        step1Layout = rootView.findViewById(R.id.layout_pair_step1);
        step2Layout = rootView.findViewById(R.id.layout_pair_step2);
        step3Layout = rootView.findViewById(R.id.layout_pair_step3);
        stepImage = rootView.findViewById(R.id.image_step);

        infoBeginButton = rootView.findViewById(R.id.button_begin);
        btDeviceList = rootView.findViewById(R.id.list_bt_device);

        infoBeginButton.setOnClickListener(this);

        searchResultList = rootView.findViewById(R.id.list_search_result);
        statusText = rootView.findViewById(R.id.text_status);

        successLayout = rootView.findViewById(R.id.layout_success);
        failLayout = rootView.findViewById(R.id.layout_fail);
        completeButton = rootView.findViewById(R.id.button_complete);
        cancelButton = rootView.findViewById(R.id.button_cancel);
        completeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backLayout = rootView.findViewById(R.id.layout_back);

        actionLayout = rootView.findViewById(R.id.layout_action);

        stepTitle = rootView.findViewById(R.id.title);

        searchingLayout = rootView.findViewById(R.id.layout_searching);
        foundLayout = rootView.findViewById(R.id.layout_found);
        notFoundLayout = rootView.findViewById(R.id.layout_not_found);

        scanButton = rootView.findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        // The action layout is live only on tablets. On phones it is hidden and gets no listener,
        // and onDestroyView mirrors this check when it clears listeners.
        if(AppUtils.isTablet()){
            actionLayout.setVisibility( View.VISIBLE );
            actionLayout.setOnClickListener( this );
        } else {
            actionLayout.setVisibility( View.GONE );
        }

        // Both adapters report clicks back to this fragment: catalog rows go to onInfoClick and
        // scan rows go to onSearchResultClick.
        btDeviceAdapter = new BtDeviceInfoAdapter();
        btDeviceAdapter.setOnBTDeviceInfoClickListener(this);
        btDeviceList.setAdapter(btDeviceAdapter);
        searchResultAdapter = new SearchResultAdapter();
        searchResultAdapter.setOnSearchResultClickListener(this);
        searchResultList.setAdapter(searchResultAdapter);
    }

    /**
     * Only STEP1 has data to load. restartLoader discards any existing loader 1 so a fresh cursor
     * reaches onLoadFinished; posting through runOnUiThread keeps the LoaderManager call on the
     * main thread.
     */
    private void startLoaderForStep(PAIR_STEPS step){
        switch (step){
            case STEP1:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoaderManager().restartLoader(1, null, PairDeviceFragment.this);
                    }
                });
                break;
            case STEP2:
                break;
            case STEP3:
                break;
        }
    }

    /**
     * Toggles the two outcome panels in step 3; each branch hides the other panel first, so
     * exactly one is visible.
     */
    private void showPairState(PAIR_STATE state){
        switch (state){
            case SUCCESS:
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                break;
            case FAIL:
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Changes views, so it must run on the main thread; PairingThread therefore calls it only from
     * runnables posted with runOnUiThread.
     */
    private void showPairStep(PAIR_STEPS step){
        switch (step){
            case STEP1:
                stepTitle.setText(getString(R.string.pair_device_step_title_1));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.pair_step_image1));
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step1Layout.setVisibility(View.VISIBLE);
                break;
            case STEP2:
                stepTitle.setText(getString(R.string.pair_device_step_title_2));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.pair_step_image2));
                step1Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                break;
            case STEP3:
                stepTitle.setText(getString(R.string.pair_device_step_title_3));
                stepImage.setImageDrawable(getResources().getDrawable(R.drawable.pair_step_image3));
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Called on every scan or pairing transition; the three search panels are mutually exclusive,
     * and searchingLayout doubles as the pairing indicator.
     */
    private void showSearchState(SEARCH_STATE state){
        switch (state){
            case SEARCHING:
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.VISIBLE);
                break;
            case FOUND:
                searchingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                foundLayout.setVisibility(View.VISIBLE);
                break;
            case NOT_FOUND:
                searchingLayout.setVisibility(View.GONE);
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
                break;
            case PAIRING:
                foundLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                statusText.setText(R.string.pairing);
                searchingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Creates the scanner with the application context on first use, so it is not tied to this
     * fragment's activity. It maps category to a scan type; an unrecognised category leaves the
     * scanner's previous type in place. No result comes back here: the first poll message is
     * queued 1 s later, and SearchResultHandler re-queues itself until the scanner reports the
     * finished status.
     */
    private void startScan() {
        if(btScanner == null){
            btScanner = new BtScanner(HBApplication.getInstance().getApplicationContext());
        }
        switch (category) {
            case "roche":
                btScanner.setScanType("roche");
                break;
            case "fora":
                btScanner.setScanType("fora");
                break;
            case "omron":
                btScanner.setScanType("omron");
                break;
            // This category maps to a differently named scan type rather than to its own string.
            case "arbor":
                btScanner.setScanType("WenXinWristband");
                break;
        }
        handler.sendEmptyMessageDelayed(scanMessageId, 1000);
    }

    /**
     * Builds the record saved on completion. Catalog values travel through fillDevice so that each
     * catalog column ends at the setter of the same name. For example, column "item" becomes
     * info.model, then result.id, then setItem; column "connect" becomes info.label, then
     * result.firmware, then setConnect.
     */
    private UploadPersonalBTDeviceDataParam.PersonBTDevice toPersonBTDevice(SearchResult result){
        // Looks up an existing saved device by Bluetooth address (result.region). A match keeps
        // its designate and both sync times; a new device gets result.title and empty sync times.
        UploadPersonalBTDeviceDataParam.PersonBTDevice savedDevice = PhrDataStore.getInstance().getPersonalBtDevice( result.region );
        UploadPersonalBTDeviceDataParam.PersonBTDevice uploadDevice = new UploadPersonalBTDeviceDataParam.PersonBTDevice();
        // deviceid and phoneid receive AppUtils.deviceSerial() and AppUtils.deviceImei() as set in
        // fillDevice. btcode gets scan field 0 and btmacaddress gets scan field 1. serialNumber
        // gets result.status, which is the bond result after PairingThread or the address after
        // the brand shortcut.
        uploadDevice.setDesignate(savedDevice != null ? savedDevice.getDesignate() : result.title )
                .setOperationimg( result.sku )
                .setItemimg( result.category )
                .setItem( result.id )
                .setCategoryimg( result.imageUrl )
                .setCategory( result.brand )
                .setConnect( result.firmware )
                .setDatatype( result.mac )
                .setItemtype( result.serial )
                .setCategoryname( result.model )
                .setDatasynctime(savedDevice != null ? savedDevice.getDatasynctime() : "" )
                .setDatalasttime(savedDevice != null ? savedDevice.getDatalasttime() : "" )
                .setDeviceid( result.note )
                .setPhoneid( result.code )
                .setSerialNumber( result.status )
                .setBtmacaddress( result.region )
                .setBtcode( result.address );
        return uploadDevice;
    }

    /**
     * Turns catalog rows into BtDeviceInfo objects and keeps only the first row for each
     * "sequence" value; rows with sequence A, B, A give two entries. moveToFirst's result is not
     * checked, so the cursor must be non-empty; onLoadFinished calls this only when getCount() >
     * 0.
     */
    private ArrayList readDeviceInfo(Cursor data) {
        ArrayList deviceInfos = new ArrayList();
        ArrayList ids = new ArrayList();
        if (data != null) {
            data.moveToFirst();
            do {
                String descriptionWithId = data.getString(data.getColumnIndex("sequence"));
                if (ids.contains(descriptionWithId)) {
                    // Inside a do-while, continue jumps to the moveToNext() condition, so a
                    // duplicate row is skipped without ending the loop.
                    continue;
                }
                ids.add(descriptionWithId);
                BtDeviceInfoAdapter.BtDeviceInfo deviceInfo = new BtDeviceInfoAdapter.BtDeviceInfo();
                // fillDevice and toPersonBTDevice depend on this exact column-to-field pairing;
                // changing one side breaks the mapping from catalog columns to saved fields.
                deviceInfo.id = data.getString(data.getColumnIndex("version"));
                deviceInfo.type = data.getString(data.getColumnIndex("lastModifiedTime"));
                deviceInfo.description = descriptionWithId;
                deviceInfo.model = data.getString(data.getColumnIndex("item"));
                deviceInfo.vendor = data.getString(data.getColumnIndex("category"));
                deviceInfo.status = data.getString(data.getColumnIndex("btcode"));
                deviceInfo.title = data.getString(data.getColumnIndex("categoryname"));
                deviceInfo.subtitle = data.getString(data.getColumnIndex("itemtype"));
                deviceInfo.version = data.getString(data.getColumnIndex("datatype"));
                deviceInfo.note = data.getString(data.getColumnIndex("categoryimg"));
                deviceInfo.imageUrl = data.getString(data.getColumnIndex("itemimg"));
                deviceInfo.link = data.getString(data.getColumnIndex("operationimg"));
                deviceInfo.label = data.getString(data.getColumnIndex("connect"));
                deviceInfos.add(deviceInfo);
            } while (data.moveToNext());
        }
        ids.clear();
        return deviceInfos;
    }

    /**
     * Order matters here. The handler must exist before a click can reach startScan, category must
     * be read before startLoaderForStep creates the loader that filters by it, and initViews must
     * come before the show* calls.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new handler is created for each view; it holds the fragment weakly, so queued poll
        // messages do not keep the fragment alive.
        handler = new SearchResultHandler(this);

        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category", "roche");
        }

        pairStep = PAIR_STEPS.STEP1;

        initViews();
        showPairStep(pairStep);
        showSearchState(SEARCH_STATE.SEARCHING);
        showPairState(PAIR_STATE.SUCCESS);
        startLoaderForStep(pairStep);

        HBApplication.getInstance().logEvent("bt_device_pair_info_page");
    }

    /**
     * Refreshes the catalog from loader 1. A null or empty cursor hides the list with INVISIBLE,
     * so it keeps its space, and clears the adapter. Until new rows are read, parseScanResult has
     * nothing to match against.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()){
            case 1:
                if(data != null) {
                    if(deviceInfoList != null) {
                        deviceInfoList.clear();
                    }

                    if (data.getCount() > 0) {
                        Log.d("###", "count = " + data.getCount());
                        btDeviceList.setVisibility( View.VISIBLE );
                        // deviceInfoList is reassigned to a new list rather than filled in place,
                        // so code holding the old reference sees it emptied by the clear above.
                        deviceInfoList = readDeviceInfo(data);
                        btDeviceAdapter.setData(deviceInfoList);
                        btDeviceAdapter.notifyDataSetChanged();
                    } else {
                        btDeviceList.setVisibility( View.INVISIBLE );
                        btDeviceAdapter.setData(null);
                        btDeviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    btDeviceList.setVisibility( View.INVISIBLE );
                    btDeviceAdapter.setData(null);
                    btDeviceAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Hides the catalog and empties the adapter when loader 1's data is reset; deviceInfoList
     * itself is left as it is.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()){
            case 1:
                btDeviceList.setVisibility( View.INVISIBLE );
                btDeviceAdapter.setData(null);
                btDeviceAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the pairing indicator at once, then either takes the shortcut for the brand compared
     * below or pairs in the background. The shortcut selects the device without Bluetooth bonding
     * and copies its address into status, which later becomes the saved serial number. The pair
     * state panel keeps whatever it last showed.
     */
    @Override
    public void onSearchResultClick(SearchResult result) {
        searchState = SEARCH_STATE.PAIRING;
        showSearchState(searchState);
        if (result.brand.equalsIgnoreCase("arbor")) {
            result.status = result.region;
            this.selectedDevice = result;
            showPairStep(PAIR_STEPS.STEP3);
        } else {
            // Pairing sleeps for up to tens of seconds, so it runs off the main thread and reports
            // back only through runOnUiThread.
            Thread pairingThread = new PairingThread(this,result);
            pairingThread.start();

        }
    }

    /**
     * Opens PairOperationFragment with url stored under the "operationimg" key. The cast requires
     * the host activity to be MainActivity.
     */
    @Override
    public void onInfoClick(String url) {
        HBApplication.getInstance().logEvent("bt_device_pair_info_btn");
        Fragment detailFragment = new PairOperationFragment();
        Bundle args = new Bundle();
        args.putString("operationimg", url);
        detailFragment.setArguments(args);
        ((MainActivity) getActivity()).addFullContentFragment(detailFragment);
    }

    /**
     * Kept as a field so the dialog's own buttons and onDestroyView can reach and dismiss it.
     */
    PHRDialogFragment dialogFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Rescans from the search panel: resets the panel to SEARCHING and starts another poll
            // cycle with the existing scanner.
            case R.id.button_scan:
                HBApplication.getInstance().logEvent("bt_device_pair_begin_btn_scan");
                searchState = SEARCH_STATE.SEARCHING;
                showSearchState(searchState);
                startScan();
                break;
            case R.id.button_begin:
                HBApplication.getInstance().logEvent("bt_device_pair_info_begin_btn");
                // When Bluetooth is off, a non-cancellable dialog appears instead of advancing, and
                // its first button opens the system Bluetooth settings. Every dismiss path nulls
                // dialogFragment, so onDestroyView only dismisses a live dialog.
                if(!BluetoothState.getInstance().isEnabled()){
                    dialogFragment = PHRDialogFragment.newInstance(2, R.style.DialogTheme6, PHRDialogFragment.BUTTON_MODE.TWO);
                    dialogFragment.setTitle(getString(R.string.pair_device_alert_title));
                    dialogFragment.setMessage(getString(R.string.pair_device_alert_message));
                    dialogFragment.setLastTwoButtons(
                            getString(R.string.pair_device_alert_button_1),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogFragment.dismiss();
                                    dialogFragment = null;
                                    getActivity().startActivity(new Intent( android.provider.Settings.ACTION_BLUETOOTH_SETTINGS ));
                                }
                            },
                            getString(R.string.pair_device_alert_button_2),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogFragment.dismiss();
                                    dialogFragment = null;
                                }
                            });
                    dialogFragment.setCancelable(false);
                    dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogFragment = null;
                        }
                    });
                    dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                } else {
                    // With Bluetooth on, moves to step 2 with the searching panel visible and
                    // starts the scan.
                    searchState = SEARCH_STATE.SEARCHING;
                    showSearchState(searchState);
                    pairStep = PAIR_STEPS.STEP2;
                    showPairStep(pairStep);
                    startScan();
                }
                break;
            // Saves only when a device was selected, then falls through without a break into the
            // cancel case. Both buttons therefore post PairFinishedEvent, with code 2 for complete
            // and 1 for cancel.
            case R.id.button_complete:
                HBApplication.getInstance().logEvent("bt_device_pair_complete_btn");
                if(selectedDevice != null) {
                     PhrDataStore.getInstance().insertPersonalBtDevice(toPersonBTDevice(selectedDevice));
                }
            case R.id.button_cancel:
                EventBus.getDefault().post( new PairFinishedEvent( v.getId() == R.id.button_complete ? 2 : 1));
                break;
            case R.id.layout_back:
                // Pops the host activity's back stack rather than this fragment's child manager.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // Reachable only on tablets, where initViews attaches this listener.
            case R.id.layout_action:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    /**
     * Only id 1 is created, and its cursor is filtered by the current category; any other id gets
     * null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id){
            case 1:
                return CursorLoaderFactory.getInstance().createBtDeviceLoader( category );
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Stops the scanner only when its status equals this exact string; any other status leaves
        // it alone.
        if(btScanner != null && btScanner.getStatus().equals("掃描中")){
            btScanner.stopScan();
        }

        // Dismisses a Bluetooth dialog still on screen; every dismiss path has already nulled the
        // field.
        if(dialogFragment != null){
            dialogFragment.dismiss();
            dialogFragment = null;
        }

        // Detaches listeners before super releases the views. actionLayout has a listener only on
        // tablets, hence the same isTablet check.
        backLayout.setOnClickListener(null);
        if(AppUtils.isTablet()) {
            actionLayout.setOnClickListener(null);
        }
        infoBeginButton.setOnClickListener(null);
        completeButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        scanButton.setOnClickListener(null);

        super.onDestroyView();
    }

    /**
     * Main-thread poller for the scan. Each message checks the scanner status, re-queues itself 1
     * s later until the finished status appears, then turns the scanner's strings into
     * SearchResult rows and shows FOUND or NOT_FOUND. The weak reference and the isAdded check
     * make a late message do nothing once the fragment is gone or detached.
     */
    public static class SearchResultHandler extends Handler {
        private final WeakReference fragmentRef;

        public SearchResultHandler(PairDeviceFragment fragment){
            this.fragmentRef = new WeakReference( fragment );
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragmentRef != null && fragmentRef.get() != null) {
                PairDeviceFragment fragment = (PairDeviceFragment) fragmentRef.get();
                // btScanner is non-null here, because only startScan queues this message and it
                // creates the scanner first.
                if(!fragment.isAdded()){
                    return;
                }
                // poll again until the scanner reports that scanning has finished
                if(!fragment.btScanner.getStatus().equals("掃描完畢")){
                    fragment.handler.sendEmptyMessageDelayed(scanMessageId, 1000);
                    return;
                }

                // Removes any other poll still queued, for example when the scan button started a
                // second cycle during the first.
                fragment.handler.removeMessages(scanMessageId);

                ArrayList<String> sResult = fragment.btScanner.getScanResults();
                if (sResult != null && sResult.size() > 0) {
                    ArrayList<SearchResult> results = new ArrayList<>();
                    for (String result : sResult) {
                        Log.d("###", "Scan finished BT Device:" +result);
                        // Only strings containing ';' are parsed; parseScanResult returns null
                        // when a string splits into fewer than three fields.
                        if (result.contains(";")) {
                            SearchResult searchResult = parseScanResult(result);
                            if (searchResult != null) {
                                results.add(searchResult);
                            }
                        }
                    }

                    // The previous list is emptied before the adapter receives the new one.
                    if (fragment.searchResults != null) {
                        fragment.searchResults.clear();
                    }
                    fragment.searchResults = results;
                    fragment.searchResultAdapter.setResults(fragment.searchResults);
                    fragment.searchResultAdapter.notifyDataSetChanged();

                    fragment.searchState = SEARCH_STATE.FOUND;
                    fragment.showSearchState(fragment.searchState);
                } else {
                    fragment.searchState = SEARCH_STATE.NOT_FOUND;
                    fragment.showSearchState(fragment.searchState);
                }
            }
        }

        /**
         * Splits a scan string on ';' and needs at least three fields. Field 0 is matched against
         * the catalog, field 1 becomes region (the address used for pairing and storage), and
         * field 2 decides favorite.
         */
        private SearchResult parseScanResult(String result){
            String[] arrayField = result.split(";");
            if(arrayField != null && arrayField.length >= 3) {
                SearchResult searchResult = new SearchResult();
                String mdcLowercase = arrayField[0].toLowerCase();
                Log.e("XXXX", "converBTSearchResult: " + mdcLowercase);
                // For these substrings the match is the catalog status (column "btcode") appearing
                // inside field 0, ignoring case; the first matching row wins.
                if (mdcLowercase.contains("fora") || mdcLowercase.contains("meter+") || mdcLowercase.contains("ib101")) {
                    ArrayList<BtDeviceInfoAdapter.BtDeviceInfo> deviceInfos = ((PairDeviceFragment)fragmentRef.get()).deviceInfoList;
                    for (BtDeviceInfoAdapter.BtDeviceInfo info : deviceInfos) {
                        if (mdcLowercase.contains(info.status.toLowerCase())) {
                            fillDevice(arrayField, searchResult, info );
                            break;
                        }
                    }
                } else {
                    // Otherwise a model code is picked from marker substrings in field 0, with a
                    // default when none appears. Every catalog row whose model contains that code
                    // is applied in turn, so the last match wins.
                    String model = "HEM-6232T";
                    if (mdcLowercase.contains("00000116")) {
                        model = "HEM-9200T";
                    } else if (mdcLowercase.contains("0000001f")) {
                        model = "HEM-7600T";
                    } else if (mdcLowercase.contains("00010408")) {
                        model = "HBF-222T";
                    }
                    ArrayList<BtDeviceInfoAdapter.BtDeviceInfo> deviceInfos = ((PairDeviceFragment)fragmentRef.get()).deviceInfoList;
                    for (BtDeviceInfoAdapter.BtDeviceInfo info : deviceInfos) {
                        if(info.model.contains(model)){
                            fillDevice( arrayField, searchResult, info );
                        }
                    }
                }
                // A SearchResult is returned even when no catalog row matched; its fields then
                // keep their default values.
                return searchResult;
            }
            return null;
        }

        /**
         * Copies the two scan fields and the catalog values into the result; note and code come
         * from AppUtils rather than from the scan. favorite is true unless field 2 contains the
         * marker character checked here.
         */
        private void fillDevice(String[] arrayField, SearchResult searchResult , BtDeviceInfoAdapter.BtDeviceInfo info ){
            searchResult.address = arrayField[0];
            searchResult.region = arrayField[1];
            searchResult.brand = info.vendor;
            searchResult.imageUrl = info.note;
            searchResult.model = info.title;
            searchResult.firmware = info.label;
            searchResult.mac = info.version;
            searchResult.title = info.title + " " + info.subtitle;
            searchResult.note = AppUtils.deviceSerial();
            searchResult.id = info.model;
            searchResult.category = info.imageUrl;
            searchResult.serial = info.subtitle;
            searchResult.sku = info.link;
            searchResult.code = AppUtils.deviceImei();
            searchResult.favorite = !arrayField[2].contains("未");
        }
    }

    /**
     * Set in onViewCreated and public so the static handler can re-queue and remove messages
     * through the fragment.
     */
    public SearchResultHandler handler;

    /**
     * A non-static inner class, so it also holds the creating fragment implicitly, which it passes
     * to ConnectCheckThread. It disconnects, waits, records the bond result, pairs, polls the pair
     * status, and posts the outcome to the UI.
     */
    public class PairingThread extends Thread {

        private final WeakReference fragmentRef;
        private final SearchResult device;
        /**
         * Holds the outcome string that the posted UI runnable tests.
         */
        private final String[] pairResult = new String[1];

        private final int pollIntervalMs = 500;  // 間隔時間

        private final int maxRetries = 20;        // 最大重試次數

        private final int[] retryCount = new int[]{0};

        public PairingThread(PairDeviceFragment fragment, SearchResult searchResult) {
            fragmentRef = new WeakReference(fragment);
            device = searchResult;
        }

        @Override
        public void run() {
            super.run();
            BtDeviceRemover remover = new BtDeviceRemover(HBApplication.getInstance().getApplicationContext());
            try {
                // Disconnects the device's address first; the bond result read here is replaced
                // after the wait below.
                remover.disconnect(device.region);
                pairResult[0] = remover.getBondResult(device.region);
                Log.d("###", "1.PairThread isPairSuccess = " + pairResult[0]);

                // Polls until disconnected or until the count passes maxRetries: at most 21 sleeps
                // of 500 ms, about 10.5 s.
                while(true){
                    if(remover.isDisconnected() || retryCount[0] > maxRetries) {
                        break;
                    }
                    Log.d("Main", "Disconnect: " + remover.isDisconnected() + "TimeCount : " + retryCount[0] + " TimeOut:" + maxRetries);
                    Thread.sleep(pollIntervalMs);
                    retryCount[0]++;
                }

                // After a timeout pairResult takes the address string; otherwise it takes a fresh
                // bond result.
                if(retryCount[0] > maxRetries ){
                    pairResult[0] = device.region;
                } else {
                    pairResult[0] = remover.getBondResult(device.region);
                }

                remover.pair(device.region);
                // Waits up to 20 s in 1 s steps for the pair status to contain the marker string.
                // The check after the loop repeats the test, so a success on the last poll still
                // counts.
                for(int i = 0; i < 20; i++) {
                    if (remover.getPairStatus().contains("成功")) {
                        break;
                    }
                    Thread.sleep(1000);
                }

                // On success, status keeps the bond-phase result and pairResult is prefixed with
                // the pair status, so it contains the marker the UI runnable tests. On failure
                // pairResult is the pair status alone.
                if(remover.getPairStatus().contains("成功")) {
                    device.status = pairResult[0];
                    pairResult[0] = remover.getPairStatus() + pairResult[0];

                    // FORA meters get an additional connection check after pairing
                    if (device.model.contains("FORA福爾")) {
                        Thread checkThread = new ConnectCheckThread(PairDeviceFragment.this,device);
                        checkThread.start();
                    }
                } else {
                    pairResult[0] = remover.getPairStatus();
                }

                remover.release();
                Log.d("###", "2.PairThread isPairSuccess = " + pairResult[0]);
                // Updates the UI only while the fragment and its activity exist. The runnable
                // moves to step 3 with the success or fail panel and, on success, sets
                // selectedDevice for the complete button.
                if(fragmentRef != null && fragmentRef.get() != null && ((PairDeviceFragment)fragmentRef.get()).getActivity() != null) {
                    ((PairDeviceFragment)fragmentRef.get()).getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(pairResult[0].contains("成功") ) {
                                ((PairDeviceFragment)fragmentRef.get()).selectedDevice = device;
                                ((PairDeviceFragment) fragmentRef.get()).pairState = PAIR_STATE.SUCCESS;
                                ((PairDeviceFragment) fragmentRef.get()).showPairState(((PairDeviceFragment) fragmentRef.get()).pairState);
                            } else {
                                ((PairDeviceFragment) fragmentRef.get()).pairState = PAIR_STATE.FAIL;
                                ((PairDeviceFragment) fragmentRef.get()).showPairState(((PairDeviceFragment) fragmentRef.get()).pairState);
                            }
                            ((PairDeviceFragment) fragmentRef.get()).pairStep = PAIR_STEPS.STEP3;
                            ((PairDeviceFragment) fragmentRef.get()).showPairStep(((PairDeviceFragment) fragmentRef.get()).pairStep);
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt during any sleep reports failure in step 3, rechecking the weak
                // reference on the UI thread because the fragment may be gone by then.
                e.printStackTrace();
                if(fragmentRef != null && fragmentRef.get() != null && ((PairDeviceFragment)fragmentRef.get()).getActivity() != null) {
                    ((PairDeviceFragment) fragmentRef.get()).getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef != null && fragmentRef.get() != null) {
                                ((PairDeviceFragment) fragmentRef.get()).pairState = PAIR_STATE.FAIL;
                                ((PairDeviceFragment) fragmentRef.get()).showPairState(((PairDeviceFragment) fragmentRef.get()).pairState);

                                ((PairDeviceFragment) fragmentRef.get()).pairStep = PAIR_STEPS.STEP3;
                                ((PairDeviceFragment) fragmentRef.get()).showPairStep(((PairDeviceFragment) fragmentRef.get()).pairStep);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Started after a successful pair for some models. Waits 5 s, then tries a GATT connection for
     * up to about 10.5 s (21 polls of 500 ms), and disconnects afterwards either way. Nothing is
     * reported back to the fragment.
     */
    public static class ConnectCheckThread extends Thread{
        private final WeakReference fragmentRef;
        private final SearchResult device;
        private String deviceAddress = "";
        final int pollIntervalMs = 500;
        final int maxRetries = 20;
        final int[] retryCount = new int[]{0};
        GattConnectionManager foraDevice;

        public ConnectCheckThread(PairDeviceFragment fragment, SearchResult searchResult) {
            // The connection manager is built from the fragment's activity on the constructing
            // thread; afterwards only device.region is read.
            foraDevice = new GattConnectionManager(fragment.getActivity());
            fragmentRef = new WeakReference(fragment);
            device = searchResult;
        }

        @Override
        public void run() {
            super.run();
            try {
                deviceAddress = device.region;
                Thread.sleep(5000);
                foraDevice.connect(deviceAddress);
                while(true){
                    if (foraDevice.isConnected() || retryCount[0] > maxRetries) {
                        break;
                    }
                    Thread.sleep(pollIntervalMs);
                    retryCount[0]++;
                }

                foraDevice.disconnect();
            } catch (ParseException pe) {
                pe.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
