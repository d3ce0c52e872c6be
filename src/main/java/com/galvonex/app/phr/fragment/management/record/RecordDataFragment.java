/*
 * Hosts the record screen for one measurement tab: a title, day/week/month/year buttons,
 * previous/next paging and a child chart fragment. onCreate maps the tab argument to a RecordTab
 * and derives the paging bounds minTime and maxTime from the query dates. onViewCreated wires the
 * views, computes the current period, requests data, writes the period label and adds the chart.
 * The fields durationType, startTime, endTime, minTime, maxTime and tabIndex form the shared
 * state. Duration buttons reset the period, and paging moves it within the bounds; either way the
 * label is redrawn and the chart is told through DurationListener. EventBus handlers re-request
 * data after deletions and turn a quantity delete event into a delete call by file name.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.PhrQuantityDeleteEvent;
import app.event.QueueFinishedEvent;
import app.phr.response.PhrDataListResponse;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.RecordTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.management.monitor.AddMeasureOptionFragment;
import com.galvonex.app.phr.fragment.management.record2.StepsChartFragment2;
import com.galvonex.phr.business.data.DurationType;
import com.galvonex.phr.connection.queue.QueueType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class RecordDataFragment extends PHRBaseFragment implements View.OnClickListener {
    private final static String TAG = RecordDataFragment.class.getSimpleName();

    private TextView titleView;
    private ConstraintLayout backButton, addButton, blockerLayout;
    private Button dayButton, weekButton, monthButton, yearButton;
    private ConstraintLayout previousButton, nextButton;
    private TextView durationLabel;
    private Fragment chartFragment;
    /**
     * The current period granularity, set to BY_DAY in initViews and changed only by the four
     * duration buttons.
     */
    private DurationType durationType;
    /**
     * Used when the arguments carry no tab index.
     */
    private RecordTab recordTab = RecordTab.BLOOD_PRESSURE;
    /**
     * startTime and endTime are epoch milliseconds of the displayed period, inclusive; minTime and
     * maxTime bound paging and stay -1 until onCreate sets them.
     */
    private long startTime, endTime, minTime = -1, maxTime = -1;
    /**
     * -1 means no tab argument; otherwise it is 1-based, used as getMeasureTypes().get(tabIndex -
     * 1) and matched against 1 to 6 for analytics.
     */
    private int tabIndex = -1;

    /**
     * Every chart added in showChartFragment is cast to this interface by notifyChartDuration, so
     * each chart class must implement it.
     */
    public interface DurationListener {
        void reloadForDuration(DurationType durationType, long startTime, long endTime);
    }

    /**
     * When the weight detail page reports a refresh, the data for the current tab is requested
     * again.
     */
    @Subscribe
    public void DeleteWeightPHRDataFinishedEvent(WeightDetailFragment.RefreshEvent event) {
        if(event.refresh) {
            requestPHRData(tabIndex);
        }
    }

    /**
     * After a single-record delete queue finishes, the current tab is re-fetched, except when its
     * measure type name is "Steps" or "Weight". The type name comes from the same tabIndex - 1
     * lookup that requestPHRData uses.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event){
        if(event.queueType == QueueType.DELETE_SINGLE_PHR_DATA && tabIndex != -1){
            int type = tabIndex;
            String typeName = (String) HealthSettings.getInstance().getMeasureTypes().get(type - 1);
            if(!StringUtils.equals(typeName, "Steps") && !StringUtils.equals(typeName, "Weight")) {
                requestPHRData(tabIndex);
            }
        }
    }

    /**
     * Only a flagged event with a non-empty response is acted on, and only the first item's file
     * name is sent for deletion; any further items are ignored.
     */
    @Subscribe
    public void onDeleteSinglePHRDataEvent(PhrQuantityDeleteEvent event) {
        if(event.flag){
            if(event.response != null && event.response.getItems().size() > 0) {
                String apToken = PhrDataStore.getInstance().getApToken();
                String aToken = PhrDataStore.getInstance().getAccessToken();
                PhrRequestService.getInstance().deleteSinglePhrData(apToken, aToken,
                        ((PhrDataListResponse.PhrDataItem) event.response.getItems().get(0)).getFileName());
            }
        }
    }

    /**
     * The day button is preselected here to match durationType BY_DAY, which computeDateRange
     * reads right after in onViewCreated.
     */
    private void initViews() {
        blockerLayout = rootView.findViewById(R.id.blocker_layout);
        // consume touches so they do not reach the views underneath
        blockerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleView = rootView.findViewById(R.id.title);
        backButton = rootView.findViewById(R.id.layout_back);
        addButton = rootView.findViewById(R.id.layout_add_measure);

        titleView.setText(recordTab.getTitleName());

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        dayButton = rootView.findViewById(R.id.day_button);
        weekButton = rootView.findViewById(R.id.week_button);
        monthButton = rootView.findViewById(R.id.month_button);
        yearButton = rootView.findViewById(R.id.year_button);

        dayButton.setSelected(true);
        durationType = DurationType.BY_DAY;
        previousButton = rootView.findViewById(R.id.layout_previous_duration);
        nextButton = rootView.findViewById(R.id.layout_next_duration);
        durationLabel = rootView.findViewById(R.id.duration_label);

        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * The event name is built as a tab prefix plus a duration key plus "record_btn". For example,
     * tabIndex 2 with BY_WEEK logs "hm_bg_week_record_btn". A null type counts as day, and a
     * tabIndex outside 1 to 6 logs nothing.
     */
    private void logRecordButton(DurationType type) {
        DurationType selectedType = type == null ? DurationType.BY_DAY : type;
        String durationKey;
        switch (selectedType) {
            case BY_DAY:
                durationKey = "_day_";
                break;
            case BY_WEEK:
                durationKey = "_week_";
                break;
            case BY_MONTH:
                durationKey = "_month_";
                break;
            case BY_YEAR:
                durationKey = "_year_";
                break;
            default:
                durationKey = null;
                break;
        }
        if (durationKey != null) {
            switch (tabIndex) {
                case 1:
                    HBApplication.getInstance().logEvent("hm_bp" + durationKey + "record_btn");
                    return;
                case 2:
                    HBApplication.getInstance().logEvent("hm_bg" + durationKey + "record_btn");
                    return;
                case 3:
                    HBApplication.getInstance().logEvent("hm_bo" + durationKey + "record_btn");
                    return;
                case 4:
                    HBApplication.getInstance().logEvent("hm_weight" + durationKey + "record_btn");
                    return;
                case 5:
                    HBApplication.getInstance().logEvent("hm_step" + durationKey + "record_btn");
                    return;
                case 6:
                    HBApplication.getInstance().logEvent("hm_temperature" + durationKey + "record_btn");
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the period to the one containing the current moment for the selected granularity. For
     * example, BY_MONTH in a 30-day month spans day 1 at 00:00:00 to day 30 at 23:59:59, because
     * getActualMaximum gives the real month length. BY_WEEK sets DAY_OF_WEEK within the calendar's
     * current week, so in a Sunday-first locale the period runs from Sunday to Saturday.
     */
    private void computeDateRange() {
        logRecordButton(durationType);

        Calendar now = Calendar.getInstance();
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        switch (durationType) {
            case BY_DAY:
                // Each bound is built as a "yyyy/MM/dd HH:mm:ss"-shaped string and turned into
                // milliseconds by AppUtils.parseTime.
                startTime = AppUtils.parseTime(format.format(now.getTime()) + " 00:00:00", "", null);
                endTime = AppUtils.parseTime(format.format(now.getTime()) + " 23:59:59", "", null);
                break;
            case BY_WEEK:
                now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startTime = AppUtils.parseTime(format.format(now.getTime()) + " 00:00:00", "", null);
                now.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                endTime = AppUtils.parseTime(format.format(now.getTime()) + " 23:59:59", "", null);
                break;
            case BY_MONTH:
                now.set(Calendar.DAY_OF_MONTH, 1);
                startTime = AppUtils.parseTime(format.format(now.getTime()) + " 00:00:00", "", null);
                now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DATE));
                endTime = AppUtils.parseTime(format.format(now.getTime()) + " 23:59:59", "", null);
                break;
            case BY_YEAR:
                now.set(Calendar.MONTH, 0);
                now.set(Calendar.DAY_OF_MONTH, 1);
                startTime = AppUtils.parseTime(format.format(now.getTime()) + " 00:00:00", "", null);
                now.set(Calendar.MONTH, 11);
                now.set(Calendar.DAY_OF_MONTH, 31);
                endTime = AppUtils.parseTime(format.format(now.getTime()) + " 23:59:59", "", null);
                break;
        }

        // maxTime is narrowed to the end of the current period, replacing the year-end bound from
        // onCreate, so forward paging cannot go past the current day, week, month or year.
        maxTime = endTime;
    }

    /**
     * The label is set on the UI thread. Day mode shows only the end date; the other modes show
     * "start - end" in yyyy/MM/dd form.
     */
    private void refreshDurationLabel() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                Calendar startTimeCalendar = Calendar.getInstance();
                startTimeCalendar.setTimeInMillis(startTime);
                Calendar endTimeCalendar = Calendar.getInstance();
                endTimeCalendar.setTimeInMillis(endTime);
                switch (durationType) {
                    case BY_DAY:
                        durationLabel.setText(format.format(endTimeCalendar.getTime()));
                        break;
                    case BY_WEEK:
                        durationLabel.setText(format.format(startTimeCalendar.getTime()) + " - " + format.format(endTimeCalendar.getTime()));
                        break;
                    case BY_MONTH:
                        durationLabel.setText(format.format(startTimeCalendar.getTime()) + " - " + format.format(endTimeCalendar.getTime()));
                        break;
                    case BY_YEAR:
                        durationLabel.setText(format.format(startTimeCalendar.getTime()) + " - " + format.format(endTimeCalendar.getTime()));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Works on calendar copies and writes startTime and endTime only when the move is accepted. A
     * rejected move returns false and leaves the period unchanged, and callers then skip the label
     * and chart refresh.
     */
    private boolean shiftDuration(boolean isBefore) {
        boolean result = true;

        Calendar startTimeC = Calendar.getInstance();
        startTimeC.setTimeInMillis(startTime);
        Calendar endTimeC = Calendar.getInstance();
        endTimeC.setTimeInMillis(endTime);

        if (isBefore) {
            switch (durationType) {
                case BY_DAY:
                    startTimeC.add(Calendar.DATE, -1);
                    // A backward day step is accepted only if the new start is not before minTime;
                    // the end moves back one day with it.
                    if (startTimeC.getTimeInMillis() >= minTime) {
                        endTimeC.add(Calendar.DATE, -1);
                    } else {
                        result = false;
                    }
                    break;
                case BY_WEEK:
                    startTimeC.add(Calendar.DATE, -7);
                    if (startTimeC.getTimeInMillis() >= minTime) {
                        endTimeC.add(Calendar.DATE, -7);
                        endTimeC.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    } else if ((minTime - startTimeC.getTimeInMillis()) < 7 * 24 * 60 * 60 * 1000) {
                        startTimeC.setTimeInMillis(minTime);
                        endTimeC.add(Calendar.DATE, -7);
                        endTimeC.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    } else {
                        result = false;
                    }

                    break;
                case BY_MONTH: {
                    startTimeC.add(Calendar.MONTH, -1);
                    if (startTimeC.getTimeInMillis() >= minTime) {
                        endTimeC.add(Calendar.MONTH, -1);
                        endTimeC.set(Calendar.DAY_OF_MONTH, endTimeC.getActualMaximum(Calendar.DATE));
                    } else {
                        Calendar minDateTimeC = Calendar.getInstance();
                        minDateTimeC.setTimeInMillis(minTime);

                        // Only the month fields are compared, not the years. When they match, the
                        // start is clamped to minTime, which may fall in mid-month.
                        if (startTimeC.get(Calendar.MONTH) == minDateTimeC.get(Calendar.MONTH)) {
                            startTimeC.setTimeInMillis(minTime);
                            endTimeC.add(Calendar.MONTH, -1);
                            endTimeC.set(Calendar.DAY_OF_MONTH, endTimeC.getActualMaximum(Calendar.DATE));
                        } else {
                            result = false;
                        }
                    }
                    break;
                }
                case BY_YEAR:
                    startTimeC.add(Calendar.YEAR, -1);
                    // minTime is January 1 at 00:00:00, so a year step back is accepted exactly
                    // when the shifted January 1 start is not before it.
                    if (startTimeC.getTimeInMillis() >= minTime) {
                        endTimeC.add(Calendar.YEAR, -1);
                        endTimeC.set(Calendar.MONTH, 11);
                        endTimeC.set(Calendar.DAY_OF_MONTH, 31);
                    } else {
                        result = false;
                    }
                    break;
                default:
                    result = false;
            }
        } else {
            switch (durationType) {
                case BY_DAY:
                    endTimeC.add(Calendar.DATE, 1);
                    // A forward day step is checked against maxTime using the shifted end, not the
                    // start.
                    if (endTimeC.getTimeInMillis() <= maxTime) {
                        startTimeC.add(Calendar.DATE, 1);
                    } else {
                        result = false;
                    }
                    break;
                case BY_WEEK:
                    startTimeC.add(Calendar.DATE, 7);
                    // Setting Sunday after adding 7 days realigns a start that a backward step
                    // clamped to minTime. The end is set to Saturday and cut at maxTime, so the
                    // current week ends at its computed end.
                    startTimeC.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    endTimeC.add(Calendar.DATE, 7);
                    if (startTimeC.getTimeInMillis() <= maxTime) {
                        endTimeC.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        if (endTimeC.getTimeInMillis() >= maxTime) {
                            endTimeC.setTimeInMillis(maxTime);
                        }
                    } else {
                        result = false;
                    }

                    break;
                case BY_MONTH:
                    startTimeC.add(Calendar.MONTH, 1);
                    // Start is set back to the 1st because a backward step may have clamped it to
                    // minTime in mid-month.
                    startTimeC.set(Calendar.DAY_OF_MONTH, 1);
                    if (startTimeC.getTimeInMillis() <= maxTime) {
                        endTimeC.add(Calendar.MONTH, 1);
                        endTimeC.set(Calendar.DAY_OF_MONTH, endTimeC.getActualMaximum(Calendar.DATE));
                        if (endTimeC.getTimeInMillis() >= maxTime) {
                            endTimeC.setTimeInMillis(maxTime);
                        }
                    } else {
                        result = false;
                    }
                    break;
                case BY_YEAR:
                    startTimeC.add(Calendar.YEAR, 1);
                    // As with week and month, the new period is accepted if its start is within
                    // maxTime, and its end is capped at maxTime.
                    if (startTimeC.getTimeInMillis() <= maxTime) {
                        endTimeC.add(Calendar.YEAR, 1);
                        endTimeC.set(Calendar.MONTH, 11);
                        endTimeC.set(Calendar.DAY_OF_MONTH, 31);
                        if (endTimeC.getTimeInMillis() >= maxTime) {
                            endTimeC.setTimeInMillis(maxTime);
                        }
                    } else {
                        result = false;
                    }
                    break;
                default:
                    result = false;
            }
        }

        // Both bounds are committed together only on success, so startTime never ends up moved
        // without endTime.
        if (result) {
            startTime = startTimeC.getTimeInMillis();
            endTime = endTimeC.getTimeInMillis();
            Log.d("###", "refreshDuration start:" + startTimeC.toString() + " end:" + endTimeC.toString());
        }

        return result;
    }

    /**
     * Exactly the button whose id matches is selected; an id matching none clears all four.
     */
    private void updateButtonSelection(int id) {
        dayButton.setSelected(dayButton.getId() == id);
        weekButton.setSelected(weekButton.getId() == id);
        monthButton.setSelected(monthButton.getId() == id);
        yearButton.setSelected(yearButton.getId() == id);
    }

    /**
     * Builds the chart arguments from the current tab, duration index and period, then adds the
     * matching chart under chart_holder. SOBRIETY returns before anything is added, so
     * chartFragment stays null and notifyChartDuration does nothing.
     */
    private void showChartFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("tag", recordTab.getTagId());
        bundle.putInt("by", durationType.getIndex());
        bundle.putLong("start", startTime);
        bundle.putLong("end", endTime);

        // Stores the current time in the shared static HBApplication.startTime just before the
        // chart is created.
        HBApplication.startTime = System.currentTimeMillis();

        switch (recordTab) {
            case BLOOD_PRESSURE:
                chartFragment = new BPChartFragment();
                break;
            case BLOOD_GLUCOSE:
                chartFragment = new BGChartFragment();
                break;
            case SPO2:
                chartFragment = new SPO2ChartFragment();
                break;
            case WEIGHT:
                chartFragment = new WeightChartFragment();
                break;
            case STEPS:
                chartFragment = new StepsChartFragment2();
                break;
            case TEMPERATURE:
                chartFragment = new TemperatureChartFragment();
                break;
            case SOBRIETY:
                return;
            case HB:
                chartFragment = new HBChartFragment();
                break;
            case HCT:
                chartFragment = new HCTChartFragment();
                break;
            case KETO:
                chartFragment = new KetoChartFragment();
                break;
            case URINE:
                chartFragment = new UrineChartFragment();
                break;
            case TC:
                chartFragment = new TcChartFragment();
                break;
            case HEARTBEAT:
                chartFragment = new HeartbeatChartFragment();
                break;
            default:
                break;
        }

        chartFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity state is already saved.
        // executePendingTransactions then runs the add immediately instead of on a later pass.
        transaction.add(R.id.chart_holder, chartFragment).commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    private void notifyChartDuration() {
        if (chartFragment != null) {
            ((DurationListener) chartFragment).reloadForDuration(durationType, startTime, endTime);
        }
    }

    /**
     * Returns without a request if either token is null or empty. type is the 1-based tab index,
     * looked up as type - 1 in the measure type list.
     */
    private void requestPHRData(int type) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if(apToken == null || apToken.length() <= 0 || accessToken == null || accessToken.length() <= 0) {
            return;
        }

        try {
            List<String> tags = new ArrayList<>();
            tags.add((String) HealthSettings.getInstance().getMeasureTypes().get(type - 1));
            // Steps first clears stored data under the device name. It then requests "Steps" and
            // "StepManual" separately over the displayed period, with both bounds formatted as
            // "yyyy/MM/dd HH:mm:ss" in the Taiwan locale.
            if (StringUtils.equals(tags.get(0), "Steps")) {
                PhrDataStore.getInstance().deletePhrDataByName(HealthSettings.getInstance().getDeviceName());

                PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6,
                        AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                        AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                        Collections.singletonList("Steps"),
                        HealthSettings.getInstance().getDeviceName(), "1", false, 1);

                PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6,
                        AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                        AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN),
                        Collections.singletonList("StepManual"),
                        HealthSettings.getInstance().getDeviceName(), "1", false, 1);
            } else {
                // Weight also asks for Height and BMI. Every non-Steps type queries the full
                // HealthSettings query window rather than the displayed period.
                if (StringUtils.equals(tags.get(0), "Weight")) {
                    tags.add("Height");
                    tags.add("BMI");
                }

                PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6,
                        HealthSettings.getInstance().getQueryStartDate(), HealthSettings.getInstance().getQueryEndDate(),
                        tags, HealthSettings.getInstance().getDeviceName(), "1", true, -1);
            }
        } catch (Exception e) {
            Log.e(TAG, "requestCommonPHRDataByDate: ", e);
        }
    }

    @Override
    public int getLayoutId() {
        if(AppUtils.isTablet()) {
            return R.layout.fragment_record_data_tablet;
        }
        else {
            return R.layout.fragment_record_data;
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        switch (vid) {
            case R.id.layout_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.layout_add_measure: {
                final Fragment fragment = new AddMeasureOptionFragment();
                Bundle bundle = new Bundle();
                // Both flags come from comparing the tab's title name with fixed title strings.
                bundle.putBoolean("BUNDLE_KEY_HAS_UPLOAD_PHOTO",
                        recordTab.getTitleName().equals("血壓") || recordTab.getTitleName().equals("血糖"));
                bundle.putBoolean("BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA",
                        recordTab.getTitleName().equals("心律") || recordTab.getTitleName().equals("計步"));
                bundle.putString("BUNDLE_KEY_TYPE_NAME", recordTab.getTitleName());
                fragment.setArguments(bundle);
                runWhenActivityReady(new ActivityCallback() {

                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        ((MainActivity)activity).addFullContentFragment(fragment);
                    }
                });
                break;
            }
            // Each duration button follows the same order: set the type, update the selection,
            // reset to the current period, redraw the label, then notify the chart.
            case R.id.day_button:
                durationType = DurationType.BY_DAY;
                updateButtonSelection(R.id.day_button);
                computeDateRange();
                refreshDurationLabel();
                notifyChartDuration();
                break;
            case R.id.week_button:
                durationType = DurationType.BY_WEEK;
                updateButtonSelection(R.id.week_button);
                computeDateRange();
                refreshDurationLabel();
                notifyChartDuration();
                break;
            case R.id.month_button:
                durationType = DurationType.BY_MONTH;
                updateButtonSelection(R.id.month_button);
                computeDateRange();
                refreshDurationLabel();
                notifyChartDuration();
                break;
            case R.id.year_button: {
                durationType = DurationType.BY_YEAR;
                updateButtonSelection(R.id.year_button);
                computeDateRange();
                refreshDurationLabel();
                notifyChartDuration();
                break;
            }
            case R.id.layout_next_duration:
                // The label and chart are refreshed only when shiftDuration accepted the move.
                if (shiftDuration(false)) {
                    refreshDurationLabel();
                    notifyChartDuration();
                }
                break;
            case R.id.layout_previous_duration:
                if (shiftDuration(true)) {
                    refreshDurationLabel();
                    notifyChartDuration();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required here, since getArguments() is dereferenced directly; a missing
        // "tab" key gives -1 and keeps the default RecordTab.
        int arg = getArguments().getInt("tab", -1);
        tabIndex = arg;
        if (arg != -1) {
            recordTab = RecordTab.fromIndex(arg);
        }

        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        // minTime is moved back to Jan 1 00:00:00 of the query start year, so year paging reaches
        // that whole year.
        minTime = AppUtils.parseTime(HealthSettings.getInstance().getQueryStartDate(), "", null);
        calendar.setTimeInMillis(minTime);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        minTime = AppUtils.parseTime(format.format(calendar.getTime()) + " 00:00:00", "", null);
        // maxTime is pushed to December 31 at 23:59:59 of the query end year, but computeDateRange
        // narrows it again once the view is created.
        maxTime = AppUtils.parseTime(HealthSettings.getInstance().getQueryEndDate(), "", null);
        calendar.setTimeInMillis(maxTime);
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        maxTime = AppUtils.parseTime(format.format(calendar.getTime()) + " 23:59:59", "", null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: initViews sets durationType before computeDateRange reads it, and
        // the period must exist before the label and the chart arguments read startTime and
        // endTime.
        initViews();
        computeDateRange();
        if (tabIndex != -1) {
            requestPHRData(tabIndex);
        }
        refreshDurationLabel();
        showChartFragment();
    }
}
