/*
 * Shows a month-by-month list of daily step totals and starts a one-day re-sync on request. When
 * the view is created it sets the range to the current month and sends two requests, one for the
 * "Steps" tag and one for the "StepManual" tag. Each result arrives as a PhrSyncEvent on EventBus,
 * and after two of them it rebuilds `records` from PhrDataStore, merging entries per day and
 * adding zero entries for days with none, then hands the list to RecordDataAdapter. The previous
 * and next buttons move the range within minTime and maxTime and request the data again. A
 * TextHolder event runs a chain of quantity query, optional deletion and a HealthConnectActivity
 * launch for that day. UI work goes through runWhenActivityReady and runOnUiThread.
 */
package com.galvonex.app.phr.fragment.management.record2;

import app.event.PhrSyncEvent;
import app.event.QueueFinishedEvent;
import app.event.SyncRequestEvent;
import app.event.TextHolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.HealthConnectActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.apache.commons.lang3.time.DateUtils;

import steps.StepsDetailRecord;
import steps.StepsRecord2;

import org.greenrobot.eventbus.Subscribe;

public class MeasurementRecordDataFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG = MeasurementRecordDataFragment.class.getSimpleName();

    /**
     * Bounds of the displayed range in epoch milliseconds. initDateRange and shiftMonth write
     * them; the request, list building, day filling and range text all read them.
     */
    private long startTime;
    private long endTime;
    /**
     * Limits that shiftMonth keeps the range inside; both are -1 until onCreate parses them.
     * onViewCreated runs after onCreate, so the maxTime set by initDateRange is the one in effect.
     */
    private long minTime = -1L;
    private long maxTime = -1L;

    private ConstraintLayout backButton;
    private ConstraintLayout prevMonthButton;
    private ConstraintLayout nextMonthButton;
    private TextView dateRangeText;
    private RecordDataAdapter adapter;
    private RecyclerView recyclerView;
    private ConstraintLayout emptyView;

    /**
     * Day being re-synced, in yyyy/MM/dd form, as received in a TextHolder; empty means no re-sync
     * is pending.
     */
    private String targetDate;
    /**
     * Counts PhrSyncEvents that pass the status check. requestPhrData sends two requests, so the
     * list is rebuilt on the second event and the counter goes back to 0.
     */
    private int stepEventCount = 0;

    private ProgressDialogFragment progressDialog;

    /**
     * This same list object is handed to the adapter in setupRecyclerView. buildRecordList clears
     * and refills it in place rather than replacing it, so the adapter always reads the current
     * contents.
     */
    private List records = new ArrayList();

    @Override
    public int getLayoutId() {
        return 2131493152;
    }

    /**
     * 填充缺失日期：從所選月份一日起，若某日無步數記錄則插入空記錄
     */
    private synchronized void fillMissingDays() {
        // Collects the zero entries for missing days here first, so hasRecordOn only scans the
        // records that were built from data.
        List missingRecords = new ArrayList();
        Calendar nowCal = Calendar.getInstance();
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(startTime);
        int currentYear = currentCal.get(Calendar.YEAR);
        int currentMonth = currentCal.get(Calendar.MONTH);
        int actualMaxDay = currentCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 選中的月份若不是現在月份，max day 為該月實際天數；若是現在月份，max day 為今天
        int maxDay = (currentMonth == nowMonth && currentYear == nowYear) ? nowDay : actualMaxDay;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        if (records.size() > 0) {
            // hasRecordOn scans every record for each day, so the cost is days times records. Each
            // zero entry keeps the clock time of startTime, because only the day field of
            // currentCal is changed.
            for (int day = 1; day <= maxDay; day++) {
                currentCal.set(Calendar.DAY_OF_MONTH, day);
                if (!hasRecordOn(currentCal.getTime())) {
                    missingRecords.add(new StepsDetailRecord(
                            currentCal.getTimeInMillis(),
                            sdf.format(currentCal.getTime()),
                            0,
                            0
                    ));
                }
            }

            if (missingRecords.size() > 0) {
                records.addAll(missingRecords);
                // Sorts newest first by timestamp, the same order buildRecordList produces, so the
                // inserted days land between the real entries.
                records.sort(new Comparator<StepsDetailRecord>() {
                    @Override
                    public int compare(StepsDetailRecord o1, StepsDetailRecord o2) {
                        return new Date(o2.getTimeStamp()).compareTo(new Date(o1.getTimeStamp()));
                    }
                });
            }
        } else {
            // With no records at all, every day from 1 to maxDay gets a zero entry, appended in
            // day order.
            for (int day = 1; day <= maxDay; day++) {
                currentCal.set(Calendar.DAY_OF_MONTH, day);
                records.add(new StepsDetailRecord(
                        currentCal.getTimeInMillis(),
                        sdf.format(currentCal.getTime()),
                        0,
                        0
                ));
            }
        }
    }

    /**
     * 判斷指定日期是否已有步數記錄
     */
    private boolean hasRecordOn(Date date) {
        // Compares by calendar day through DateUtils.isSameDay, so any time within the day
        // matches. It returns false on an empty list.
        for (int i = 0; i < records.size(); i++) {
            Date recordDate = new Date(((StepsDetailRecord) records.get(i)).getTimeStamp());
            if (DateUtils.isSameDay(recordDate, date)) {
                return true;
            }
        }
        return false;
    }

    private void dismissProgress() {
        // The dialog is cleared to null after it is dismissed, so repeated calls, for example from
        // onDestroyView after a sync finished, do nothing. A failed dismiss is reported to
        // Crashlytics and not thrown.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            try {
                                progressDialog.dismiss();
                                progressDialog = null;
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        View rootView = this.rootView;
        // Returning true consumes every touch on the root view, so touches are not handed on to
        // views below this layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setText(getString(2131887272));

        // onClick tells the buttons apart by these same view ids, so the two places must change
        // together.
        backButton = (ConstraintLayout) rootView.findViewById(2131297121);
        prevMonthButton = (ConstraintLayout) rootView.findViewById(2131296764);
        nextMonthButton = (ConstraintLayout) rootView.findViewById(2131296763);
        dateRangeText = (TextView) rootView.findViewById(2131298479);
        recyclerView = (RecyclerView) rootView.findViewById(2131297839);
        emptyView = (ConstraintLayout) rootView.findViewById(2131297018);

        backButton.setOnClickListener(this);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    /**
     * 初始化日期範圍為目前月份一日到月底
     */
    private void initDateRange() {
        // Each bound is formatted as a day string and then parsed with an explicit clock time. For
        // a 30-day month this gives day 1 at 00:00:00 and day 30 at 23:59:59.
        DateFormat originFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();

        // Set to first day of current month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String firstDayStr = originFormat.format(calendar.getTime());
        startTime = AppUtils.parseTime(firstDayStr + " 00:00:00", "", null);

        // Set to last day of current month
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastDayStr = originFormat.format(calendar.getTime());
        endTime = AppUtils.parseTime(lastDayStr + " 23:59:59", "", null);

        // Caps forward navigation at the end of the current month and replaces the maxTime
        // computed in onCreate.
        maxTime = endTime;
    }

    /**
     * 開啟 HealthConnectActivity 並傳入時間範圍
     */
    private void openHealthConnect(long startTime, long endTime) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bounds go into the intent as long extras under the keys "startTime"
                        // and "endTime".
                        Intent intent = new Intent(activity, HealthConnectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("startTime", startTime);
                        bundle.putLong("endTime", endTime);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 開啟 HealthConnectActivity for targetDate
     */
    private void openConnectForTargetDate() {
        if (StringUtils.isNotEmpty(targetDate)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
                // Bounds run from 00:00:00 to 23:59:59 of targetDate; the pattern matches the
                // yyyy/MM/dd strings built in the adapter.
                Date startDate = sdf.parse(targetDate + " 00:00:00");
                Date endDate = sdf.parse(targetDate + " 23:59:59");

                // The progress dialog is closed before HealthConnectActivity is opened.
                dismissProgress();

                if (startDate != null && endDate != null) {
                    openHealthConnect(startDate.getTime(), endDate.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onClick(View v) {
        // The view id is read inside the callback, so nothing happens until the activity is ready.
        // Month buttons update the text and request new data only when shiftMonth accepts the
        // move.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                int id = v.getId();
                if (id == 2131297121) {
                    activity.getSupportFragmentManager().popBackStack();
                } else if (id == 2131296764) {
                    if (shiftMonth(true)) {
                        updateDateRangeText();
                        requestPhrData(true);
                    }
                } else if (id == 2131296763) {
                    if (shiftMonth(false)) {
                        updateDateRangeText();
                        requestPhrData(true);
                    }
                }
            }
        });
    }

    /**
     * 向前或向後切換月份
     * @param isPrevious true=前一月, false=下一月
     * @return true=成功切換, false=已到邊界(不允許切換)
     */
    private boolean shiftMonth(boolean isPrevious) {
        // Works on copies of the two bounds, so the fields change only when canShift stays true.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime);

        boolean canShift = true;
        if (isPrevious) {
            // The end is set again to the month's last day, because adding -1 month keeps the day
            // number. For example, an end on the 30th moved into a 31-day month would otherwise
            // stop on the 30th.
            startCal.add(Calendar.MONTH, -1);
            if (startCal.getTimeInMillis() >= minTime) {
                endCal.add(Calendar.MONTH, -1);
                endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                // Check if it's the same month as minTime
                Calendar minCal = Calendar.getInstance();
                minCal.setTimeInMillis(minTime);
                // The shifted start is before minTime, but its month field matches minTime's
                // month, so the start is clamped to minTime. For example, with minTime in the
                // middle of the previous month, the range becomes minTime to the last day of that
                // month.
                if (startCal.get(Calendar.MONTH) == minCal.get(Calendar.MONTH)) {
                    startCal.setTimeInMillis(minTime);
                    endCal.add(Calendar.MONTH, -1);
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    canShift = false;
                }
            }
        } else {
            // The start is moved to day 1 of the next month. If that is past maxTime, for example
            // when the current month is already shown, the move is refused.
            startCal.add(Calendar.MONTH, 1);
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            if (startCal.getTimeInMillis() <= maxTime) {
                endCal.add(Calendar.MONTH, 1);
                endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                // The end is clamped so the range never runs past maxTime.
                if (endCal.getTimeInMillis() >= maxTime) {
                    endCal.setTimeInMillis(maxTime);
                }
            } else {
                canShift = false;
            }
        }

        if (canShift) {
            startTime = startCal.getTimeInMillis();
            endTime = endCal.getTimeInMillis();
        }
        return canShift;
    }

    /**
     * 更新日期範圍顯示文字
     */
    private void updateDateRangeText() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Shows the range as "yyyy/MM/dd - yyyy/MM/dd", taken from the current startTime
                // and endTime.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startTime);
                String startStr = sdf.format(cal.getTime());
                cal.setTimeInMillis(endTime);
                String endStr = sdf.format(cal.getTime());
                dateRangeText.setText(startStr + " - " + endStr);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        DateFormat originFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();

        // minTime is the query start date from HealthSettings as parsed by AppUtils.parseTime.
        calendar.setTimeInMillis(minTime = AppUtils.parseTime(HealthSettings.getInstance().getQueryStartDate(), "", null));
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String queryStartDate = originFormat.format(calendar.getTime());
        AppUtils.parseTime(queryStartDate + " 00:00:00", "", null);

        // maxTime becomes the last second of the year of the query end date: the calendar is moved
        // to December 31 and the string is parsed with 23:59:59.
        calendar.setTimeInMillis(maxTime = AppUtils.parseTime(HealthSettings.getInstance().getQueryEndDate(), "", null));
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        String queryEndDate = originFormat.format(calendar.getTime());
        maxTime = AppUtils.parseTime(queryEndDate + " 23:59:59", "", null);
    }

    @Override
    public void onDestroyView() {
        // Any progress dialog is closed before the view is torn down.
        dismissProgress();
        super.onDestroyView();
    }

    /**
     * Steps 與 StepManual 兩個查詢都回來後才建立並更新清單
     */
    @Subscribe
    public void onGetStepsByDateEvent(PhrSyncEvent event) {
        // Only events with status 2 and a result code other than -1 count toward the rebuild.
        if (event.getStatus() == -1 || event.getStatus() != 2 || event.getResultCode() == -1) {
            return;
        }

        // Any qualifying PhrSyncEvent counts, so the list is rebuilt after every second one, not
        // after one specific pair.
        stepEventCount++;
        if (stepEventCount >= 2) {
            stepEventCount = 0;
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Building and updating run together on the UI thread, so the adapter
                            // is refreshed right after the list is refilled. dismissProgress posts
                            // its own task after this one is queued.
                            buildRecordList();
                            updateRecordList();
                        }
                    });
                }
            });
            dismissProgress();
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        QueueType queueType = event.queueType;
        // When the quantity query succeeds and stored file names exist, they are deleted first,
        // and the DELETE_MULTI_PHR_DATA branch then opens HealthConnect. With no names,
        // HealthConnect opens at once. Any failure, missing token or empty targetDate just closes
        // the dialog.
        if (queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
            if (event.success && StringUtils.isNotEmpty(targetDate)) {
                List phrFileNames = PhrDataStore.getInstance().getPhrFileNames();
                if (phrFileNames.size() > 0) {
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(accessToken)) {
                        PhrRequestService.getInstance().deleteMultiPhrData(apToken, accessToken, phrFileNames);
                    } else {
                        dismissProgress();
                    }
                } else {
                    openConnectForTargetDate();
                }
            } else {
                dismissProgress();
            }
        } else if (queueType == QueueType.DELETE_MULTI_PHR_DATA) {
            if (event.success) {
                openConnectForTargetDate();
            } else {
                dismissProgress();
            }
        }
    }

    @Subscribe
    public void onReSyncGoogleFitEvent(TextHolder holder) {
        // A TextHolder with a date, such as the one posted by the delete button in
        // RecordDataDetailFragment, starts the re-sync chain for that day.
        if (holder != null && StringUtils.isNotEmpty(holder.getText())) {
            targetDate = holder.getText();
            showProgressDialog();
            syncTargetDate();
        }
    }

    @Subscribe
    public void onReSyncGoogleFitFinishedEvent(SyncRequestEvent event) {
        // Reloads the current range without showing a progress dialog.
        requestPhrData(false);
    }

    private synchronized void buildRecordList() {
        String deviceId = HealthSettings.getInstance().getDeviceName();
        // The list is cleared in place because the adapter holds the same reference.
        records.clear();

        List steps = PhrDataStore.getInstance().queryPhrValueHistory(
                deviceId,
                "Steps",
                String.valueOf(startTime),
                String.valueOf(endTime),
                null);
        List manualSteps = PhrDataStore.getInstance().queryPhrValueHistory(
                deviceId,
                "StepManual",
                String.valueOf(startTime),
                String.valueOf(endTime),
                null);
        // Both tags are merged and sorted newest first, so all entries of one day are next to each
        // other for the grouping below.
        steps.addAll(manualSteps);
        steps.sort(new Comparator<StepsRecord2>() {
            @Override
            public int compare(StepsRecord2 o1, StepsRecord2 o2) {
                return new Date(o2.getTimeStamp()).compareTo(new Date(o1.getTimeStamp()));
            }
        });

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        int deviceStepsSum = 0;
        int inputStepsSum = 0;

        for (int i = 0; i < steps.size(); i++) {
            StepsRecord2 record = (StepsRecord2) steps.get(i);
            // Zero-valued entries are skipped. Each later entry on the same yyyy/MM/dd as the last
            // record replaces that record with updated sums. For example, one day with Steps 100,
            // StepManual 50 and Steps 20, newest first, yields (100,0), then (100,50), then
            // (120,50), timestamped with the oldest entry.
            if (record.getValue() != 0) {
                calendar.setTimeInMillis(record.getTimeStamp());
                String dateStr = sdf.format(calendar.getTime());

                // The first record sets only the sum for its own tag; the other sum is still at
                // its starting value of 0.
                if (records.size() == 0) {
                    if (StringUtils.equals(record.getTag(), "Steps")) {
                        deviceStepsSum = record.getValue();
                    } else {
                        inputStepsSum = record.getValue();
                    }
                    records.add(new StepsDetailRecord(
                            record.getTimeStamp(),
                            dateStr,
                            deviceStepsSum,
                            inputStepsSum));
                } else if (((StepsDetailRecord) records.get(records.size() - 1)).getDate().equalsIgnoreCase(dateStr)) {
                    if (StringUtils.equals(record.getTag(), "Steps")) {
                        deviceStepsSum += record.getValue();
                    } else {
                        inputStepsSum += record.getValue();
                    }
                    records.remove(records.size() - 1);
                    records.add(new StepsDetailRecord(
                            record.getTimeStamp(),
                            dateStr,
                            deviceStepsSum,
                            inputStepsSum));
                } else {
                    // A new day starts fresh: the sum for the record's tag is set and the other
                    // sum is reset to 0.
                    if (StringUtils.equals(record.getTag(), "Steps")) {
                        deviceStepsSum = record.getValue();
                        inputStepsSum = 0;
                    } else {
                        inputStepsSum = record.getValue();
                        deviceStepsSum = 0;
                    }
                    records.add(new StepsDetailRecord(
                            record.getTimeStamp(),
                            dateStr,
                            deviceStepsSum,
                            inputStepsSum));
                }
            }
        }

        // If filling missing days fails, it is logged and reported, and the list keeps the entries
        // built so far.
        try {
            fillMissingDays();
        } catch (Exception e) {
            Log.e(TAG, "addEmptyRecord: ", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception("addEmptyRecord: ", e));
        }
    }

    private void updateRecordList() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands over the same list reference and redraws. The list and the empty
                        // view are swapped depending on whether any records exist.
                        adapter.updateRecords(records);
                        if (records.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.INVISIBLE);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void requestPhrData(boolean showProgress) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // Without both tokens it returns before any dialog is shown or data is deleted.
        if (apToken == null || apToken.length() <= 0 || accessToken == null || accessToken.length() <= 0) {
            return;
        }

        try {
            if (showProgress) {
                showProgressDialog();
            }

            // Stored data under the device name is deleted before the requests; buildRecordList
            // later reads from the same PhrDataStore.
            PhrDataStore.getInstance().deletePhrDataByName(HealthSettings.getInstance().getDeviceName());

            // The two calls differ only in the tag, which matches the two events
            // onGetStepsByDateEvent waits for.
            PhrRequestService.getInstance().accessPhrDataByDate(
                    apToken,
                    accessToken,
                    6,
                    AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                    AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                    Collections.singletonList("Steps"),
                    HealthSettings.getInstance().getDeviceName(),
                    "2",
                    false,
                    2);

            PhrRequestService.getInstance().accessPhrDataByDate(
                    apToken,
                    accessToken,
                    6,
                    AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                    AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                    Collections.singletonList("StepManual"),
                    HealthSettings.getInstance().getDeviceName(),
                    "2",
                    false,
                    2);
        } catch (Exception e) {
            Log.e(TAG, "requestCommonPHRDataByDate: ", e);
        }
    }

    private void syncTargetDate() {
        if (StringUtils.isNotEmpty(targetDate)) {
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // Asks for quantities of both tags over the whole target day; the chain continues in
            // onQueueFinished. Nothing is sent if targetDate or a token is empty.
            if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(accessToken)) {
                String startTimeStr = targetDate + " 00:00:00";
                String endTimeStr = targetDate + " 23:59:59";
                String deviceId = HealthSettings.getInstance().getDeviceName();
                ArrayList tagNames = new ArrayList();
                tagNames.add("Steps");
                tagNames.add("StepManual");
                PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6, startTimeStr, endTimeStr, tagNames, deviceId, false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views and the adapter must exist before data can arrive, and the range must be set
        // before the text and the request read startTime and endTime.
        initViews();
        setupRecyclerView();
        initDateRange();
        updateDateRangeText();
        requestPhrData(true);
    }

    private void setupRecyclerView() {
        // The adapter receives the fragment's own records list, and rows are laid out vertically
        // with divider lines.
        adapter = new RecordDataAdapter(getActivity(), records);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(2131297839);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new dialog is stored in progressDialog on every call, so
                        // dismissProgress closes only the most recent one.
                        progressDialog = new ProgressDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", BaseApplication.getAppContext().getString(2131887266));
                        bundle.putInt("color", getResources().getColor(2131099721));
                        progressDialog.setArguments(bundle);
                        progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 25000L);
                    }
                });
            }
        });
    }
}
