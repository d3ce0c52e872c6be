/*
 * Draws a line chart of urine records for a day, week, month or year window and opens a detail
 * screen when a point is tapped. Arguments or reloadForDuration set the window and tag, then
 * reloadData restarts loader 1001 on the UI thread. When that loader finishes, onLoadFinished
 * hands a non-empty cursor to populateChart. populateChart buckets rows by a date string, keeps
 * one row per bucket in records, maps each to an x index and builds the data set. onValueSelected
 * looks the tapped point's timestamp up in records to fill the detail fragment's arguments. A
 * spinner starts with each reload and stops on data, on a successful ACCESS_PHR_DATA_BY_DATE queue
 * event, or after 25 seconds.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.model.ChartLabels;
import app.session2.HealthSettings;
import app.util.AppUtils;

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
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class UrineChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    private LineChart chart;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    /**
     * Used both as the loader filter and as the "tag" argument passed to the detail fragment.
     */
    private String tag;
    private DurationType durationType = DurationType.BY_DAY;
    private long startTime;
    private long endTime;
    /**
     * Number of days in the month containing startTime, from 28 to 31; it picks the month label
     * set and axis maximum. It stays 30 until arguments or reloadForDuration set it.
     */
    private int dayCount = 30;
    /**
     * ImmutableTriple entries of (bucket key, timestamp string, packed value string), in cursor
     * order; onValueSelected searches this list by timestamp.
     */
    ArrayList records = null;
    ArrayList entries = null;
    /**
     * Set by populateChart for the current duration and reused by onValueSelected, so it is empty
     * before the first chart is drawn.
     */
    String analyticsPrefix = "";
    /**
     * Becomes true after the first successful ACCESS_PHR_DATA_BY_DATE queue event; until then an
     * empty cursor leaves the spinner running.
     */
    private boolean dataRequested = false;

    public UrineChartFragment() {
    }

    /**
     * Starts the spinner, then restarts loader 1001 so the current tag and window are queried
     * again instead of reusing an earlier loader's result.
     */
    private void reloadData() {
        this.runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        UrineChartFragment.this.showLoading();
                        UrineChartFragment.this.getLoaderManager().restartLoader(1001, (Bundle) null, UrineChartFragment.this);
                    }
                };
                activity.runOnUiThread(runnableCode);
            }
        });
    }

    /**
     * Each call claims a new generation number, and its timer stops the spinner only if no later
     * call has claimed one since. Example: two reloads give generations 1 and 2, so the first
     * timeout sees 1 != 2 and does nothing. The Handler binds to the calling thread's looper;
     * showLoading calls this from a UI-thread runnable.
     */
    private void hideLoadingDelayed(long delay) {
        final int generation = ++loadingGeneration;
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UrineChartFragment.this.loadingView != null && generation == loadingGeneration) {
                    UrineChartFragment.this.loadingView.stop();
                }

            }
        }, delay);
    }

    private void showLoading() {
        this.runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        if (UrineChartFragment.this.loadingView != null) {
                            UrineChartFragment.this.loadingView.start();
                        }

                        // Safety timeout in case no data arrives.
                        UrineChartFragment.this.hideLoadingDelayed(25000L);
                    }
                };
                activity.runOnUiThread(runnableCode);
            }
        });
    }

    private void hideLoading() {
        this.runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        if (UrineChartFragment.this.loadingView != null) {
                            UrineChartFragment.this.loadingView.stop();
                        }

                    }
                };
                activity.runOnUiThread(runnableCode);
            }
        });
    }

    /**
     * Returns true only when at least one entry was built; the caller guarantees the cursor has
     * rows, so the do-while can read the first row before moving on.
     */
    private boolean populateChart(Cursor cursor) {
        this.chart.resetTracking();
        this.chart.getAxisLeft().resetAxisMinimum();
        this.chart.getAxisLeft().setAxisMinimum(0.0F);
        this.chart.getXAxis().resetAxisMaximum();
        this.chart.getXAxis().resetAxisMinimum();
        DateFormat sdf = null;
        switch(this.durationType) {
            case BY_DAY:
                sdf = new SimpleDateFormat("yyyy/MM/dd HH");
                // Forcing 14 evenly spaced labels from -2 to 24 places them 2 apart at -2, 0, 2
                // and so on up to 24; the formatter's (value + 2) / 2 turns these into label
                // indexes 0 to 13.
                this.chart.getXAxis().setLabelCount(14, true);
                this.chart.getXAxis().setAxisMinimum(-2.0F);
                this.chart.getXAxis().setAxisMaximum(24.0F);
                this.analyticsPrefix = "hm_urine_day";
                break;
            case BY_WEEK:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                // Nine forced labels from -1 to 7 fall 1 apart, matching the week formatter's
                // value + 1 index of 0 to 8.
                this.chart.getXAxis().setLabelCount(9, true);
                this.chart.getXAxis().setAxisMinimum(-1.0F);
                this.chart.getXAxis().setAxisMaximum(7.0F);
                this.analyticsPrefix = "hm_urine_week";
                break;
            case BY_MONTH:
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                this.chart.getXAxis().setAxisMinimum(-2.0F);
                // The label count comes from the matching month label array; the formatter assumes
                // those labels are spaced 2 apart and returns an empty label for any index past
                // the array's end.
                if (this.dayCount == 28) {
                    this.chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    this.chart.getXAxis().setAxisMaximum(28.0F);
                } else if (this.dayCount == 29) {
                    this.chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    this.chart.getXAxis().setAxisMaximum(30.0F);
                } else if (this.dayCount == 30) {
                    this.chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    this.chart.getXAxis().setAxisMaximum(30.0F);
                } else {
                    this.chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    this.chart.getXAxis().setAxisMaximum(32.0F);
                }

                this.analyticsPrefix = "hm_urine_month";
                break;
            case BY_YEAR:
                sdf = new SimpleDateFormat("yyyy/MM");
                // Fourteen forced labels from -1 to 12 fall 1 apart, so value + 1 yields label
                // indexes 0 to 13.
                this.chart.getXAxis().setLabelCount(14, true);
                this.chart.getXAxis().setAxisMinimum(-1.0F);
                this.chart.getXAxis().setAxisMaximum(12.0F);
                this.analyticsPrefix = "hm_urine_year";
        }

        // The analytics event is logged on every chart build, not once per screen.
        if (this.analyticsPrefix.length() > 0) {
            HBApplication.getInstance().logEvent(this.analyticsPrefix);
        }

        this.chart.getAxisLeft().setSpaceBottom(0.0F);
        this.chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String[] titles = null;
                int index = 0;
                switch (UrineChartFragment.this.durationType){
                    case BY_DAY:
                        // Math.round absorbs float error in the label positions; for example value
                        // 13.999 gives round(15.999 / 2) = 8.
                        index = Math.round((value + 2.0F) / 2.0F);
                        titles = ChartLabels.dayLabels;
                        if (index >= 14) {
                            return "";
                        }

                        return titles[index];
                    case BY_WEEK:
                        index = Math.round(value + 1.0F);
                        titles = ChartLabels.getWeekLabels();
                        if (index >= 9) {
                            return "";
                        }

                        return titles[index];
                    case BY_MONTH:
                        index = Math.round((value + 2.0F) / 2.0F);
                        if (UrineChartFragment.this.dayCount == 28) {
                            titles = ChartLabels.monthLabels28;
                        } else if (UrineChartFragment.this.dayCount == 29) {
                            titles = ChartLabels.monthLabels29;
                        } else if (UrineChartFragment.this.dayCount == 30) {
                            titles = ChartLabels.monthLabels30;
                        } else {
                            titles = ChartLabels.monthLabels31;
                        }

                        if (index >= titles.length) {
                            return "";
                        }

                        return titles[index];
                    case BY_YEAR:
                        index = Math.round(value + 1.0F);
                        titles = ChartLabels.getYearLabels();
                        if (index >= 14) {
                            return "";
                        }

                        return titles[index];
                    default:
                        return "";
                }
            }
        });
        if (this.entries != null) {
            this.entries.clear();
        }

        this.entries = new ArrayList();
        if (this.records != null) {
            this.records.clear();
        }

        this.records = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        // The same Calendar is reused for every row; each setTimeInMillis fully replaces its time.
        cursor.moveToFirst();

        while(true) {
            do {
                String productType = cursor.getString(cursor.getColumnIndex("Source"));
                String timestamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
                String value = cursor.getString(cursor.getColumnIndex("Value"));
                String note = cursor.getString(cursor.getColumnIndex("Note"));
                // Value, source and note are packed into one string.
                String valueS = value.trim() + ";;;,;;;" + productType + ";;;,;;;" + note;
                calendar.setTimeInMillis(Long.parseLong(timestamp));
                // The bucket key has hour resolution in day mode, day resolution in week and month
                // mode, and month resolution in year mode.
                String index = sdf.format(calendar.getTime());
                // Only the last record of each time bucket is kept.
                if (this.records.size() == 0) {
                    this.records.add(new ImmutableTriple(index, timestamp, valueS));
                } else if (((String)((ImmutableTriple)this.records.get(this.records.size() - 1)).left).equalsIgnoreCase(index)) {
                    this.records.remove(this.records.size() - 1);
                    this.records.add(new ImmutableTriple(index, timestamp, valueS));
                } else {
                    this.records.add(new ImmutableTriple(index, timestamp, valueS));
                }
            } while(cursor.moveToNext());

            Iterator iterator = this.records.iterator();

            while(iterator.hasNext()) {
                ImmutableTriple record = (ImmutableTriple)iterator.next();
                int index;
                // The x index comes from Calendar fields: HOUR_OF_DAY 0 to 23, DAY_OF_WEEK minus 1
                // (Sunday 0 to Saturday 6), DAY_OF_MONTH minus 1 (0 to 30), or MONTH (0 to 11).
                // For example, a 14:30 record in day mode gets x = 14, which lies between the
                // labels at 12 and 16.
                if (this.durationType == DurationType.BY_DAY) {
                    calendar.setTimeInMillis(Long.parseLong((String)record.middle));
                    index = calendar.get(11);
                } else if (this.durationType == DurationType.BY_WEEK) {
                    calendar.setTimeInMillis(Long.parseLong((String)record.middle));
                    index = calendar.get(7) - 1;
                } else if (this.durationType == DurationType.BY_MONTH) {
                    calendar.setTimeInMillis(Long.parseLong((String)record.middle));
                    index = calendar.get(5) - 1;
                } else {
                    calendar.setTimeInMillis(Long.parseLong((String)record.middle));
                    index = calendar.get(2);
                }

                String[] values = ((String)record.right).split(";;;,;;;", -1);
                // An empty value plots as 0; any other non-numeric value makes Float.valueOf throw
                // NumberFormatException.
                if (values[0].equals("")) {
                    values[0] = "0";
                }

                BaseEntry entry = new Entry((float)index, Float.valueOf(values[0]));
                // The timestamp string is attached to the point so onValueSelected can find the
                // record and time behind a tapped point.
                entry.setData(record.middle);
                this.entries.add(entry);
            }

            if (this.entries.size() > 0) {
                LineDataSet dataSet = new LineDataSet(this.entries, "");
                dataSet.setDrawCircles(true);
                dataSet.setColor(this.getResources().getColor(2131099805));
                dataSet.setCircleColor(this.getResources().getColor(2131099805));
                dataSet.setCircleRadius(4.0F);
                dataSet.setCircleHoleColor(this.getResources().getColor(2131099805));
                dataSet.setCircleHoleRadius(2.0F);
                dataSet.setLineWidth(2.0F);
                dataSet.setDrawValues(false);
                ArrayList<ILineDataSet> dataSets = new ArrayList();
                dataSets.add(dataSet);
                LineData data = new LineData(dataSets);
                this.chart.setData(data);
                this.chart.invalidate();
                // The data set is replaced on every call, so earlier points never stay on the
                // chart.
                return true;
            }

            return false;
        }
    }

    private void initViews() {
        this.chart = this.rootView.findViewById(2131296660);
        this.loadingView = this.rootView.findViewById(2131297899);
    }

    private void setupChart() {
        this.chart.setPinchZoom(false);
        this.chart.setBackgroundColor(this.getResources().getColor(2131099736));
        this.chart.setDrawGridBackground(false);
        this.chart.getDescription().setEnabled(false);
        this.chart.setDrawBorders(false);
        this.chart.setScaleEnabled(false);
        this.chart.setDragEnabled(false);
        this.chart.setDoubleTapToZoomEnabled(false);
        this.chart.setExtraBottomOffset(4.0F);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setTextColor(this.getResources().getColor(2131099792));
        xAxis.setTextSize(AppUtils.isTablet() ? 14.0F : 11.0F);
        xAxis.setTypeface(Typeface.defaultFromStyle(1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(this.getResources().getColor(2131099792));
        xAxis.setGridColor(this.getResources().getColor(2131099792));
        xAxis.enableGridDashedLine(10.0F, 10.0F, 0.0F);
        YAxis yAxis = this.chart.getAxisLeft();
        yAxis.setTextColor(this.getResources().getColor(2131099792));
        yAxis.setTextSize(AppUtils.isTablet() ? 14.0F : 11.0F);
        yAxis.setTypeface(Typeface.defaultFromStyle(1));
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(this.getResources().getColor(2131099792));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setAxisLineColor(this.getResources().getColor(2131099792));
        yAxis.enableGridDashedLine(10.0F, 10.0F, 0.0F);
        YAxis yAxisRight = this.chart.getAxisRight();
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(false);
        Legend l = this.chart.getLegend();
        l.setEnabled(false);
        this.chart.setOnChartValueSelectedListener(this);
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? 2131493213 : 2131493212;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();
        this.setupChart();
        this.reloadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.tag = bundle.getString("tag");
            this.durationType = DurationType.fromIndex(bundle.getInt("by"));
            this.startTime = bundle.getLong("start");
            this.endTime = bundle.getLong("end");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.startTime);
            // getActualMaximum on field 5 (DAY_OF_MONTH) gives the length of the start month, for
            // example 29 for a February in a leap year.
            this.dayCount = calendar.getActualMaximum(5);
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "UrineChartFragment onCreateLoader id:" + id);
        if (id != 1001) {
            return null;
        }
        String productId = HealthSettings.getInstance().getDeviceName();
        // The window bounds are passed to the loader factory as decimal strings of milliseconds.
        return CursorLoaderFactory.getInstance().createPhrDataLoader(productId, this.tag, "" + this.startTime, "" + this.endTime);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "UrineChartFragment onLoadFinished cursor count:" + (data != null ? data.getCount() : null));
        switch(loader.getId()) {
            case 1001:
                // An empty cursor hides the chart; the spinner is stopped only once a queue event
                // has marked data as requested, so the first empty local read keeps it running
                // while a fetch may still be pending.
                if (data != null && data.getCount() <= 0) {
                    this.chart.setVisibility(View.INVISIBLE);
                    if (this.dataRequested) {
                        this.hideLoading();
                    }
                }

                if (data != null && !data.isClosed() && data.getCount() > 0) {
                    if (this.populateChart(data)) {
                        this.chart.setVisibility(View.VISIBLE);
                    } else {
                        this.chart.setVisibility(View.INVISIBLE);
                    }

                    // The spinner stops after every non-empty result, whether or not an entry was
                    // built.
                    this.hideLoading();
                }
            // Case 1001 falls through to this empty default, so the result is the same as
            // breaking.
            default:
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
        calendar.setTimeInMillis(this.startTime);
        this.dayCount = calendar.getActualMaximum(5);
        this.reloadData();
    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder holder) {
        // Reacts only to the detail fragment's class name; it starts the spinner without
        // reloading, so the spinner stops on the next load, queue event or timeout.
        if (holder != null && StringUtils.isNotEmpty(holder.content) && holder.content.equals(UrineDetailFragment.class.getSimpleName())) {
            this.showLoading();
        }

    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // A failed queue event or any other queue type leaves the spinner and dataRequested
        // unchanged.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE && event.success) {
            this.dataRequested = true;
            this.hideLoading();
        }

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_urine_chart_click");
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Entry data always holds the record's timestamp string, set in populateChart.
        calendar.setTimeInMillis(Long.parseLong((String)e.getData()));
        Log.d("###", "onValueSelected Entry X:" + sdf.format(calendar.getTime()) + " Y:" + e.getY());
        UrineDetailFragment uF = new UrineDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", this.tag);
        // The date argument keeps seconds, unlike the chart's bucket keys.
        bundle.putString("date", sdf.format(calendar.getTime()));
        bundle.putString("timestamp", (String)e.getData());
        Iterator iterator = this.records.iterator();

        // The first record whose timestamp equals the tapped point fills value, source and note;
        // if none matches, those arguments are left unset.
        while(iterator.hasNext()) {
            ImmutableTriple record = (ImmutableTriple)iterator.next();
            if (!((String)record.middle).equalsIgnoreCase((String)e.getData())) {
                continue;
            }

            // The negative limit keeps trailing empty strings, so an empty note is put as an empty
            // "note" argument.
            String[] values = ((String)record.right).split(";;;,;;;", -1);
            bundle.putString("value", values[0]);
            if (values.length >= 2) {
                bundle.putString("source", values[1]);
            }

            if (values.length >= 3) {
                bundle.putString("note", values[2]);
            }
            break;
        }

        uF.setArguments(bundle);
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity)this.getActivity()).addFullContentFragment(uF);
        // For example, a tap in week mode logs "hm_urine_week_record"; before any chart is built
        // the name is just "_record".
        String eventName = this.analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(eventName);
    }

    @Override
    public void onNothingSelected() {
    }
}
