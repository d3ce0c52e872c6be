/*
 * Draws a bar chart of step records for one time window and opens a detail screen for a tapped
 * bar. loadData starts the spinner and restarts loader 1001, whose cursor covers tag, startTime
 * and endTime. onLoadFinished passes a non-empty cursor to bindChartData, which groups rows into
 * time buckets, keeps the last row of each run of equal buckets, and places bars by hour, weekday,
 * day of month or month. The spinner stops when the load finishes, when a successful by-date queue
 * event arrives, or after a 25-second timer. Each bar carries its timestamp, which onValueSelected
 * uses to find the record and pass its fields to StepsDetailFragment.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.model.ChartLabels;
import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.DurationType;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class StepsChartFragment extends PHRBaseFragment implements
        RecordDataFragment.DurationListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        OnChartValueSelectedListener {

    private final static String LOG_TAG = StepsChartFragment.class.getSimpleName();
    /**
     * Window bounds in epoch milliseconds; onCreateLoader sends them to the loader as decimal
     * strings.
     */
    private long startTime;
    private long endTime;
    private String tag;
    private DurationType durationType = DurationType.BY_DAY;
    private BarChart chart;
    /**
     * Length of the month containing startTime, recomputed in onCreate and reloadForDuration. The
     * month axis range and the month label set both depend on it.
     */
    private int daysInMonth = 30;
    /**
     * Entries of (bucket text, timestamp string, joined value string), rebuilt on each bind and
     * searched by onValueSelected.
     */
    ArrayList triples = null;
    ArrayList entries = null;
    /**
     * Set by bindChartData for each duration, and reused with "_record" appended when a bar is
     * tapped.
     */
    String analyticsPrefix = "";
    private RotateLoading dialog;

    /**
     * Becomes true after a successful by-date queue event; nothing here sets it back to false.
     */
    private boolean dataQueued = false;

    /**
     * One Handler plus the last scheduled timeout, kept so each new timeout can cancel the
     * previous one.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;

    /**
     * restartLoader discards the previous load, so onCreateLoader runs again with the current tag,
     * startTime and endTime.
     */
    private void loadData() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();

                        getLoaderManager().restartLoader(
                                1001,
                                null,
                                StepsChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Creates the Handler on the calling thread the first time. Callers reach this method from a
     * UI-thread runnable, so the timeout also runs on the UI thread.
     */
    private void hideLoadingDelayed(long delay) {
        if (hideHandler == null) {
            hideHandler = new Handler();
        }
        if (hideRunnable != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.stop();
                }
            }
        };
        hideHandler.postDelayed(hideRunnable, delay);
    }

    private void showLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.start();
                        }

                        // Runs the same step as hideLoading after 25000 ms, so a load that never
                        // reports back does not leave the indicator up. Every call replaces
                        // the earlier timer.
                        hideLoadingDelayed(25000);
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner right away. Any pending timeout stays scheduled and later calls stop
     * again.
     */
    private void hideLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Precondition: the cursor holds at least one row, because moveToFirst is followed by a
     * do-while that reads before it checks. Returns true only when some row has a step count other
     * than "0", and in that case the chart gets one data set of those bars.
     */
    private boolean bindChartData(Cursor c) {

        DateFormat formatter = null;

        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        switch (durationType) {
            case BY_DAY:
                formatter = new SimpleDateFormat("yyyy/MM/dd HH");

                // Fourteen forced labels over -2..24 fall every 2 units, at -2, 0, 2 ... 24, which
                // the formatter maps to label indexes 0 through 13.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2);
                chart.getXAxis().setAxisMaximum(24);

                analyticsPrefix = "hm_step_day";
                break;
            case BY_WEEK:
                formatter = new SimpleDateFormat("yyyy/MM/dd");

                // Nine forced labels over -1..7 fall at every whole position, giving label indexes
                // 0 through 8 in the formatter.
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(7);

                analyticsPrefix = "hm_step_week";
                break;
            case BY_MONTH:
                formatter = new SimpleDateFormat("yyyy/MM/dd");

                // The maximum and the label count follow the month length; 29-day months use the
                // same maximum of 30 as 30-day months.
                chart.getXAxis().setAxisMinimum(-2);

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

                analyticsPrefix = "hm_step_month";
                break;
            case BY_YEAR:
                formatter = new SimpleDateFormat("yyyy/MM");

                // Fourteen forced labels over -1..12 fall at every whole position, mapped to
                // year-label indexes 0 through 13.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(12);

                analyticsPrefix = "hm_step_year";
                break;
            default:
        }

        if (analyticsPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(analyticsPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0.f);

        // A new formatter is set on each bind; the labels it returns depend on the duration chosen
        // above.
        chart.getXAxis().setValueFormatter(new XXAxisValueFormatter());

        if (entries != null) {
            entries.clear();
        }
        entries = new ArrayList();

        if (triples != null) {
            triples.clear();
        }
        triples = new ArrayList();

        Calendar calendar = Calendar.getInstance();

        c.moveToFirst();
        do {
            String source = c.getString(c.getColumnIndex("Source"));
            String timeStamp = c.getString(c.getColumnIndex("TimeStamp"));
            String steps = c.getString(c.getColumnIndex("Value"));
            String note = c.getString(c.getColumnIndex("Note"));
            // Value parts, source and note joined by the ";;;,;;;" separator
            steps = steps.replaceAll(Pattern.quote("|"), ";;;,;;;");
            // For example, Value "5000|200|80" with source "S" and note "N" becomes
            // "5000;;;,;;;200;;;,;;;80;;;,;;;S;;;,;;;N". onValueSelected reads the fifth part of
            // that string as the note. A null source or note is appended as the text "null".
            steps += ";;;,;;;" + source + ";;;,;;;" + note;

            calendar.setTimeInMillis(Long.parseLong(timeStamp));
            String text = formatter.format(calendar.getTime());

            // Only the previous triple is compared, so rows with equal bucket text collapse to the
            // last one only when they are adjacent in cursor order. For example, in the day view,
            // rows at 09:10 and 09:40 both format to the same hour text, and only the 09:40 row
            // stays.
            if (triples.size() == 0) {
                triples.add(new ImmutableTriple(text, timeStamp, steps));
            } else {
                if (((String) ((ImmutableTriple) triples.get(triples.size() - 1)).left).equalsIgnoreCase(text)) {
                    triples.remove(triples.size() - 1);
                    triples.add(new ImmutableTriple(text, timeStamp, steps));
                } else {
                    triples.add(new ImmutableTriple(text, timeStamp, steps));
                }
            }
        } while (c.moveToNext());

        for (Object object : triples) {
            ImmutableTriple immutableTriple = (ImmutableTriple) object;
            float x;
            // Bar positions: by day, the hour 0-23; by week, DAY_OF_WEEK minus 1 (Sunday 0,
            // Saturday 6); by month, the day of month minus 1 (the 1st at 0); by year,
            // Calendar.MONTH (January 0).
            if (durationType == DurationType.BY_DAY) {

                calendar.setTimeInMillis(Long.parseLong((String) immutableTriple.middle));

                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                x = hour;
            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String) immutableTriple.middle));
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                x = day - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong((String) immutableTriple.middle));

                int date = calendar.get(Calendar.DATE);
                x = date - 1;
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) immutableTriple.middle));
                int month = calendar.get(Calendar.MONTH);
                x = month;
            }

            String sourceContainer = (String) immutableTriple.right;
            String steps = sourceContainer.split(";;;,;;;")[0];
            // Buckets whose first part is exactly "0" get no bar; every other first part must
            // parse as a float.
            if (steps.equalsIgnoreCase("0")) continue;
            BarEntry barEntry = new BarEntry(x, Float.valueOf(steps));
            // The timestamp string stored on the bar is the key onValueSelected uses to find its
            // triple again.
            barEntry.setData(immutableTriple.middle);
            entries.add(barEntry);
        }

        if (entries.size() > 0) {
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColor(getResources().getColor(2131099801));
            dataSet.setDrawValues(false);
            dataSet.setHighLightAlpha(0);

            List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);

            // Bar widths are in x-axis units, where one unit is one hour, weekday, day or month
            // depending on the duration.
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
        }

        // When every bucket is zero no data is set, and onLoadFinished then hides the chart.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setupChart uses the chart that findViews finds, and loadData can lead to
        // bindChartData, which needs the configured chart.
        findViews();
        setupChart();
        loadData();
    }

    private void findViews() {
        chart = (BarChart) rootView.findViewById(2131296660);
        dialog = (RotateLoading) rootView.findViewById(2131297899);
    }

    private void setupChart() {
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setBackgroundColor(getResources().getColor(2131099736));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(2131099792));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(2131099792));
        xAxis.setGridColor(getResources().getColor(2131099792));
        xAxis.enableGridDashedLine(10, 10, 0);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(2131099792));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(2131099792));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(2131099792));
        leftAxis.enableGridDashedLine(10, 10, 0);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);

        // Taps on bars go to onValueSelected.
        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void reloadForDuration(DurationType type, long start, long end) {
        this.durationType = type;

        this.startTime = start;
        this.endTime = end;

        Calendar mycal = Calendar.getInstance();
        mycal.setTimeInMillis(this.startTime);
        daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
            // "by" holds the index that DurationType.fromIndex turns into the duration.
            durationType = DurationType.fromIndex(bundle.getInt("by"));
            startTime = bundle.getLong("start");
            endTime = bundle.getLong("end");

            Calendar mycal = Calendar.getInstance();
            mycal.setTimeInMillis(startTime);
            daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        }
    }

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131493207;
        } else {
            return 2131493206;
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_step_chart_click");

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong((String) e.getData()));
        Log.d("###", "onValueSelected Entry X:" + formatter.format(calendar.getTime()) + " Y:" + e.getY());

        StepsDetailFragment fragment = new StepsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", formatter.format(calendar.getTime()));
        bundle.putString("timestamp", (String) e.getData());

        for (Object object : triples) {
            ImmutableTriple immutableTriple = (ImmutableTriple) object;
            if (!((String) immutableTriple.middle).equalsIgnoreCase((String) e.getData()))
                continue;

            String[] arr = ((String) immutableTriple.right).split(";;;,;;;");

            if (arr.length >= 1) {
                bundle.putString("steps", arr[0]);
            }
            if (arr.length >= 2) {
                bundle.putString("calorie", arr[1]);
            }
            if (arr.length >= 3) {
                bundle.putString("pulse", arr[2]);
            }
            if (arr.length >= 4) {
                bundle.putString("source", arr[3]);
            }
            if (arr.length >= 5) {
                bundle.putString("note", arr[4]);
            }

            break;
        }
        fragment.setArguments(bundle);
        // Sets the shared start time just before the detail fragment is shown. The hosting
        // activity must be a MainActivity for the cast on the next line to succeed.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity) getActivity()).addFullContentFragment(fragment);
        String trackStr = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(trackStr);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "StepsChartFragment onCreateLoader id:" + id);

        switch (id) {
            case 1001: {
                String oid = HealthSettings.getInstance().getDeviceName();
                return CursorLoaderFactory.getInstance().createPhrDataLoader(oid, tag, startTime + "", endTime + "");
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "StepsChartFragment onLoadFinished cursor count:" + (data != null ? data.getCount() : null));

        int id = loader.getId();
        switch (id) {
            case 1001: {
                Log.e(LOG_TAG, "onLoadFinished: ");

                if (data != null && data.getCount() <= 0) {
                    chart.setVisibility(View.INVISIBLE);
                    if (dataQueued) {
                        hideLoading();
                    }
                }

                if (data != null && !data.isClosed() && data.getCount() > 0) {
                    if (bindChartData(data)) {
                        chart.setVisibility(View.VISIBLE);
                    } else {
                        chart.setVisibility(View.INVISIBLE);
                    }

                    hideLoading();
                }
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE && event.success) {
            dataQueued = true;

            hideLoading();
        }
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder holder) {
        if (holder != null
                && StringUtils.isNotEmpty(holder.content)
                && holder.content.equals(StepsDetailFragment.class.getSimpleName())) {
            showLoading();
        }
    }

    /**
     * An inner class, so it reads the fragment's current durationType and daysInMonth each time a
     * label is drawn.
     */
    public class XXAxisValueFormatter extends ValueFormatter {

        public XXAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            switch (durationType) {
                case BY_DAY: {
                    // Inverts the day axis spacing: -2 gives 0/2 = 0, 0 gives 1, and 24 gives 13.
                    // Indexes from 14 up give an empty label.
                    int index = Math.round((value + 2f) / 2f);

                    if (index >= 14) {
                        return "";
                    } else {
                        return ChartLabels.dayLabels[index];
                    }
                }

                case BY_WEEK: {
                    // Positions -1..7 map to indexes 0..8; 9 or more gives an empty label.
                    int index = Math.round(value + 1f);

                    String[] labels = ChartLabels.getWeekLabels();
                    if (index >= 9) {
                        return "";
                    } else {
                        return labels[index];
                    }
                }

                case BY_MONTH: {
                    // Uses the same halving as the day view: -2 gives 0, 0 gives 1, and 10 gives
                    // 6. Indexes past the chosen label array give an empty label.
                    int index = Math.round((value + 2f) / 2f);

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

                    if (index >= labels.length) {
                        return "";
                    } else {
                        return labels[index];
                    }
                }

                case BY_YEAR: {
                    // Positions -1..12 map to indexes 0..13; 14 or more gives an empty label.
                    int index = Math.round(value + 1f);

                    String[] labels = ChartLabels.getYearLabels();
                    if (index >= 14) {
                        return "";
                    } else {
                        return labels[index];
                    }
                }

                default:
                    return "";
            }
        }
    }
}
