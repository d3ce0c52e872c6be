/*
 * Shows a bar chart of step counts for one day, week, month or year, stacking automatic ("Steps")
 * and manual ("StepManual") counts in each bar. Arguments or reloadForDuration set the time range;
 * reloadForDuration clears the device's local data and sends two server requests. Each successful
 * PhrSyncEvent raises eventCount, and after the second one the fragment reloads records from
 * PhrDataStore, redraws and hides the progress dialog. loadRecords fills stepRecords, drawChart
 * groups it into buckets and bars, and updateTotalText shows the total or the daily average for
 * the range.
 */
package com.galvonex.app.phr.fragment.management.record2;

import app.event.PhrSyncEvent;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.ChartLabels;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.view.CustomMarkerView;
import com.galvonex.phr.business.data.DurationType;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import steps.StepsRecord2;

import org.greenrobot.eventbus.Subscribe;

public class StepsChartFragment2 extends PHRBaseFragment implements View.OnClickListener, RecordDataFragment.DurationListener {
    private static final String LOG_TAG = "StepsChartFragment2";
    /**
     * dataLayout and chartLayout are shown only when drawChart produced at least one bar, and
     * emptyLayout only when it produced none.
     */
    private ConstraintLayout dataLayout, chartLayout, emptyLayout, periodLayout;
    private Button detailButton;
    private TextView valueText, unitText;
    private BarChart chart;
    /**
     * Colors for the two stack parts in order: index 0 colors the manual part and index 1 the
     * automatic part, matching the {manual, auto} arrays built in drawChart.
     */
    private int[] barColors;
    private String tag = "";
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Day counts of the month and year that contain startTime. They divide the total into a daily
     * average and pick the month label set; the defaults hold only until onCreate or
     * reloadForDuration recomputes them.
     */
    private int daysInMonth = 30;
    private int daysInYear = 365;
    private long startTime, endTime;
    private ProgressDialogFragment progressDialog;
    private LimitLine goalLimitLine;
    /**
     * Rebuilt on every drawChart. bucketList holds ImmutableTriple entries of (formatted time key,
     * latest timestamp in the bucket, {manual, auto} sums), and barEntries holds the BarEntry made
     * from each bucket.
     */
    private ArrayList bucketList = null, barEntries = null;
    private String eventName = "";
    /**
     * After loadRecords this list holds both automatic and manual records sorted by time, because
     * the manual list is merged into it. manualStepRecords keeps only the manual ones.
     */
    private List<StepsRecord2> stepRecords = new ArrayList<StepsRecord2>();
    private List<StepsRecord2> manualStepRecords = new ArrayList<StepsRecord2>();
    /**
     * Counts successful sync events since the last redraw. The handler redraws at two, one for
     * each request sent by requestData, then resets it to zero.
     */
    private int eventCount = 0;

    /**
     * Hides the loading dialog on the UI thread and sets the field to null, so a second call does
     * nothing. A failure while dismissing is reported to Crashlytics and not rethrown.
     */
    private void dismissProgress() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity hostActivity) {
                hostActivity.runOnUiThread(new Runnable() {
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

    /**
     * Must run before setupChart and drawChart, which use chart, valueText and unitText. The
     * detail button's clicks go to onClick.
     */
    private void bindViews() {
        dataLayout = rootView.findViewById(R.id.data_area_layout);
        chartLayout = rootView.findViewById(R.id.bar_chart_layout);
        emptyLayout = rootView.findViewById(R.id.no_data_layout);
        periodLayout = rootView.findViewById(R.id.layout_period);
        chart = rootView.findViewById(R.id.bar_chart);
        detailButton = rootView.findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(this);
        unitText = rootView.findViewById(R.id.unit_txt);
        valueText = rootView.findViewById(R.id.value_txt);
    }

    private void initBarColors() {
        barColors = new int[] {getResources().getColor(R.color.colorBarAnalysis2), getResources().getColor(R.color.colorBarAnalysis1)};
    }

    /**
     * Sets fixed chart styling: no zoom, drag or legend, and only the left Y axis. Per-range axis
     * limits, label counts and the formatter are set later in drawChart, which runs on every
     * redraw.
     */
    private void setupChart() {
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setBackgroundColor(getResources().getColor(R.color.colorBg1));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        // Extra bottom space keeps the bold X labels from being clipped.
        chart.setExtraBottomOffset(4f);

        // The marker view shows details of a tapped bar. Each bar carries its bucket timestamp as
        // entry data, set in drawChart.
        CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.marker_view_layout);
        mv.setChartView(chart);
        chart.setMarker(mv);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.skin12));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.skin12));
        xAxis.setGridColor(getResources().getColor(R.color.skin12));
        xAxis.enableGridDashedLine(10f, 10f, 0);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.skin12));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.skin12));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.skin12));
        leftAxis.enableGridDashedLine(10f, 10f, 0);

        // The goal line has to exist before drawChart, which attaches it to the left axis for
        // week, month and year views.
        setupGoalLine();

        chart.getAxisRight().setEnabled(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getLegend().setEnabled(false);
    }

    /**
     * A dashed, unlabeled line at 5000 steps. drawChart shows it in every view except the day
     * view.
     */
    private void setupGoalLine() {
        goalLimitLine = new LimitLine(5000, "");
        goalLimitLine.setLineWidth(1f);
        goalLimitLine.enableDashedLine(2, 2, 0);
        goalLimitLine.setTextSize(10f);
    }

    // Turns cumulative counts into per-record increments; drops records whose count went down.
    private void addRecords(List<StepsRecord2> records, String tag) {
        // Walks from the last record to the first and compares each one only with the record
        // before it in list order. For values 100, 250, 240, 400 this gives 400-240=160, drops
        // 240, gives 250-100=150 and keeps 100 as is. Records with value 0 are skipped, but they
        // still act as the previous record, so a record after a 0 keeps its whole value.
        if (records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                boolean updated = false;

                if (records.get(i).getValue() > 0) {
                    StepsRecord2 record = records.get(i);
                    int count = 0;
                    if (i > 0) {
                        StepsRecord2 previousRecord = records.get(i - 1);
                        int value1 = record.getValue();
                        int value2 = previousRecord.getValue();

                        if (value1 >= value2) {
                            count = value1 - value2;
                            updated = true;
                        } else {
                            updated = false;
                        }
                    } else {
                        count = record.getValue();
                        updated = true;
                    }

                    if (updated) {
                        // The tag picks the target list. Records come out in reverse list order,
                        // and loadRecords sorts them by time afterwards.
                        if (StringUtils.equals(tag, "Steps")) {
                            stepRecords.add(new StepsRecord2(record.getSource(), record.getTimeStamp(), count, record.getNote(), tag));
                        } else {
                            manualStepRecords.add(new StepsRecord2(record.getSource(), record.getTimeStamp(), count, record.getNote(), tag));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both lists from the local store, so it shows whatever requestData last fetched. In
     * the day view, the two named sources are turned into increments by addRecords, while records
     * from other sources (the exclusion query leaves out both named sources) are added unchanged.
     * Other views use every source's values unchanged.
     */
    private void loadRecords() {
        stepRecords.clear();
        manualStepRecords.clear();

        String deviceName = HealthSettings.getInstance().getDeviceName();
        if (durationType == DurationType.BY_DAY) {
            List<StepsRecord2> records = PhrDataStore.getInstance().queryPhrValueHistory(deviceName, "Steps", String.valueOf(startTime), String.valueOf(endTime), "Google Fit");
            addRecords(records, "Steps");
            // The second query in each pair leaves out both platform sources, so records already
            // handled by addRecords are not added twice.
            records = PhrDataStore.getInstance().queryPhrValueHistoryExcluding(deviceName, "Steps", String.valueOf(startTime), String.valueOf(endTime), "Google Fit", "Apple Health");
            stepRecords.addAll(records);

            records = PhrDataStore.getInstance().queryPhrValueHistory(deviceName, "StepManual", String.valueOf(startTime), String.valueOf(endTime), "Google Fit (\u624b\u52d5)");
            addRecords(records, "StepManual");
            records = PhrDataStore.getInstance().queryPhrValueHistoryExcluding(deviceName, "StepManual", String.valueOf(startTime), String.valueOf(endTime), "Google Fit (\u624b\u52d5)", "Apple Health (\u624b\u52d5)");
            manualStepRecords.addAll(records);
        } else {
            List<StepsRecord2> records = PhrDataStore.getInstance().queryPhrValueHistory(deviceName, "Steps", String.valueOf(startTime), String.valueOf(endTime), null);
            List<StepsRecord2> manualRecords = PhrDataStore.getInstance().queryPhrValueHistory(deviceName, "StepManual", String.valueOf(startTime), String.valueOf(endTime), null);
            stepRecords.addAll(records);
            manualStepRecords.addAll(manualRecords);
        }

        // The merge must come before the sort, so drawChart sees automatic and manual records in
        // one time-ordered list. List.sort is stable, so records with equal timestamps keep their
        // order.
        stepRecords.addAll(manualStepRecords);
        stepRecords.sort(new Comparator<StepsRecord2>() {
            @Override
            public int compare(StepsRecord2 o1, StepsRecord2 o2) {
                return new Date(o1.getTimeStamp()).compareTo(new Date(o2.getTimeStamp()));
            }
        });
    }

    /**
     * The period layout is hidden in the day view but keeps its space, because it is set INVISIBLE
     * and not GONE.
     */
    private void updatePeriodLayoutVisibility() {
        if (durationType == DurationType.BY_DAY) {
            periodLayout.setVisibility(View.INVISIBLE);
        } else {
            periodLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * drawChart and the visibility changes all run on the UI thread once the activity is ready, so
     * it can be called from the event handler.
     */
    private void updateLayoutsForData() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity hostActivity) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // drawChart returns true only when at least one bar was built, and that
                        // picks the chart layouts or the empty layout.
                        boolean hasData = drawChart();
                        if (hasData) {
                            dataLayout.setVisibility(View.VISIBLE);
                            chartLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.INVISIBLE);
                        } else {
                            dataLayout.setVisibility(View.INVISIBLE);
                            chartLayout.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        updatePeriodLayoutVisibility();
                    }
                });
            }
        });
    }

    /**
     * Runs only when both tokens are non-empty. Otherwise nothing is requested, no progress is
     * shown, and the chart keeps its last data.
     */
    private void requestData() {
        String phrToken = PhrDataStore.getInstance().getApToken();
        String phrMemberID = PhrDataStore.getInstance().getAccessToken();
        if (phrToken != null && phrToken.length() > 0 && phrMemberID != null && phrMemberID.length() > 0) {
            try {
                String period;
                // The period code sent to the server depends on the duration: year uses one code,
                // week and month share one, and day or any other value uses the third.
                if (durationType == DurationType.BY_YEAR) {
                    period = "4";
                } else if (durationType == DurationType.BY_WEEK || durationType == DurationType.BY_MONTH) {
                    period = "2";
                } else {
                    period = "1";
                }

                showProgress();

                // Local data for the device is deleted first, so the reload after the responses
                // shows only what the server returned for this range.
                PhrDataStore.getInstance().deletePhrDataByName(HealthSettings.getInstance().getDeviceName());
                // Two separate requests, one per data name. The event handler waits for two
                // successful replies before it redraws.
                PhrRequestService.getInstance().accessPhrDataByDate(phrToken, phrMemberID, 6, AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN), AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN), Collections.singletonList("Steps"), HealthSettings.getInstance().getDeviceName(), period, false, 1);
                PhrRequestService.getInstance().accessPhrDataByDate(phrToken, phrMemberID, 6, AppUtils.formatTime(startTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN), AppUtils.formatTime(endTime, "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN), Collections.singletonList("StepManual"), HealthSettings.getInstance().getDeviceName(), period, false, 1);
            } catch (Exception e) {
                Log.e(LOG_TAG, "requestCommonPHRDataByDate: ", e);
            }
        }
    }

    /**
     * A zero total shows the empty string and leaves the unit label as it was. For other views the
     * total becomes a daily average: 35000 steps in a week show 5000, and 62000 in a 31-day month
     * show 2000. The day view shows the rounded total and hides the unit.
     */
    private void updateTotalText(float total) {
        if (total == 0f) {
            valueText.setText(R.string.null_str);
        } else {
            if (durationType == DurationType.BY_DAY) {
                valueText.setText(String.format(Locale.TAIWAN, "%d", Math.round(total)));
                unitText.setVisibility(View.INVISIBLE);
            } else if (durationType == DurationType.BY_WEEK) {
                float avg = total / 7;
                valueText.setText(String.format(Locale.TAIWAN, "%d", Math.round(avg)));
                unitText.setVisibility(View.VISIBLE);
            } else if (durationType == DurationType.BY_MONTH) {
                float avg = total / daysInMonth;
                valueText.setText(String.format(Locale.TAIWAN, "%d", Math.round(avg)));
                unitText.setVisibility(View.VISIBLE);
            } else if (durationType == DurationType.BY_YEAR) {
                float avg = total / daysInYear;
                valueText.setText(String.format(Locale.TAIWAN, "%d", Math.round(avg)));
                unitText.setVisibility(View.VISIBLE);
            } else {
                valueText.setText(R.string.null_str);
                unitText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any dialog already showing is dismissed before a new one is created, so at most one is kept
     * in progressDialog. The dialog is shown through the child fragment manager on the UI thread.
     */
    private void showProgress() {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity hostActivity) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        progressDialog = new ProgressDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", getString(R.string.loading_data));
                        bundle.putInt("color", getResources().getColor(R.color.skin1));
                        progressDialog.setArguments(bundle);
                        progressDialog.showWithDelay(getChildFragmentManager(), LOG_TAG + "processing", 25000L);
                    }
                });
            }
        });
    }

    /**
     * Returns whether any bar was drawn. Each call resets the axis limits, picks the date format
     * that sets bucket size (hour, day or month), sets axis range and label count, logs an
     * analytics event, groups records into buckets and builds stacked bars.
     */
    private boolean drawChart() {
        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        SimpleDateFormat f = null;
        // The axis ranges line up with the forced label counts. Year runs from -1 to 12 with 14
        // labels, one per unit. Week runs from -1 to 7 with 9 labels. Day runs from -2 to 24 with
        // 14 labels, one every 2 units. The formatter below maps each label position back to a
        // label array index.
        switch (durationType) {
            case BY_YEAR:
                f = new SimpleDateFormat("yyyy/MM", Locale.TAIWAN);
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12);
                chart.getAxisLeft().removeAllLimitLines();
                chart.getAxisLeft().addLimitLine(goalLimitLine);
                eventName = "hm_step_year";
                break;
            case BY_MONTH:
                f = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                chart.getXAxis().setAxisMinimum(-2f);
                if (daysInMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28);
                } else if (daysInMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else if (daysInMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32);
                }
                chart.getAxisLeft().removeAllLimitLines();
                chart.getAxisLeft().addLimitLine(goalLimitLine);
                eventName = "hm_step_month";
                break;
            case BY_WEEK:
                f = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7);
                chart.getAxisLeft().removeAllLimitLines();
                chart.getAxisLeft().addLimitLine(goalLimitLine);
                eventName = "hm_step_week";
                break;
            case BY_DAY:
                f = new SimpleDateFormat("yyyy/MM/dd HH", Locale.TAIWAN);
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24);
                chart.getAxisLeft().removeAllLimitLines();
                eventName = "hm_step_day";
                break;
        }

        // The analytics event is logged on every redraw, not only when the view changes.
        if (eventName.length() > 0) {
            HBApplication.getInstance().logEvent(eventName);
        }

        chart.getAxisLeft().setSpaceBottom(0f);

        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (durationType == DurationType.BY_YEAR) {
                    // The year labels sit at -1, 0, …, 12, so adding 1 gives indices 0 to 13. A
                    // bar for June (month index 5) reads label 6.
                    int i = Math.max(Math.round(value + 1), 0);
                    String[] labels = ChartLabels.getYearLabels();
                    if (i >= 14) {
                        return "";
                    }
                    return labels[i];
                } else if (durationType == DurationType.BY_MONTH) {
                    // Month labels use every other position: (value+2)/2 is rounded and clamped at
                    // 0. Results past the end of the chosen array give an empty label.
                    float adjusted = (value + 2) / 2f;
                    int i = Math.max(Math.round(adjusted), 0);
                    String[] labels;
                    if (daysInMonth == 28) {
                        labels = ChartLabels.monthLabels28;
                    } else if (daysInMonth == 29) {
                        labels = ChartLabels.monthLabels29;
                    } else if (daysInMonth == 30) {
                        labels = ChartLabels.monthLabels30;
                    } else {
                        labels = ChartLabels.monthLabels31;
                    }
                    if (i >= labels.length) {
                        return "";
                    }
                    return labels[i];
                } else if (durationType == DurationType.BY_WEEK) {
                    int i = Math.max(Math.round(value + 1), 0);
                    String[] labels = ChartLabels.getWeekLabels();
                    if (i >= 9) {
                        return "";
                    }
                    return labels[i];
                } else if (durationType == DurationType.BY_DAY) {
                    // Day labels sit every 2 hours from -2 to 24, so -2 maps to index 0, 0 maps to
                    // 1 and 24 maps to 13. Unlike the other views, this index has no lower clamp.
                    float adjusted = (value + 2) / 2f;
                    int i = Math.round(adjusted);
                    if (i >= 14) {
                        return "";
                    }
                    return ChartLabels.dayLabels[i];
                } else {
                    return "";
                }
            }
        });

        if (barEntries != null) {
            barEntries.clear();
        }

        barEntries = new ArrayList<BarEntry>();

        if (bucketList != null) {
            bucketList.clear();
        }

        bucketList = new ArrayList<ImmutableTriple<String, Long, float[]>>();
        Calendar cal = Calendar.getInstance();

        // Running sums for the current bucket. Records follow each other in time order, and those
        // with the same formatted key add into the last bucket. For the day view, 09:10 Steps 300,
        // 09:40 StepManual 200 and 10:05 Steps 50 give {200, 300} for hour 09 and {0, 50} for hour
        // 10.
        int manualValue = 0;
        int autoValue = 0;
        for (int i = 0; i < stepRecords.size(); i++) {
            StepsRecord2 dupRecord = stepRecords.get(i);
            // Zero-valued records are skipped so they never open an empty bucket.
            if (dupRecord.getValue() == 0) {
                continue;
            }

            cal.setTimeInMillis(dupRecord.getTimeStamp());
            String time = f.format(cal.getTime());

            if (bucketList.size() == 0) {
                if (StringUtils.equals(dupRecord.getTag(), "Steps")) {
                    autoValue = dupRecord.getValue();
                } else {
                    manualValue = dupRecord.getValue();
                }
                bucketList.add(new ImmutableTriple(time, dupRecord.getTimeStamp(), new float[] {manualValue, autoValue}));
            } else {
                // ImmutableTriple cannot change, so a matching bucket is replaced with a new
                // triple. That triple also takes the newest record's timestamp, which later sets
                // the bar's X position and data.
                ImmutableTriple<String, Long, float[]> record = (ImmutableTriple<String, Long, float[]>) bucketList.get(bucketList.size() - 1);
                if (record.left.equalsIgnoreCase(time)) {
                    if (StringUtils.equals(dupRecord.getTag(), "Steps")) {
                        autoValue += dupRecord.getValue();
                    } else {
                        manualValue += dupRecord.getValue();
                    }
                    bucketList.remove(bucketList.size() - 1);
                    bucketList.add(new ImmutableTriple(time, dupRecord.getTimeStamp(), new float[] {manualValue, autoValue}));
                } else {
                    // A new key starts a fresh bucket: the record's own part takes its value and
                    // the other part is reset to 0, so sums never carry across buckets.
                    if (StringUtils.equals(dupRecord.getTag(), "Steps")) {
                        autoValue = dupRecord.getValue();
                        manualValue = 0;
                    } else {
                        manualValue = dupRecord.getValue();
                        autoValue = 0;
                    }
                    bucketList.add(new ImmutableTriple(time, dupRecord.getTimeStamp(), new float[] {manualValue, autoValue}));
                }
            }
        }

        float totalAmount = 0f;
        // Each bucket's X slot comes from its timestamp in the default calendar: the hour 0–23 for
        // a day, the weekday with Sunday as 0 for a week, the day of month minus one, or the month
        // 0–11 for a year.
        for (Object item : bucketList) {
            ImmutableTriple<String, Long, float[]> dupRecord = (ImmutableTriple<String, Long, float[]>) item;
            float xValue = 0f;
            if (durationType == DurationType.BY_DAY) {
                cal.setTimeInMillis(dupRecord.middle);
                xValue = cal.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                cal.setTimeInMillis(dupRecord.middle);
                xValue = cal.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                cal.setTimeInMillis(dupRecord.middle);
                xValue = cal.get(Calendar.DATE) - 1;
            } else {//yearly
                cal.setTimeInMillis(dupRecord.middle);
                xValue = cal.get(Calendar.MONTH);
            }

            // Passing the float array makes a stacked bar, with the manual part first and the
            // automatic part second. The total adds both parts.
            BarEntry bar = new BarEntry(xValue, dupRecord.right);
            totalAmount += dupRecord.right[0] + dupRecord.right[1];
            bar.setData(dupRecord.middle);
            barEntries.add(bar);
        }

        updateTotalText(totalAmount);

        if (barEntries.size() > 0) {
            BarDataSet set1;
            set1 = new BarDataSet(barEntries, "");
            set1.setColors(barColors);
            set1.setDrawValues(false);
            set1.setHighLightAlpha(0);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            // Bar width is set per view.
            if (durationType == DurationType.BY_WEEK) {
                data.setBarWidth(0.2f);
            } else if (durationType == DurationType.BY_DAY) {
                data.setBarWidth(0.65f);
            } else if (durationType == DurationType.BY_MONTH) {
                data.setBarWidth(0.85f);
            } else {
                data.setBarWidth(0.35f);
            }
            chart.setData(data);
            chart.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void reloadForDuration(DurationType type, long s, long e) {
        this.durationType = type;
        this.startTime = s;
        this.endTime = e;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        requestData();
    }

    @Override
    public void onClick(View view) {
        // The detail fragment is added through the host, which is cast to MainActivity. Any other
        // host type throws ClassCastException.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity hostActivity) {
                if (view.getId() == R.id.btn_detail) {
                    MeasurementRecordDataFragment detailFragment = new MeasurementRecordDataFragment();
                    ((MainActivity) hostActivity).addFullContentFragment(detailFragment);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            tag = b.getString("tag");
            durationType = DurationType.fromIndex(b.getInt("by"));
            startTime = b.getLong("start");
            endTime = b.getLong("end");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
    }

    // Redraws once both the automatic and the manual step requests have answered.
    @Subscribe
    public void onGetStepsByDateEvent(PhrSyncEvent event) {
        // Events with status -1 are ignored. Only status 1 with a result code other than -1 counts
        // toward the two responses needed before a redraw.
        if (event.getStatus() == -1) {
            return;
        }

        if (event.getStatus() == 1) {
            if (event.getResultCode() != -1) {
                eventCount++;
                if (eventCount >= 2) {
                    eventCount = 0;
                    // Reload, redraw and hide the progress dialog, in that order, once both
                    // requests have answered. The redraw and the dismissal are posted to the UI
                    // thread.
                    loadRecords();
                    updateLayoutsForData();
                    dismissProgress();
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBarColors();
        bindViews();
        setupChart();
        showProgress();
        loadRecords();
        updateLayoutsForData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chart_steps2;
    }
}
