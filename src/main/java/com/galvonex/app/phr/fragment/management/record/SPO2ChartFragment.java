/*
 * Shows blood-oxygen (SpO2) and pulse readings for one day, week, month or year as a two-line
 * chart, and opens a detail screen when a point is tapped. Loading goes onViewCreated or
 * reloadForDuration, then reloadData, then the loader with id 1001 built in onCreateLoader, then
 * onLoadFinished, then populateChart. populateChart keeps one reading per time slot in the triple
 * lists and turns them into chart entries. onValueSelected reads those same triple lists to fill
 * the detail arguments. A spinner runs during each load. It stops when rows arrive, when a
 * successful PHR-data queue event is received, or after a 25-second delayed stop.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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
import app.session2.HealthSettings;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own duration listener, its own loader callback and its own chart-tap
 * listener, so all three paths share the fields below.
 */
public class SPO2ChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor>,
            OnChartValueSelectedListener {

    /**
     * Looked up in findViews and styled in setupChart. Both run in onViewCreated before any data
     * load starts.
     */
    private LineChart chart;

    /**
     * Comes from the "tag" argument. It goes unchanged to the data loader and to the detail
     * fragment's arguments.
     */
    private String tag;
    /**
     * Selects the slot formatter, the axis range and the label mapping in populateChart. It starts
     * as BY_DAY until arguments or reloadForDuration replace it.
     */
    private DurationType durationType = DurationType.BY_DAY;
    /**
     * Start and end of the queried range in milliseconds. onCreateLoader sends them to the loader
     * as decimal strings.
     */
    private long start;
    private long end;
    /**
     * Number of days in the month that contains start, from Calendar.getActualMaximum. In BY_MONTH
     * it picks the label array and the x-axis maximum.
     */
    private int monthLength = 30;

    /**
     * Raw (ImmutableTriple) elements are (formatted slot, timestamp string in milliseconds, value
     * string). The matching Entry lists hold the chart points built from them.
     */
    ArrayList spo2Triples = null;
    ArrayList spo2Entries = null;
    ArrayList pulseTriples = null;
    ArrayList pulseEntries = null;

    /**
     * Set by populateChart for each duration. onValueSelected reuses it to build the "_record"
     * analytics key.
     */
    String chartPrefix = "";
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    /**
     * Becomes true after a successful ACCESS_PHR_DATA_BY_DATE queue event. After that, an empty
     * load result stops the spinner at once instead of waiting for the timeout.
     */
    private boolean dataReady =false;


    /**
     * Empties each old list and then swaps in a new one, so every populateChart pass starts from
     * four fresh lists.
     */
    private void clearTriples(){
        if(spo2Entries !=null)
            spo2Entries.clear();
        spo2Entries = new ArrayList();

        if(spo2Triples !=null)
            spo2Triples.clear();
        spo2Triples = new ArrayList();

        if(pulseEntries !=null)
            pulseEntries.clear();
        pulseEntries = new ArrayList();

        if(pulseTriples !=null)
            pulseTriples.clear();
        pulseTriples = new ArrayList();

    }


    @Override
    public int getLayoutId() {
        // Picks the tablet or phone layout resource for this chart screen.
        if (AppUtils.isTablet()) {
            return 2131493205;
        } else {
            return 2131493204;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound and the chart set up before reloadData, because onLoadFinished
        // writes to both.
        findViews();
        setupChart();

        reloadData();
    }



    @Override
    public void reloadForDuration(DurationType durationType, long start, long end) {
        this.durationType = durationType;
        this.start = start;
        this.end = end;

        // Recomputes the month length for the new start. For example, a start inside a 30-day
        // month gives 30, which BY_MONTH uses for its labels.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        monthLength =calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        reloadData();
    }

    /**
     * Waits until an activity is attached, then on the UI thread starts the spinner and restarts
     * loader 1001. Restarting drops the earlier cursor, so onCreateLoader runs again with the
     * current tag, start and end.
     */
    private void reloadData() {

        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(final FragmentActivity activity) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading();

                        getLoaderManager().restartLoader(1001, null, SPO2ChartFragment.this);
                    }
                });
            }
        });

    }

    /**
     * Posts a stop after time milliseconds. The generation check means a newer call cancels the
     * effect of older pending stops. hideLoading does not change the generation.
     */
    private void hideLoadingAfter(long time){
        final int generation = ++loadingGeneration;

        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                if(loadingView!=null && generation == loadingGeneration)
                    loadingView.stop();

            }
        }, time);
    }

    /**
     * Each call starts the spinner and schedules a 25-second fallback stop. Repeated calls are
     * allowed because only the newest fallback acts.
     */
    private void showLoading(){
        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(final FragmentActivity activity) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(loadingView!=null)
                            loadingView.start();

                        // stop the spinner anyway if no result arrives in time
                        hideLoadingAfter(25000);
                    }
                });
            }
        });

    }

    /**
     * Stops the spinner at once on the UI thread, once an activity is available.
     */
    private void hideLoading(){
        runWhenActivityReady(new ActivityCallback() {

            @Override
            public void onActivityReady(final FragmentActivity activity) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(loadingView!=null)
                            loadingView.stop();


                    }
                });
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle bundle = getArguments();


        // Without arguments the defaults stay: BY_DAY, start and end 0, and a monthLength of 30.
        if(bundle!=null){
            tag = bundle.getString("tag");
            durationType = DurationType.fromIndex(bundle.getInt("by"));
            start = bundle.getLong("start");
            end = bundle.getLong("end");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(start);
            monthLength =calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }



    }



    /**
     * rootView must already be inflated. This runs from onViewCreated.
     */
    private void findViews(){
        chart = (LineChart) rootView.findViewById(2131296660);

        loadingView = (RotateLoading) rootView.findViewById(2131297899);

    }

    private void setupChart(){
        chart.setPinchZoom(false);

        chart.setBackgroundColor(getResources().getColor(
                2131099736));

        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        chart.setDrawBorders(false);

        // Zoom, drag and double-tap zoom are off, so the fixed axis range set in populateChart
        // stays in view.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);

        chart.setExtraBottomOffset(4f);

        XAxis x = chart.getXAxis();
        x.setTextColor(getResources().getColor(2131099792));
        x.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        x.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawAxisLine(false);
        x.setDrawGridLines(true);
        x.setAxisLineColor(getResources().getColor(
                2131099792));
        x.setGridColor(getResources().getColor(2131099792));
        x.enableGridDashedLine(10f, 10f, 0f);


        YAxis y = chart.getAxisLeft();
        y.setTextColor(getResources().getColor(2131099792));
        y.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        y.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        y.setDrawAxisLine(false);
        y.setDrawGridLines(true);
        y.setGridColor(getResources().getColor(2131099792));
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setAxisLineColor(getResources().getColor(
                2131099792));



        y.enableGridDashedLine(10f, 10f, 0f);

        // Only the left axis shows values, so the right one is hidden entirely.
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);
        yRight.setDrawAxisLine(false);
        yRight.setDrawGridLines(false);


        Legend legend = chart.getLegend();
        legend.setEnabled(false);


        // Tapping a point calls onValueSelected below.
        chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Opens the detail screen for the tapped point. The entry's data is the raw timestamp string
     * set in populateChart. It is used to format the date and to find the matching SpO2 and pulse
     * triples by their middle element.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_bo_chart_click");
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Calendar calendar = Calendar.getInstance();
        // The string holds milliseconds, so parseLong gives the exact time of the kept reading.
        calendar.setTimeInMillis(Long.parseLong((String) e.getData()));
        Log.d("###", "onValueSelected Entry X:" + formatter.format(calendar.getTime()) + " Y:" + e.getY());
        Fragment f = new SPO2DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", formatter.format(calendar.getTime()));
        bundle.putString("timestamp", (String) e.getData());
        for (ImmutableTriple triple : (ArrayList<ImmutableTriple>) spo2Triples) {
            if (((String) triple.middle).equalsIgnoreCase((String) e.getData())) {
                // split drops trailing empty strings. For example, "98;;;,;;;;;;,;;;" (empty
                // source and note) gives just ["98"]. The length checks keep source and note out
                // of the bundle in that case.
                String[] list_spo2 = ((String) triple.right).split(";;;,;;;");
                bundle.putString("spo2", list_spo2[0]);
                if (list_spo2.length >= 2) {
                    bundle.putString("source", list_spo2[1]);
                }
                if (list_spo2.length >= 3) {
                    bundle.putString("note", list_spo2[2]);
                }
                break;

            }
        }
        // Pulse triples use the same timestamp as their SpO2 twin, so the same match finds the
        // paired pulse value.
        for (ImmutableTriple triple : (ArrayList<ImmutableTriple>) pulseTriples) {
            if (((String) triple.middle).equalsIgnoreCase((String) e.getData())) {

                bundle.putString("pulse", (String) triple.right);
                break;
            }
        }

        f.setArguments(bundle);
        HBApplication.startTime = java.lang.System.currentTimeMillis();
        ((MainActivity) getActivity()).addFullContentFragment(f);

        // chartPrefix still holds the duration from the last populateChart, for example
        // "hm_bo_week_record".
        String alternativeKey = chartPrefix + "_record";
        HBApplication.getInstance().logEvent(alternativeKey);
    }

    /**
     * Only id 1001 is handled. Any other id gets null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Log.d("###", "SPO2ChartFragment onCreateLoader id:" + id);
        switch (id) {
            case 1001: {

                // The device name from settings and this fragment's tag and range select which
                // rows the loader reads.
                String deviceId = HealthSettings.getInstance().getDeviceName();
                return CursorLoaderFactory.getInstance().createPhrDataLoader(deviceId, this.tag, "" + this.start, "" + this.end);

            }

            default:
                return null;
        }
    }

    /**
     * Returns true only when at least one entry was built, and onLoadFinished uses that to set
     * chart visibility. It must be called with a cursor holding at least one row, because the
     * do-while reads the first row without checking.
     */
    private boolean populateChart(Cursor cursor) {

        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        // Resets earlier limits so each duration starts from a clean axis. The left axis is pinned
        // at 0.
        chart.getAxisLeft().setAxisMinimum(0);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();
        SimpleDateFormat formatter = null;
        // Each duration sets the slot formatter used to merge readings, and a forced label count
        // and axis range. In BY_DAY, 14 labels from -2 to 24 land every 2 units (26 / 13), at -2,
        // 0, 2 and so on up to 24.
        switch (durationType) {
            case BY_DAY:
                formatter = new SimpleDateFormat("yyyy/MM/dd HH");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2);
                chart.getXAxis().setAxisMaximum(24);

                chartPrefix = "hm_bo_day";
                break;
            case BY_WEEK:
                formatter = new SimpleDateFormat("yyyy/MM/dd");

                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(7);


                chartPrefix = "hm_bo_week";
                break;
            case BY_MONTH:
                formatter = new SimpleDateFormat("yyyy/MM/dd");

                chart.getXAxis().setAxisMinimum(-2);
                if (monthLength == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28);
                } else if (monthLength == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else if (monthLength == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32);
                }
                chartPrefix = "hm_bo_month";
                break;
            case BY_YEAR:
                formatter = new SimpleDateFormat("yyyy/MM");

                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(12);


                chartPrefix = "hm_bo_year";
                break;
            default:
                break;
        }
        // An empty prefix means no duration matched, so no view event is logged.
        if (chartPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(chartPrefix);
        }
        chart.getAxisLeft().setSpaceBottom(0f);
        // Maps an x value back to a label index that matches the forced label positions set above.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                switch (durationType) {
                    case BY_YEAR: {
                        // BY_YEAR labels sit at -1 through 12, so value + 1 gives indices 0 to 13.
                        // For example, x = 0 (January) reads labels[1].
                        int index = (int) Math.round(value + 1);
                        String[] labels = ChartLabels.getYearLabels();
                        if (index >= 14) {
                            return "";
                        } else {
                            return labels[index];
                        }
                    }

                    case BY_MONTH: {
                        // Month labels are read every two units from -2. For example, value 6
                        // gives (6 + 2) / 2 = 4.
                        int index = (int) Math.round((value + 2) / 2);
                        String[] labels;
                        if (monthLength == 28) {
                            labels = ChartLabels.monthLabels28;
                        } else if (monthLength == 29) {
                            labels = ChartLabels.monthLabels29;
                        } else if (monthLength == 30) {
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

                    case BY_WEEK: {
                        int index = (int) Math.round(value + 1);
                        String[] labels = ChartLabels.getWeekLabels();
                        if (index >= 9) {
                            return "";
                        } else {
                            return labels[index];
                        }
                    }

                    case BY_DAY: {
                        // Labels at -2, 0, …, 24 map to indices 0 to 13. For example, hour 10
                        // gives (10 + 2) / 2 = 6.
                        int index = (int) Math.round((value+2) / 2);
                        if (index >= 14) {
                            return "";
                        } else {
                            return ChartLabels.dayLabels[index];
                        }
                    }
                    default:
                        return "";
                }
            }
        });


        // The triples are rebuilt for every load, so onValueSelected only sees the current range.
        clearTriples();
        SimpleDateFormat timeFormatter = formatter;
        final Calendar calendar = Calendar.getInstance();


        // A row whose value does not split into exactly two parts is skipped. continue in a
        // do-while still moves the cursor on through the loop condition.
        cursor.moveToFirst();

        do {

            String time = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            String value = cursor.getString(cursor.getColumnIndex("Value"));
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            String note = cursor.getString(cursor.getColumnIndex("Note"));

            // value holds "spo2|pulse"
            String split = Pattern.quote("|");
            String[] spo2_pulse = value.split(split);

            // Rows without exactly one "|" split cannot give both readings, so they are left out
            // of both lists.
            if (spo2_pulse.length != 2)
                continue;

            // spo2 value, source and note joined with the ";;;,;;;" separator
            String spo2 = spo2_pulse[0] + ";;;,;;;" + StringUtils.defaultString(source) + ";;;,;;;" + StringUtils.defaultString(note);
            String pulse = spo2_pulse[1];

            calendar.setTimeInMillis(Long.parseLong(time));
            String formattedTime = timeFormatter.format(calendar.getTime());

            // only the latest record per time slot is kept
            if (spo2Triples.size() == 0) {
                spo2Triples.add(new ImmutableTriple(formattedTime, time, spo2));
                pulseTriples.add(new ImmutableTriple(formattedTime, time, pulse));

            } else {

                // The slot is compared only with the last kept triple, so merging depends on rows
                // of the same slot being adjacent in the cursor. For example, in BY_DAY, readings
                // at 09:10 and 09:45 share one hour string, and the later row replaces the earlier
                // one.
                if (((String) ((ImmutableTriple) spo2Triples.get(spo2Triples.size() - 1)).left).equalsIgnoreCase(formattedTime)) {

                    spo2Triples.remove(spo2Triples.size() - 1);
                    spo2Triples.add(new ImmutableTriple(formattedTime, time, spo2));
                    pulseTriples.remove(pulseTriples.size() - 1);
                    pulseTriples.add(new ImmutableTriple(formattedTime, time, pulse));

                } else {
                    spo2Triples.add(new ImmutableTriple(formattedTime, time, spo2));
                    pulseTriples.add(new ImmutableTriple(formattedTime, time, pulse));

                }
            }


        } while (cursor.moveToNext());

        // x is the position inside the range: hour 0–23 for BY_DAY, 0 (Sunday) to 6 for BY_WEEK,
        // and day of month minus 1 for BY_MONTH.
        for (ImmutableTriple triple : (ArrayList<ImmutableTriple>) spo2Triples) {

            int x = 1;
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);

            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            } else if (durationType != DurationType.BY_MONTH) {
                // This branch covers BY_YEAR and any other non-month duration. Calendar.MONTH is
                // zero-based, so January gives x = 0.
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.MONTH);

            } else {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = (int) (calendar.get(Calendar.DAY_OF_MONTH) - 1);
            }

            String triple_right = (String) triple.right;

            String[] list_spo2 = triple_right.split(";;;,;;;");
            // Only the first part is plotted. Source and note travel in the same string to reach
            // onValueSelected.
            float input = Float.valueOf(list_spo2[0]);

            Entry entry = new Entry(x, input);
            // Storing the raw timestamp on the entry is how a tap finds its triple again.
            entry.setData(triple.middle);
            spo2Entries.add(entry);

        }


        for (ImmutableTriple triple : (ArrayList<ImmutableTriple>) pulseTriples) {
            int x = 1;
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);

            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            } else if (durationType != DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = calendar.get(Calendar.MONTH);


            } else {
                calendar.setTimeInMillis(Long.parseLong((String) triple.middle));
                x = (int) (calendar.get(Calendar.DAY_OF_MONTH) - 1);


            }


            // Pulse entries mirror the SpO2 ones with the same x and timestamp. That keeps the two
            // lines aligned.
            Entry entry = new Entry(x, Float.valueOf((String) triple.right));
            entry.setData(triple.middle);
            pulseEntries.add(entry);

        }


        // When neither list has entries, the method returns before setData, so the chart keeps
        // whatever it showed before.
        if (spo2Entries.size() > 0 || pulseEntries.size() > 0) {

        } else {

            return false;
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        if (spo2Entries.size() > 0) {


            LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(spo2Entries, "");
            set1.setDrawCircles(true);
            set1.setColor(getResources().getColor(
                    2131099800));
            set1.setCircleColor(getResources().getColor(
                    2131099800));
            set1.setCircleRadius(4f);
            set1.setCircleHoleColor(getResources().getColor(
                    2131099800));
            set1.setCircleHoleRadius(2f);
            set1.setLineWidth(2f);
            set1.setDrawValues(false);

            dataSets.add(set1);

        }
        if (pulseEntries.size() > 0) {
            LineDataSet set3;

            set3 = new LineDataSet(pulseEntries, "");
            set3.setDrawCircles(true);
            set3.setColor(getResources().getColor(
                    2131099799));
            set3.setCircleColor(getResources().getColor(
                    2131099799));
            set3.setCircleRadius(4f);
            set3.setCircleHoleColor(getResources().getColor(
                    2131099799));
            set3.setCircleHoleRadius(2f);
            set3.setLineWidth(2f);
            set3.setDrawValues(false);
            dataSets.add(set3);


        }


        // Each non-empty list adds one styled line. SpO2 comes first when both exist.
        LineData data = new LineData(dataSets);


        chart.setData(data);
        chart.invalidate();


        return true;
    }

    /**
     * Only loader 1001 is handled. Empty and non-empty results take separate branches.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        Log.d("###", "SPO2ChartFragment onLoadFinished cursor count:" + (cursor !=null? cursor.getCount(): null));
        switch (loader.getId()) {
            case 1001: {
                // With no rows, the chart is hidden. The spinner stops now only if the queue
                // already reported success. Otherwise the queue event or the 25-second fallback
                // stops it.
                if (cursor!=null && cursor.getCount() <= 0) {
                    chart.setVisibility(View.INVISIBLE);
                    if(dataReady)
                        hideLoading();
                }

                // A closed cursor is not read. In that case the chart and spinner are left as they
                // were.
                if(cursor!=null && !cursor.isClosed() && cursor.getCount() > 0){
                    if (populateChart(cursor)) {
                        chart.setVisibility(View.VISIBLE);
                    } else {
                        chart.setVisibility(View.INVISIBLE);
                    }

                    hideLoading();
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Marks data as ready after a successful ACCESS_PHR_DATA_BY_DATE queue run and stops the
     * spinner. Events of other queue types, and failed runs, are ignored.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {

        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE &&  event.success) {
            dataReady = true;
            hideLoading();
        }

    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder fragmentPopBackStackEvent) {


        // Only a pop event whose content is the detail fragment's simple name acts. It restarts
        // the spinner with its 25-second fallback, and no new load is started here.
        if(fragmentPopBackStackEvent!=null && StringUtils.isNotEmpty(fragmentPopBackStackEvent.content) && fragmentPopBackStackEvent.content.equals(SPO2DetailFragment.class.getSimpleName())){
            showLoading();
        }
    }

}
