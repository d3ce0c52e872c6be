/*
 * Draws a line chart of the readings selected by the tag argument over a day, week, month or year
 * range, and opens a detail screen for a tapped point. onCreate reads the tag, duration and range
 * from the arguments. onViewCreated binds and styles the chart and starts the loader, and
 * reloadForDuration restarts it when the range changes. onLoadFinished hands a non-empty cursor to
 * populateChart, which keeps one record per time bucket and places each on the x axis for the
 * duration. A spinner runs while loading and is stopped by the load result, a successful by-date
 * queue event or a 25-second fallback.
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

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class HBChartFragment extends PHRBaseFragment implements
        RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    /**
     * The only loader id handled: onCreateLoader returns null for any other id, and onLoadFinished
     * ignores one.
     */
    private static final int ID_LOADER_HB = 1001;

    private String tag;
    private long startTime;
    private long endTime;

    private LineChart chart;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    /**
     * Filled by populateChart with one triple per time bucket. Left is the formatted bucket key,
     * middle the record's timestamp string, and right the value, source and note joined by the
     * ";;;,;;;" separator. onValueSelected searches it by timestamp.
     */
    ArrayList<ImmutableTriple<String, String, String>> triples = null;
    /**
     * Chart points built from triples in the same order. Each entry's data is its triple's
     * timestamp string.
     */
    ArrayList<Entry> entries = null;
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Length of the month containing startTime, from Calendar.getActualMaximum. It selects the
     * month axis maximum and the label array.
     */
    private int daysInMonth = 30;
    /**
     * Set per duration and logged in populateChart. onValueSelected appends "_record" to it for
     * the tap event.
     */
    String analyticsPrefix = "";

    /**
     * Set once a successful by-date queue event arrives, so a later empty cursor can hide the
     * spinner instead of waiting for that event.
     */
    private boolean queryDone = false;

    /**
     * Hops to the UI thread, starts the spinner and restarts the loader, so the previous query is
     * discarded and a fresh cursor reaches onLoadFinished.
     */
    private void reloadChart () {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        getLoaderManager().restartLoader(ID_LOADER_HB, null, HBChartFragment.this);
                    }
                });
            }
        });
    }

    private void stopLoadingDelayed (final long delayTime) {
        // Worked example: showLoading at 0 s takes generation 1, and at 10 s it takes generation
        // 2. At 25 s the first runnable sees 1 ≠ 2 and does nothing. At 35 s the second one stops
        // the spinner.
        final int generation = ++loadingGeneration;

        // Created inside showLoading's runOnUiThread block, so the Handler binds to the main
        // looper and the stop runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delayTime);
    }

    private void showLoading () {

        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.start();
                        }
                        // The 25000 ms fallback stops the spinner even if neither a load result
                        // nor a queue event hides it.
                        stopLoadingDelayed(25000);
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner at once without bumping loadingGeneration, so an earlier delayed stop
     * stays pending.
     */
    private void hideLoading () {

        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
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
     * Reads the first row before any check, so the cursor needs at least one row; onLoadFinished
     * calls this only when getCount() is positive. Axis limits are reset first, so each duration
     * starts from its own range. Returns true once a data set has been placed on the chart.
     */
    private boolean populateChart(Cursor cursor) {

        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0);
        
        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        SimpleDateFormat sdf = null;
        // Each duration sets the bucket key pattern, the forced label count, the x range and the
        // analytics prefix. The x range brackets the positions computed below; for example, hours
        // 0 to 23 sit inside -2 to 24.
        switch (durationType) {
            case BY_DAY: {
                sdf = new SimpleDateFormat("yyyy/MM/dd HH");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24f);
                analyticsPrefix = "hm_hb_day";

            } break;
            case BY_WEEK: {
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7f);
                analyticsPrefix = "hm_hb_week";

            } break;
            case BY_MONTH: {
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2f);
                // The month axis maximum follows daysInMonth, and the matching label array's
                // length becomes the forced label count.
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
                analyticsPrefix = "hm_hb_month";

            } break;
            case BY_YEAR: {
                sdf = new SimpleDateFormat("yyyy/MM");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12f);
                analyticsPrefix = "hm_hb_year";

            } break;
        }

        if (analyticsPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(analyticsPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0);

        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                switch (durationType) {
                    case BY_DAY: {
                        // Day and month use round((value + 2) / 2), so -2 gives index 0, 0 gives 1
                        // and 24 gives 13. With 14 forced labels from -2 to 24, labels fall every
                        // 2 units. An index at or past the array's end yields an empty label.
                        int idx = Math.round((value + 2f) / 2f);
                        if (idx >= 14)
                            return "";
                        return ChartLabels.dayLabels[idx];
                    } 
                    case BY_MONTH: {
                        int idx = Math.round((value + 2f) / 2f);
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
                        if (idx >= labels.length)
                            return "";
                        return labels[idx];
                    }
                    case BY_WEEK: {
                        // Nine forced labels over -1 to 7 fall on whole numbers, so positions -1
                        // to 7 map to indexes 0 to 8.
                        int idx = Math.round(value + 1f);
                        String[] labels = ChartLabels.getWeekLabels();
                        if (idx >= 9)
                            return "";
                        return labels[idx];
                    }
                    case BY_YEAR: {
                        // Fourteen labels over -1 to 12 step by 1, mapping positions -1 to 12 onto
                        // indexes 0 to 13.
                        int idx = Math.round(value + 1f);
                        String[] labels = ChartLabels.getYearLabels();
                        if (idx >= 14)
                            return "";
                        return labels[idx];
                    }
                }

                return "";
            }
        });

        // Old lists are cleared and replaced, so triples holds only the rows of the cursor last
        // plotted.
        if (entries != null) {
            entries.clear();
        }

        entries = new ArrayList();

        if (triples != null) {
            triples.clear();
        }

        triples = new ArrayList();

        Calendar cal = Calendar.getInstance();

        cursor.moveToFirst();

        do {

            // The cursor must expose Source, TimeStamp, Value and Note columns, since
            // getColumnIndex gives -1 for a missing one.
            final String source = cursor.getString(cursor.getColumnIndex(
                    "Source"));
            final String timestamp = cursor.getString(cursor.getColumnIndex(
                    "TimeStamp"));
            final String value = cursor.getString(cursor.getColumnIndex(
                    "Value"));
            final String note = cursor.getString(cursor.getColumnIndex(
                    "Note"));

            // The value is trimmed. A null source or note is appended as the text "null".
            StringBuilder sb = new StringBuilder();
            sb
                    .append(value.trim())
                    .append(";;;,;;;")
                    .append(source)
                    .append(";;;,;;;")
                    .append(note);

            cal.setTimeInMillis(Long.parseLong(timestamp));

            // The pattern sets the bucket size: an hour for days, a calendar day for weeks and
            // months, and a month for years.
            String key = sdf.format(cal.getTime());
            // The first row starts the list directly. Inside a do-while, continue still runs the
            // moveToNext test.
            if (triples.size() == 0) {
                triples.add(new ImmutableTriple(key, timestamp, sb.toString()));
                continue;
            }

            // Only the previous triple is compared, so rows sharing a key merge only when adjacent
            // in cursor order, with the later row replacing the earlier one.
            ImmutableTriple<String, String, String> triple =
                    (ImmutableTriple<String,String,String>)
                            triples.get(triples.size() - 1);

            String kkey = triple.left;
            if (kkey.equalsIgnoreCase(key)) {
                // same time bucket, keep only the latest record
                triples.remove(triples.size() - 1);
                triples.add(new ImmutableTriple(key, timestamp, sb.toString()));

            } else {
                triples.add(new ImmutableTriple(key, timestamp, sb.toString()));
            }

        } while (cursor.moveToNext());

        // x positions: hour of day, 0–23; DAY_OF_WEEK minus 1, so Sunday is 0 and Saturday 6; day
        // of month minus 1, 0–30; or Calendar.MONTH, already 0 for January through 11.
        for (ImmutableTriple<String, String, String> triple : triples) {

            float hour = 0;
            if (durationType == DurationType.BY_DAY) {

                cal.setTimeInMillis(Long.parseLong(triple.middle));
                hour = cal.get(Calendar.HOUR_OF_DAY);

            } else if (durationType == DurationType.BY_WEEK) {

                cal.setTimeInMillis(Long.parseLong(triple.middle));
                hour = cal.get(Calendar.DAY_OF_WEEK) - 1;

            } else if (durationType == DurationType.BY_MONTH) {

                cal.setTimeInMillis(Long.parseLong(triple.middle));
                hour = cal.get(Calendar.DAY_OF_MONTH);
                hour -= 1;

            } else {
                cal.setTimeInMillis(Long.parseLong(triple.middle));
                hour = cal.get(Calendar.MONTH);
            }

            // The separator has no regex metacharacters, so it splits literally. The negative
            // limit keeps trailing empty strings, so every record gives length 3.
            String[] valuePairs = triple.right.split(";;;,;;;", -1);

            // An empty value plots as 0 instead of reaching Float.valueOf as an empty string.
            if (valuePairs[0].equals("")) {
                valuePairs[0] = "0";
            }

            Entry entry = new Entry(hour,
                    Float.valueOf(valuePairs[0]));
            // Stored so that a tap can be matched back to its triple and opened in the detail
            // screen.
            entry.setData(triple.middle);

            entries.add(entry);
        }

        // With at least one entry, a single circle-marked data set replaces the chart's data, and
        // values are not drawn on the points.
        if (entries.size() > 0) {

            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(true);
            dataSet.setColor(getResources().getColor(R.color.bp_chart_line_color));
            dataSet.setCircleColor(getResources().getColor(R.color.bp_chart_line_color));
            dataSet.setCircleRadius(4f);
            dataSet.setCircleHoleColor(getResources().getColor(R.color.bp_chart_line_color));
            dataSet.setCircleHoleRadius(2f);
            dataSet.setLineWidth(2f);
            dataSet.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet);

            LineData lineData = new LineData(dataSets);
            chart.setData(lineData);
            chart.invalidate(); // refresh

            return true;
        }

        return false;

    }

    private void bindViews() {

        // Looked up on each view creation. The spinner methods check loadingView for null before
        // use.
        chart = (LineChart) rootView.findViewById(R.id.chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loading);

    }

    private void setUpChart() {
        chart.setPinchZoom(false);
        chart.setBackgroundColor(getResources().getColor(R.color.white));
        chart.setDrawGridBackground(false);

        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        // Scaling, dragging and double-tap zoom are off, so the x range set in populateChart stays
        // fixed.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setExtraBottomOffset(4f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.weight_x_axis_text_color));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.weight_x_axis_text_color));
        xAxis.setGridColor(getResources().getColor(R.color.weight_x_axis_text_color));
        xAxis.enableGridDashedLine(10f, 10f, 0);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setTextColor(getResources().getColor(R.color.weight_x_axis_text_color));
        yAxisLeft.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        yAxisLeft.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGridColor(getResources().getColor(R.color.weight_x_axis_text_color));
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setAxisLineColor(getResources().getColor(R.color.weight_x_axis_text_color));
        yAxisLeft.enableGridDashedLine(10f, 10f, 0);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);

        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void reloadForDuration(final DurationType duration, final long startTime, final long endTime) {

        // Implements RecordDataFragment.DurationListener: stores the new range, recomputes the
        // month length from startTime and reloads.
        durationType = duration;
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.startTime);
        this.daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        reloadChart();
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.phr_fragment_chart_hb_layout_tablet : R.layout.phr_fragment_chart_hb_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setUpChart();

        // The first query starts only after the chart exists, since onLoadFinished writes to it.
        reloadChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
            // "by" holds the index passed to DurationType.fromIndex. start and end are epoch
            // milliseconds, as setTimeInMillis reads them.
            durationType = DurationType.fromIndex(bundle.getInt("by"));
            startTime = bundle.getLong("start");
            endTime = bundle.getLong("end");

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTime);
            this.daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Log.d("###", "HBChartFragment onCreateLoader id:" + id);

        if (id != ID_LOADER_HB) {
            return null;
        }

        // Keyed by the current device name, the tag and the range, with both times passed as
        // decimal strings.
        String deviceName = HealthSettings.getInstance().getDeviceName();
        return CursorLoaderFactory.getInstance()
                .createPhrDataLoader(deviceName, tag, "" + startTime, "" + endTime);

    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        Log.d("###", "HBChartFragment onLoadFinished cursor count:" + ((data != null) ? data.getCount() : null));

        if (loader.getId() == ID_LOADER_HB) {

            // An empty result hides the chart, but it stops the spinner only if the queue event
            // already reported a finished query. Otherwise the spinner waits for that event or the
            // 25-second fallback.
            if (data != null && data.getCount() <= 0) {
                chart.setVisibility(View.INVISIBLE);

                if (queryDone) {
                    hideLoading();
                }
            }

            // A closed cursor is skipped without touching the chart.
            if (data != null && !data.isClosed() && data.getCount() > 0) {

                boolean dataValid = populateChart(data);
                if (dataValid) {
                    chart.setVisibility(View.VISIBLE);
                } else {
                    chart.setVisibility(View.INVISIBLE);
                }

                hideLoading();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        HBApplication.getInstance().logEvent("hm_hb_chart_click");

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        // The entry's data is its timestamp string. It feeds the date argument and the search
        // through triples.
        String key = (String) e.getData();
        cal.setTimeInMillis(Long.parseLong(key));

        Log.d("###", "onValueSelected Entry X:" + sdf2.format(cal.getTime()) + " Y:" + e.getY());

        HBDetailFragment fragment = new HBDetailFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("date", sdf2.format(cal.getTime()));
        args.putString("timestamp", (String) e.getData());

        // The first triple with a matching timestamp supplies value, source and note. Without a
        // match, only tag, date and timestamp are passed.
        for (ImmutableTriple<String, String, String> triple : triples) {

            if (triple.middle.equalsIgnoreCase(key)) {

                String[] valuePairs1 = triple.right.split(";;;,;;;", -1);

                args.putString("value", valuePairs1[0]);
                // The negative limit keeps trailing empty fields, so value, source and note are
                // all present.
                if (valuePairs1.length >= 2) {
                    args.putString("source", valuePairs1[1]);
                }

                if (valuePairs1.length >= 3) {
                    args.putString("note", valuePairs1[2]);
                }

                break;
            }
        }

        fragment.setArguments(args);

        // Records the current time in HBApplication.startTime before the detail fragment is added.
        // The host activity must be a MainActivity for this cast.
        HBApplication.startTime = System.currentTimeMillis();
        MainActivity ma = (MainActivity) getActivity();
        ma.addFullContentFragment(fragment);

        String eventName = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(eventName);

    }

    @Override
    public void onNothingSelected() {
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent qfe) {

        // Only a successful ACCESS_PHR_DATA_BY_DATE finish counts; it sets queryDone and hides the
        // spinner.
        if (qfe.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE &&
                qfe.success) {
            queryDone = true;

            hideLoading();
        }
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder holder) {

        // A StringHolder naming HBDetailFragment starts the spinner, and any other name is
        // ignored. BPDetailFragment posts its own name the same way before its upload.
        if (holder != null && StringUtils.isNotEmpty(holder.content)) {
            if (holder.content.equals(HBDetailFragment.class.getSimpleName())) {
                showLoading();
            }
        }

    }
}
