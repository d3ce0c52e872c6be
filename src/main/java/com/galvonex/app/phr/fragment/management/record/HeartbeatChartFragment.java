/*
 * Draws a line chart of one tag's recorded values over a day, week, month or year from a cursor
 * loader with id 1001, which reloadChart restarts after onViewCreated and on every
 * reloadForDuration call. onLoadFinished passes a non-empty cursor to populateChart. populateChart
 * sets the x-axis range and labels for the duration, keeps one record per displayed period and
 * turns each record into an entry that carries its timestamp. A spinner runs while loading; it
 * stops when data arrives, when a successful queue event arrives, or after a 25-second fallback.
 * Tapping a point opens HeartbeatDetailFragment with that record's fields.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.model.ChartLabels;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.phr.manager.CursorLoaderFactory;

import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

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

public class HeartbeatChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    private LineChart chart;
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Range bounds in epoch milliseconds, passed to the loader as decimal strings; startTime also
     * sets maxDayOfMonth.
     */
    private long startTime;
    private long endTime;
    private RotateLoading loading;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    /**
     * Length of the month that contains startTime, recomputed in onCreate and reloadForDuration;
     * it selects the month axis range and label array.
     */
    private int maxDayOfMonth = 30;
    private String tag;
    /**
     * One (period text, timestamp text, joined value) triple per plotted point; populateChart
     * rebuilds it and onValueSelected searches it to fill the detail arguments.
     */
    ArrayList<ImmutableTriple> records = null;
    ArrayList entries = null;

    /**
     * Analytics name of the most recently drawn duration; onValueSelected reuses it with a
     * "_record" suffix.
     */
    String eventName = "";
    /**
     * Set only when a successful ACCESS_PHR_DATA_BY_DATE queue finishes and never reset in this
     * class; it lets an empty result stop the spinner.
     */
    private boolean queryDone = false;

    /**
     * Runs on the UI thread once an activity exists; restartLoader drops any earlier load with id
     * 1001, so onCreateLoader builds a fresh query from the current tag, startTime and endTime.
     */
    private void reloadChart() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                        getLoaderManager().restartLoader(1001, null, HeartbeatChartFragment.this);
                    }
                });
            }
        });
    }

    private void stopLoadingDelayed(long delay) {
        // A start at 0 s schedules generation 1 and a second start at 10 s schedules generation 2;
        // at 25 s the first runnable sees the counter at 2 and leaves the spinner running.
        final int generation = ++loadingGeneration;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loading != null && generation == loadingGeneration)
                    loading.stop();
            }
        }, delay);
    }

    /**
     * Every start also schedules a stop 25000 ms later, so the spinner ends even if neither data
     * nor a queue event arrives; the Handler is created inside runOnUiThread, so it posts to the
     * main thread.
     */
    private void startLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null)
                            loading.start();
                        stopLoadingDelayed(25000);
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
                        if(loading != null)
                            loading.stop();
                    }
                });
            }
        });
    }

    /**
     * Reads the first row unconditionally in a do-while, so the cursor must have at least one row;
     * onLoadFinished calls it only when getCount() is above zero. Returns true when at least one
     * entry was plotted.
     */
    private boolean populateChart(Cursor data) {
        chart.resetTracking();
        // Clears the limits from the previous duration before the switch sets new ones; the left
        // axis always starts at 0.
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();
        SimpleDateFormat sdf = null;
        // Each case picks the date pattern that defines one period (hour, day or month), the x
        // range padded below zero, and the label count that spaces labels evenly over that range.
        switch (durationType) {
            case BY_YEAR:
                sdf = new SimpleDateFormat("yyyy/MM");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(12);
                eventName = "hm_heartbeat_year";
                break;
            case BY_MONTH:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2);
                // The label count comes from the ChartLabels array for the month's length; any
                // value other than 28, 29 or 30 uses the 31-day settings.
                if (maxDayOfMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum((float) 28);
                } else if (maxDayOfMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum((float) 30);
                } else if (maxDayOfMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum((float) 30);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum((float) 32);
                }
                eventName = "hm_heartbeat_month";
                break;
            case BY_WEEK:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(7);
                eventName = "hm_heartbeat_week";
                break;
            case BY_DAY:
                sdf = new SimpleDateFormat("yyyy/MM/dd HH");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2);
                chart.getXAxis().setAxisMaximum(24);
                eventName = "hm_heartbeat_day";
                break;
        }
        if(eventName.length() > 0)
            HBApplication.getInstance().logEvent(eventName);
        chart.getAxisLeft().setSpaceBottom(0);
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Maps an x position back to a label index. For BY_DAY the index is
                // round((x+2)/2): x=-2 gives 0, x=10 gives 6 and x=24 gives 13, matching 14 labels
                // over -2..24. Any index at or past the array length gives an empty label.
                int index = 0;
                switch (durationType) {
                    case BY_YEAR:
                        // Shifts by one to match the minimum of -1, so x=-1 gives label 0 and x=12
                        // gives label 13.
                        index = Math.round(value + 1f);
                        String[] labels = ChartLabels.getYearLabels();
                        return index < 14 ? labels[index] : "";
                    case BY_MONTH:
                        // Labels sit every two days from -2, so x=-2 gives index 0 and x=30 gives
                        // index 16.
                        index = Math.round((value + 2f) / 2f);
                        if (maxDayOfMonth == 28) {
                            return index < ChartLabels.monthLabels28.length ? ChartLabels.monthLabels28[index] : "";
                        } else if (maxDayOfMonth == 29) {
                            return index < ChartLabels.monthLabels29.length ? ChartLabels.monthLabels29[index] : "";
                        } else if (maxDayOfMonth == 30) {
                            return index < ChartLabels.monthLabels30.length ? ChartLabels.monthLabels30[index] : "";
                        }
                        return index < ChartLabels.monthLabels31.length ? ChartLabels.monthLabels31[index] : "";
                    case BY_WEEK:
                        index = Math.round((value + 1f));
                        return index < 9 ? ChartLabels.getWeekLabels()[index] : "";
                    case BY_DAY:
                        index = Math.round((value + 2f) / 2f);
                        return index < 14 ? ChartLabels.dayLabels[index] : "";
                }
                return "";
            }
        });

        // Both lists are cleared and replaced on every redraw, so no point from the previous load
        // remains.
        if(entries != null) entries.clear();
        entries = new ArrayList<>();
        if(records != null) records.clear();
        records = new ArrayList<>();
        Calendar currentTime = Calendar.getInstance();
        data.moveToFirst();
        do {
            // Joins the row's trimmed value, source and note with ";;;,;;;" into one string, while
            // sdf turns the timestamp into the period key that decides which rows collapse.
            String source = data.getString(data.getColumnIndex("Source"));
            String timestamp = data.getString(data.getColumnIndex("TimeStamp"));
            String value = data.getString(data.getColumnIndex("Value"));
            String note = data.getString(data.getColumnIndex("Note"));
            String realValue = value.trim() + ";;;,;;;" + source + ";;;,;;;" + note;
            currentTime.setTimeInMillis(Long.parseLong(timestamp));
            String formattedDate = sdf.format(currentTime.getTime());
            if(records.size() == 0) {
                records.add(new ImmutableTriple(formattedDate, timestamp, realValue));
            } else {
                // keep only the latest record of each period
                String curDate = (String) ((ImmutableTriple) records.get(records.size() - 1)).left;
                // Compares only with the last kept record, so rows collapse only when equal
                // periods are adjacent in cursor order, and the later row replaces the earlier
                // one. With BY_DAY, rows at 09:10 and then 09:40 on the same day share the hour-09
                // key and leave one record timestamped 09:40.
                if(curDate.equalsIgnoreCase(formattedDate)) {
                    records.remove(records.size() - 1);
                    records.add(new ImmutableTriple(formattedDate, timestamp, realValue));
                }
                else {
                    records.add(new ImmutableTriple(formattedDate, timestamp, realValue));
                }
            }
        } while (data.moveToNext());

        for (ImmutableTriple entry : records) {
            int id = -1;
            // The x position is the hour (0-23) for BY_DAY, the day of week minus one for BY_WEEK
            // (Sunday 0 to Saturday 6), the day of month minus one for BY_MONTH (0-30), and the
            // zero-based month (0-11) for any other duration.
            if (durationType == DurationType.BY_DAY) {
                currentTime.setTimeInMillis(Long.parseLong((String) entry.middle));
                id = currentTime.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                currentTime.setTimeInMillis(Long.parseLong((String) entry.middle));
                id = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                currentTime.setTimeInMillis(Long.parseLong((String) entry.middle));
                id = currentTime.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                currentTime.setTimeInMillis(Long.parseLong((String) entry.middle));
                id = currentTime.get(Calendar.MONTH);
            }
            float chartId = (float) id;
            String[] dataContent = ((String) entry.right).split(";;;,;;;", -1);
            // An empty value becomes 0 so that Float.valueOf gets a number; the entry's data keeps
            // the timestamp text so onValueSelected can find its record.
            if (dataContent[0].equals(""))
                dataContent[0] = "0";
            Entry etry = new Entry(chartId, Float.valueOf(dataContent[0]));
            etry.setData(entry.middle);
            entries.add(etry);
        }
        // The dataset is drawn only when it has points; otherwise the method returns false, and
        // onLoadFinished hides the chart.
        if (entries != null && entries.size() > 0) {
            LineDataSet set1 = new LineDataSet(entries, "");
            set1.setDrawCircles(true);
            set1.setColor(getResources().getColor(R.color.phr_red));
            set1.setCircleColor(getResources().getColor(R.color.phr_red));
            set1.setCircleRadius(4);
            set1.setCircleHoleColor(getResources().getColor(R.color.phr_red));
            set1.setCircleHoleRadius(2);
            set1.setLineWidth(2);
            set1.setDrawValues(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData lineData = new LineData(dataSets);

            chart.setData(lineData);
            chart.invalidate();
            return true;
        }
        return false;
    }

    private void findViews() {
        chart = (LineChart) rootView.findViewById(R.id.chart);
        loading = (RotateLoading) rootView.findViewById(R.id.loading);
    }

    private void setupChart() {
        // Zoom, scale, drag and double-tap are turned off, so the fixed x range set per duration
        // in populateChart stays in view; only the left y-axis is shown.
        chart.setPinchZoom(false);

        // set an alternative background color
        chart.setBackgroundColor(getResources().getColor(R.color.phr_gray3));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.grid_color));
        xAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.grid_color));
        xAxis.setGridColor(getResources().getColor(R.color.grid_color));
        xAxis.enableGridDashedLine(10f, 10f, 0f);


        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextColor(getResources().getColor(R.color.grid_color));
        yAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        yAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(getResources().getColor(R.color.grid_color));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setAxisLineColor(getResources().getColor(R.color.grid_color));
        yAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(false);

        // Registers this fragment so that a tapped point reaches onValueSelected.
        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            tag = bundle.getString("tag");
            // The "by" index goes through DurationType.fromIndex; "start" and "end" default to 0
            // when the bundle lacks them.
            durationType = DurationType.fromIndex(bundle.getInt("by"));
            startTime = bundle.getLong("start");
            endTime = bundle.getLong("end");
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(startTime);
            // getActualMaximum(DATE) gives the length of the month holding startTime, for example
            // 28 for a February outside a leap year.
            maxDayOfMonth = currentTime.getActualMaximum(Calendar.DATE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found before setupChart configures the chart, and the chart must be
        // set up before reloadChart can deliver data to populateChart.
        findViews();
        setupChart();
        reloadChart();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "HeartbeatChartFragment onCreateLoader id:" + id);
        // Serves only id 1001, querying by device name, tag and both range bounds as decimal
        // strings; any other id gets null.
        if (id == 1001) {
            String accessKey = HealthSettings.getInstance().getDeviceName();
            return CursorLoaderFactory.getInstance().createPhrDataLoader(accessKey, tag, startTime + "", endTime + "");
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "HeartbeatChartFragment onLoadFinished cursor count:" + (data != null ? data.getCount() : null));
        if (loader.getId() == 1001) {
            // An empty cursor hides the chart but stops the spinner only if the remote query has
            // already succeeded; otherwise the spinner keeps running until that event or the
            // 25-second fallback. A closed cursor is skipped.
            if(data != null && data.getCount() <= 0) {
                chart.setVisibility(View.INVISIBLE);
                if(queryDone) stopLoading();
            }
            if (data != null && !data.isClosed() && data.getCount() > 0) {
                if (populateChart(data))
                    chart.setVisibility(View.VISIBLE);
                else
                    chart.setVisibility(View.INVISIBLE);
                stopLoading();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public int getLayoutId() {
        if(AppUtils.isTablet())
            return R.layout.fragment_record_bilirubin_chart;
        else
            return R.layout.fragment_record_bilirubin_chart_phone;
    }

    @Override
    public void reloadForDuration(DurationType durationType, long startTime, long endTime) {
        // Called through RecordDataFragment.DurationListener; it stores the new range, recomputes
        // the month length from the new start, then restarts the load.
        this.durationType = durationType;
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(startTime);
        maxDayOfMonth = currentTime.getActualMaximum(Calendar.DATE);

        reloadChart();
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Only a successful ACCESS_PHR_DATA_BY_DATE finish counts; a failure leaves queryDone and
        // the spinner unchanged.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if (event.success) {
                queryDone = true;
                stopLoading();
            }
        }
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder holder) {
        // Reacts only to a StringHolder naming HeartbeatDetailFragment, restarting the spinner
        // with its 25-second fallback; no new load is started here.
        if (holder != null && StringUtils.isNotEmpty(holder.content)) {
            if (holder.content.equals(HeartbeatDetailFragment.class.getSimpleName())) {
                startLoading();
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_heartbeat_chart_click");

        // e.getData() is the timestamp text stored by populateChart; it is parsed again for the
        // "date" argument and matched against records to recover the value, source and note.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(Long.parseLong((String)e.getData()));
        String date = sdf.format(currentTime.getTime());

        Log.d("###", "onValueSelected Entry X:"  + sdf.format(currentTime.getTime()) + " Y:" + e.getY());

        Fragment fragment = new HeartbeatDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", date);
        bundle.putString("timestamp", (String) e.getData());
        // Values are added only for parts the split returns. The negative limit keeps trailing
        // empty strings, so "5;;;,;;;src;;;,;;;" gives ["5","src",""] and an empty "note" is added.
        for (ImmutableTriple record : records) {
            if(((String)record.middle).equalsIgnoreCase((String)e.getData())) {
                String[] dataContent = ((String) record.right).split(";;;,;;;", -1);
                bundle.putString("value", dataContent[0]);
                if(dataContent.length >= 2)
                    bundle.putString("source", dataContent[1]);
                if(dataContent.length >= 3)
                    bundle.putString("note", dataContent[2]);
                break;
            }
        }
        fragment.setArguments(bundle);
        // HBApplication.startTime is set just before the detail fragment is added to the main
        // activity's full-content area.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity)(getActivity())).addFullContentFragment(fragment);
        // The event name is that of the most recently drawn duration with "_record" appended.
        HBApplication.getInstance().logEvent(eventName + "_record");
    }

    @Override
    public void onNothingSelected() {

    }
}
