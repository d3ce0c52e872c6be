/*
 * Loads the stored records for one tag between a start and an end time and draws them as a line
 * chart over a day, week, month or year, with one point per hour, day or month. onCreate reads the
 * tag, duration and range from arguments; onViewCreated binds the views, configures the chart and
 * starts loader 1001, whose finished cursor renderChart groups and plots. reloadForDuration
 * replaces the range and restarts the same loader. A spinner starts with each load and stops when
 * a non-empty cursor is rendered, when an empty result arrives after a successful
 * ACCESS_PHR_DATA_BY_DATE queue, or after a 25-second timer. Tapping a point opens
 * KetoDetailFragment for that record.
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

public class KetoChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener,
        LoaderManager.LoaderCallbacks<Cursor>, OnChartValueSelectedListener
{
    private LineChart chart;
    /**
     * Starts as BY_DAY; it is replaced from the "by" argument and by reloadForDuration, and read
     * both while rendering and inside the x-axis label formatter.
     */
    private DurationType durationType = DurationType.BY_DAY;
    private long startTime;
    /**
     * Days in the month containing startTime, e.g. 29 for a leap February; in BY_MONTH it picks
     * the label array and the x-axis maximum.
     */
    private int daysInMonth = 30;
    private long endTime;
    /**
     * Triples of period key, timestamp text and packed value text, with one per run of same-key
     * records; they are kept after rendering so onValueSelected can find a tapped point's record
     * by its timestamp.
     */
    ArrayList groupedRecords = null;
    ArrayList entries = null;
    private RotateLoading loadingView;
    /** Incremented per delayed stop, so only the latest one stops the spinner. */
    private int loadingGeneration = 0;
    private String tag;
    /**
     * Analytics key set per duration in renderChart; onValueSelected logs it with "_record"
     * appended. It is empty until the first render.
     */
    String trackingKey = "";
    /**
     * Set once a successful ACCESS_PHR_DATA_BY_DATE queue event arrives and never cleared in this
     * class; from then on, empty results also stop the spinner.
     */
    private boolean dataReady = false;

    @Override
    public int getLayoutId()
    {
        if (AppUtils.isTablet())
        {
            return R.layout.fragment_hb_chart_tablet;
        }
        else
        {
            return R.layout.fragment_hb_chart;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        setupChart();

        reloadData();
    }

    private void bindViews()
    {
        // Must run before setupChart and reloadData, which both use these views.
        chart = (LineChart) rootView.findViewById(R.id.chart);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loading_view);
    }

    private void setupChart()
    {
        // Zoom, scale, drag and double-tap zoom are all off, so the visible x range is exactly the
        // minimum and maximum that renderChart sets for each duration.
        chart.setPinchZoom(false);
        chart.setBackgroundColor(getResources().getColor(R.color.transparent));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setExtraBottomOffset(4);

        XAxis xAxis = chart.getXAxis();
        //水平軸
        xAxis.setTextColor(getResources().getColor(R.color.chart_date_color));
        xAxis.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_date_color));
        xAxis.setGridColor(getResources().getColor(R.color.chart_date_color));
        // Dashed grid lines with dash and gap lengths of 10 and no phase offset.
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        //左垂直軸
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setTextColor(getResources().getColor(R.color.chart_date_color));
        yAxisLeft.setTextSize(AppUtils.isTablet() ? 14f : 11f);
        yAxisLeft.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGridColor(getResources().getColor(R.color.chart_date_color));
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setAxisLineColor(getResources().getColor(R.color.chart_date_color));
        yAxisLeft.enableGridDashedLine(10f, 10f, 0f);

        //右垂直軸
        YAxis yAxisRight = chart.getAxisRight();
        // Only the left axis shows values; the legend is also off because the chart has a single
        // unnamed data set.
        yAxisRight.setEnabled(false);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawGridLines(false);

        //說明
        Legend l = chart.getLegend();
        l.setEnabled(false);

        // Taps on points arrive in onValueSelected.
        chart.setOnChartValueSelectedListener(this);
    }

    private void reloadData()
    {
        // restartLoader drops any existing loader with id 1001 and calls onCreateLoader again, so
        // the current tag and range are used; this runs on the UI thread once the activity is
        // available.
        runWhenActivityReady(new ActivityCallback()
        {
            @Override
            public void onActivityReady(FragmentActivity activity)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showLoading();
                        getLoaderManager().restartLoader(1001, null, KetoChartFragment.this);
                    }
                });
            }
        });
    }

    private void hideLoadingDelayed(long delay)
    {
        // Example: two loads in a row take generations 1 and 2; when the first 25-second timer
        // fires, loadingGeneration is 2, so only the second timer stops the spinner. hideLoading
        // stops it directly and does not change the generation.
        final int generation = ++loadingGeneration;
        // The Handler binds to the calling thread's looper; showLoading calls this from
        // runOnUiThread, so the timer runs on the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadingView != null && generation == loadingGeneration)
                {
                    loadingView.stop();
                }
            }
        }, delay);
    }

    private void showLoading()
    {
        runWhenActivityReady(new ActivityCallback()
        {
            @Override
            public void onActivityReady(FragmentActivity activity)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 顯示轉圈
                        if (loadingView != null)
                        {
                            loadingView.start();
                        }

                        // 定時25s 後關閉轉圈
                        hideLoadingDelayed(25000);
                    }
                });
            }
        });
    }

    private void hideLoading()
    {
        runWhenActivityReady(new ActivityCallback()
        {
            @Override
            public void onActivityReady(FragmentActivity activity)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 隱藏轉圈
                        if (loadingView != null)
                        {
                            loadingView.stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects an open cursor with at least one row, as onLoadFinished checks, because the first
     * row is read without testing moveToFirst. Returns true when at least one point was plotted
     * and set as the chart data.
     */
    private boolean renderChart(Cursor data)
    {
        // Touch state and axis limits from the previous render are cleared first so they do not
        // carry over; the y-axis always starts at 0.
        chart.resetTracking();
        chart.getAxisLeft().resetAxisMinimum();
        chart.getAxisLeft().setAxisMinimum(0);

        chart.getXAxis().resetAxisMaximum();
        chart.getXAxis().resetAxisMinimum();
        SimpleDateFormat simpleDateFormat;

        //圖表格式設定
        switch (durationType)
        {
            // With the label count forced, labels are spread evenly from the axis minimum to its
            // maximum. BY_YEAR spans -1 to 12 with 14 labels, one unit apart, for month points 0
            // to 11.
            case BY_YEAR:
                //水平
                simpleDateFormat = new SimpleDateFormat("yyyy/MM");
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(12f);
                trackingKey = "hm_keto_year";
                break;
            case BY_MONTH:
                //水平
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                chart.getXAxis().setAxisMinimum(-2f);

                // All month ranges start at -2: a 28-day month ends at 28, 29 and 30 days end at
                // 30, and 31 days end at 32, with the label count taken from the matching
                // ChartLabels array.
                if (daysInMonth == 28)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                    chart.getXAxis().setAxisMaximum(28f);
                }
                else if (daysInMonth == 29)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                }
                else if (daysInMonth == 30)
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                    chart.getXAxis().setAxisMaximum(30f);
                }
                else
                {
                    chart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                    chart.getXAxis().setAxisMaximum(32f);
                }
                trackingKey = "hm_keto_month";
                break;
            case BY_WEEK:
                //水平
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // BY_WEEK spans -1 to 7 with 9 labels, one unit apart, for weekday points 0
                // (Sunday) to 6.
                chart.getXAxis().setLabelCount(9, true);
                chart.getXAxis().setAxisMinimum(-1f);
                chart.getXAxis().setAxisMaximum(7f);
                trackingKey = "hm_keto_week";
                break;
            case BY_DAY:
                //水平
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH");
                // BY_DAY spans -2 to 24 with 14 labels, two units apart, for hour points 0 to 23.
                chart.getXAxis().setLabelCount(14, true);
                chart.getXAxis().setAxisMinimum(-2f);
                chart.getXAxis().setAxisMaximum(24f);
                trackingKey = "hm_keto_day";
                break;
            default:
                simpleDateFormat = null;
                break;
        }

        // Logged on every render, so each reload or duration change records one event.
        if (trackingKey.length() > 0)
        {
            HBApplication.getInstance().logEvent(trackingKey);
        }

        // No extra space is added below the minimum, so the bottom of the y-axis stays exactly at
        // 0.
        chart.getAxisLeft().setSpaceBottom(0.0f);
        chart.getXAxis().setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Maps an axis value back to a label index using the same offsets as the ranges
                // above; values past the last label give an empty string.
                int index = 0;
                switch (durationType)
                {
                    case BY_YEAR:
                        // Year example: value -1 gives index 0 and value 12 gives index 13, the
                        // last of the 14 labels.
                        index = Math.round(value + 1);
                        String[] months = ChartLabels.getYearLabels();
                        if (index >= 14)
                        {
                            return "";
                        }
                        return months[index];
                    case BY_MONTH:
                        // Month labels are read two units apart starting at -2, so value -2 gives
                        // index 0, value 0 gives 1 and value 4 gives 3.
                        index = Math.round((value + 2) / 2);
                        String[] days;

                        if (daysInMonth == 28)
                        {
                            days = ChartLabels.monthLabels28;
                        }
                        else if (daysInMonth == 29)
                        {
                            days = ChartLabels.monthLabels29;
                        }
                        else if (daysInMonth == 30)
                        {
                            days = ChartLabels.monthLabels30;
                        }
                        else
                        {
                            days = ChartLabels.monthLabels31;
                        }

                        if (index >= days.length)
                        {
                            return "";
                        }
                        return days[index];
                    case BY_WEEK:
                        index = Math.round(value + 1);
                        String[] days2 = ChartLabels.getWeekLabels();
                        if (index >= 9)
                        {
                            return "";
                        }
                        return days2[index];
                    case BY_DAY:
                        // Day example: value -2 gives index 0, value 0 gives 1 and value 24 gives
                        // 13; an index of 14 or more returns "".
                        index = Math.round((value + 2) / 2);
                        String[] hours = ChartLabels.dayLabels;
                        if (index >= 14)
                        {
                            return "";
                        }
                        return hours[index];
                }
                return "";
            }
        });

        if (entries != null)
        {
            entries.clear();
        }

        // Both lists are rebuilt on each render; the new chart data set is built from this entries
        // list.
        entries = new ArrayList<>();

        if (groupedRecords != null)
        {
            groupedRecords.clear();
        }
        //同一時段只保留最後一筆資料
        groupedRecords = new ArrayList<>();
        // One Calendar is reused for every row and point, reset by setTimeInMillis each time.
        Calendar c = Calendar.getInstance();

        // The do-while reads the first row without checking, relying on the caller's non-empty
        // check.
        data.moveToFirst();
        do
        {
            String itemSource = data.getString(data.getColumnIndex("Source"));
            String itemTimestamp = data.getString(data.getColumnIndex("TimeStamp"));
            String itemValue = data.getString(data.getColumnIndex("Value"));
            String itemNote = data.getString(data.getColumnIndex("Note"));

            // Value, source and note are packed into one string joined by ";;;,;;;"; e.g. value "
            // 1.2 " with source "A" and an empty note becomes "1.2;;;,;;;A;;;,;;;".
            itemValue = itemValue.trim() + ";;;,;;;" + itemSource + ";;;,;;;" + itemNote;

            // The TimeStamp column must hold epoch milliseconds as decimal text.
            c.setTimeInMillis(Long.parseLong(itemTimestamp));
            //取得日期當key
            String key = simpleDateFormat.format(c.getTime());

            // Only the last kept triple is compared, so rows of one period merge into their last
            // row only when they are adjacent in cursor order. BY_DAY example: rows at 08:10,
            // 08:40 and 09:05 give keys ending in 08, 08 and 09, leaving two triples, for 08:40
            // and 09:05.
            if (groupedRecords.size() == 0)
            {
                groupedRecords.add(new ImmutableTriple<>(key, itemTimestamp, itemValue));
            }
            else
            {
                if (((String) ((ImmutableTriple) groupedRecords.get(groupedRecords.size() - 1)).left).equalsIgnoreCase(key))
                {
                    groupedRecords.remove(groupedRecords.size() - 1);
                    groupedRecords.add(new ImmutableTriple<>(key, itemTimestamp, itemValue));
                }
                else
                {
                    groupedRecords.add(new ImmutableTriple<>(key, itemTimestamp, itemValue));
                }
            }
        } while (data.moveToNext());

        for (Object object : groupedRecords)
        {
            ImmutableTriple item = (ImmutableTriple) object;

            // get x index by Calendar
            int xIndex = 0;
            // X positions come from Calendar fields in the default time zone: hour 0-23,
            // DAY_OF_WEEK minus 1 (Sunday 0 to Saturday 6), DAY_OF_MONTH minus 1 (0-30), or the
            // zero-based MONTH (0-11) for BY_YEAR.
            if (durationType == DurationType.BY_DAY)
            {
                c.setTimeInMillis(Long.parseLong((String) item.middle));
                xIndex = c.get(Calendar.HOUR_OF_DAY);
            }
            else if (durationType == DurationType.BY_WEEK)
            {
                c.setTimeInMillis(Long.parseLong((String) item.middle));
                xIndex = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
            else if (durationType == DurationType.BY_MONTH)
            {
                c.setTimeInMillis(Long.parseLong((String) item.middle));
                xIndex = c.get(Calendar.DAY_OF_MONTH) - 1;
            }
            else
            {
                c.setTimeInMillis(Long.parseLong((String) item.middle));
                xIndex = c.get(Calendar.MONTH);
            }

            float y = 0f;
            String[] multiItems = ((String) item.right).split(";;;,;;;", -1);
            // An empty value is plotted as 0; any other text must parse as a float or
            // Float.valueOf throws.
            if (multiItems[0].equals(""))
            {
                multiItems[0] = "0";
            }
            y = Float.valueOf(multiItems[0]);
            //x: 0 or 1 or 2...
            Entry entry = new Entry(xIndex, y);
            // The timestamp text is attached to the point so a tap can find its record in
            // groupedRecords.
            entry.setData(item.middle);
            entries.add(entry);
        }

        // With no points, false is returned and the earlier chart data is left as it was.
        if (entries.size() > 0)
        {
            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(true);
            dataSet.setColor(getResources().getColor(R.color.chart_dot_line));
            dataSet.setCircleColor(getResources().getColor(R.color.chart_dot_line));
            dataSet.setCircleRadius(4f);
            dataSet.setCircleHoleColor(getResources().getColor(R.color.chart_dot_line));
            dataSet.setCircleHoleRadius(2f);
            dataSet.setLineWidth(2f);
            dataSet.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            LineData lineData = new LineData(dataSets);
            chart.setData(lineData);
            chart.invalidate();
            return true;//有數據圖才顯示
        }
        return false;
    }

    @Override
    public void reloadForDuration(DurationType durationType, long startTime, long endTime)
    {
        // Replaces the duration and range, recomputes daysInMonth from the new start, then
        // reloads; e.g. a start in a 31-day month gives daysInMonth 31, so the BY_MONTH axis ends
        // at 32.
        this.durationType = durationType;
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(this.startTime);
        daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        reloadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, tag stays null, the duration stays BY_DAY, and start and end stay 0.
        Bundle arg = getArguments();
        if (arg != null)
        {
            tag = arg.getString("tag");
            // "by" is an index that DurationType.fromIndex decodes.
            durationType = DurationType.fromIndex(arg.getInt("by"));
            startTime = arg.getLong("start");
            endTime = arg.getLong("end");

            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(startTime);
            daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Log.d("###", "KetoChartFragment onCreateLoader id:" + id);
        // Only id 1001, the id reloadData uses, builds a loader; it queries by the current device
        // name, the tag, and the range as decimal text, while any other id gets null.
        if (id == 1001)
        {
            String source = HealthSettings.getInstance().getDeviceName();
            Loader loader = CursorLoaderFactory.getInstance().createPhrDataLoader(source, tag, "" + startTime, "" + endTime);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data)
    {
        Log.d("###", "KetoChartFragment onLoadFinished cursor count:" + (data != null ? data.getCount() : null));
        if (loader.getId() == 1001)
        {
            // An empty cursor hides the chart; the spinner stops here only if the queue has
            // already finished, and otherwise the queue event or the 25-second timer stops it. A
            // null cursor changes nothing.
            if ((data != null) && (data.getCount() <= 0))
            {
                chart.setVisibility(View.INVISIBLE);

                // 資料佇列已完成時，空資料也隱藏轉圈
                if (dataReady)
                {
                    hideLoading();
                }
            }
            // A non-empty open cursor is plotted, and the spinner stops whether or not any point
            // was drawn.
            if ((data != null) && (!data.isClosed()) && (data.getCount() > 0))
            {
                boolean b = renderChart(data);
                if (b)
                {
                    chart.setVisibility(View.VISIBLE);
                }
                else
                {
                    chart.setVisibility(View.INVISIBLE);
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        //圖表上小圓點的點擊事件

        HBApplication.getInstance().logEvent("hm_hb_chart_click");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // The point's data is the timestamp text set in renderChart; it is formatted as
        // "yyyy/MM/dd HH:mm:ss" for "date" and passed unchanged as "timestamp".
        String timestamp = (String) e.getData();

        c.setTimeInMillis(Long.parseLong(timestamp));
        Log.d("###", "onValueSelected Entry X:" + sdf.format(c.getTime()) + " Y:" + e.getY());

        KetoDetailFragment fragment = new KetoDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("date", sdf.format(c.getTime()));
        bundle.putString("timestamp", (String) e.getData());

        // A linear search for the first triple with the same timestamp; if none matches, "value",
        // "source" and "note" are left out of the bundle.
        for (Object object : groupedRecords)
        {
            ImmutableTriple item = (ImmutableTriple) object;

            if (!((String) item.middle).equalsIgnoreCase(timestamp))
            {
                continue;
            }

            String[] multiItems = ((String) item.right).split(";;;,;;;", -1);
            // The value is the trimmed text from the packed string, not the plotted float, so an
            // empty value is passed as "".
            bundle.putString("value", multiItems[0]);

            // The negative limit keeps trailing empty strings, so an empty source or note is set
            // as an empty string. Each part is set only when present.
            if (multiItems.length >= 2)
            {
                bundle.putString("source", multiItems[1]);
            }

            if (multiItems.length >= 3)
            {
                bundle.putString("note", multiItems[2]);
            }

            break;
        }

        fragment.setArguments(bundle);

        // The current time is stored in HBApplication.startTime before the detail page is added
        // through MainActivity, which the host activity must be for the cast to succeed.
        HBApplication.startTime = System.currentTimeMillis();
        ((MainActivity) getActivity()).addFullContentFragment(fragment);

        // E.g. "hm_keto_week" becomes "hm_keto_week_record".
        String eventKey = trackingKey + "_record";
        HBApplication.getInstance().logEvent(eventKey);
    }

    @Override
    public void onNothingSelected()
    {

    }

    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder sh)
    {
        // 詳細頁刪除資料後，重新顯示轉圈
        if ((sh != null) && (StringUtils.isNotEmpty(sh.content)))
        {
            // Only the KetoDetailFragment name triggers this, and other StringHolder contents are
            // ignored; the loader is not restarted here.
            if (sh.content.equals(KetoDetailFragment.class.getSimpleName()))
            {
                showLoading();
            }
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event)
    {
        // Only a successful ACCESS_PHR_DATA_BY_DATE queue counts; after a failure, the spinner is
        // left to the loader result or the 25-second timer.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE)
        {
            if (event.success)
            {
                dataReady = true;

                hideLoading();
            }
        }
    }
}
