/*
 * Shows a two-column grid with the latest reading of each health measurement and opens detail
 * screens from it. When the view is created it makes sure a stored card list exists, binds the
 * views, builds the RecyclerView once the activity is ready, asks the server for a sync when both
 * tokens are present, and restarts cursor loader 0. onLoadFinished walks the cursor row by row by
 * its Tag column, fills one MonitorData per measurement, puts them in the stored card order into
 * monitorItems and notifies the adapter that shares that list. EventBus events trigger reloads or
 * open a RecordDataFragment, and UI work goes through runWhenActivityReady and runOnUiThread.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.BackPressedEvent;
import app.event.CountedText;
import app.event.ManagePageChangedEvent;
import app.event.RefreshFinishedEvent;
import app.util.AppUtils;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.ManageTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment2;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.galvonex.phr.manager.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import text.TextUtil;

import org.apache.commons.lang3.time.DateUtils;

import org.greenrobot.eventbus.Subscribe;

public class MonitorFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    public static final String LOG_TAG = "MonitorFragment";
    private static final ManageTab MANAGE_TAB = ManageTab.MONITOR;

    /**
     * Package-private so LoadingStateRunnable can start and stop it; it stays null until bindViews
     * runs, and setLoading does nothing while it is null.
     */
    RotateLoading loadingView;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ConstraintLayout myCardLayout;
    private ConstraintLayout deviceLayout;
    /**
     * Built in setupRecyclerView over the same monitorItems object, so onLoadFinished refreshes
     * the grid by refilling that list and calling notifyDataSetChanged rather than making a new
     * adapter.
     */
    private MonitorAdapter adapter;
    private ArrayList monitorItems = new ArrayList();

    /**
     * The full set of card names in default order; onLoadFinished and openRecord match these exact
     * strings in their switch statements, and the list length decides when stored card lists are
     * short and need padding.
     */
    public static final String[] CARD_NAMES = new String[]{"血壓", "血糖", "血氧",  "計步", "體重", "體溫", "酒測", "血紅素", "紅血球容積比", "酮體", "尿酸", "總膽固醇", "心律"};

    /**
     * Persists a card list before anything reads it: with none stored, every CARD_NAMES entry is
     * saved as MyCardData(name, true); with a shorter list stored, only the names from index
     * list.size() onward are appended.
     */
    private void ensureDefaultCards() {
        if (PreferenceManager.getInstance().getMyCardDataList() == null) {
            ArrayList list = new ArrayList();
            for (String name : CARD_NAMES) {
                list.add(new MyCardData(name, true));
            }

            PreferenceManager.getInstance().setMyCardDataList(list);
        } else if (PreferenceManager.getInstance().getMyCardDataList().size() < CARD_NAMES.length) {
            ArrayList list = PreferenceManager.getInstance().getMyCardDataList();
            ArrayList showList = PreferenceManager.getInstance().getMyCardDataShowList();
            // Pads by position, not by name: a stored list of 11 gets CARD_NAMES[11] and
            // CARD_NAMES[12] appended, to the show list as well when one exists, and both are
            // saved again.
            for (int i = list.size(); i < CARD_NAMES.length; i++) {
                list.add(new MyCardData(CARD_NAMES[i], true));
                if (showList != null) showList.add(new MyCardData(CARD_NAMES[i], true));
            }
            PreferenceManager.getInstance().setMyCardDataList(list);
            if (showList != null) PreferenceManager.getInstance().setMyCardDataShowList(showList);
        }
    }

    public static MonitorFragment newInstance() {
        Log.d(LOG_TAG, "MonitorFragment newInstance:" + System.currentTimeMillis());
        Bundle args = new Bundle();

        MonitorFragment fragment = new MonitorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts a server fetch of the latest records, but only when both the ap token and the access
     * token are non-null and non-empty; otherwise it just ends the pull-to-refresh spinner so it
     * cannot stay spinning.
     */
    private void syncData(boolean isSyncing) {
        final String apToken = PhrDataStore.getInstance().getApToken();
        final String accessToken= PhrDataStore.getInstance().getAccessToken();

        if(apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            // isSyncing picks the indicator: the first load passes true and starts loadingView,
            // while pull-to-refresh passes false and stops it, leaving the SwipeRefreshLayout
            // spinner as the only one.
            setLoading(isSyncing);

            PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
        } else {
            stopRefreshing();
        }
    }

    /**
     * Restarts loader 0 on the UI thread so onCreateLoader builds a fresh cursor and
     * onLoadFinished rebuilds every card; the isAdded check skips the restart when the fragment
     * has left its activity before the posted runnable ran.
     */
    private void reloadData() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(MonitorFragment.this.isAdded()) {
                            getLoaderManager().restartLoader(0, null, MonitorFragment.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Both layouts have to contain every view id that bindViews and setupRecyclerView look up.
        if(AppUtils.isTablet()) {
            return R.layout.fragment_monitor_pad;
        }
        return R.layout.fragment_monitor;
    }


    private void setupRecyclerView(FragmentActivity activity) {
        // monitorItems is passed as the adapter's list and this fragment as its third argument, so
        // the list keeps its identity and is never reassigned after this point.
        adapter = new MonitorAdapter(activity, (ArrayList)monitorItems, this);
        GridLayoutManager gridLayoutManager = new  GridLayoutManager(activity,2);
        recyclerView = rootView.findViewById(R.id.monitor_recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Goes through LoadingStateCallback and LoadingStateRunnable so the RotateLoading is always
     * touched on the UI thread, whichever thread calls this.
     */
    private void setLoading(boolean isLoading) {
        if (loadingView != null) {
            runWhenActivityReady(new LoadingStateCallback(this, isLoading));
        }
    }

    /**
     * Swaps today's month/day, formatted as MM/dd, for a fixed label; for a row shaped "MM/dd
     * HH:mm" from today only the date part is replaced and the time is kept, and rows from other
     * days come back unchanged.
     */
    private String replaceTodayLabel(String dateString) {
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat("MM/dd", Locale.TAIWAN).format(cal.getTime());
        dateString = dateString.replace(date, "今天");
        return dateString;
    }

    /**
     * Clears the SwipeRefreshLayout spinner on the UI thread; the null check covers calls that
     * arrive before bindViews has run.
     */
    private void stopRefreshing() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * Finds the views from rootView and wires the listeners; it must run before syncData so
     * setLoading sees a non-null loadingView.
     */
    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);
        myCardLayout = (ConstraintLayout)rootView.findViewById(R.id.my_card_layout);
        deviceLayout = (ConstraintLayout)rootView.findViewById(R.id.device_layout);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);


        myCardLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);


        loadingView = (RotateLoading)rootView.findViewById(R.id.loading_view);
    }

    /**
     * Runs the navigation once the activity is ready; the activity is cast to MainActivity, which
     * must host this fragment for addFullContentFragment to be reached.
     */
    @Override
    public void onClick(final View view) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                PHRBaseFragment fragment = null;
                // Only the my-card and device layouts are registered in bindViews; any other id
                // leaves fragment null, so nothing is opened.
                switch (view.getId()) {
                    case R.id.my_card_layout:
                        fragment = new MyCardFragment();
                        break;
                    case R.id.device_layout:
                        fragment = new BTDeviceFragment2();
                        break;
                }

                if (fragment != null) {
                    ((MainActivity) activity).addFullContentFragment(fragment);
                }
            }
        });
    }

    /**
     * Maps a card name to a RecordDataFragment whose "tab" argument selects the page to show, plus
     * an analytics event name; a name with no case, such as the one onLoadFinished maps to
     * alcohol, leaves fragment null and bgFirebase empty, so nothing is logged or opened.
     */
    public void openRecord(final String name)
    {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                Bundle bundle;
                Fragment fragment = null;
                String bgFirebase="";
                // The tab numbers are fixed per case and do not follow CARD_NAMES order: the
                // fourth name opens tab 5 and the fifth opens tab 4.
                switch (name) {
                    case "血壓":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_bp_btn";
                        break;
                    case "血糖":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 2);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_bg_btn";
                        break;
                    case "血氧":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 3);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_bo_btn";
                        break;

                    case "計步":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 5);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_step_btn";
                        break;
                    case "體重":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 4);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_weight_btn";
                        break;
                    case "體溫":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 6);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_temperature_btn";
                        break;
                    case "血紅素":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 8);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_hb_btn";
                        break;
                    case "紅血球容積比":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 9);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_hct_btn";
                        break;
                    case "酮體":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 10);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_keto_btn";
                        break;
                    case "總膽固醇":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 12);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_tc_btn";
                        break;
                    case "尿酸":
                        fragment = new RecordDataFragment();
                         bundle = new Bundle();
                        bundle.putInt("tab", 11);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_urine_btn";
                        break;
                    case "心律":
                        fragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 13);
                        fragment.setArguments(bundle);
                        bgFirebase="hm_heartbeat_btn";
                        break;
                }
                // The event is logged only when a case matched, because only then was bgFirebase
                // set to a non-empty name.
                if (bgFirebase.length()>0)
                {
                    HBApplication.getInstance().logEvent(bgFirebase);
                }

                if (fragment != null) {
                    ((MainActivity) activity).addFullContentFragment(fragment);
                }
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 0, the latest-record cursor, has a loader; reloadData restarts that id, and any
        // other id yields no loader.
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createLatestPhrDataLoader();

            case 1:
                return null;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        // Every load makes new MonitorData objects, so a measurement with no rows in this cursor
        // keeps hasData false instead of keeping values from an earlier load.
        MonitorData bloodPressure = new MonitorData(),
                bloodGlucose = new MonitorData(),
                spO2 = new MonitorData(),
                steps = new MonitorData(),
                weight = new MonitorData(),
                temperature = new MonitorData(),
                alcohol = new MonitorData(),
                hb = new MonitorData(),
                hct = new MonitorData(),
                keto = new MonitorData(),
                tc = new MonitorData(),
                urine = new MonitorData(),
                heartbeat = new MonitorData();


        bloodPressure.typeName = getString(R.string.blood_pressure_title);
        bloodPressure.unit = getString(R.string.unit_mmhg);

        bloodGlucose.typeName = getString(R.string.blood_glucose_title);
        bloodGlucose.unit = getString(R.string.unit_mgdl);

        spO2.typeName = getString(R.string.spo2_title);
        spO2.unit = getString(R.string.unit_percent);

        steps.typeName = getString(R.string.step_title);
        steps.unit = getString(R.string.step_tip);

        weight.typeName = getString(R.string.body_weight_title);
        weight.unit = getString(R.string.unit_kg);

        temperature.typeName = getString(R.string.temperature_title);
        temperature.unit = getString(R.string.unit_degree);

        alcohol.typeName = getString(R.string.alcohol_title);
        alcohol.unit = getString(R.string.unit_mpl);

        hb.typeName = getString(R.string.hb_title);
        hb.unit = getString(R.string.unit_gdl);

        hct.typeName = getString(R.string.hct_title);
        hct.unit = getString(R.string.hct_unit);

        keto.typeName = getString(R.string.keto_title);
        keto.unit = getString(R.string.unit_mmol_l);

        tc.typeName = getString(R.string.tc_title);
        tc.unit = getString(R.string.tc_unit);

        urine.typeName = getString(R.string.urine_title);
        urine.unit = getString(R.string.urine_unit);

        heartbeat.typeName = getString(R.string.heartbeat_title);
        heartbeat.unit = getString(R.string.unit_bpm);



        // Rows are parsed only for loader 0 with a non-empty cursor; otherwise the cards are still
        // listed with titles and units alone.
        if (loader.getId() == 0 && data != null && data.getCount() > 0) {
            data.moveToFirst();

            // Holds the parsed date of the first steps row seen; later steps rows are compared
            // with it, and it is never moved forward.
            Date latestDate = null;
            // A do-while is used because moveToFirst already placed the cursor on the first row; a
            // continue inside still runs moveToNext, so skipped rows do not stall the loop.
            do {
                // Each row is routed by its Tag column compared without regard to case; a row
                // whose tag matches no branch is ignored, and a later row with the same tag
                // overwrites the earlier one's value and time.
                if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Blood_Pressure")) {
                    bloodPressure.hasData = true;

                    // Values may hold several fields separated by a literal "|"; Pattern.quote
                    // keeps the bar from being read as regex alternation.
                    String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                    // With two or three fields the first two become "first/second", so "120|80|72"
                    // turns into "120/80" after stripDecimal and the third field is not shown; a
                    // single field is shown on its own.
                    if (values.length == 3 || values.length == 2) {
                        String value1 = AppUtils.stripDecimal(values[0]);
                        String value2 = AppUtils.stripDecimal(values[1]);
                        bloodPressure.value = value1 + "/" + value2;
                    }
                    else if (values.length == 1) {
                        bloodPressure.value = AppUtils.stripDecimal(values[0]);
                    }

                    // For a date shaped "yyyy/MM/dd HH:mm:ss", characters 5 to 16 keep "MM/dd
                    // HH:mm", dropping the year and the seconds, before today's date is relabeled.
                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    bloodPressure.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Blood_Glucose")) {
                    bloodGlucose.hasData = true;

                    String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                    // The first field is the glucose reading; advice is chosen only when there are
                    // exactly three fields with a non-empty second (meal) and third (before or
                    // after) field.
                    if (values.length >= 1) {
                        bloodGlucose.value = values[0];
                    }

                    if (values.length == 3 && values[1].length() > 0 && values[2].length() > 0) {
                        String period = values[1];
                        String status = values[2];

                        String advise = "";
                        // Meal and timing are matched without regard to case; an unknown pair sets
                        // advise to an empty string rather than leaving an earlier advice in
                        // place.
                        if (period.equalsIgnoreCase("breakfast") && status.equalsIgnoreCase("before")) {
                            advise = getString(R.string.advise_breakfast_before);
                        }
                        else if (period.equalsIgnoreCase("breakfast") && status.equalsIgnoreCase("after")) {
                            advise = getString(R.string.advise_breakfast_after);
                        }
                        else if (period.equalsIgnoreCase("lunch") && status.equalsIgnoreCase("before")) {
                            advise = getString(R.string.advise_lunch_before);
                        }
                        else if (period.equalsIgnoreCase("lunch") && status.equalsIgnoreCase("after")) {
                            advise = getString(R.string.advise_lunch_after);
                        }
                        else if (period.equalsIgnoreCase("dinner") && status.equalsIgnoreCase("before")) {
                            advise = getString(R.string.advise_dinner_before);
                        }
                        else if (period.equalsIgnoreCase("dinner") && status.equalsIgnoreCase("after")) {
                            advise = getString(R.string.advise_dinner_after);
                        }

                        bloodGlucose.advise = advise;
                    }

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    bloodGlucose.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("SpO2")) {
                    spO2.hasData = true;

                    String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                    if (values.length >= 1) {
                        spO2.value = values[0];
                    }

                    String dateStr = data.getString(data.getColumnIndex("Date"));
                    // The SpO2 time is set only when the date string is longer than 11 characters;
                    // shorter dates leave dateTime unset while the value is still shown.
                    if (dateStr.length() > 11) {
                        dateStr = dateStr.substring(5, 16);
                        dateStr = replaceTodayLabel(dateStr);
                        spO2.dateTime =  dateStr;
                    }
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Steps") || data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("StepManual")) {

                    // The steps card may combine several rows: the first sets the value and
                    // latestDate, and later rows are added to the total or replace it depending on
                    // their day.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

                    // hasData is false only for the first steps row, so the else branch below runs
                    // once per load and every later steps row takes this branch.
                    if (steps.hasData) {
                        // If the first steps row's date failed to parse, latestDate stays null and
                        // every later steps row is skipped.
                        if (latestDate == null) {
                            continue;
                        }

                        String dateStr = data.getString(data.getColumnIndex("Date"));
                        Date curDate = null;
                        try {
                            curDate = dateFormat.parse(dateStr);
                            int todaySteps = 0;
                            int oldSteps = 0;

                            // todaySteps holds this row's count and oldSteps the running total
                            // parsed back from steps.value; a non-numeric value throws here and
                            // the catch below skips the row.
                            String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                            if (values.length >= 1) {
                                String stepsStr = AppUtils.stripDecimal(values[0]);
                                todaySteps = Integer.parseInt(stepsStr);
                                oldSteps = Integer.parseInt(steps.value);
                            }

                            if (curDate != null) {
                                // Same calendar day as the first steps row: the counts are summed,
                                // so 3000 then 1500 on that day show 4500, and the shown time
                                // moves only when this row is later.
                                if (DateUtils.isSameDay(curDate, latestDate)) {

                                    if (curDate.after(latestDate)) {
                                        String dateStr2 = StringUtils.substring(dateFormat.format(curDate), 5, 16);
                                        dateStr2 = replaceTodayLabel(dateStr2);
                                        steps.dateTime = dateStr2;
                                    }

                                    steps.value = String.valueOf(todaySteps + oldSteps);
                                }
                                else {
                                    // A different day replaces the total only when this row is
                                    // later than latestDate; an earlier day's row changes nothing.
                                    if (curDate.after(latestDate)) {
                                        String dateStr2 = StringUtils.substring(dateFormat.format(curDate), 5, 16);
                                        steps.dateTime = dateStr2;
                                        steps.value = String.valueOf(todaySteps);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // A parse failure of either the date or a number is logged and only
                            // this row is skipped; the cursor walk goes on.
                            e.printStackTrace();
                        }

                    }
                    else {
                        // First steps row: it marks the card, stores the count and short time, and
                        // parses the full date into latestDate for comparisons with later rows.
                        steps.hasData = true;
                        String strValue = data.getString(data.getColumnIndex("Value"));
                        try {
                            String[] values = TextUtil.split(strValue, Pattern.quote("|"));
                            if (values.length >= 1) {
                                steps.value = AppUtils.stripDecimal(values[0]);
                            }

                            String strDate =  data.getString(data.getColumnIndex("Date"));
                            String dateStr = StringUtils.substring(strDate, 5, 16);
                            dateStr = replaceTodayLabel(dateStr);
                            steps.dateTime = dateStr;

                            DateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                            latestDate = dateFormat2.parse(strDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Weight")) {
                    weight.hasData = true;

                    String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                    if (values.length >= 1) {
                        weight.value = values[0];
                    }

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    weight.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Temperature")) {
                    temperature.hasData = true;

                    // These cards show the whole Value column as is, without splitting on the bar.
                    temperature.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    temperature.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Sobriety")) {
                    alcohol.hasData = true;

                    alcohol.value = data.getString(data.getColumnIndex("Value"));

                    try {
                        // The alcohol reading picks advice by a fixed threshold: 0.2 gives
                        // alcohol_err, 0.1 gives alcohol_normal, and text that does not parse as a
                        // float clears the advice.
                        float tmpVal = Float.parseFloat(alcohol.value);
                        if (tmpVal >= 0.15) {
                            alcohol.advise = getString(R.string.alcohol_err);
                        }
                        else {
                            alcohol.advise = getString(R.string.alcohol_normal);
                        }
                    } catch (NumberFormatException e) {
                        alcohol.advise = "";
                    }


                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    alcohol.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Hb")) {
                    hb.hasData = true;

                    hb.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    hb.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("HCT")) {
                    hct.hasData = true;

                    hct.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    hct.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Keto")) {
                    keto.hasData = true;

                    keto.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    keto.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("TC")) {
                    tc.hasData = true;

                    String[] values = TextUtil.split(data.getString(data.getColumnIndex("Value")), Pattern.quote("|"));
                    if (values.length >= 1) {
                        tc.value = values[0];
                    }

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    tc.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Urine")) {
                    urine.hasData = true;

                    urine.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    urine.dateTime = dateStr;
                }
                else if (data.getString(data.getColumnIndex("Tag")).equalsIgnoreCase("Heartbeat")) {
                    heartbeat.hasData = true;

                    heartbeat.value = data.getString(data.getColumnIndex("Value"));

                    String dateStr = StringUtils.substring(data.getString(data.getColumnIndex("Date")), 5, 16);
                    dateStr = replaceTodayLabel(dateStr);
                    heartbeat.dateTime = dateStr;
                }

            } while (data.moveToNext());

            // Leaves the cursor on its first row again after the walk.
            data.moveToFirst();
        }

        // Clears and refills the list that the adapter shares, so the grid follows the card order
        // chosen below.
        monitorItems.clear();

        // Picks the card order: the show list when one is stored, else the full stored list or the
        // default CARD_NAMES order.
        ArrayList<MyCardData> tempCardData = new ArrayList<>();
        // A stored list shorter than CARD_NAMES gets the missing trailing names appended, the same
        // padding ensureDefaultCards does, in case it has not been saved yet.
        if (PreferenceManager.getInstance().getMyCardDataList() != null && PreferenceManager.getInstance().getMyCardDataList().size() < CARD_NAMES.length) {

            try {
                if (PreferenceManager.getInstance().getMyCardDataShowList() != null) {
                    tempCardData = (ArrayList<MyCardData>) PreferenceManager.getInstance().getMyCardDataShowList();
                }
                else {
                    tempCardData = (ArrayList<MyCardData>) PreferenceManager.getInstance().getMyCardDataList();
                }

                // Padding starts at the stored list's size even when tempCardData came from the
                // show list, so the names appended are those the full list lacks.
                for (int i=PreferenceManager.getInstance().getMyCardDataList().size(); i<CARD_NAMES.length; i++) {
                    tempCardData.add(new MyCardData(CARD_NAMES[i], true));
                }
            }
            catch (Exception ex) {
                // If anything above throws, the stored show list is used as is, and without one
                // tempCardData gets the default names appended.
                if (PreferenceManager.getInstance().getMyCardDataShowList() != null) {
                    tempCardData = (ArrayList<MyCardData>) PreferenceManager.getInstance().getMyCardDataShowList();
                }
                else {
                    for (String name : CARD_NAMES) {
                        tempCardData.add(new MyCardData(name, true));
                    }
                }
            }
        }
        else {
            if (PreferenceManager.getInstance().getMyCardDataShowList() != null) {
                tempCardData = (ArrayList<MyCardData>) PreferenceManager.getInstance().getMyCardDataShowList();
            } else {
                for (String name : CARD_NAMES) {
                    tempCardData.add(new MyCardData(name, true));
                }
            }
        }

        // Each stored card name adds its MonitorData in stored order; names matching no case are
        // dropped, so a name removed from the stored list hides its card.
        for (int i = 0; i < tempCardData.size(); i++) {
            String cardName = tempCardData.get(i).name;
            switch (cardName) {
                case "血壓":
                    monitorItems.add(bloodPressure);
                    break;
                case "血糖":
                    monitorItems.add(bloodGlucose);
                    break;
                case "血氧":
                    monitorItems.add(spO2);
                    break;
                case "計步":
                    monitorItems.add(steps);
                    break;
                case "體重":
                    monitorItems.add(weight);
                    break;
                case "體溫":
                    monitorItems.add(temperature);
                    break;
                case "酒測":
                    monitorItems.add(alcohol);
                    break;
                case "血紅素":
                    monitorItems.add(hb);
                    break;
                case "紅血球容積比":
                    monitorItems.add(hct);
                    break;
                case "酮體":
                    monitorItems.add(keto);
                    break;
                case "尿酸":
                    monitorItems.add(urine);
                    break;
                case "總膽固醇":
                    monitorItems.add(tc);
                    break;
                case "心律":
                    monitorItems.add(heartbeat);
                    break;
            }
        }


        // adapter is created in setupRecyclerView once the activity is ready, and this call relies
        // on that having happened; setLoading(false) then stops the first-load spinner.
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * When a RefreshFinishedEvent arrives the pull spinner stops and loader 0 restarts to show the
     * fresh records.
     */
    @Subscribe
    public void onRefreshFinished(RefreshFinishedEvent e) {
        stopRefreshing();
        reloadData();
    }

    /**
     * A BackPressedEvent reloads so card-list changes made in another screen, such as
     * MyCardFragment, show up.
     */
    @Subscribe
    public void onNotifyMyCardChangedEvent(BackPressedEvent e)
    {
        reloadData();
    }

    /**
     * Only counts 1 and 2 are accepted and used directly as the RecordDataFragment tab, the same
     * tabs openRecord uses for the first two CARD_NAMES entries; any other count is ignored.
     */
    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(final CountedText e)
    {
        if(e.getCount() != 1 && e.getCount() != 2)
        {
            return;
        }

        // The fragment and its arguments are built at once, and only adding it waits for the
        // activity.
        final Fragment fragment = new RecordDataFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", e.getCount());
        fragment.setArguments(bundle);

        runWhenActivityReady(new ActivityCallback(){

            @Override
            public void onActivityReady(FragmentActivity activity) {
                ((MainActivity) activity).addFullContentFragment(fragment);
            }

        });

    }

    @Subscribe
    public void onNotifyManagePageChangedEvent(final ManagePageChangedEvent e)
    {

    }

    /**
     * Stops the pull spinner when leaving so it is not still showing on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRefreshing();
    }

    /**
     * A pull-to-refresh syncs without the RotateLoading indicator, since the swipe spinner already
     * shows progress.
     */
    @Override
    public void onRefresh() {
        syncData(false);
    }

    /**
     * Replaces the current top entry: it pops the back stack once and then adds fragment as full
     * content; a null fragment does nothing.
     */
    public void openFragment(final Fragment fragment)
    {
        this.runWhenActivityReady(new ActivityCallback(){


            @Override
            public void onActivityReady(FragmentActivity activity) {
                if(fragment!=null) {
                    activity.getSupportFragmentManager().popBackStack();
                    ((MainActivity) activity).addFullContentFragment(fragment);
                }
            }
        });

    }

    /**
     * The order matters: the card list is ensured before any load reads it, views are bound before
     * syncData checks loadingView, and the RecyclerView is built once the activity is ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ensureDefaultCards();

        bindViews();

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                setupRecyclerView(activity);
            }
        });

        // Starts the server fetch with the RotateLoading indicator, then restarts loader 0 so
        // stored records appear at once without waiting for the sync.
        syncData(true);
        reloadData();
    }
}
