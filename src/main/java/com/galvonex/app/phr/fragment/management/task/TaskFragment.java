/*
 * Shows this week's step and blood-pressure tasks with their progress, reloading on resume and on
 * swipe, with a search box that filters the adapter. requestData asks PhrRequestService for both
 * record types from Sunday 00:00:00 to Saturday 23:59:59, and the result comes back as a
 * QueueFinishedEvent. onQueueFinished then clears the lists, reads the stored rows of each type
 * through parseRecords, builds the three TaskItem summaries into tasks and notifies the adapter.
 * tasks is the same list object the TaskAdapter was given, so it is refilled in place rather than
 * replaced. bindViews runs before setupRecyclerView, and showLoading has no effect until
 * loadingView is bound.
 */
package com.galvonex.app.phr.fragment.management.task;

import app.event.QueueFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import model.TaskItem;
import app.model2.MeasureData;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskFragment extends PHRBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "TaskFragment";

    private SwipeRefreshLayout swipeLayout;
    /**
     * Package-private so LoadingRunnable can start and stop it; it is null until bindViews runs,
     * and in that case showLoading does nothing.
     */
    RotateLoading loadingView;
    private EditText searchInput;
    private ImageView clearButton;
    private TaskAdapter adapter;
    /**
     * Passed to TaskAdapter as its unfiltered list, then cleared and refilled in place on every
     * finished request.
     */
    private ArrayList tasks = new ArrayList();

    // Support two task type currently
    public static final String[] TASK_TYPES = new String[]{"Steps", "Blood_Pressure"};
    // Temp storage, cache result by task type
    private List stepRecords = new ArrayList<>();
    /**
     * Holds one MeasureData per day after parseRecords, in the reverse of cursor order; both lists
     * are rebuilt on each finished request.
     */
    private List bloodPressureRecords = new ArrayList<>();

    private void bindViews(){
        swipeLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        loadingView = rootView.findViewById(R.id.task_loadingView);
        searchInput = rootView.findViewById(R.id.search_input);
        // Every text change toggles the clear button and re-filters the adapter, and an empty
        // string restores the full list.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // clearButton is assigned after this listener is registered, but this code runs
                // only on a text change, after bindViews has finished.
                String input = searchInput.getText().toString();
                clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
                if (adapter != null){
                    adapter.getFilter().filter(input);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        clearButton = rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers onTextChanged, which hides this button and clears
                // the filter.
                searchInput.setText("");
            }
        });

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
    }

    /**
     * Used when the request fails: the same three tasks as buildTaskSummaries, with progress and
     * weekly flags all zero.
     */
    private void addDefaultTasks(){
        TaskItem steps5000 = new TaskItem();
        TaskItem steps10000 = new TaskItem();
        TaskItem bloodPressure = new TaskItem();
        steps5000.setType("0").setTitle("走路5000步").setContent("今日24:00前完成").setTarget(5000).setProgress(0).setWeeklyProgress(0);
        steps10000.setType("0").setTitle("走路10000步").setContent("今日24:00前完成").setTarget(10000).setProgress(0).setWeeklyProgress(0);
        bloodPressure.setType("1").setTitle("血壓量測上傳").setContent("一周內量測三次").setTarget(3).setProgress(0).setWeeklyProgress(0);
        tasks.add(steps5000);
        tasks.add(steps10000);
        tasks.add(bloodPressure);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday (4) the
     * start adds -3 days to reach Sunday and the end adds 3 to reach Saturday; the time suffixes
     * make the range cover whole days.
     */
    private String getWeekBoundary(boolean fromWeekBeginning) {

        Calendar monday = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        if (fromWeekBeginning) {
            monday.add(Calendar.DAY_OF_WEEK, -monday.get(Calendar.DAY_OF_WEEK) + 1);
            return dateFormat.format(monday.getTime()) + " 00:00:00";
        } else {
            monday.add(Calendar.DAY_OF_WEEK, 7 - monday.get(Calendar.DAY_OF_WEEK));
            return dateFormat.format(monday.getTime()) + " 23:59:59";
        }
    }

    /**
     * Uses the same yyyy/MM/dd pattern as getDateList(true, ...), so its result can be compared
     * with record dates by equalsIgnoreCase.
     */
    private String getTodayDate(){
        Calendar now = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        return dateFormat.format(now.getTime());
    }

    public static TaskFragment newInstance() {
        Log.d("###", "TaskFragment newInstance:" + System.currentTimeMillis());
        Bundle args = new Bundle();
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * dateList is reversed, so index 0 is Saturday and index 6 is Sunday. For each day with a step
     * record, AppUtils.setBit is called with that index and with whether the day's total reached
     * 5000 or 10000. Today's total becomes the daily progress of both step tasks.
     */
    private void buildTaskSummaries(){
        TaskItem steps5000 = new TaskItem();
        TaskItem steps10000 = new TaskItem();
        TaskItem bloodPressure = new TaskItem();
        steps5000.setType("0").setTitle("走路5000步").setContent("今日24:00前完成").setTarget(5000).setProgress(0).setWeeklyProgress(0);
        steps10000.setType("0").setTitle("走路10000步").setContent("今日24:00前完成").setTarget(10000).setProgress(0).setWeeklyProgress(0);
        bloodPressure.setType("1").setTitle("血壓量測上傳").setContent("一周內量測三次").setTarget(3).setProgress(0).setWeeklyProgress(0);
        List dateList = getDateList(true, false);
        Collections.reverse(dateList);
        if (stepRecords.size() > 0) {
            int fiveThousand = 0;
            int tenThousand = 0;
            for (int i = 0; i < dateList.size(); i ++) {
                for (int j = 0; j < stepRecords.size(); j ++) {
                    if (((MeasureData)stepRecords.get(j)).getDate().equalsIgnoreCase((String)dateList.get(i))) {
                        // Integer.parseInt throws on an empty or non-numeric value. The exception
                        // reaches onQueueFinished's catch, and tasks stays empty because this
                        // method adds only at its end.
                        if (Integer.parseInt(((MeasureData) stepRecords.get(j)).getValue()) >= steps5000.getTarget()) {
                            fiveThousand = AppUtils.setBit(fiveThousand, i, true);
                        } else {
                            fiveThousand = AppUtils.setBit(fiveThousand, i, false);
                        }
                        if (Integer.parseInt(((MeasureData) stepRecords.get(j)).getValue()) >= steps10000.getTarget()) {
                            tenThousand = AppUtils.setBit(tenThousand, i, true);
                        } else {
                            tenThousand = AppUtils.setBit(tenThousand, i, false);
                        }
                    }
                    if (((MeasureData)stepRecords.get(j)).getDate().equalsIgnoreCase(getTodayDate())) {
                        steps5000.setProgress(Integer.parseInt(((MeasureData) stepRecords.get(j)).getValue()));
                        steps10000.setProgress(Integer.parseInt(((MeasureData) stepRecords.get(j)).getValue()));
                    }
                }
            }
            steps5000.setWeeklyProgress(fiveThousand);
            steps10000.setWeeklyProgress(tenThousand);
        }

        // parseRecords keeps one blood-pressure entry per run of same-date rows, so total counts
        // measured days in the week: readings on two days give progress 2 against the target 3,
        // and their bits mark which days.
        if (bloodPressureRecords.size() > 0) {
            int recordCount = 0;
            int total = 0;
            for (int i = 0; i < dateList.size(); i ++) {
                for (int j = 0; j < bloodPressureRecords.size(); j ++) {
                    if (((MeasureData)bloodPressureRecords.get(j)).getDate().equalsIgnoreCase((String)dateList.get(i))) {
                        recordCount = AppUtils.setBit(recordCount, i, true);
                        total ++;
                    }
                }
            }
            bloodPressure.setWeeklyProgress(recordCount);
            bloodPressure.setProgress(total);
        }
        tasks.add(steps5000);
        tasks.add(steps10000);
        tasks.add(bloodPressure);
    }

    /**
     * Keeps the first ten characters, the date portion of a longer date-time string; a string of
     * ten characters or fewer yields an empty string, which matches no date in the week.
     */
    private String getDatePart(String ordinary){
        String dateOnly = "";
        if (ordinary.length() > 10){
            dateOnly = ordinary.substring(0, 10);
        }
        return dateOnly;
    }

    /**
     * Reads stored rows of one type and appends per-day MeasureData to stepRecords or
     * bloodPressureRecords, chosen by each row's Tag. Consecutive rows that share a date merge
     * into the first row's object, which is added only when the date changes or the cursor reaches
     * its last row.
     */
    private void parseRecords(String taskType){
        MeasureData lastMD = new MeasureData();
        Cursor cursor = PhrDataStore.getInstance().queryPhrData("", taskType, true);
        try {
        // A null or empty cursor adds nothing; the finally block closes it whenever it was opened
        // but not closed here.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // These per-day step accumulators hold the sum of APP and Web values plus the highest
            // single reading from each of the two health-platform sources. For example, APP rows
            // 1000 and 500 plus platform rows 3000 and 4200 give 1500 + 4200 = 5700.
            int remark = 0;
            int maxApple = 0;
            int maxGoogle = 0;
            do {
                MeasureData measureData = new MeasureData();
                measureData.setDate(getDatePart(cursor.getString(cursor.getColumnIndex("Date"))));
                measureData.setTag(cursor.getString(cursor.getColumnIndex("Tag")));
                measureData.setValue(getFirstValue(cursor.getString(cursor.getColumnIndex("Value"))));
                measureData.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                measureData.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                measureData.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                measureData.setWarning(cursor.getString(cursor.getColumnIndex("Warning")));
                measureData.setReferenceRange(cursor.getString(cursor.getColumnIndex("ReferenceRange")));
                // parse raw data
                if (measureData.getTag().equalsIgnoreCase(TASK_TYPES[0])) {
                    // A new date closes the previous day: its totals go into lastMD, which is
                    // added, and the accumulators reset; on the cursor's first row nothing is
                    // added.
                    if (!lastMD.getDate().equalsIgnoreCase(measureData.getDate())) {
                        if (!cursor.isFirst()) {
                            lastMD.setValue(Integer.toString(remark + maxApple + maxGoogle));
                            stepRecords.add(lastMD);
                            remark = 0;
                            maxApple = 0;
                            maxGoogle = 0;
                        }
                        lastMD = measureData;
                    }
                    String steps = AppUtils.stripFraction(measureData.getValue());
                    // Rows from sources other than these four names add nothing to the day's
                    // total.
                    if (measureData.getSource().equalsIgnoreCase("APP") || measureData.getSource().equalsIgnoreCase("Web")) {
                        remark += Integer.parseInt(steps);
                    } else {
                        if (measureData.getSource().equalsIgnoreCase("Apple Health")) {
                            if (Integer.parseInt(steps) > maxApple) {
                                maxApple = Integer.parseInt(steps);
                            }
                        } else if (measureData.getSource().equalsIgnoreCase("Google Fit")) {
                            if (Integer.parseInt(steps) > maxGoogle) {
                                maxGoogle = Integer.parseInt(steps);
                            }
                        }
                    }
                    // The last row flushes the day still being accumulated, so the final date is
                    // not dropped.
                    if (cursor.isLast()) {
                        if (!lastMD.getDate().equalsIgnoreCase(measureData.getDate())) {
                            stepRecords.add(measureData);
                        } else {
                            lastMD.setValue(Integer.toString(remark + maxApple + maxGoogle));
                            stepRecords.add(lastMD);
                        }
                    }
                } else if (measureData.getTag().equalsIgnoreCase(TASK_TYPES[1])) {
                    // Keeps only the first row of each run of same-date rows, since
                    // buildTaskSummaries counts days rather than readings.
                    if (!lastMD.getDate().equalsIgnoreCase(measureData.getDate())) {
                        bloodPressureRecords.add(measureData);
                        lastMD = measureData;
                    }
                }

            } while (cursor.moveToNext());
            cursor.close();
            // Reversal applies only to the list that matches the requested type.
            if (taskType.equalsIgnoreCase(TASK_TYPES[0]) && stepRecords.size() > 0) {
                Collections.reverse(stepRecords);
            } else if (taskType.equalsIgnoreCase(TASK_TYPES[1]) && bloodPressureRecords.size() > 0) {
                Collections.reverse(bloodPressureRecords);
            }
        }
        } finally {
            // Avoids closing twice when the normal path already closed the cursor, and closes it
            // when an exception left the loop early.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the text before the first |, so "120|80" gives "120"; text without | comes back
     * whole.
     */
    private String getFirstValue(String origin){
        String firstValue = "";
        String regex = Pattern.quote("|");
        String[] strArray = origin.split(regex);
        if (strArray.length >= 1){
            firstValue = strArray[0];
        }
        return firstValue;
    }

    /**
     * Does nothing unless both tokens are present, so no loading view is shown and no event
     * arrives; otherwise it shows the loading view and queues a request whose completion
     * onQueueFinished handles.
     */
    private void requestData() {

        final String apToken = PhrDataStore.getInstance().getApToken();
        final String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            try {
                List typeList = new ArrayList();
                typeList.add("Blood_Pressure");
                typeList.add("Steps");
                showLoading(true);
                String startDate = getWeekBoundary(true);
                String endDate = getWeekBoundary(false);
                PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6, startDate, endDate, typeList, HealthSettings.getInstance().getDeviceName(), "", true, -1);
            } catch (Exception e) {
                Log.e(TAG, "requestCommonPHRDataByDate: ", e);
            }
        }
    }

    private void setupRecyclerView() {

        adapter = new TaskAdapter(getActivity(), tasks, this);

        RecyclerView recyclerView = rootView.findViewById(R.id.task_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Steps back one day at a time until Sunday, and leaves the calendar unchanged when it is
     * already Sunday.
     */
    private void rewindToWeekStart(Calendar calendar) {
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);        // 將日曆資料調至一周的起始日（星期日）
        }
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            // The callback runs once the activity is available and posts the start or stop to the
            // UI thread.
            runWhenActivityReady(new LoadingCallback(this, show));
        }
    }

    /**
     * Replaces today's M/d text with the today label, so getDateList(false, true) shows that label
     * in place of today's date.
     */
    private String replaceToday(String date) {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", Locale.TAIWAN);
        // 字串找不到不會 crash 不需要再判斷是否存在
        return date.replace(dateFormat.format(now.getTime()), "今天");
    }

    private void clearLists() {
        if (tasks != null && tasks.size() > 0) {
            tasks.clear();
        }
        if (stepRecords != null && stepRecords.size() > 0) {
            stepRecords.clear();
        }
        if (bloodPressureRecords != null && bloodPressureRecords.size() > 0) {
            bloodPressureRecords.clear();
        }
    }

    /**
     * Returns seven dates from this week's Sunday through Saturday, as yyyy/MM/dd for matching
     * record dates or as M/d for display, with today's entry optionally relabelled.
     */
    public ArrayList getDateList(boolean includeYear, boolean showToday) {
        ArrayList<String> dateList = new ArrayList<>();
        DateFormat dateFormat;
        if (includeYear) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        } else {
            dateFormat = new SimpleDateFormat("M/d", Locale.TAIWAN);
        }
        Calendar calendar = Calendar.getInstance();
        rewindToWeekStart(calendar);
        for (int i = 0; i < 7; i++) {
            if (showToday) {
                dateList.add(replaceToday(dateFormat.format(calendar.getTime())));
            } else {
                dateList.add(dateFormat.format(calendar.getTime()));
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);         // 透過日曆將資料增加一天，使下一圈迴圈處理下一天的資料
        }
        return dateList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueFinished(QueueFinishedEvent event) {
        // Other queue types share this event and are ignored here.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            showLoading(false);
            try {
                // Cleared first because parseRecords and the summary builders only append; without
                // this, each refresh would duplicate tasks and records.
                clearLists();
                if (event.success) {
                    parseRecords(TASK_TYPES[0]);
                    parseRecords(TASK_TYPES[1]);
                    buildTaskSummaries();
                } else {
                    // A failed request still shows the three tasks, all at zero progress.
                    addDefaultTasks();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onQueueFinished: exception", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Notification runs even after a caught exception, so the list shows whatever tasks
            // now holds.
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(final FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Note: 重新請求資料標準流程，重新呼叫一次 requestData。
        if (swipeLayout != null) {
            // The swipe spinner stops at once; progress is shown by loadingView instead, which
            // requestData starts again when it sends a request.
            swipeLayout.setRefreshing(false);
        }
        showLoading(false);
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, including the first display.
        requestData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupRecyclerView();
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.navbar_fragment_my_task_tablet : R.layout.navbar_fragment_my_task_phone;
    }

    public void showFragment(Fragment f) {
        final Fragment fragment = f;
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                if (fragment != null) {
                    // Pops the top back-stack entry first, then hands the fragment to
                    // MainActivity; the cast requires the host activity to be a MainActivity.
                    activity.getSupportFragmentManager().popBackStack();
                    ((MainActivity) activity).addFullContentFragment(fragment);
                }
            }
        });
    }
}
