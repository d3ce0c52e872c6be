/*
 * Charts blood pressure readings for the tag given in the arguments over a day, week, month or
 * year window. Rows come from a cursor loader (id 1001) built from the device name, tag and
 * start/end millis. populateChart buckets them by a date pattern, keeps the later of consecutive
 * rows in the same bucket, and plots systolic/diastolic as a candle range and pulse as a line over
 * fixed x-axis slots. reloadForDuration changes the window and restarts the loader, and tapping a
 * point looks the reading up in the bucket lists and opens BPDetailFragment. A spinner runs while
 * loading and is stopped by the load result, a successful queue event or a 25-second timer.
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
import com.galvonex.app.phr.view.mpchart.RoundCombinedChart;
import com.galvonex.phr.business.data.DurationType;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.model.GradientColor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as duration listener, loader callback and chart tap listener at once, so all three paths
 * read and write the same fields below.
 */
public class BPChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener,LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener {

    private RoundCombinedChart chart;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;

    /**
     * Chooses the date bucket pattern, x-axis range and x position of each reading; stays BY_DAY
     * unless the arguments or reloadForDuration set it.
     */
    private DurationType durationType;
    /**
     * Query window in epoch milliseconds, passed to the loader as decimal strings.
     */
    private long startTime, endTime;
    /**
     * Length of the month containing startTime; it picks the month label set and x-axis maximum,
     * and stays 30 until the arguments or a reload set it.
     */
    private int daysInMonth = 30;

    /**
     * Systolic/diastolic buckets: left is the formatted bucket label, middle the timestamp in
     * millis as a string, right the packed upper, lower, source and note; entries holds the
     * candles built from them.
     */
    ArrayList<ImmutableTriple<String,String,String>> triples = null;
    ArrayList<CandleEntry> entries = null;;

    /**
     * Pulse buckets with the same left and middle as triples and the pulse text on the right;
     * entries2 holds the line points built from them.
     */
    ArrayList<ImmutableTriple<String,String,String>> triples2 = null;
    ArrayList<Entry> entries2 = null;;

    public BPChartFragment() {
        durationType = DurationType.BY_DAY;
    }

    /**
     * Record tag from the arguments, used both for the loader query and for the detail fragment.
     */
    private String tag;
    /**
     * Prefix of the analytics event logged on a tap; with the empty default the event name is
     * "_record".
     */
    String analyticsPrefix = "";
    /**
     * Set once a successful ACCESS_PHR_DATA_BY_DATE queue event arrives and never reset here, so
     * every later empty result stops the spinner at once.
     */
    private boolean queryFinished = false;
    /**
     * Tablet and phone use different layouts; both must hold the chart and loadingView ids that
     * findViews looks up.
     */
    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_bpchart_tablet;
        } else {
            return R.layout.fragment_bpchart;
        }
    }

    /**
     * Replaces all four lists with new ones before each populate, so a redraw never mixes readings
     * from an earlier window into the chart or the tap lookup.
     */
    private void clearLists() {
        if (null != entries) {
            entries.clear();
        }
        entries = new ArrayList<>();
        if (null != triples) {
            triples.clear();
        }
        triples = new ArrayList<>();
        if(null != entries2) {
            entries2.clear();
        }
        entries2 = new ArrayList<>();
        if(null != triples2) {
            triples2.clear();
        }
        triples2 = new ArrayList<>();
    }

    /**
     * Waits for the activity, then on the UI thread starts the spinner and restarts loader 1001;
     * restarting makes onCreateLoader run again with the current tag and window.
     */
    private void restartLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        getLoaderManager().restartLoader(1001, null, BPChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Handler() binds to the calling thread's looper; showLoading calls this inside runOnUiThread,
     * so the stop also runs on the UI thread.
     */
    private void hideLoadingDelayed(long delay) {
        // Example: showLoading at 0 s and again at 10 s gives generations 1 and 2; the first timer
        // fires at 25 s, sees 1 ≠ 2 and does nothing, and the second stops the spinner at 35 s.
        final int generation = ++loadingGeneration;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != loadingView && generation == loadingGeneration) {
                    loadingView.stop();
                }
            }
        }, delay);
    }

    /**
     * Starts the spinner and arms a 25-second fallback stop, so the spinner ends even if neither
     * the load result nor the queue event stops it.
     */
    private void showLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingView) {
                            loadingView.start();
                        }
                        hideLoadingDelayed(25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner directly without bumping loadingGeneration, so a pending fallback timer
     * still fires later and just stops the view again.
     */
    private void hideLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingView) {
                            loadingView.stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the chart from a cursor that must hold at least one row, since moveToFirst is
     * followed by a read before moveToNext is tested; returns false when no row had a three-part
     * value, so the caller can hide the chart.
     */
    private boolean populateChart(Cursor cursor) {
        chart.resetTracking();

        chart.getAxisLeft().resetAxisMinimum();
        // The y axis always starts at 0 whatever the readings are.
        chart.getAxisLeft().setAxisMinimum(0);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();

        DateFormat dateFormat = null;

        // Each case sets the bucket pattern and an x range with padding before position 0; the
        // true flag forces labels to exact, evenly spaced positions so the formatter below can
        // turn a position back into an array index.
        switch (durationType) {
            case BY_DAY:
            {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH");
                // Range -2..24 with 14 forced labels puts one label every 2 units (-2, 0, 2, …
                // 24), and readings sit at their hour, 0 to 23.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2);
                chart.getXAxis().setAxisMaximum(24);
            }
            break;
            case BY_WEEK:
            {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // Range -1..7 with 9 labels puts one label per unit, and readings sit at
                // day-of-week minus one.
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(7);
            }
            break;
            case BY_MONTH:
            {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2);
                // The label count comes from the month label array and the maximum from
                // daysInMonth; a 29-day month uses the same maximum of 30 as a 30-day month.
                if ( daysInMonth == 28) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28);
                } else if ( daysInMonth == 29) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else if ( daysInMonth == 30) {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30);
                } else {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32);
                }
            }
            break;
            case BY_YEAR:
                dateFormat = new SimpleDateFormat("yyyy/MM");
                // Range -1..12 with 14 labels puts one label per unit, and readings sit at
                // Calendar.MONTH, 0 for January.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1);
                chart.getXAxis().setAxisMaximum(12);
                break;
        }

        chart.getAxisLeft().setSpaceBottom(0);
        // Maps a forced label position back to a label index with the same spacing as the ranges
        // above; positions past the end of the label array give an empty label.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                switch (durationType) {
                    case BY_DAY: {
                        // Example: position 10 gives round(12 / 2) = 6, so dayLabels[6]; position
                        // 24 gives 13, the last index allowed.
                        int index = Math.round(( value +2)/ 2);
                        if (index >= 14) {
                            return "";
                        }
                        return ChartLabels.dayLabels[index];
                    }
                    case BY_WEEK: {
                        // Example: position -1 gives index 0 and position 7 gives 8, the ninth and
                        // last label.
                        int index = Math.round(value + 1);
                        String labels[] = ChartLabels.getWeekLabels();

                        if (index >= 9) {
                            return "";
                        }
                        return labels[index];
                    }

                    case BY_MONTH: {
                        // Same halving as BY_DAY; here the length of the chosen array, not a fixed
                        // count, bounds the index.
                        int index = Math.round((value + 2) / 2);
                        String labels[] ;
                        if (daysInMonth == 28) {
                            labels = ChartLabels.monthLabels28;
                        } else if ( daysInMonth == 29) {
                            labels = ChartLabels.monthLabels29;
                        } else if ( daysInMonth == 30) {
                            labels = ChartLabels.monthLabels30;
                        } else {
                            labels = ChartLabels.monthLabels31;
                        }

                        if (index >= labels.length) {
                            return "";
                        }
                        return labels[index];
                    }

                    case BY_YEAR: {
                        // Example: position 11 gives index 12, and position 12 gives 13, still
                        // under the limit of 14.
                        int index = Math.round(value + 1);
                        String labels[] = ChartLabels.getYearLabels();

                        if (index >= 14) {
                            return "";
                        }

                        return labels[index];
                    }
                }
                return "";
            }
        });
        clearLists();
        Calendar calendar = Calendar.getInstance();
        // The first row is read before any check; onLoadFinished calls here only when the count is
        // above zero.
        cursor.moveToFirst();
        do {
            String phrDateStr = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            String value = cursor.getString(cursor.getColumnIndex("Value"));
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            String note = cursor.getString(cursor.getColumnIndex("Note"));
            // The value is "systolic|diastolic|pulse"; the pipe is quoted because split takes a
            // regex, and split drops trailing empty parts, so a value with an empty pulse yields
            // two parts and is skipped.
            final String[] bp = value.split(Pattern.quote("|"));
            if (bp.length == 3) {
                String upper = bp[0];
                String lower = bp[1];
                String pulse = bp[2];

                calendar.setTimeInMillis(Long.parseLong(phrDateStr));
                // Readings at 08:05 and 08:40 of one day get the same BY_DAY label and so fall
                // into one bucket.
                String formatted = dateFormat.format(calendar.getTime());

                // Packs four fields with a ";;;,;;;" separator, unpacked again below and in
                // onValueSelected; a null source or note becomes the text "null" through
                // concatenation.
                String t3 = upper + ";;;,;;;" + lower + ";;;,;;;" + source + ";;;,;;;" + note;
                if (triples.size() == 0 ) {
                    triples.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr,t3));
                    triples2.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr,pulse));
                } else {
                    ImmutableTriple<String,String,String> lastTriple = triples.get(triples.size()-1);
                    // Only the previous bucket is compared, so consecutive rows in one bucket
                    // collapse to the later row, while same-bucket rows with another bucket
                    // between them both stay; triples and triples2 change together and stay
                    // index-aligned.
                    if (lastTriple.left.equalsIgnoreCase(formatted)) {
                        triples.remove(triples.size()-1);
                        triples.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr, t3));

                        triples2.remove(triples2.size()-1);
                        triples2.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr, pulse));
                    } else {
                        triples.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr,t3));
                        triples2.add(new ImmutableTriple<String, String, String>(formatted, phrDateStr,pulse));
                    }
                }
            }
        }while(cursor.moveToNext());

        for (ImmutableTriple<String,String,String> triple : triples) {

            // The x position comes from the timestamp, not the bucket label; the final else branch
            // serves BY_YEAR.
            float x = 0;
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                // Calendar.SUNDAY is 1, so Sunday lands at 0 and Saturday at 6.
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.MONTH);
            }
            String t3 = triple.right;
            String[] bp = t3.split(";;;,;;;");
            String upper = bp[0];
            String lower = bp[1];

            // Taking max and min keeps the candle the right way up even when the stored upper
            // value is the lower one.
            float high = Math.max(Float.valueOf(upper),
                    Float.valueOf(lower));
            float low = Math.min(Float.valueOf(upper),
                    Float.valueOf(lower));

            // Open is the high and close the low, so each body spans diastolic to systolic, and
            // the shadows cover the same range.
            CandleEntry candleEntry = new CandleEntry(x,
                    high, low, high, low);
            // This timestamp string is how onValueSelected finds the reading again.
            candleEntry.setData(triple.middle);
            entries.add(candleEntry);
        }

        for (ImmutableTriple<String,String,String> triple : triples2) {
            float x = 0;
            if (durationType == DurationType.BY_DAY) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                calendar.setTimeInMillis(Long.parseLong(triple.middle));
                x = calendar.get(Calendar.MONTH);
            }
            String y = triple.right;
            // Pulse points carry the same timestamp, so a tap on either the line or a candle finds
            // both the pressure and the pulse bucket.
            Entry e2 = new Entry(x , Float.valueOf(y));
            e2.setData(triple.middle);
            entries2.add(e2);
        }

        // Either series alone is enough to draw; both empty means no row parsed.
        if (entries.size() > 0 || entries2.size() > 0) {
            CombinedData combinedData = new CombinedData();

            if (entries2.size() > 0 ) {
                LineDataSet lineDataSet = new LineDataSet(entries2, "");
                lineDataSet.setDrawCircles(true);
                lineDataSet.setColor(getResources().getColor(R.color.bar_dark_blue));
                lineDataSet.setCircleColor(getResources().getColor(R.color.bar_dark_blue));
                lineDataSet.setCircleRadius(4f);
                lineDataSet.setCircleHoleColor(getResources().getColor(R.color.bar_dark_blue));
                lineDataSet.setCircleHoleRadius(2f);
                lineDataSet.setLineWidth(2f);
                lineDataSet.setDrawValues(false);
                ArrayList<ILineDataSet>  lineDatas = new ArrayList<>();
                lineDatas.add(lineDataSet);
                LineData lineData = new LineData(lineDatas);
                combinedData.setData(lineData);
            }

            if (entries.size() > 0) {
                CandleDataSet set1 = new CandleDataSet(entries, "");
                set1.setColor(getResources().getColor(R.color.color_abnormal_two_loss));
                set1.setShadowColor(getResources().getColor(R.color.color_abnormal_two_loss));
                set1.setDecreasingColor(getResources().getColor(R.color.color_abnormal_two_loss));
                set1.setIncreasingColor(getResources().getColor(R.color.color_abnormal_two_loss));
                set1.setNeutralColor(getResources().getColor(R.color.color_abnormal_two_loss));
                set1.setDrawIcons(false);
                set1.setDrawValues(false);
                // BY_MONTH keeps the library's default bar space.
                if (durationType == DurationType.BY_YEAR) {
                    set1.setBarSpace(0.35f);
                } else if (durationType == DurationType.BY_WEEK) {
                    set1.setBarSpace(0.4f);
                } else if (durationType == DurationType.BY_DAY) {
                    set1.setBarSpace(0.20f);
                }
                List<GradientColor> gradientColors = new ArrayList<>();
                gradientColors.add(new GradientColor(getResources().getColor(R.color.bar_highlight_blue), getResources().getColor(R.color.color_abnormal_one_loss)));
                set1.setGradientColors(gradientColors);
                CandleData candleData = new CandleData();
                candleData.addDataSet(set1);
                combinedData.setData(candleData);
            }
            chart.setData(combinedData);
            chart.invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Views must be found before setupChart uses the chart, and the chart must be set up before
     * restartLoading can lead to populateChart.
     */
    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        findViews();
        setupChart();
        restartLoading();
    }

    private void findViews() {
        chart = (RoundCombinedChart) rootView.findViewById(R.id.chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loadingView);
    }

    private void setupChart() {
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setBackgroundColor(getResources().getColor(R.color.color_bar_chart_background));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        // Zoom, drag and double-tap are off, so the fixed ranges set in populateChart stay in
        // view; only tap selection remains, through the listener registered below.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4);

        // Candles are drawn first, so the pulse line sits on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.color_text_blue));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.color_text_blue));
        xAxis.setGridColor(getResources().getColor(R.color.color_text_blue));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_blue));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.color_text_blue));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.color_text_blue));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        chart.getLegend().setEnabled(false);
        chart.setOnChartValueSelectedListener(this);
    }

    /**
     * Ignores other loader ids and null cursors. An empty cursor hides the chart but stops the
     * spinner only after a successful queue event, leaving it to that event or the 25-second timer
     * otherwise; a non-empty open cursor is charted and always stops the spinner.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "BPChartFragment onLoadFinished cursor count:" + (null != data? data.getCount() : null));
        if (loader.getId() == 1001) {
            if (null != data && data.getCount() <= 0) {
                chart.setVisibility(View.INVISIBLE);
                if (queryFinished) {
                    hideLoading();
                }
            }
            if (null != data && !data.isClosed() && data.getCount() > 0) {
                boolean hasData = populateChart(data);
                if (hasData) {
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

    /**
     * Takes a new window from the duration listener contract; daysInMonth is recomputed from the
     * month containing startTime before the loader restarts, e.g. a February start in a leap year
     * gives 29.
     */
    @Override
    public void reloadForDuration(DurationType durationType, long startTime, long endTime) {
        this.durationType = durationType;
        this.startTime = startTime;
        this.endTime = endTime;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.startTime);
        this.daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        restartLoading();
    }

    /**
     * Reads "tag", "by", "start" and "end" from the arguments; without arguments the fragment
     * keeps BY_DAY, a zero window and a 30-day month, and tag stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tag = args.getString("tag");
            durationType = DurationType.fromIndex(args.getInt("by"));
            startTime = args.getLong("start");
            endTime = args.getLong("end");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            daysInMonth =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Only id 1001 gets a loader, queried with the device name from HealthSettings plus tag and
     * the window as decimal strings, read anew at each restart; other ids return null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "BPChartFragment onCreateLoader id:" + id);
        if (id == 1001) {
            HealthSettings healthSettings = HealthSettings.getInstance();
            String deviceName = healthSettings.getDeviceName();
            Loader loader = CursorLoaderFactory.getInstance().createPhrDataLoader(deviceName, tag, "" + startTime, "" + endTime);
            return loader;
        }
        return null;
    }

    /**
     * The timestamp in the tapped entry's data is formatted to seconds and matched against the
     * middle of each triple; the first match supplies systolic, diastolic and, when present,
     * source and note, and the first pulse match supplies pulse. The host activity must be a
     * MainActivity for the cast below.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        HBApplication.getInstance().logEvent("hm_bp_chart_click");
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Calendar calendar = Calendar.getInstance();
        String timeStamp = (String) e.getData();
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        Log.d("###", "onValueSelected Entry X:" + dateFormat.format(calendar.getTime()) + " Y:" + e.getY());
        BPDetailFragment fragment = new BPDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag",tag);
        bundle.putString("date", dateFormat.format(calendar.getTime()));
        bundle.putString("timestamp", (String) e.getData());
        for (ImmutableTriple<String,String,String> triple : triples) {
            String t1 = triple.middle;
            if (t1.equalsIgnoreCase(timeStamp)) {
                String t3 = triple.right;
                String[] bp = t3.split(";;;,;;;");
                bundle.putString("systolic", bp[0]);
                bundle.putString("diastolic", bp[1]);
                // Split drops trailing empty parts, so an empty note, or an empty source and note,
                // shortens the array; these checks then leave those keys out of the bundle.
                if (bp.length >= 3) {
                    bundle.putString("source", bp[2]);
                }
                if (bp.length >= 4) {
                    bundle.putString("note", bp[3]);
                }
                break;
            }
        }
        for (ImmutableTriple<String,String,String> triple : triples2) {
            String t1 = triple.middle;
            if (t1.equalsIgnoreCase(timeStamp)) {
                bundle.putString("pulse", triple.right);
                break;
            }
        }


        fragment.setArguments(bundle);
        // Records the open time on the application before the detail fragment is added.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity)getActivity()).addFullContentFragment(fragment);
        String recordEventName = analyticsPrefix + "_record";
        HBApplication.getInstance().logEvent(recordEventName);
    }

    @Override
    public void onNothingSelected() {
        Log.d("###", "onNothingSelected");
    }

    /**
     * Only a successful ACCESS_PHR_DATA_BY_DATE queue counts; failures leave the spinner to the
     * load result or the 25-second timer.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if (event.success) {
                queryFinished = true;
                hideLoading();
            }
        }
    }

    /**
     * When the posted name matches BPDetailFragment, the spinner restarts with a fresh 25-second
     * fallback; no reload starts here, so it stops on the next load result, queue event or timer.
     */
    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder str) {
        if (null != str) {
            if (StringUtils.isNotEmpty(str.content) && str.content.equals(BPDetailFragment.class.getSimpleName())) {
                showLoading();
            }
        }
    }
}
