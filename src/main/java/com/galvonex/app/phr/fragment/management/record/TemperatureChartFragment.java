/*
 * Shows temperature records as a single line chart over a day, week, month or year, filtered by a
 * measurement type picked with four buttons. onViewCreated binds the views, styles the chart and
 * calls loadData, which starts the spinner and restarts loader 1001. onCreateLoader builds that
 * query from the device name, tag, selected type and time range, and onLoadFinished hands the
 * cursor to populateChart. populateChart keeps one record per time bucket, maps each to an x slot
 * and stores the raw timestamp on each entry, so onValueSelected can find the matching record and
 * open TemperatureDetailFragment. The spinner stops on a load result, on a successful
 * ACCESS_PHR_DATA_BY_DATE queue event, or after a 25-second fallback.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.health.DebouncedClickListener;
import app.model.ChartLabels;
import app.session2.HealthSettings;
import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.github.mikephil.charting.components.Legend;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TemperatureChartFragment extends PHRBaseFragment implements
        RecordDataFragment.DurationListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        OnChartValueSelectedListener {
    /**
     * Read from the "tag" argument, passed to both loaders and forwarded to the detail fragment.
     */
    private String tag;
    /**
     * Chooses the axis range, label set, bucket key format and x slot mapping; replaced by the
     * "by" argument and by reloadForDuration.
     */
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Range bounds in epoch milliseconds, handed to the loader as decimal strings.
     */
    private long startTime;
    private long endTime;
    /**
     * Number of days in the month containing startTime; in BY_MONTH it picks the label array and
     * the axis maximum.
     */
    private int daysInMonth = 30;
    /**
     * Type filter; empty means all types and selects the unfiltered loader.
     */
    private String selectedType = "";
    /**
     * Set only by a successful ACCESS_PHR_DATA_BY_DATE queue event; until then an empty load
     * result does not stop the spinner.
     */
    private boolean accessDataDone = false;

    private LineChart chart;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    private Button allTypeButton;
    private Button earButton;
    private Button foreheadButton;
    private Button bodyButton;
    /**
     * One ImmutableTriple per kept bucket: left is the bucket key, middle the raw timestamp
     * string, right the value, source and note joined by the ;;;,;;; separator.
     */
    ArrayList triples = null;
    /**
     * Chart entries built from triples in the same order.
     */
    ArrayList entries = null;
    /**
     * Set by populateChart for each duration; onValueSelected appends "_record" to it, so it
     * reflects the duration drawn last.
     */
    String eventPrefix = "";

    /**
     * When true, each circle is colored by comparing its value with feverThreshold instead of
     * using one fixed color.
     */
    private boolean colorByThreshold = false;
    private final float feverThreshold = 37.0f;
    /**
     * One color per entry in entry order, rebuilt only when colorByThreshold is true.
     */
    private final List circleColors = new ArrayList();

    /**
     * Uses chart, so it must run after bindViews. Zoom, drag and double-tap are turned off, so the
     * axis ranges that populateChart sets stay as the visible window.
     */
    private void setupChart() {
        chart.setPinchZoom(false);
        chart.setBackgroundColor(
                getResources().getColor(R.color.phr_bg_color)
        );
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.phr_app_theme));
        // Tablets get larger axis text; the left axis uses the same rule.
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.phr_app_theme));
        xAxis.setGridColor(getResources().getColor(R.color.phr_app_theme));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.phr_app_theme));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.phr_app_theme));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.phr_app_theme));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis shows temperature values.
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        // Taps on a point arrive in onValueSelected.
        chart.setOnChartValueSelectedListener(this);
    }

    /**
     * Waits for the activity, then posts to the UI thread. restartLoader, not initLoader, is used
     * so each call discards the previous result and queries again with the current type and range.
     */
    private void loadData() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        getLoaderManager().restartLoader(1001, null, TemperatureChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Highlights the button matching type, stores it and reloads. Any unknown type highlights the
     * all-types button, but the raw string is still stored and used as the filter.
     */
    private void selectType(final String type) {
        switch (type) {
            case "":
                allTypeButton.setSelected(true);
                earButton.setSelected(false);
                foreheadButton.setSelected(false);
                bodyButton.setSelected(false);
                break;
            case "耳溫":
                allTypeButton.setSelected(false);
                earButton.setSelected(true);
                foreheadButton.setSelected(false);
                bodyButton.setSelected(false);
                break;
            case "額溫":
                allTypeButton.setSelected(false);
                earButton.setSelected(false);
                foreheadButton.setSelected(true);
                bodyButton.setSelected(false);
                break;
            case "體表溫度":
                allTypeButton.setSelected(false);
                earButton.setSelected(false);
                foreheadButton.setSelected(false);
                bodyButton.setSelected(true);
                break;
            default:
                allTypeButton.setSelected(true);
                earButton.setSelected(false);
                foreheadButton.setSelected(false);
                bodyButton.setSelected(false);
                break;
        }
        // Must be set before loadData, because onCreateLoader reads selectedType when it builds
        // the query.
        selectedType = type;

        loadData();
    }

    /**
     * Stops the spinner after delayMillis only if no newer delayed stop was scheduled. Example:
     * two showLoading calls give generations 1 and 2, so the first runnable sees 1 != 2 and does
     * nothing.
     */
    private void hideLoadingDelayed(long delayMillis) {
        final int generation = ++loadingGeneration;
        // The Handler binds to the calling thread's looper; showLoading calls this inside
        // runOnUiThread, so the runnable runs on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delayMillis);
    }

    /**
     * Starts the spinner on the UI thread and always schedules a fallback stop, so the spinner
     * cannot spin forever if no result or queue event arrives.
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

                        // 25 seconds is the longest the spinner stays up without a result.
                        hideLoadingDelayed(25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Stops at once without changing loadingGeneration, so a pending fallback may still fire later
     * and stop an already stopped view.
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
     * Expects a non-null cursor with at least one row, as onLoadFinished checks. Returns true only
     * when at least one entry was built and set on the chart.
     */
    private boolean populateChart(Cursor cursor) {
        // Clears touch and highlight state left from the previous data.
        chart.resetTracking();

        chart.getAxisLeft().resetAxisMinimum();
        // The y axis always starts at 0; setSpaceBottom(0) below keeps the chart from padding
        // beneath it.
        chart.getAxisLeft().setAxisMinimum(0f);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        java.text.DateFormat entirePointFormat = null;

        switch (durationType) {
            case BY_YEAR: {
                // Fourteen forced labels across -1..12 give one label per unit, so months 0..11
                // sit between a blank slot on each side.
                chart.getXAxis().setLabelCount(14, true);

                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12f);

                // Records in the same calendar month share one bucket key.
                entirePointFormat = new java.text.SimpleDateFormat("yyyy/MM");
                eventPrefix = "hm_temperature_year";
                break;
            }
            case BY_MONTH: {
                // Starts at -2; the label count comes from the label array for the month length,
                // and the formatter maps every two units to one label.
                chart.getXAxis().setAxisMinimum(-2f);
                if (daysInMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28f);
                } else if (daysInMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                } else if (daysInMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32f);
                }

                entirePointFormat = new java.text.SimpleDateFormat("yyyy/MM/dd");
                eventPrefix = "hm_temperature_month";
                break;
            }
            case BY_WEEK: {
                // Nine forced labels across -1..7 give one per unit; Sunday lands on 0 and
                // Saturday on 6.
                chart.getXAxis().setLabelCount(9, true);

                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7f);

                entirePointFormat = new java.text.SimpleDateFormat("yyyy/MM/dd");
                eventPrefix = "hm_temperature_week";
                break;
            }
            case BY_DAY: {
                // Fourteen forced labels across -2..24 give a step of 2, covering hours 0..23.
                chart.getXAxis().setLabelCount(14, true);

                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24f);

                // Records within the same clock hour share one bucket key.
                entirePointFormat = new java.text.SimpleDateFormat("yyyy/MM/dd HH");
                eventPrefix = "hm_temperature_day";
                break;
            }
        }

        // An analytics event is logged each time the chart is filled.
        if (eventPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(eventPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0f);
        // The formatter reads durationType and daysInMonth when labels are drawn, not when it is
        // created.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                switch (durationType) {
                    case BY_YEAR: {
                        // Example: value -1 gives index 0 and value 12 gives index 13; any index
                        // of 14 or more yields an empty label.
                        int index = Math.round(value + 1);
                        String[] labels = ChartLabels.getYearLabels();
                        return index < 14 ? labels[index] : "";
                    }
                    case BY_MONTH: {
                        // Example: value -2 gives 0, value 0 gives 1, value 4 gives round(6 / 2) =
                        // 3.
                        int index = Math.round((value + 2) / 2);
                        String[] labels = null;
                        if (daysInMonth == 28) {
                            labels = ChartLabels.monthLabels28;
                        } else if (daysInMonth == 29) {
                            labels = ChartLabels.monthLabels29;
                        } else if (daysInMonth == 30) {
                            labels = ChartLabels.monthLabels30;
                        } else {
                            labels = ChartLabels.monthLabels31;
                        }
                        return index < labels.length ? labels[index] : "";
                    }
                    case BY_WEEK: {
                        int index = Math.round(value + 1);
                        // A negative index is written to the Crashlytics log along with the raw
                        // value before the array is read.
                        if (index < 0) {
                            FirebaseCrashlytics
                                    .getInstance()
                                    .log("value = " + value + ", index = " + index);
                        }
                        String[] labels = ChartLabels.getWeekLabels();
                        return index < 9 ? labels[index] : "";
                    }
                    case BY_DAY: {
                        // Example: value 24 gives round(26 / 2) = 13, the highest index this case
                        // reads.
                        int index = Math.round((value + 2) / 2);
                        return index < 14 ? ChartLabels.dayLabels[index] : "";
                    }
                    default:
                        break;
                }
                return "";
            }
        });

        // Both lists are rebuilt on every load; onValueSelected searches triples, so it must match
        // the entries now on the chart.
        if (entries != null) {
            entries.clear();
        }

        entries = new ArrayList<Entry>();

        if (triples != null) {
            triples.clear();
        }

        triples = new ArrayList();

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // do-while processes the first row before moveToNext, which relies on the non-empty check
        // in onLoadFinished.
        cursor.moveToFirst();
        do {
            cursor.getString(cursor.getColumnIndex("Type"));
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            String timeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            // Value, source and note are packed into one string so a triple can carry them; they
            // are split back apart below and in onValueSelected.
            String value = cursor.getString(cursor.getColumnIndex("Value")) + ";;;,;;;" + source + ";;;,;;;" + cursor.getString(cursor.getColumnIndex("Note"));

            // TimeStamp holds epoch milliseconds as text; a non-numeric value makes Long.parseLong
            // throw.
            calendar.setTimeInMillis(Long.parseLong(timeStamp));
            String timeStampFormatted = entirePointFormat.format(calendar.getTime());

            // Only the last record of each time bucket is kept
            if (triples.size() == 0) {
                triples.add(new ImmutableTriple(timeStampFormatted, timeStamp, value));
            } else if (((String) ((ImmutableTriple) triples.get(triples.size() - 1)).left).equalsIgnoreCase(timeStampFormatted)) {
                triples.remove(triples.size() - 1);
                triples.add(new ImmutableTriple(timeStampFormatted, timeStamp, value));
            } else {
                triples.add(new ImmutableTriple(timeStampFormatted, timeStamp, value));
            }
        } while (cursor.moveToNext());

        // Cleared here so the colors line up index by index with the entries built below.
        if (colorByThreshold) {
            circleColors.clear();
        }

        for (Object triple : triples) {
            ImmutableTriple itriple = (ImmutableTriple) triple;

            int xIndex;
            // Example slots: BY_WEEK maps Calendar.SUNDAY (1) to 0 and SATURDAY (7) to 6, BY_MONTH
            // maps day 31 to 30, and BY_YEAR uses Calendar.MONTH, where January is already 0.
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong((String) itriple.middle));
                xIndex = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String) itriple.middle));
                xIndex = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong((String) itriple.middle));
                xIndex = calendar.get(java.util.Calendar.DAY_OF_MONTH) - 1;
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) itriple.middle));
                xIndex = calendar.get(java.util.Calendar.MONTH);
            }


            // The negative limit keeps trailing empty fields, so a record with an empty note still
            // yields three elements.
            String[] valueStrArray = ((String) itriple.right).split(";;;,;;;", -1);
            // An empty value is plotted as 0.
            if (valueStrArray[0].equals("")) {
                valueStrArray[0] = "0";
            }

            // A non-numeric value makes Float.valueOf throw a NumberFormatException.
            BaseEntry entry = new Entry((float) xIndex, Float.valueOf(valueStrArray[0]).floatValue());
            // The raw timestamp string is the key onValueSelected uses to find the matching
            // triple.
            entry.setData(itriple.middle);
            entries.add(entry);

            if (colorByThreshold) {
                // Every character except digits and dots is stripped before the compare, e.g.
                // "38.2°C" becomes "38.2".
                Float value = Float.parseFloat(valueStrArray[0].replaceAll("[^0-9.]", ""));
                if (value.floatValue() >= feverThreshold) {
                    circleColors.add(getResources().getColor(R.color.temperature_cricle_warning_color));
                } else {
                    circleColors.add(getResources().getColor(R.color.phr_heart_primary_color));
                }
            }
        }

        // With no entries the previous chart data is left in place; the caller hides the chart
        // when false is returned.
        if (entries.size() > 0) {
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawCircles(true);
            set.setColor(getResources().getColor(R.color.phr_heart_primary_color));

            set.setCircleRadius(4f);
            set.setLineWidth(2f);

            set.setDrawValues(false);

            // Threshold mode draws solid circles in per-point colors; otherwise every circle uses
            // the primary color with a hole.
            if (colorByThreshold) {
                set.setDrawCircleHole(false);
                set.setCircleColors(circleColors);
            } else {
                set.setDrawCircleHole(true);
                set.setCircleColor(getResources().getColor(R.color.phr_heart_primary_color));
                set.setCircleHoleColor(getResources().getColor(R.color.phr_heart_primary_color));
                set.setCircleHoleRadius(2f);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data = new LineData(dataSets);
            LineData labledData = data;

            // setData needs invalidate to redraw with the new data.
            chart.setData(labledData);
            chart.invalidate();
            return true;
        }

        return false;
    }

    /**
     * Called before setupChart and loadData. The all-types button starts selected to match the
     * empty selectedType, and each button feeds its own type string to selectType through a
     * debounced listener.
     */
    private void bindViews() {
        chart = rootView.findViewById(R.id.main_chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.temperature_loading);
        allTypeButton = rootView.findViewById(R.id.all_type_button);
        earButton = rootView.findViewById(R.id.ear_button);
        foreheadButton = rootView.findViewById(R.id.forehead_button);
        bodyButton = rootView.findViewById(R.id.body_button);

        allTypeButton.setSelected(true);
        allTypeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectType("");
            }
        });

        earButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectType("耳溫");
            }
        });

        foreheadButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectType("額溫");
            }
        });

        bodyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectType("體表溫度");
            }
        });
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor cursor) {
        Log.d("###", "TemperatureChartFragment onLoadFinished " + "cursor count:" + (cursor != null ? cursor.getCount() : null));
        if (loader.getId() == 1001) {
            // An empty result hides the chart, and the spinner stops only if the data queue has
            // already finished successfully.
            if (cursor != null && cursor.getCount() <= 0) {
                chart.setVisibility(View.INVISIBLE);
                if (accessDataDone) {
                    hideLoading();
                }
            }
            // A closed cursor is skipped. Otherwise the chart is shown only if populateChart
            // produced entries, and the spinner stops either way.
            if (cursor != null && (!cursor.isClosed()) && cursor.getCount() > 0) {
                if (populateChart(cursor)) {
                    chart.setVisibility(View.VISIBLE);
                } else {
                    chart.setVisibility(View.INVISIBLE);
                }

                hideLoading();
            }
        }
    }

    @Override
    public void reloadForDuration(DurationType durationType, long startTime, long endTime) {
        this.durationType = durationType;
        this.startTime = startTime;
        this.endTime = endTime;

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(this.startTime);
        // Example: a startTime in February of a leap year gives 29.
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tag = args.getString("tag");
            durationType = DurationType.fromIndex(args.getInt("by"));
            startTime = args.getLong("start");
            endTime = args.getLong("end");

            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupChart();
        loadData();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "TemperatureChartFragment onCreateLoader id:" + id);

        // The device name is the first argument of both loaders.
        String identifier = HealthSettings.getInstance().getDeviceName();

        switch (id) {
            case 1001: {
                // startTime and endTime are passed as decimal strings. An empty selectedType means
                // all types, which the type loader would read as an empty Type column.
                if (selectedType.isEmpty()) {
                    return CursorLoaderFactory.getInstance().createPhrDataLoader(identifier, tag, startTime + "", endTime + "");
                }
                return CursorLoaderFactory.getInstance().createPhrDataByTypeLoader(
                        identifier,
                        tag,
                        selectedType,
                        startTime + "",
                        endTime + ""
                );
            }
        }
        // Other ids get no loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_chart_temperature_int : R.layout.fragment_chart_temperature;
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder eventStr) {
        if (null != eventStr && StringUtils.isNotEmpty(eventStr.content)) {
            if (eventStr.content.equals(TemperatureDetailFragment.class.getSimpleName())) {
                showLoading();
            }
        }

    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        HBApplication.getInstance().logEvent("hm_temperature_chart_click");
        // Second precision is used for the "date" argument and the log line.
        java.text.DateFormat entirePointFormat = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        String timeStamp = (String) entry.getData();
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        Log.d("###", "onValueSelected " + "Entry X:" + entirePointFormat.format(calendar.getTime()) + " Y:" + entry.getY());

        Fragment fragment = new TemperatureDetailFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("date", entirePointFormat.format(calendar.getTime()));
        args.putString("timestamp", (String) entry.getData());
        // Linear search by raw timestamp; if nothing matches, the value, source and note arguments
        // are left out.
        for (Object triple : triples) {
            ImmutableTriple itriple = (ImmutableTriple) triple;
            if (((String) itriple.middle).equalsIgnoreCase(timeStamp)) {
                String[] valueStrArray = ((String) itriple.right).split(";;;,;;;", -1);
                args.putString("value", valueStrArray[0]);
                // The length checks keep a short split from causing an index error; with the -1
                // split limit, a value packed in populateChart always yields three parts.
                if (valueStrArray.length >= 2) {
                    args.putString("source", valueStrArray[1]);
                }
                if (valueStrArray.length >= 3) {
                    args.putString("note", valueStrArray[2]);
                }
                break;
            }
        }

        fragment.setArguments(args);

        // HBApplication.startTime is stamped just before the detail fragment is added.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity) getActivity()).addFullContentFragment(fragment);

        // The prefix is the one set by the last populateChart call.
        String eventStr = eventPrefix + "_record";
        HBApplication.getInstance().logEvent(eventStr);
    }

    @Override
    public void onNothingSelected() {

    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if (event.success) {
                accessDataDone = true;
                hideLoading();
            }
        }
    }
}
