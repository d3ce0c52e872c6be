/*
 * Plots one series of readings for a tag over a time range as a line chart bucketed by day, week,
 * month or year, and opens a detail screen when a point is tapped. Arguments, or later
 * reloadForDuration calls, set the tag, duration and range; loadData starts a spinner and restarts
 * loader 1001, whose cursor onLoadFinished passes to bindChartData. bindChartData rebuilds the
 * axis ranges, labels and entries and keeps a list of triples, which onValueSelected searches by
 * timestamp to fill the detail arguments. The spinner stops when a load finishes, when a data
 * queue reports success, or after a 25-second timeout; a generation counter ensures that only the
 * most recent timeout acts. EventBus events about finished queues and closed detail screens also
 * drive the spinner.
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

public class HCTChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    private LineChart chart;
    private RotateLoading loadingView;

    /**
     * Filters the loader query and is forwarded to the detail screen.
     */
    private String tag;
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Range bounds in epoch milliseconds; onCreateLoader passes them to the loader as decimal
     * strings.
     */
    private long startTime;
    private long endTime;

    /**
     * Number of days in the month containing startTime, recomputed in onCreate and
     * reloadForDuration; it picks the month axis maximum and label set. The default of 30 stays
     * until arguments supply a start time.
     */
    private int daysInMonth = 30;

    /**
     * One triple per kept reading: left is the bucket key from the duration's date format, middle
     * is the timestamp string, and right holds the value, source and note joined by ";;;,;;;".
     */
    ArrayList<ImmutableTriple> triples = null;
    ArrayList<Entry> chartEntries = null;
    /**
     * Set per duration in bindChartData and reused by onValueSelected; it stays empty until the
     * first successful bind.
     */
    String analyticsPrefix = "";
    /**
     * Becomes true after the first successful by-date queue event; until then an empty load leaves
     * the spinner running.
     */
    private boolean dataRequested = false;
    /**
     * Incremented per spinner start so only the latest delayed stop takes effect.
     */
    private int loadingGeneration = 0;

    @Override
    public int getLayoutId() {
        if(AppUtils.isTablet())
        {
            return R.layout.fragment_record_chart_hct_ipad;
        }
        else
        {
            return R.layout.fragment_record_chart_hct;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
            durationType = DurationType.fromIndex(bundle.getInt("by"));
            startTime = bundle.getLong("start");
            endTime = bundle.getLong("end");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            daysInMonth = calendar.getActualMaximum(Calendar.DATE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setupChart();
        loadData();
    }

    /**
     * Empties the old lists before replacing them with new ones, so any other holder of the old
     * list objects also sees them empty.
     */
    private void clearData() {
        if (chartEntries != null) {
            chartEntries.clear();
        }
        chartEntries = new ArrayList<Entry>();

        if (triples != null) {
            triples.clear();
        }
        triples = new ArrayList<ImmutableTriple>();
    }

    private void loadData() {
        // Runs on the UI thread: the spinner starts first, then restartLoader discards any loader
        // with id 1001 and asks onCreateLoader for a new one built from the current fields.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                        getLoaderManager().restartLoader(1001, null, HCTChartFragment.this);
                    }
                });
            }
        });
    }

    private void showLoadingDelayed(long delayed) {
        // Despite its name, this only schedules the spinner to stop after the delay; the captured
        // generation makes a timeout act only when no later start has happened.
        final int generation = ++loadingGeneration;
        // new Handler() binds to the calling thread's Looper; startLoading calls this from a
        // UI-thread runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingView != null && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delayed);
    }

    private void startLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.start();
                        }
                        // Every start arms a 25-second timeout so the spinner cannot run
                        // indefinitely when no load or queue event stops it.
                        showLoadingDelayed(25000);
                    }
                });
            }
        });
    }

    private void stopLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Does not change loadingGeneration, so a pending timeout still runs its
                        // own stop later.
                        if (loadingView != null) {
                            loadingView.stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a cursor with at least one row, because moveToFirst and the do-while read the first
     * row unconditionally. Returns whether any point was plotted.
     */
    private boolean bindChartData(Cursor cursor) {

        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        // The Y axis always starts at 0, and setSpaceBottom(0) below adds no padding under it.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        SimpleDateFormat sdfPairs = null;

        switch (durationType) {
            case BY_DAY: {
                sdfPairs = new SimpleDateFormat("yyyy/MM/dd HH");
                // With forced label counts, labels sit evenly from minimum to maximum. BY_DAY: 14
                // labels over -2..24 step by 2 (-2, 0, …, 24); BY_WEEK: 9 over -1..7 step by 1;
                // BY_YEAR: 14 over -1..12 step by 1.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24f);
                analyticsPrefix = "hm_bo_day";
                break;
            }
            case BY_WEEK: {
                sdfPairs = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7f);
                analyticsPrefix = "hm_bo_week";
                break;
            }
            case BY_MONTH: {
                sdfPairs = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2f);
                // Month axis: minimum -2; maximum 28 for a 28-day month, 30 for 29 or 30 days, 32
                // otherwise, with the label count taken from the matching label array.
                if(daysInMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28f);
                } else if(daysInMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                } else if(daysInMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32f);
                }
                analyticsPrefix = "hm_bo_month";
                break;
            }
            case BY_YEAR: {
                sdfPairs = new SimpleDateFormat("yyyy/MM");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12f);
                analyticsPrefix = "hm_bo_year";
                break;
            }
        }
        if (analyticsPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(analyticsPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0);

        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            String[] labels = null;
            @Override
            public String getFormattedValue(float value) {
                switch (durationType) {
                    case BY_DAY:
                        // Maps the day label positions -2, 0, 2, …, 24 to indexes 0..13; for
                        // example, value 10 gives round(12/2) = 6.
                        int h = Math.round((value + 2) / 2);
                        labels = ChartLabels.dayLabels;
                        if (h >= 14) {
                            return "";
                        } else {
                            return labels[h];
                        }

                    case BY_WEEK:
                        // Maps week positions -1..7 to indexes 0..8; the guard returns an empty
                        // label at index 9 or above.
                        int w = Math.round(value + 1);
                        labels = ChartLabels.getWeekLabels();
                        if (w >= 9) {
                            return "";
                        } else {
                            return labels[w];
                        }

                    case BY_MONTH:
                        // Uses the same halving as BY_DAY; any index past the chosen month label
                        // array gives an empty label.
                        int m = Math.round((value + 2) / 2);
                        if(daysInMonth == 28) {
                            labels = ChartLabels.monthLabels28;
                        } else if(daysInMonth == 29) {
                            labels = ChartLabels.monthLabels29;
                        } else if(daysInMonth == 30) {
                            labels = ChartLabels.monthLabels30;
                        } else {
                            labels = ChartLabels.monthLabels31;
                        }

                        if (m >= labels.length) {
                            return "";
                        } else {
                            return labels[m];
                        }

                    case BY_YEAR:
                        // Maps year positions -1..12 to indexes 0..13.
                        int y = Math.round(value + 1);
                        labels = ChartLabels.getYearLabels();
                        if (y >= 14) {
                            return "";
                        } else {
                            return labels[y];
                        }
                }
                return "";
            }
        });

        clearData();

        Calendar calendar = Calendar.getInstance();
        cursor.moveToFirst();
        do {
            String timeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            String jsonValue = cursor.getString(cursor.getColumnIndex("Value"));
            String dataSource = cursor.getString(cursor.getColumnIndex("Source"));
            String note = cursor.getString(cursor.getColumnIndex("Note"));

            // Pattern.quote is needed because "|" is regex alternation; only the first field is
            // plotted. A value made only of separators splits to an empty array, and that row is
            // skipped.
            String tags[] = jsonValue.split(Pattern.quote("|"));

            if (tags.length > 0) {

                String value = tags[0].trim();
                // Packs value, source and note into one string for later splitting; a null source
                // or note becomes the text "null".
                value += ";;;,;;;" + dataSource + ";;;,;;;" + note;

                calendar.setTimeInMillis(Long.parseLong(timeStamp));
                String pair = sdfPairs.format(calendar.getTime());

                // Only adjacent rows are compared: when consecutive rows share a bucket key, the
                // later one replaces the earlier, while non-adjacent duplicates both remain.
                if (triples.size() == 0) {
                    triples.add(new ImmutableTriple(pair, timeStamp, value));
                } else {
                    if (((String) triples.get(triples.size() - 1).left).equalsIgnoreCase(pair)) {
                        triples.remove(triples.size() - 1);
                        triples.add(new ImmutableTriple(pair, timeStamp, value));
                    } else {
                        triples.add(new ImmutableTriple(pair, timeStamp, value));
                    }
                }
            }

        } while (cursor.moveToNext());

        for (ImmutableTriple pair : triples) {
            float x = 0;
            // X is the hour 0..23 by day, Sunday=0..Saturday=6 by week, day-of-month minus one by
            // month, and the zero-based month by year, matching the axis ranges set above.
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            } else if (durationType == DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = calendar.get(Calendar.DAY_OF_MONTH) - 1;

            } else {

                calendar.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = calendar.get(Calendar.MONTH);
            }

            String[] values = ((String) pair.right).split(";;;,;;;");
            // Float.valueOf throws on a non-numeric first field.
            float y = Float.valueOf(values[0]);

            Entry chartEntry = new Entry(x, y);
            // The timestamp string is stored on the entry so that onValueSelected can find the
            // matching triple.
            chartEntry.setData(pair.middle);
            chartEntries.add(chartEntry);
        }

        // The result is false only when every row was skipped during parsing.
        if (chartEntries.size() > 0) {

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            if (chartEntries.size() > 0) {
                LineDataSet lineDataSet = new LineDataSet(chartEntries, "");
                lineDataSet.setDrawCircles(true);
                lineDataSet.setColor(getResources().getColor(R.color.data_chart_line));
                lineDataSet.setCircleColor(getResources().getColor(R.color.data_chart_line));
                lineDataSet.setCircleRadius(4f);
                lineDataSet.setCircleHoleColor(getResources().getColor(R.color.data_chart_line));
                lineDataSet.setCircleHoleRadius(2f);
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawValues(false);
                dataSets.add(lineDataSet);
            }

            LineData data = new LineData(dataSets);
            chart.setData(data);

            chart.invalidate();

            return true;
        } else {
            return false;
        }
    }

    private void bindViews() {
        chart = (LineChart) rootView.findViewById(R.id.chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loading);
    }

    private void setupChart() {

        // Zoom, drag and double-tap are all disabled, so tapping a point, handled by
        // onValueSelected, is the only chart interaction.
        chart.setPinchZoom(false);
        chart.setBackgroundColor(getResources().getColor(R.color.data_bg));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.data_chart_axis_text));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);

        xAxis.setAxisLineColor(getResources().getColor(R.color.data_chart_axis_text));
        xAxis.setGridColor(getResources().getColor(R.color.data_chart_axis_text));

        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.data_chart_axis_text));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.data_chart_axis_text));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.setAxisLineColor(getResources().getColor(R.color.data_chart_axis_text));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);

        chart.setOnChartValueSelectedListener(HCTChartFragment.this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "HCTChartFragment onCreateLoader id:" + id);
        switch (id) {
            case 1001: {
                // Loader 1001 queries by the device name, the tag and the current range; any other
                // id gets null.
                String aids = HealthSettings.getInstance().getDeviceName();
                return CursorLoaderFactory.getInstance().createPhrDataLoader(aids, tag, "" + startTime, "" + endTime);
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        Log.d("###", "HCTChartFragment onLoadFinished cursor count:" + (cursor != null ? cursor.getCount() : null));

        switch (loader.getId()) {
            case 1001:

            // An empty result hides the chart, but the spinner is stopped only after a queue has
            // succeeded; otherwise the queue event or the timeout stops it.
            if (cursor != null && cursor.getCount() <= 0) {
                chart.setVisibility(View.INVISIBLE);
                if(dataRequested) {
                    stopLoading();
                }
            }
            // A closed cursor is not read; a non-empty open one is bound, and the chart is shown
            // only if at least one point was plotted.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                if (bindChartData(cursor)) {
                    chart.setVisibility(View.VISIBLE);
                } else {
                    chart.setVisibility(View.INVISIBLE);
                }
                stopLoading();
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void reloadForDuration(DurationType type, long start, long end) {
        durationType = type;
        startTime = start;
        endTime = end;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        daysInMonth = calendar.getActualMaximum(Calendar.DATE);

        loadData();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        HBApplication.getInstance().logEvent("hm_bo_chart_click");

        // The same pattern both logs the point and supplies the detail screen's "date" argument,
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong((String)e.getData()));
        Log.d("###", "onValueSelected Entry X:" + sdf.format(calendar.getTime()) + " Y:" + e.getY());


        Fragment fragment = new HCTDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", sdf.format(calendar.getTime()));
        bundle.putString("timestamp", (String)e.getData());

        // Finds the triple whose timestamp matches the tapped point and unpacks its value, source
        // and note into the arguments.
        for (ImmutableTriple pair : triples) {
            if (((String) pair.middle).equalsIgnoreCase((String) e.getData())) {
                String hcts[] = ((String) pair.right).split(";;;,;;;");
                bundle.putString("hct", hcts[0]);
                // split drops trailing empty strings, so an empty note, or an empty source and
                // note, yields fewer parts; the length checks leave those keys unset.
                if(hcts.length>=2)
                {
                    bundle.putString("source", hcts[1]);
                }
                if(hcts.length>=3)
                {
                    bundle.putString("note", hcts[2]);
                }
                break;
            }
        }

        fragment.setArguments(bundle);

        // Records the current time on HBApplication before navigating; the cast requires this
        // fragment to be hosted by MainActivity.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity)getActivity()).addFullContentFragment(fragment);

        // For example, "hm_bo_day" produces the event "hm_bo_day_record"; before any bind the
        // event is just "_record".
        String event = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(event);
    }

    @Override
    public void onNothingSelected() {

    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent queueFinished) {
        // Reacts only to a successful by-date access queue; a failed queue leaves the spinner for
        // the timeout to stop.
        if (queueFinished.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if (queueFinished.success) {
                dataRequested = true;

                stopLoading();
            }
        }
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder fragmentClass)
    {
        // When the posted class name is HCTDetailFragment, this starts only the spinner and does
        // not restart the loader; a later stopLoading or the 25-second timeout ends it.
        if(fragmentClass!=null && StringUtils.isNotEmpty(fragmentClass.content))
        {
            if(fragmentClass.content.equals(HCTDetailFragment.class.getSimpleName()))
            {
                startLoading();
            }
        }
    }
}
