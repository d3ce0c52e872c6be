/*
 * Shows blood-glucose readings for one time range as a two-line chart, one line for "before"
 * readings and one for "after" readings, and opens a detail screen when a point is tapped.
 * Creating the view, or a new range arriving through reloadForDuration, restarts cursor loader
 * 1001 and starts a loading spinner. onLoadFinished passes the cursor to populateChart, which
 * parses each row, keeps one reading per time slot, maps it to an x position and rebuilds the
 * chart. The record lists filled there are read again by onValueSelected to fill the detail
 * screen's arguments. The spinner is stopped by the load result, by a queue-finished event, or by
 * a 25-second fallback, whichever comes first.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.model.ChartLabels;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.DurationType;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own duration listener, cursor loader callback and chart tap listener, so all three
 * flows share the fields below.
 */
public class BGChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor>,
        OnChartValueSelectedListener {

    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    private LineChart chart;

    /**
     * Chooses the x-axis scale, the label set, the date-slot format and the analytics prefix in
     * populateChart; set from the "by" argument or reloadForDuration.
     */
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Range start in epoch milliseconds; it is also the instant whose month gives daysInMonth.
     */
    private long startTime;
    private long endTime;
    private int daysInMonth = 30;
    /**
     * Record tag passed both to the data loader and to the detail fragment.
     */
    private String tag;

    /**
     * Each triple holds the formatted date slot (left), the raw timestamp string (middle) and the
     * joined value string (right); they are rebuilt on every populateChart call.
     */
    ArrayList<ImmutableTriple<String, String, String>> beforeRecords = null;
    ArrayList<Entry> beforeEntries = null;
    ArrayList<ImmutableTriple<String, String, String>> afterRecords = null;
    ArrayList<Entry> afterEntries = null;

    /**
     * Set by populateChart for each duration; onValueSelected appends "_record" to it, giving for
     * example "hm_bg_week_record".
     */
    String analyticsPrefix = "";

    /**
     * Becomes true after a successful ACCESS_PHR_DATA_BY_DATE queue event; from then on an empty
     * load stops the spinner at once instead of waiting for the 25-second fallback.
     */
    private boolean dataReady = false;

    @Override
    public int getLayoutId() {
        // Tablets get their own layout, and both layouts must contain the linechart and rote_model
        // views that initViews looks up.
        return AppUtils.isTablet() ? R.layout.view_bg_chart_tablet : R.layout.view_bg_chart;
    }

    /**
     * Empties the previous lists and then puts fresh ones in each of the four fields, so parsing
     * always begins from nothing.
     */
    private void clearData() {
        if (beforeEntries != null) {
            beforeEntries.clear();
        }
        beforeEntries = new ArrayList<>();
        if (beforeRecords != null) {
            beforeRecords.clear();
        }
        beforeRecords = new ArrayList<>();
        if (afterEntries != null) {
            afterEntries.clear();
        }
        afterEntries = new ArrayList<>();
        if (afterRecords != null) {
            afterRecords.clear();
        }
        afterRecords = new ArrayList<>();
    }

    /**
     * Runs on the UI thread once the activity is available, because the spinner and the loader
     * manager are both touched from there.
     */
    private void reloadData() {
        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        // restartLoader with the fixed id 1001 drops the earlier query and calls
                        // onCreateLoader again, so the current tag and range are picked up.
                        getLoaderManager().restartLoader(1001, null, BGChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Each call takes a new generation number; when a runnable fires, it stops the spinner only if
     * no later call has been made. For example, two showLoading calls leave generations 1 and 2,
     * and only the second runnable can stop it.
     */
    private void hideLoadingDelayed(long delay) {
        final int generation = ++loadingGeneration;
        // The no-argument Handler binds to the calling thread's looper; showLoading calls this
        // from the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delay);
    }

    /**
     * Starts the spinner and always schedules a stop 25 seconds later, so the spinner cannot run
     * forever if neither a load result nor a queue event arrives.
     */
    private void showLoading() {
        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.start();
                        }
                        hideLoadingDelayed(25000);
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner at once without changing loadingGeneration, so a pending 25-second
     * runnable may still fire later and call stop again.
     */
    private void hideLoading() {
        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the axes, formatter, record lists and data sets from the cursor; returns false when
     * no row yields a "before" or "after" entry. The caller makes sure the cursor is open and has
     * at least one row, which the do-while loop depends on.
     */
    private boolean populateChart(Cursor data) {
        // reset chart
        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        // The left axis always starts at zero, and setSpaceBottom(0) below keeps the library from
        // adding padding under it.
        chart.getAxisLeft().setAxisMinimum(0.0f);
        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        // configure x axis and date format for the duration
        SimpleDateFormat sdf = null;
        // The date format chosen here sets the slot width used to merge records: hour for a day,
        // calendar day for a week or month, and month for a year.
        switch (durationType) {
            case BY_DAY:
                sdf = new SimpleDateFormat("yyyy/MM/dd HH");
                // With forced label count 14 over the range -2 to 24, labels fall every 2 units at
                // -2, 0, 2, …, 24, which matches the formatter's index formula.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2.0f);
                chart.getXAxis().setAxisMaximum(24.0f);
                analyticsPrefix = "hm_bg_day";
                break;
            case BY_WEEK:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                // The range -1 to 7 with 9 forced labels gives one label per unit, and the
                // formatter maps these to indexes 0 to 8.
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1.0f);
                chart.getXAxis().setAxisMaximum(7.0f);
                analyticsPrefix = "hm_bg_week";
                break;
            case BY_MONTH:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2.0f);
                // The maximum x and the label set both depend on daysInMonth, which comes from the
                // month of startTime.
                if (daysInMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28.0f);
                } else if (daysInMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30.0f);
                } else if (daysInMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30.0f);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32.0f);
                }
                analyticsPrefix = "hm_bg_month";
                break;
            case BY_YEAR:
                sdf = new SimpleDateFormat("yyyy/MM");
                // The range -1 to 12 with 14 forced labels gives one label per unit, and the
                // formatter maps these to indexes 0 to 13.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1.0f);
                chart.getXAxis().setAxisMaximum(12.0f);
                analyticsPrefix = "hm_bg_year";
                break;
        }

        // The prefix stays empty only if no case above matched, and in that case nothing is
        // logged.
        if (analyticsPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(analyticsPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0.0f);

        // Converts each axis position into an index into a fixed label array, using the same
        // offsets and steps as the axis setup. Indexes past the end of the array give an empty
        // label.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String[] labels = null;
                int index = 0;
                switch (durationType) {
                    case BY_DAY:
                        // For example, value 10 gives round(12 / 2) = 6, so dayLabels[6] is shown;
                        // -2 gives index 0 and 24 gives index 13.
                        index = Math.round((value + 2.0f) / 2.0f);
                        labels = ChartLabels.dayLabels;
                        if (index >= 14) {
                            return "";
                        }
                        break;
                    case BY_WEEK:
                        // Week and year axes step by 1, so shifting by the -1 minimum gives the
                        // index; for example, x = 0 maps to labels[1].
                        index = Math.round(value + 1.0f);
                        labels = ChartLabels.getWeekLabels();
                        if (index >= 9) {
                            return "";
                        }
                        break;
                    case BY_MONTH:
                        // Uses the same 2-unit step as the day axis; for example, value 4 gives
                        // index 3 in the month label set.
                        index = Math.round((value + 2.0f) / 2.0f);
                        if (daysInMonth == 28) {
                            labels = ChartLabels.monthLabels28;
                        } else if (daysInMonth == 29) {
                            labels = ChartLabels.monthLabels29;
                        } else if (daysInMonth == 30) {
                            labels = ChartLabels.monthLabels30;
                        } else {
                            labels = ChartLabels.monthLabels31;
                        }
                        if (index >= labels.length) {
                            return "";
                        }
                        break;
                    case BY_YEAR:
                        index = Math.round(value + 1.0f);
                        labels = ChartLabels.getYearLabels();
                        if (index >= 14) {
                            return "";
                        }
                        break;
                    default:
                        return "";
                }
                // Values below the axis minimum would give a negative index, and the forced label
                // positions keep values from going below it.
                return labels[index];
            }
        });

        // populate entries
        clearData();
        // A single Calendar is reused for all date formatting and x-position work below, and it
        // uses the default time zone.
        Calendar calendar = Calendar.getInstance();
        // The do-while reads the first row before checking moveToNext, so it relies on the caller
        // having checked that the cursor has rows.
        data.moveToFirst();
        do {
            String timestamp = data.getString(data.getColumnIndex("TimeStamp"));
            String value = data.getString(data.getColumnIndex("Value"));
            String source = data.getString(data.getColumnIndex("Source"));
            String note = data.getString(data.getColumnIndex("Note"));
            // Only rows whose Value has exactly three "|"-separated parts (value, meal, order) are
            // used; any other row is skipped.
            String[] valueArray = value.split(Pattern.quote("|"));
            if (valueArray.length == 3) {
                // After this step the stored string reads value, meal, order, source and note
                // joined by ";;;,;;;". For example, "120|x|before" with source s and note n
                // becomes "120;;;,;;;x;;;,;;;before;;;,;;;s;;;,;;;n". A null source or note is
                // appended as the text "null".
                value = value.replaceAll(Pattern.quote("|"), ";;;,;;;"); // replace "|"
                value += ";;;,;;;" + source + ";;;,;;;" + note;
                String meal = valueArray[1];
                String order = valueArray[2];
                calendar.setTimeInMillis(Long.parseLong(timestamp));
                // Turns the timestamp into its slot label, which is the key used to merge records.
                String date = sdf.format(calendar.getTime());
                // Order is compared ignoring case, and a value other than before or after produces
                // no record.
                if (order.equalsIgnoreCase("before")) {
                    if (beforeRecords.size() == 0) {
                        beforeRecords.add(new ImmutableTriple<>(date, timestamp, value));
                    } else {
                        // Only the last kept record is compared, so rows in one slot merge only
                        // when they are next to each other in cursor order. The row read last in
                        // such a run is the one that stays.
                        if (beforeRecords.get(beforeRecords.size() - 1).left.equalsIgnoreCase(date)) {
                            // same date slot: replace the previous record
                            beforeRecords.remove(beforeRecords.size() - 1);
                            beforeRecords.add(new ImmutableTriple<>(date, timestamp, value));
                        } else {
                            beforeRecords.add(new ImmutableTriple<>(date, timestamp, value));
                        }
                    }
                }
                if (order.equalsIgnoreCase("after")) {
                    if (afterRecords.size() == 0) {
                        afterRecords.add(new ImmutableTriple<>(date, timestamp, value));
                    } else {
                        if (afterRecords.get(afterRecords.size() - 1).left.equalsIgnoreCase(date)) {
                            // same date slot: replace the previous record
                            afterRecords.remove(afterRecords.size() - 1);
                            afterRecords.add(new ImmutableTriple<>(date, timestamp, value));
                        } else {
                            afterRecords.add(new ImmutableTriple<>(date, timestamp, value));
                        }
                    }
                }
            }
        } while(data.moveToNext());

        // x is the position inside the period: hour 0–23 for a day, 0–6 for a week with Sunday as
        // 0, day 0–30 for a month, and month 0–11 for a year.
        for (ImmutableTriple<String, String, String> record : beforeRecords) {
            int x = 0;
            if (durationType == DurationType.BY_DAY) { // x is hour
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) { // x is weekday
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) { // x is day of month
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.DATE) - 1;
            } else { // x is 0 to 11
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.MONTH);
            }
            float y = x;
            String[] valueArray = record.right.split(";;;,;;;"); // value, meal, order, source, note
            String valueStr = valueArray[0];
            // Float.valueOf throws if the value part is not a number, and that would end the whole
            // chart build.
            float value = Float.valueOf(valueStr);
            // The first Entry argument is the x position, even though the variable is named y.
            Entry entry = new Entry(y, value);
            // The raw timestamp string is the link back to the record: onValueSelected matches it
            // against record.middle.
            entry.setData(record.middle); //Attach timestamp to data object
            beforeEntries.add(entry);
        }
        for (ImmutableTriple<String, String, String> record : afterRecords) {
            int x = 0;
            if (durationType == DurationType.BY_DAY) { // x is hour
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) { // x is weekday
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) { // x is day of month
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.DATE) - 1; // start from 0
            } else { // x is 0 to 11
                calendar.setTimeInMillis(Long.parseLong(record.middle));
                x = calendar.get(Calendar.MONTH);
            }
            float y = x;
            String[] valueArray = record.right.split(";;;,;;;"); // value, meal, order, source, note
            String valueStr = valueArray[0];
            float value = Float.valueOf(valueStr);
            Entry entry = new Entry(y, value);
            entry.setData(record.middle); //Attach timestamp to data object
            afterEntries.add(entry);
        }

        // create line data
        if (beforeEntries.size() <= 0 && afterEntries.size() <= 0) {
            // The caller hides the chart when this returns false, for example when every row has a
            // malformed Value or an unknown order.
            return false;
        }

        // A data set is added only for a series that has entries, so the chart can hold one line
        // or two.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        if (beforeEntries.size() > 0) {
            LineDataSet beforeDataSet = new LineDataSet(beforeEntries, "");

            beforeDataSet.setDrawCircles(true);
            beforeDataSet.setColor(getResources().getColor(R.color.glucoseBefore)); // color of drawn line
            beforeDataSet.setCircleColor(getResources().getColor(R.color.glucoseBefore)); // color of circles
            beforeDataSet.setCircleRadius(4.0f);
            beforeDataSet.setCircleHoleColor(getResources().getColor(R.color.glucoseBefore));
            beforeDataSet.setCircleHoleRadius(2.0f);
            beforeDataSet.setLineWidth(2.0f);
            beforeDataSet.setDrawValues(false); // hide values

            dataSets.add(beforeDataSet);
        }

        if (afterEntries.size() > 0) {
            LineDataSet afterDataSet = new LineDataSet(afterEntries, "");
            afterDataSet.setDrawCircles(true);
            afterDataSet.setColor(getResources().getColor(R.color.glucoseAfter)); // color of drawn line
            afterDataSet.setCircleColor(getResources().getColor(R.color.glucoseAfter)); // color of circles
            afterDataSet.setCircleRadius(4.0f);
            afterDataSet.setCircleHoleColor(getResources().getColor(R.color.glucoseAfter));
            afterDataSet.setCircleHoleRadius(2.0f);
            afterDataSet.setLineWidth(2.0f);
            afterDataSet.setDrawValues(false); // hide values

            dataSets.add(afterDataSet);
        }

        // "Before" is always the first data set when both series are present.
        LineData lineData = new LineData(dataSets);

        // set data
        chart.setData(lineData);
        // invalidate forces a redraw with the new data and axis limits.
        chart.invalidate();

        return true;
    }

    private void initViews() {
        // Both views come from the layout chosen by getLayoutId; if either id is missing, later
        // chart calls fail and spinner calls are skipped.
        chart = (LineChart)rootView.findViewById(R.id.linechart);
        loadingView = (RotateLoading)rootView.findViewById(R.id.rote_model);
    }

    /**
     * Turns off zoom, drag, the legend and the right axis so the chart is fixed. It also registers
     * this fragment as the tap listener, which leads to onValueSelected.
     */
    private void setupChart() {
        // PINCH ZOOM
        chart.setPinchZoom(false);
        chart.setBackgroundColor(getResources().getColor(R.color.PHRwhiteColor));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        // With scaling and dragging off, the visible range is exactly the axis limits set in
        // populateChart.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4);
        // AXIS
        XAxis xl = chart.getXAxis();
        xl.setTextColor(getResources().getColor(R.color.lighterGrayColor));
        xl.setTextSize(AppUtils.isTablet() ? 14.0f : 11.0f);
        xl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(true); // vertical grid lines
        xl.setAxisLineColor(getResources().getColor(R.color.lighterGrayColor));
        xl.setGridColor(getResources().getColor(R.color.lighterGrayColor));
        xl.enableGridDashedLine(10f, 10f, 0f);

        YAxis yl = chart.getAxisLeft();
        yl.setTextColor(getResources().getColor(R.color.lighterGrayColor));
        yl.setTextSize(AppUtils.isTablet() ? 14.0f : 11.0f);
        yl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        yl.setDrawAxisLine(false); // no y axis line
        yl.setDrawGridLines(true); // horizontal grid lines
        yl.setGridColor(getResources().getColor(R.color.lighterGrayColor));
        yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yl.setAxisLineColor(getResources().getColor(R.color.lighterGrayColor));
        yl.enableGridDashedLine(10f, 10f, 0f);

        YAxis yr = chart.getAxisRight();
        yr.setEnabled(false); // hide y labels on right
        yr.setDrawAxisLine(false); // no y axis line
        yr.setDrawGridLines(false); // no grid lines
        chart.getLegend().setEnabled(false);
        chart.setOnChartValueSelectedListener(this);
    }

    /**
     * Views must be bound and the chart set up before reloadData, because onLoadFinished uses the
     * chart right away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupChart();
        reloadData();
    }

    /**
     * Called by RecordDataFragment when the user changes the range; it updates the stored range
     * and daysInMonth, then reloads.
     */
    @Override
    public void reloadForDuration(DurationType duration, long startTime, long endTime) {
        this.durationType = duration;
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        // getActualMaximum gives the real length of the month; for example, a February start in a
        // leap year gives 29.
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        reloadData();
    }

    /**
     * Reads the starting tag, duration index and range from the arguments; without arguments the
     * defaults stay, BY_DAY with zero times.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tag = arguments.getString("tag");
            // "by" is an index that DurationType.fromIndex turns into the duration; a missing key
            // reads as 0.
            durationType = DurationType.fromIndex(arguments.getInt("by"));
            startTime = arguments.getLong("start");
            endTime = arguments.getLong("end");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTime);
            daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Only id 1001 is handled; the account name and both times go to the factory, with the times
     * passed as decimal strings.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("###", "BGChartFragment onCreateLoader id:" + id);
        if (id == 1001) {
            String accountName = HealthSettings.getInstance().getDeviceName();
            return CursorLoaderFactory.getInstance().createPhrDataLoader(accountName, tag, ""
                    + startTime, ""
                    + endTime);
        }
        return null;
    }

    /**
     * Decides whether the chart is shown and when the spinner stops; a null cursor changes
     * nothing, so the spinner waits for other signals.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("###", "BGChartFragment onLoadFinished cursor count:" + (data != null ? data.getCount() : null));
        if (loader.getId() == 1001) {
            // For an empty result the chart is hidden, but the spinner stops only if the queue has
            // already reported success. Otherwise it runs until onQueueFinished or the 25-second
            // fallback.
            if (data != null && data.getCount() <= 0) { // empty bg data
                chart.setVisibility(View.INVISIBLE);
                if (dataReady) {
                    hideLoading();
                }
            }
            if (data != null && !data.isClosed() && data.getCount() > 0) {
                // Rows may all be rejected during parsing, so a non-empty cursor can still leave
                // the chart hidden.
                if (populateChart(data)) {
                    chart.setVisibility(View.VISIBLE);
                } else {
                    chart.setVisibility(View.INVISIBLE);
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Uses the tapped entry's timestamp to find the full record and open BGDetailFragment with its
     * value, meal, order, source and note.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_bg_chart_click");
        // The same formatter gives both the log text and the "date" argument, down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // getData returns the timestamp string attached in populateChart; every entry in the chart
        // has one.
        calendar.setTimeInMillis(Long.parseLong((String)e.getData()));
        Log.d("###", "onValueSelected Entry X:" + sdf.format(calendar.getTime()) + " Y:" + e.getY());
        Fragment fragment = new BGDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tag", tag);
        arguments.putString("date", sdf.format(calendar.getTime()));
        arguments.putString("timestamp", (String)e.getData());
        HBApplication.startTime = System.currentTimeMillis();
        String eventName = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(eventName);
        // "before" records are searched first, so if a timestamp appears in both lists, the
        // "before" record is the one opened. If no record matches, nothing opens.
        for (ImmutableTriple<String, String, String> record : beforeRecords) {
            if (record.middle.equalsIgnoreCase((String)e.getData())) {
                String[] valueArray = record.right.split(";;;,;;;"); // value, meal, order, source, note
                String value = valueArray[0];
                arguments.putString("value", value);
                String meal = valueArray[1];
                arguments.putString("meal", meal);
                String order = valueArray[2];
                arguments.putString("order", order);
                // String.split drops trailing empty parts, so an empty note, or an empty source
                // and note, gives fewer parts; the length checks skip those keys.
                if (valueArray.length >= 4) {
                    String source = valueArray[3];
                    arguments.putString("source", source);
                }
                if (valueArray.length >= 5) {
                    String note = valueArray[4];
                    arguments.putString("note", note);
                }
                // The detail fragment opens through MainActivity, so this needs the host activity
                // to be a MainActivity.
                fragment.setArguments(arguments);
                ((MainActivity)getActivity()).addFullContentFragment(fragment);
                return;
            }
        }
        // Same lookup as above for "after" records, reached only when no "before" record has the
        // tapped timestamp.
        for (ImmutableTriple<String, String, String> record : afterRecords) {
            if (record.middle.equalsIgnoreCase((String)e.getData())) {
                String[] valueArray = record.right.split(";;;,;;;"); // value, meal, order, source, note
                String value = valueArray[0];
                arguments.putString("value", value);
                String meal = valueArray[1];
                arguments.putString("meal", meal);
                String order = valueArray[2];
                arguments.putString("order", order);
                if (valueArray.length >= 4) {
                    String source = valueArray[3];
                    arguments.putString("source", source);
                }
                if (valueArray.length >= 5) {
                    String note = valueArray[4];
                    arguments.putString("note", note);
                }
                fragment.setArguments(arguments);
                ((MainActivity)getActivity()).addFullContentFragment(fragment);
                return;
            }
        }

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Receives event-bus notices; only a successful ACCESS_PHR_DATA_BY_DATE queue marks the data
     * as ready and stops the spinner.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event){
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE && event.success) {
            dataReady = true;
            hideLoading();
        }
    }

    /**
     * When the posted text is BGDetailFragment's simple class name, the spinner starts again. It
     * then stops on the next load result or queue event, or after 25 seconds.
     */
    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder holderObject){
        // Checks for null and empty text first, so other StringHolder posts are ignored.
        if (holderObject != null && StringUtils.isNotEmpty(holderObject.content) && holderObject.content.equals(BGDetailFragment.class.getSimpleName())) {
            showLoading();
        }
    }
}
