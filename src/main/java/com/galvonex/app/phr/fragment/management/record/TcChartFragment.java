/*
 * Charts one tag's records over a time window. Loader 1001 returns a cursor of rows, and
 * populateChart collapses them to one point per time slot and draws a line chart whose x-axis
 * layout depends on the duration type (day, week, month, year). The host changes the window
 * through reloadForDuration, which restarts the loader; onLoadFinished then populates the chart
 * and stops the spinner. Tapping a point looks up its cached triple and opens TcDetailFragment
 * with the value, source and note. Events delivered to the @Subscribe methods start or stop the
 * spinner, and a 25 s timer stops it if nothing else does.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import org.greenrobot.eventbus.Subscribe;
import app.session2.HealthSettings;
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

import app.model.ChartLabels;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TcChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    private LineChart chart;

    /**
     * Query parameters for loader 1001, set from the arguments and replaced by reloadForDuration;
     * they must be set before reloadData, because onCreateLoader reads them.
     */
    private String tag;
    private long startTime, endTime;
    private DurationType durationType = DurationType.BY_DAY;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    /**
     * Days in the month containing startTime, for example 28 for a start in a non-leap February.
     * It picks the month axis range and label set, and stays 30 when there are no arguments.
     */
    private int maxDay = 30;		// Max days for the reloaded data

    /**
     * One ImmutableTriple per chart point: slot title, timestamp string, and packed
     * "value;;;,;;;source;;;,;;;note". Rebuilt by populateChart and read by onValueSelected;
     * entries holds the matching chart Entry objects.
     */
    ArrayList triples = null;		//preload the entries for onValueSelected
    ArrayList entries = null;
    /**
     * Set by populateChart for each duration; onValueSelected appends "_record" to it.
     */
    String analyticsPrefix = "";
    /**
     * Becomes true after the first successful ACCESS_PHR_DATA_BY_DATE queue event, and decides
     * whether an empty load stops the spinner.
     */
    private boolean dataRequested = false;

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_chart_tablet;
        } else {
            return R.layout.fragment_chart;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        if (args != null) {
            tag = args.getString("tag");
            // "by" is an index converted with DurationType.fromIndex; "start" and "end" are epoch
            // milliseconds.
            durationType = DurationType.fromIndex(args.getInt("by"));
            startTime = args.getLong("start");
            endTime = args.getLong("end");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // findViews must run before setupChart, which uses chart; the load starts last so the
        // chart is configured before onLoadFinished can run.
        findViews();
        setupChart();
        // load data
        reloadData();
    }

    private void reloadData() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Runs on the main thread; restartLoader discards any previous loader 1001 and
                // calls onCreateLoader again with the current fields, so every range change
                // queries again.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading();
                        getLoaderManager().restartLoader(
                                1001, null, TcChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Schedules a spinner stop after delayMillis as a timeout. Each call increments
     * loadingGeneration, and the runnable stops the spinner only if it is still the latest:
     * showLoading at 0 s and at 10 s gives generations 1 and 2, so at 25 s the first sees 1 ≠ 2
     * and does nothing, and the second stops it at 35 s.
     */
    private void showLoadingDelayed(long delayMillis) {
        final int generation = ++loadingGeneration;
        // The Handler binds to the calling thread's looper; it is only called from runOnUiThread,
        // so the stop runs on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (loadingView != null && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delayMillis);
    }

    /**
     * Starts the spinner and arms a 25 s timeout, so the spinner stops even if no load result or
     * queue event arrives.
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
                        showLoadingDelayed(25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner at once without changing loadingGeneration, so a pending timeout still
     * runs later and calls stop again.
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
     * Precondition: the cursor must hold at least one row, because the do/while reads the first
     * row without checking moveToFirst; onLoadFinished calls this only when the count is above 0.
     * Returns true when entries were built.
     */
    private boolean populateChart(Cursor c) {
        // Axes are reset on every call because the duration type can change between loads; the y
        // minimum is then pinned at 0.
        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0f);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        DateFormat sdf = null;

        // Each case sets the slot-title pattern, the label count, the x range and the analytics
        // prefix. With a forced label count, labels are evenly spaced: BY_YEAR has 14 labels over
        // -1..12, which puts one label on each unit.
        switch (durationType) {
            case BY_YEAR:
                sdf = new SimpleDateFormat("yyyy/MM");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12f);

                analyticsPrefix = "hm_tc_year";
                break;

            // The x minimum is -2; the maximum is 28 when maxDay is 28, 30 when it is 29 or 30,
            // and 32 otherwise.
            case BY_MONTH:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2f);

                if(maxDay==28)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28f);
                }
                else if(maxDay==29)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                }
                else if(maxDay==30)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                }
                else
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32f);
                }

                analyticsPrefix = "hm_tc_month";
                break;

            case BY_WEEK:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7f);

                analyticsPrefix = "hm_tc_week";
                break;

            // 14 labels over -2..24 give a step of 2, placing labels at -2, 0, 2, …, 24.
            case BY_DAY:
                sdf = new SimpleDateFormat("yyyy/MM/dd HH");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24f);

                analyticsPrefix = "hm_tc_day";
                break;
        }

        if(analyticsPrefix.length()>0)
        {
            HBApplication.getInstance().logEvent(analyticsPrefix);
        }

        chart.getAxisLeft().setSpaceBottom(0f);

        // Maps an axis position to a label index. BY_DAY value 10 gives round(12/2) = 6, so
        // dayLabels[6], and -2 gives 0. BY_YEAR and BY_WEEK shift by 1, so -1 gives index 0. An
        // index past the label array returns "".
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String[] labels = null;
                switch(durationType) {
                    case BY_YEAR:
                        int valueInt = Math.round(value + 1);
                        labels = ChartLabels.getYearLabels();
                        if(valueInt>=14) {
                            return "";
                        }
                        return labels[valueInt];
                    case BY_MONTH:
                        // Same halving as BY_DAY: value 0 (day 1) gives round(2/2) = 1.
                        valueInt = Math.round((value + 2)/2);
                        if(maxDay==28) {
                            labels = ChartLabels.monthLabels28;
                        }
                        else if(maxDay==29) {
                            labels = ChartLabels.monthLabels29;
                        }
                        else if(maxDay==30) {
                            labels = ChartLabels.monthLabels30;
                        }
                        else {
                            labels = ChartLabels.monthLabels31;
                        }
                        if(valueInt>=labels.length) {
                            return "";
                        }
                        return labels[valueInt];
                    case BY_WEEK:
                        valueInt = Math.round(value + 1);
                        labels = ChartLabels.getWeekLabels();
                        if(valueInt>=9) {
                            return "";
                        }
                        return labels[valueInt];
                    case BY_DAY:
                        valueInt = Math.round((value + 2)/2);
                        labels = ChartLabels.dayLabels;
                        if(valueInt>=14) {
                            return "";
                        }
                        return labels[valueInt];
                }
                return "";
            }
        });

        // Both lists are cleared and replaced on each population, so no points survive from an
        // earlier range.
        if(entries!=null) {
            entries.clear();
        }
        entries = new ArrayList();

        if(triples!=null) {
            triples.clear();
        }
        triples = new ArrayList();

        Calendar calendar = Calendar.getInstance();

        c.moveToFirst();
        do {
            String source = c.getString(c.getColumnIndex("Source"));
            String timestampString = c.getString(c.getColumnIndex("TimeStamp"));
            String value = c.getString(c.getColumnIndex("Value"));
            String note = c.getString(c.getColumnIndex("Note"));
            // Value, source and note are joined with ";;;,;;;" so one string carries all three;
            // onValueSelected splits them back apart.
            value = value.trim() + ";;;,;;;" + source + ";;;,;;;" + note;
            calendar.setTimeInMillis(Long.parseLong(timestampString));
            Date date = calendar.getTime();
            // The title is the slot key: the duration's pattern makes all records in the same hour
            // (day view), day (week or month view) or month (year view) share one title.
            String title = sdf.format(date);
            if(triples.size()==0) {
                triples.add(new ImmutableTriple(title,timestampString,value));
            } else {
                // keep only the latest record per time slot
                if(((String)((ImmutableTriple)triples.get(triples.size()-1)).left).equalsIgnoreCase(title)) {
                    // Only the previous triple is compared, so merging covers only same-slot rows
                    // that are adjacent in cursor order, and the later row replaces the earlier.
                    // For example, in the day view rows at 09:05 then 09:40 leave one point from
                    // 09:40.
                    triples.remove(triples.size()-1);
                    triples.add(new ImmutableTriple(title,timestampString,value));
                } else {
                    triples.add(new ImmutableTriple(title,timestampString,value));
                }
            }
        } while (c.moveToNext());

        // x comes from each timestamp: the hour 0–23 in the day view, the day of the month minus 1
        // in the month view, and Calendar.MONTH 0–11 otherwise; the week view subtracts 1 from
        // DAY_OF_WEEK, so Sunday is 0 and Saturday is 6.
        for (Object obj : triples) {
            ImmutableTriple pair = (ImmutableTriple)obj;
            float x;
            if(durationType==DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong((String)pair.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if(durationType==DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String)pair.middle));
                // Sunday = 1, Monday = 2, ...
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if(durationType==DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong((String)pair.middle));
                // Start from 1 currently
                x = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                calendar.setTimeInMillis(Long.parseLong((String)pair.middle));
                x = calendar.get(Calendar.MONTH);
            }
            float y;
            // A limit of -1 keeps trailing empty fields. An empty value is plotted as 0, and
            // non-numeric text throws NumberFormatException.
            String[] strArray = ((String)pair.right).split(";;;,;;;", -1);
            if(strArray[0].equals("")) {
                strArray[0] = "0";
            }
            y = Float.valueOf(strArray[0]);
            Entry entry = new Entry(x, y);
            // The timestamp string is stored as entry data so a tap can be matched back to its
            // triple.
            entry.setData(pair.middle);
            entries.add(entry);
        }

        if (entries.size() > 0) {
            // A single dataset with filled circles and no value labels.
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawCircles(true);
            set.setColor(getResources().getColor(R.color.color_56bbf4));
            set.setCircleColor(getResources().getColor(R.color.color_56bbf4));
            set.setCircleRadius(4f);
            set.setCircleHoleColor(getResources().getColor(R.color.color_56bbf4));
            set.setCircleHoleRadius(2f);
            set.setLineWidth(2f);
            set.setDrawValues(false);
            ArrayList<ILineDataSet> sets = new ArrayList<>();
            sets.add(set);
            LineData data = new LineData(sets);

            chart.setData(data);

            chart.invalidate();
            return true;
        } else {
            return false;
        }
    }

    private void findViews() {
        // Both ids must exist in the phone and tablet chart layouts.
        chart = (LineChart) rootView.findViewById(R.id.chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.rotate_loading);
    }

    private void setupChart() {
        // Zoom, drag and double-tap are all off, so the x range stays fixed to the layout set for
        // the duration.
        chart.setPinchZoom(false);
        chart.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        //the grip background color only takes effect if enabled.
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        //Chart Border lines indicating the min and max values of the chart.
        chart.setDrawBorders(false);
        //disable scaling user interaction
        chart.setScaleEnabled(false);
        //disable dragging user interaction
        chart.setDragEnabled(false);
        //disable double tab zooming
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.color_707070));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.color_707070));
        xAxis.setGridColor(getResources().getColor(R.color.color_707070));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextColor(getResources().getColor(R.color.color_707070));
        yAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        yAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(getResources().getColor(R.color.color_707070));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setAxisLineColor(getResources().getColor(R.color.color_707070));
        yAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left y axis is shown.
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        chart.getLegend().setEnabled(false);
        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 1001 is handled. Its query takes the device name as the first argument plus the
        // tag, start and end as decimal strings; any other id returns null.
        Log.d("###", "TcChartFragment onCreateLoader id:" + id);
        switch (id) {
            case 1001:
                String accessToken = HealthSettings.getInstance().getDeviceName();
                return CursorLoaderFactory.getInstance().createPhrDataLoader(
                        accessToken, tag, "" + startTime, "" + endTime);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor c) {
        Log.d("###", "TcChartFragment onLoadFinished cursor count:" + (c!=null ? Integer.valueOf(c.getCount()) : null));
        switch (loader.getId()) {
            case 1001:
                // An empty result hides the chart. The spinner stops here only after a successful
                // queue event has set dataRequested; otherwise it runs until onQueueFinished or
                // the 25 s timeout. A null cursor changes nothing.
                if(c!=null && c.getCount()<=0) {
                    chart.setVisibility(View.INVISIBLE);

                    if(dataRequested) {
                        hideLoading();
                    }
                }

                // Closed cursors are skipped; the spinner stops whatever populateChart returns.
                if (c != null && !c.isClosed() && c.getCount() > 0) {
                    if (populateChart(c)) {
                        chart.setVisibility(View.VISIBLE);
                    } else {
                        chart.setVisibility(View.INVISIBLE);
                    }
                    hideLoading();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void reloadForDuration(DurationType durationType, long startTime, long endTime) {
        this.durationType = durationType;
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        reloadData();
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder event)
    {
        if(event!=null) {
            // Starts the spinner when the posted name is TcDetailFragment's; onQueueFinished or
            // the timeout then stops it. Null or empty content is ignored.
            if(StringUtils.isNotEmpty(event.content) && event.content.equals(TcDetailFragment.class.getSimpleName()))
            {
                showLoading();
            }
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event)
    {
        // Reacts only to successful ACCESS_PHR_DATA_BY_DATE events; a failed one leaves the
        // spinner to the timeout.
        if(event.queueType==QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if(event.success) {
                dataRequested = true;
                hideLoading();
            }
        }
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight)
    {
        HBApplication.getInstance().logEvent("hm_hb_chart_click");

        // The date is sent down to seconds, formatted in the device's default locale.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        String timestamp = (String)entry.getData();
        calendar.setTimeInMillis(Long.parseLong(timestamp));

        Log.d("###", "onValueSelected Entry X:" + sdf.format(calendar.getTime()) + " Y:" + entry.getY());

        Fragment fragment = new TcDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", sdf.format(calendar.getTime()));
        bundle.putString("timestamp", (String)entry.getData());
        // value, source and note come from the first triple whose timestamp matches ignoring case;
        // if none matches, those keys stay absent, and source and note are added only when the
        // split produced that many fields.
        for (Object obj : triples) {
            ImmutableTriple pair = (ImmutableTriple)obj;
            if(((String) pair.middle).equalsIgnoreCase(timestamp)) {
                String value = (String)pair.right;
                String[] strArray = value.split(";;;,;;;", -1);
                bundle.putString("value", strArray[0]);
                if(strArray.length>=2) {
                    bundle.putString("source", strArray[1]);
                }
                if(strArray.length>=3) {
                    bundle.putString("note", strArray[2]);
                }
                break;
            }
        }

        fragment.setArguments(bundle);

        // The host must be MainActivity, or the cast throws ClassCastException.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity) getActivity()).addFullContentFragment(fragment);
        // For example "hm_tc_day_record" in the day view.
        String param = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(param);
    }

    @Override
    public void onNothingSelected() {
    }
}
