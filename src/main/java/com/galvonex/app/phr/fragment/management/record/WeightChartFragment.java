/*
 * Shows weight, BMI and height records as three line charts over a day, week, month or year
 * window, with summary numbers and a detail screen opened on tap. reloadData restarts loaders that
 * query each record type between startTime and endTime, and onLoadFinished passes each cursor to
 * an update method that collapses rows into time slots, plots and averages them, and posts the
 * numbers through StatsUpdate. durationType, startTime and daysInMonth feed the queries, x
 * placement, axis range and labels, and are set before each reload. A loading indicator runs from
 * each reload until weight data is plotted, the data queue succeeds or 25 seconds pass.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.api.PhrDataStore;
import app.model.ChartLabels;
import app.model.DataRow;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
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
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The parent screen changes the window through reloadForDuration, and the LoaderManager calls back
 * into onCreateLoader and onLoadFinished with Cursor results.
 */
public class WeightChartFragment extends PHRBaseFragment implements RecordDataFragment.DurationListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = WeightChartFragment.class.getSimpleName();
    /**
     * Loader ids, used both when restarting loaders and to tell the three cursors apart in
     * onCreateLoader and onLoadFinished; they must stay distinct.
     */
    private static final int WEIGHT_LOADER = 1001;
    private static final int HEIGHT_LOADER = 1002;
    private static final int BMI_LOADER = 1003;
    private LineChart weightChart;
    private LineChart bmiChart;
    private LineChart heightChart;
    private Group weightGroup, bmiGroup;
    private ConstraintLayout heightLayout;

    /**
     * Built once in the configure methods and re-attached to the left axis on every update; the
     * weight pair exists only when a height was known at setup.
     */
    private LimitLine weightUpperLimit;
    private LimitLine weightLowerLimit;
    private LimitLine bmiUpperLimit;
    private LimitLine bmiLowerLimit;

    /**
     * Taken from the arguments and passed unchanged to every detail fragment opened from a chart
     * tap.
     */
    private String tag;

    private RotateLoading loadingView;
    private Handler delayHandler;

    /**
     * Chooses the slot key format, x placement, axis range and labels; BY_DAY stays in effect when
     * no arguments are given.
     */
    private DurationType durationType = DurationType.BY_DAY;

    /**
     * Window bounds in epoch milliseconds; onCreateLoader turns them into decimal strings, so a
     * change only takes effect once the loaders are restarted.
     */
    private long startTime, endTime;
    /**
     * Recomputed from the month containing startTime in onCreate and reloadForDuration; in
     * BY_MONTH it picks the month label array and the x-axis maximum.
     */
    private int daysInMonth = 30; //預設為30天
    // records hold (formatted time, timestamp, "value;;;,;;;source;;;,;;;note")
    ArrayList<ImmutableTriple> weightRecords = null;
    /**
     * Chart points rebuilt on each update; each Entry carries its record's timestamp string as
     * data so a tap can be matched back to the record lists.
     */
    ArrayList<Entry> weightEntries = null;
    /**
     * Unlike weightRecords, whose first field holds only the text before the first pipe, each BMI
     * record keeps the whole "bmi|height|weight" text in its first field, and the tap listeners
     * split it again.
     */
    ArrayList<ImmutableTriple> bmiRecords = null;
    ArrayList<Entry> bmiEntries = null;
    /**
     * Height records keep the raw value text in their first field.
     */
    ArrayList<ImmutableTriple> heightRecords = null;
    ArrayList<Entry> heightEntries = null;
    /**
     * Prefixed to "_record" for the event logged after a chart tap; with the empty default the
     * event name is just "_record".
     */
    String analyticsPrefix = "";

    /**
     * Height from the last health result, divided by 100 before squaring; 0 means no height was
     * found, which leaves out the weight limit lines and the band stretch in adjustWeightAxis.
     */
    private double userHeight = 0;
    private double minWeight = 0;
    /**
     * Package-private so StatsTextUpdater can compare the weight maximum against it; stays 0
     * without a height.
     */
    double maxWeight = 0;

    /**
     * Set once the date-based data queue finishes successfully; until then an empty weight cursor
     * does not stop the loading indicator.
     */
    private boolean accessDataReady = false;

    /**
     * Maps an x-axis label position back to a label index; the mapping only lines up because
     * createDateFormat fixes the axis range and forces an exact label count for each duration.
     */
    private ValueFormatter xAxisFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            switch (durationType) {
                case BY_DAY:
                    // The day axis runs from -2 to 24 with 14 forced labels, one every 2 units, so
                    // positions -2, 0, ... 24 become indexes 0 to 13; for example 10 gives (10 +
                    // 2) / 2 = 6. Anything past index 13 gets no label.
                    int nHour = Math.round((value + 2) / 2);
                    if (nHour >= 14)
                        return "";
                    String[] hourLabels = ChartLabels.dayLabels;
                    return hourLabels[nHour];
                case BY_WEEK:
                    // The week axis runs from -1 to 7 with 9 labels, one per unit, so -1 maps to
                    // index 0 and the last day slot, 6, maps to 7.
                    int nDayOfWeek = Math.round((value + 1));
                    String[] weekLabels = ChartLabels.getWeekLabels();
                    if (nDayOfWeek >= 9)
                        return "";
                    return weekLabels[nDayOfWeek];
                case BY_MONTH:
                    // The month axis starts at -2 and is halved like the day axis, so -2 maps to
                    // index 0 and 10 to 6; the array follows daysInMonth, and indexes past its end
                    // get no label.
                    int nDayOfMonth = Math.round((value + 2) / 2);
                    String[] monthLabels;
                    if (daysInMonth == 28) {
                        monthLabels = ChartLabels.monthLabels28;
                        if (nDayOfMonth >= monthLabels.length)
                            return "";
                    } else if (daysInMonth == 29) {
                        monthLabels = ChartLabels.monthLabels29;
                        if (nDayOfMonth >= monthLabels.length)
                            return "";
                    } else if (daysInMonth == 30) {
                        monthLabels = ChartLabels.monthLabels30;
                        if (nDayOfMonth >= monthLabels.length)
                            return "";
                    } else {
                        monthLabels = ChartLabels.monthLabels31;
                        if (nDayOfMonth >= monthLabels.length)
                            return "";
                    }
                    return monthLabels[nDayOfMonth];
                case BY_YEAR:
                    // The year axis runs from -1 to 12 with 14 labels, so month slot 0 maps to
                    // index 1 and slot 11 to index 12.
                    int nMonthOfYear = Math.round((value + 1));
                    String[] yearLabels = ChartLabels.getYearLabels();
                    if (nMonthOfYear >= 14)
                        return "";
                    return yearLabels[nMonthOfYear];

            }
            // Reached only for a duration type without a case above.
            return "";
        }
    };


    @Override
    public int getLayoutId() {
        // Tablets get their own layout; both layouts must provide the view ids used in initViews
        // and StatsTextUpdater.
        if (AppUtils.isTablet())
            return R.layout.tablet_fragment_record_weight_chart;
        return R.layout.fragment_record_weight_chart;
    }

    /**
     * Looks up the charts and their surrounding views and fills the two range captions; it also
     * sets userHeight, minWeight and maxWeight, which the weight limit lines, axis range and stats
     * colouring read later.
     */
    private void initViews() {
        weightChart = rootView.findViewById(R.id.weight_chart);
        bmiChart = rootView.findViewById(R.id.bmi_chart);
        heightChart = rootView.findViewById(R.id.height_chart);
        loadingView = rootView.findViewById(R.id.loadingView);
        weightGroup = rootView.findViewById(R.id.weight_group);
        bmiGroup = rootView.findViewById(R.id.bmi_group);
        heightLayout = rootView.findViewById(R.id.height_data);

        TextView weightText = rootView.findViewById(R.id.weight_range_stats);
        // Shows the caption with empty bounds first, so it still has text when no height is on
        // record.
        weightText.setText(String.format(getString(R.string.weight_range_text), "", ""));

        // setup weight min max range
        DataRow currentHealthResult = PhrDataStore.getInstance().getLastHealthResult();
        // Only a non-empty data3 sets the height; a value Double.parseDouble cannot read throws
        // NumberFormatException, which nothing here catches.
        if (currentHealthResult != null) {
            if (currentHealthResult.data3 != null && currentHealthResult.data3.length() > 0) {
                DecimalFormat df = new DecimalFormat(".00");
                userHeight = Double.parseDouble(currentHealthResult.data3);
                // Weight bounds at BMI 24 and 18.5 for this height: 160 gives 1.6 × 1.6 = 2.56, so
                // a max of 61.44 and a min of 47.36, shown with two decimals.
                maxWeight = userHeight / 100 * (userHeight / 100) * 24.0;
                minWeight = userHeight / 100 * (userHeight / 100) * 18.5;
                weightText.setText(String.format(getString(R.string.weight_range_text), df.format(minWeight), df.format(maxWeight)));
            }
        }
        // The same variable is reused for the BMI caption, whose bounds are the fixed 18.5 and 24
        // also used by the BMI limit lines and adjustBmiAxis.
        weightText = rootView.findViewById(R.id.bmi_range_stats);
        weightText.setText(String.format(getString(R.string.bmi_range_text), "18.5", "24"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before configureWeightChart, because createWeightLimitLines only
        // builds the weight lines when userHeight is already above 0.
        initViews();

        configureWeightChart();
        configureBmiChart();
        configureHeightChart();

        // Loads the window given by the arguments; later windows arrive through reloadForDuration.
        reloadData();
    }

    /**
     * Turns off zoom, drag and double tap so the fixed x range set by createDateFormat stays in
     * place, leaving only value taps for the listener; grid lines are dashed, and the right axis
     * and legend are hidden.
     */
    private void configureBmiChart() {
        bmiChart.setPinchZoom(false);
        bmiChart.setBackgroundColor(getResources().getColor(R.color.white_loading_view));
        bmiChart.setDrawGridBackground(false);
        bmiChart.getDescription().setEnabled(false);
        bmiChart.setDrawBorders(false);
        bmiChart.setScaleEnabled(false);
        bmiChart.setDragEnabled(false);
        bmiChart.setDoubleTapToZoomEnabled(false);
        bmiChart.setExtraBottomOffset(4);

        XAxis xAxis = bmiChart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = bmiChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // The lines are only created here; updateBmiChart attaches them to the left axis.
        createBmiLimitLines();

        YAxis rightAxis = bmiChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend legend = bmiChart.getLegend();
        legend.setEnabled(false);

        bmiChart.setOnChartValueSelectedListener(bmiChartListener);
    }

    /**
     * A fixed BMI band from 18.5 to 24, with separate colours for the upper and lower line and no
     * labels.
     */
    private void createBmiLimitLines() {
        bmiUpperLimit = new LimitLine(24.0f, "");
        bmiUpperLimit.setLineWidth(1f);
        bmiUpperLimit.enableDashedLine(10f, 10f, 0f);
        bmiUpperLimit.setLineColor(Color.parseColor("#F06273"));
        bmiUpperLimit.setTextSize(10f);

        bmiLowerLimit = new LimitLine(18.5f, "");
        bmiLowerLimit.setLineWidth(1f);
        bmiLowerLimit.enableDashedLine(10f, 10f, 0f);
        bmiLowerLimit.setLineColor(Color.parseColor("#4FA7F4"));
        bmiLowerLimit.setTextSize(10f);
    }

    /**
     * Same touch and axis setup as the weight and BMI charts, but with no limit lines.
     */
    private void configureHeightChart() {
        heightChart.setPinchZoom(false);
        heightChart.setBackgroundColor(getResources().getColor(R.color.white_loading_view));
        heightChart.setDrawGridBackground(false);
        heightChart.getDescription().setEnabled(false);
        heightChart.setDrawBorders(false);
        heightChart.setScaleEnabled(false);
        heightChart.setDragEnabled(false);
        heightChart.setDoubleTapToZoomEnabled(false);
        heightChart.setExtraBottomOffset(4);

        XAxis xAxis = heightChart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = heightChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = heightChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend legend = heightChart.getLegend();
        legend.setEnabled(false);

        heightChart.setOnChartValueSelectedListener(heightChartListener);
    }

    /**
     * Same setup as the BMI chart, except that the limit lines depend on the user's height.
     */
    private void configureWeightChart() {
        weightChart.setPinchZoom(false);
        weightChart.setBackgroundColor(getResources().getColor(R.color.white_loading_view));
        weightChart.setDrawGridBackground(false);
        weightChart.getDescription().setEnabled(false);
        weightChart.setDrawBorders(false);
        weightChart.setScaleEnabled(false);
        weightChart.setDragEnabled(false);
        weightChart.setDoubleTapToZoomEnabled(false);
        weightChart.setExtraBottomOffset(4);

        XAxis xAxis = weightChart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        xAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = weightChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setTextSize(AppUtils.isTablet() ? 14 : 11);
        leftAxis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.gray_dash_line));
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // Leaves both weight lines null when userHeight is 0; updateWeightChart checks the same
        // condition before adding them.
        createWeightLimitLines();

        YAxis rightAxis = weightChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        Legend legend = weightChart.getLegend();
        legend.setEnabled(false);

        weightChart.setOnChartValueSelectedListener(weightChartListener);
    }

    /**
     * Builds lines at the weights that give BMI 24 and 18.5 for the known height; a height of 170
     * gives about 69.4 and 53.5.
     */
    private void createWeightLimitLines() {
        if (userHeight > 0) {
            weightUpperLimit = new LimitLine((float) (userHeight / 100 * (userHeight / 100) * 24.0), "");
            weightUpperLimit.setLineWidth(1f);
            weightUpperLimit.enableDashedLine(10f, 10f, 0f);
            weightUpperLimit.setLineColor(Color.parseColor("#F06273"));
            weightUpperLimit.setTextSize(10f);

            weightLowerLimit = new LimitLine((float) (userHeight / 100 * (userHeight / 100) * 18.5), "");
            weightLowerLimit.setLineWidth(1f);
            weightLowerLimit.enableDashedLine(10f, 10f, 0f);
            weightLowerLimit.setLineColor(Color.parseColor("#4FA7F4"));
            weightLowerLimit.setTextSize(10f);
        }
    }

    /**
     * Restarts all three loaders from the UI thread once the activity is available, showing the
     * loading indicator first.
     */
    private void reloadData() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        // restartLoader destroys any existing loader with this id and calls
                        // onCreateLoader again, so the new startTime and endTime are used;
                        // initLoader would keep the old query.
                        LoaderManager.getInstance(WeightChartFragment.this).restartLoader(WEIGHT_LOADER, null, WeightChartFragment.this);
                        LoaderManager.getInstance(WeightChartFragment.this).restartLoader(HEIGHT_LOADER, null, WeightChartFragment.this);
                        LoaderManager.getInstance(WeightChartFragment.this).restartLoader(BMI_LOADER, null, WeightChartFragment.this);
                    }
                });
            }
        });
    }

    /**
     * Reads the window from the arguments "tag", "by", "start" and "end"; without arguments the
     * defaults stay: BY_DAY, a zero window and 30 days.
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

            // 取得此月天數
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            // getActualMaximum gives the length of the month containing startTime, for example 29
            // for February in a leap year.
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);


        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Log.d("###", "WeightChartFragment onCreateLoader id:" + id);
        Loader result = null;
        switch (id) {
            case WEIGHT_LOADER: {

                result = CursorLoaderFactory.getInstance().createPhrDataLoader(HealthSettings.getInstance().getDeviceName(),
                        "Weight",
                        "" + startTime,
                        "" + endTime);
                break;
            }
            case HEIGHT_LOADER: {

                result = CursorLoaderFactory.getInstance().createPhrDataLoader(HealthSettings.getInstance().getDeviceName(),
                        "Height",
                        "" + startTime,
                        "" + endTime);
                break;
            }
            case BMI_LOADER: {
                result = CursorLoaderFactory.getInstance().createPhrDataLoader(HealthSettings.getInstance().getDeviceName(),
                        "BMI",
                        "" + startTime,
                        "" + endTime);
                break;
            }
        }

        return result;
    }

    /**
     * Opens the detail screen for a tapped BMI point, taking BMI, height, weight, source and note
     * all from the matching BMI record.
     */
    private OnChartValueSelectedListener bmiChartListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            HBApplication.getInstance().logEvent("hm_bmi_chart_click");
            DateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Calendar cal = Calendar.getInstance();
            // The entry data is the record's timestamp string stored by updateBmiChart, so it
            // parses straight into milliseconds.
            cal.setTimeInMillis(Long.parseLong((String) e.getData()));
            Log.d("###", "onValueSelected Entry X:" + f.format(cal.getTime()) + " Y:" + e.getY());

            Fragment fragment = new WeightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tag", tag);
            bundle.putString("date", f.format(cal.getTime()));
            bundle.putString("timestamp", (String) e.getData());

            try {
                String time = (String) e.getData();
                // Finds the record with the same timestamp string; only the first match is used.
                for (ImmutableTriple pair : bmiRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        // The first part is "bmi|height|weight"; String.split drops trailing empty
                        // parts, so a record with an empty note or source yields fewer parts,
                        // hence the length checks.
                        String[] values = ((String) pair.right).split(";;;,;;;");
                        // Pattern.quote is needed because a bare "|" is a regex alternation of
                        // empty patterns that would split between every character.
                        String[] bmiWeight = values[0].split(Pattern.quote("|"));
                        bundle.putString("bmi", bmiWeight[0]);
                        if (bmiWeight.length >= 2) {
                            bundle.putString("height", bmiWeight[1]);
                        }
                        if (bmiWeight.length >= 3) {
                            bundle.putString("weight", bmiWeight[2]);
                        }
                        if (values.length >= 2) {
                            bundle.putString("source", values[1]);
                        }
                        if (values.length >= 3) {
                            bundle.putString("note", values[2]);
                        }
                        break;
                    }
                }
            } catch (Exception e1) {
                // Any failure in the lookup, including a record list that is still null, is
                // logged, and the screen still opens with the fields put so far.
                Log.e(TAG, "bmiChart onValueSelected: " + e);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }

            fragment.setArguments(bundle);
            HBApplication.startTime = System.currentTimeMillis();
            ((MainActivity) getActivity()).addFullContentFragment(fragment);

            String actionString = analyticsPrefix + "_record";

            HBApplication.getInstance().logEvent(actionString);

        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * Opens the detail screen for a tapped height point; height, source and note come from the
     * height record, while weight and BMI come from records in the other two lists with exactly
     * the same timestamp, if any.
     */
    private OnChartValueSelectedListener heightChartListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            HBApplication.getInstance().logEvent("hm_height_chart_click");
            DateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong((String) e.getData()));
            Log.d("###", "onValueSelected Entry X:" + f.format(cal.getTime()) + " Y:" + e.getY());

            Fragment fragment = new WeightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tag", tag);
            bundle.putString("date", f.format(cal.getTime()));
            bundle.putString("timestamp", (String) e.getData());

            try {
                String time = (String) e.getData();
                // Lookups in the other lists only match a record stored at the identical
                // timestamp; a weight taken at another time leaves "weight" unset.
                for (ImmutableTriple pair : weightRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String value = (String) pair.right;
                        String[] weightString = value.split(";;;,;;;");
                        bundle.putString("weight", weightString[0]);
                        break;
                    }
                }
                for (ImmutableTriple pair : heightRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String[] heightString = ((String) pair.right).split(";;;,;;;");
                        bundle.putString("height", heightString[0]);
                        if (heightString.length >= 2) {
                            bundle.putString("source", heightString[1]);
                        }
                        if (heightString.length >= 3) {
                            bundle.putString("note", heightString[2]);
                        }
                        break;
                    }
                }
                // Only the BMI number before the first pipe is passed on.
                for (ImmutableTriple pair : bmiRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String value = (String) pair.right;
                        String[] valueString = value.split(";;;,;;;");
                        String[] bmiWeight = valueString[0].split(Pattern.quote("|"));
                        bundle.putString("bmi", bmiWeight[0]);
                        break;
                    }
                }
            } catch (Exception e1) {
                Log.e(TAG, "heightChart onValueSelected: " + e);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }


            fragment.setArguments(bundle);
            HBApplication.startTime = System.currentTimeMillis();
            ((MainActivity) getActivity()).addFullContentFragment(fragment);

            String actionString = analyticsPrefix + "_record";
            HBApplication.getInstance().logEvent(actionString);

        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * Opens the detail screen for a tapped weight point; weight, source and note come from the
     * weight record, and height and BMI from records in the other lists with the same timestamp
     * string.
     */
    private OnChartValueSelectedListener weightChartListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            HBApplication.getInstance().logEvent("hm_weight_chart_click");
            DateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong((String) e.getData()));
            Log.d("###", "onValueSelected Entry X:" + f.format(cal.getTime()) + " Y:" + e.getY());

            Fragment fragment = new WeightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tag", tag);
            bundle.putString("date", f.format(cal.getTime()));
            bundle.putString("timestamp", (String) e.getData());

            try {
                String time = (String) e.getData();
                // The first field of a weight record already holds only the text before the first
                // pipe, so weightString[0] is the bare weight.
                for (ImmutableTriple pair : weightRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String value = (String) pair.right;
                        String[] weightString = value.split(";;;,;;;");
                        bundle.putString("weight", weightString[0]);
                        if (weightString.length >= 2) {
                            bundle.putString("source", weightString[1]);
                        }
                        if (weightString.length >= 3) {
                            bundle.putString("note", weightString[2]);
                        }
                        break;
                    }
                }
                for (ImmutableTriple pair : heightRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String value = (String) pair.right;
                        String[] valueString = value.split(";;;,;;;");
                        bundle.putString("height", valueString[0]);
                        break;
                    }
                }
                for (ImmutableTriple pair : bmiRecords) {
                    if (((String) pair.middle).equalsIgnoreCase(time)) {
                        String value = (String) pair.right;
                        String[] valueString = value.split(";;;,;;;");
                        String[] bmiWeight = valueString[0].split(Pattern.quote("|"));
                        bundle.putString("bmi", bmiWeight[0]);
                        break;
                    }
                }
            } catch (Exception e1) {
                Log.e(TAG, "weightChart onValueSelected: " + e);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }


            fragment.setArguments(bundle);
            HBApplication.startTime = System.currentTimeMillis();
            ((MainActivity) getActivity()).addFullContentFragment(fragment);

            String actionString = analyticsPrefix + "_record";
            HBApplication.getInstance().logEvent(actionString);

        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * Nothing is released; the record lists and charts keep their last data until the next load.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Rebuilds the weight chart from a cursor with at least one row: rows are collapsed to one
     * record per time slot, each record becomes an entry placed by the duration type, and the
     * stats and y range follow. Returns false when no row has a usable value, so the caller can
     * hide the chart.
     */
    private boolean updateWeightChart(Cursor data) {
        weightChart.resetTracking();
        // Clears the previous window's x range before createDateFormat sets the range for the
        // current duration type.
        weightChart.getXAxis().resetAxisMaximum();
        weightChart.getXAxis().resetAxisMinimum();

        weightChart.getAxisLeft().setSpaceBottom(0);
        weightChart.getXAxis().setValueFormatter(xAxisFormatter);

        // Old lines are removed before the lines are added again, so repeated updates never stack
        // duplicates.
        if (userHeight > 0) {
            weightChart.getAxisLeft().removeAllLimitLines();
            weightChart.getAxisLeft().addLimitLine(weightUpperLimit);
            weightChart.getAxisLeft().addLimitLine(weightLowerLimit);
        }

        if (weightEntries != null)
            weightEntries.clear();
        // Fresh lists replace the old ones, so the tap listeners only see records of the current
        // window.
        weightEntries = new ArrayList<>();

        if (weightRecords != null)
            weightRecords.clear();
        weightRecords = new ArrayList<>();

        DateFormat f = createDateFormat(weightChart);
        String lastString = "";
        Calendar cal = Calendar.getInstance();
        float total = 0;

        // The do-while reads the first row without a check, which relies on onLoadFinished passing
        // only cursors with a positive count.
        data.moveToFirst();
        do {
            String deviceName = data.getString(data.getColumnIndex("Source"));
            String timeStamp = data.getString(data.getColumnIndex("TimeStamp"));
            String value = data.getString(data.getColumnIndex("Value"));
            String note = data.getString(data.getColumnIndex("Note"));

            // Keeps the text before the first pipe, then appends source and note with the
            // ";;;,;;;" separator, giving for example "65.2;;;,;;;scale;;;,;;;after lunch".
            String[] token = value.split(Pattern.quote("|"));
            value = token[0];
            value += ";;;,;;;" + deviceName;
            value += ";;;,;;;" + note;

            cal.setTimeInMillis(Long.parseLong(timeStamp));
            lastString = f.format(cal.getTime());

            // keep only the latest record per time slot
            if (weightRecords.size() != 0) {
                ImmutableTriple last = weightRecords.get(weightRecords.size() - 1);
                // Only the last added record is compared, so rows collapse only when consecutive
                // rows share a slot key, and the row read later wins; in BY_DAY, rows at 08:10 and
                // 08:40 on one date both format to the same hour key and only the 08:40 row stays.
                if (((String) last.left).equalsIgnoreCase((String) lastString))
                    weightRecords.remove(weightRecords.size() - 1);
            }
            weightRecords.add(new ImmutableTriple(lastString, timeStamp, value));
        } while (data.moveToNext());

        // The x value is the slot index in the window: hour 0 to 23 by day, day of week 0 to 6
        // with Sunday at 0 by week, day of month minus 1 by month, and the zero-based month for
        // BY_YEAR and any other type.
        for (ImmutableTriple pair : weightRecords) {
            float x = 0;
            if (durationType == DurationType.BY_DAY) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.MONTH);
            }

            String value = (String) pair.right;
            String[] entries = value.split(";;;,;;;");
            // Records whose value part is empty are skipped and do not count toward the average.
            if (StringUtils.isNotEmpty(entries[0])) {
                try {
                    // A value that fails to parse throws before it reaches total or the entry
                    // list, so total and the entry count stay in step.
                    total += Float.parseFloat(entries[0]);
                    Entry axisValue = new Entry(x, Float.parseFloat(entries[0]));
                    // The timestamp string lets a tapped entry be matched back to records in all
                    // three lists.
                    axisValue.setData(pair.middle);
                    weightEntries.add(axisValue);
                } catch (Exception e) {
                    Log.e(TAG, "updateWeightChart exception: ", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        if (weightEntries.size() > 0) {
            LineDataSet weightSet = new LineDataSet(weightEntries, "");
            weightSet.setDrawCircles(true);
            weightSet.setColor(getResources().getColor(R.color.gradient_end_color));
            weightSet.setCircleColor(getResources().getColor(R.color.gradient_end_color));
            weightSet.setCircleRadius(4f);
            weightSet.setCircleHoleColor(getResources().getColor(R.color.gradient_end_color));
            weightSet.setCircleHoleRadius(2f);
            weightSet.setLineWidth(2f);
            weightSet.setDrawValues(false);
            ArrayList<ILineDataSet> dataSet = new ArrayList<>();
            dataSet.add(weightSet);

            LineData lineData = new LineData(dataSet);
            weightChart.setData(lineData);
            weightChart.invalidate();

            // Average of the plotted values: 60, 61 and 62.5 give 183.5 / 3 ≈ 61.17, shown as
            // 61.2.
            float weightAverage = total / (float) weightEntries.size();

            // Min and max are read from the chart after setData, so they cover exactly the plotted
            // entries.
            showStats(weightAverage, weightChart.getYMin(), weightChart.getYMax(), "Weight");
            // Must follow setData because it reads the chart's y range.
            adjustWeightAxis(weightChart);

            return true;
        }

        // Reached when every record's value is empty or unparseable; the chart's earlier data is
        // left in place and the caller hides it.
        return false;
    }

    /**
     * Pads the y range by 10% on each side, first widening it to include the weight band when a
     * height is known: with a band of 47.36 to 61.44 and data from 50 to 58, the axis runs from
     * 47.36 × 0.9 ≈ 42.62 to 61.44 × 1.1 ≈ 67.58.
     */
    private void adjustWeightAxis(LineChart weightChart) {
        if (userHeight > 0) {
            double maxY = maxWeight > weightChart.getYMax() ? maxWeight : weightChart.getYMax();
            double minY = minWeight < weightChart.getYMin() ? minWeight : weightChart.getYMin();

            weightChart.getAxisLeft().setAxisMaximum((float) (maxY * 1.1));
            weightChart.getAxisLeft().setAxisMinimum((float) (minY * 0.9));
        } else {
            weightChart.getAxisLeft().setAxisMaximum((float) (weightChart.getYMax() * 1.1));
            weightChart.getAxisLeft().setAxisMinimum((float) (weightChart.getYMin() * 0.9));
        }
    }

    /**
     * Same flow as updateWeightChart, except that the whole "bmi|height|weight" text is kept in
     * the record, only the BMI number is plotted, and the fixed BMI lines are always attached.
     */
    private boolean updateBmiChart(Cursor data) {
        bmiChart.resetTracking();
        bmiChart.getXAxis().resetAxisMaximum();
        bmiChart.getXAxis().resetAxisMinimum();

        bmiChart.getAxisLeft().setSpaceBottom(0);
        bmiChart.getXAxis().setValueFormatter(xAxisFormatter);


            bmiChart.getAxisLeft().removeAllLimitLines();
            bmiChart.getAxisLeft().addLimitLine(bmiUpperLimit);
            bmiChart.getAxisLeft().addLimitLine(bmiLowerLimit);


        if (bmiEntries != null)
            bmiEntries.clear();
        bmiEntries = new ArrayList<>();

        if (bmiRecords != null)
            bmiRecords.clear();
        bmiRecords = new ArrayList<>();

        DateFormat f = createDateFormat(bmiChart);
        String lastString = "";
        Calendar cal = Calendar.getInstance();
        float total = 0;

        data.moveToFirst();
        do {
            String deviceName = data.getString(data.getColumnIndex("Source"));
            String timeStamp = data.getString(data.getColumnIndex("TimeStamp"));
            String value = data.getString(data.getColumnIndex("Value"));
            String note = data.getString(data.getColumnIndex("Note"));

            // The value is stored unsplit so the tap listeners can still read height and weight
            // from it.
            value += ";;;,;;;" + deviceName;
            value += ";;;,;;;" + note;

            cal.setTimeInMillis(Long.parseLong(timeStamp));
            lastString = f.format(cal.getTime());

            // Same slot collapsing as the weight records: only a run of consecutive rows with the
            // same slot key shrinks to the row read last.
            if (bmiRecords.size() != 0) {
                ImmutableTriple last = bmiRecords.get(bmiRecords.size() - 1);
                if (((String) last.left).equalsIgnoreCase((String) lastString))
                    bmiRecords.remove(bmiRecords.size() - 1);
            }
            bmiRecords.add(new ImmutableTriple(lastString, timeStamp, value));
        } while (data.moveToNext());

        for (ImmutableTriple pair : bmiRecords) {
            float x = 0;
            if (durationType == DurationType.BY_DAY) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.MONTH);
            }

            String value = (String) pair.right;
            String[] entries = value.split(";;;,;;;");
            if (StringUtils.isNotEmpty(entries[0])) {
                try {
                    // BMI value is stored as "bmi|height|weight"
                    String[] valueEntry = entries[0].split(Pattern.quote("|"));

                    // Only the BMI before the first pipe is averaged and plotted; a value with no
                    // pipe is used whole.
                    total += Float.parseFloat(valueEntry[0]);

                    Entry axisValue = new Entry(x, Float.parseFloat(valueEntry[0]));
                    axisValue.setData(pair.middle);
                    bmiEntries.add(axisValue);
                } catch (Exception e) {
                    Log.e(TAG, "updateBmiChart exception: ", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        if (bmiEntries.size() > 0) {
            LineDataSet weightSet = new LineDataSet(bmiEntries, "");
            weightSet.setDrawCircles(true);
            weightSet.setColor(getResources().getColor(R.color.bmi_color));
            weightSet.setCircleColor(getResources().getColor(R.color.bmi_color));
            weightSet.setCircleRadius(4f);
            weightSet.setCircleHoleColor(getResources().getColor(R.color.bmi_color));
            weightSet.setCircleHoleRadius(2f);
            weightSet.setLineWidth(2f);
            weightSet.setDrawValues(false);
            ArrayList<ILineDataSet> dataSet = new ArrayList<>();
            dataSet.add(weightSet);

            LineData lineData = new LineData(dataSet);
            bmiChart.setData(lineData);
            bmiChart.invalidate();

            // Divides by the entries actually plotted, which leaves out empty or unparseable
            // values.
            float bmiAverage = total / (float) bmiEntries.size();

            showStats(bmiAverage, bmiChart.getYMin(), bmiChart.getYMax(), "BMI");
            adjustBmiAxis(bmiChart);
            return true;
        }

        return false;
    }

    /**
     * Always widens the y range to include 18.5 to 24 before padding by 10%: data from 20 to 26
     * gives an axis from 18.5 × 0.9 = 16.65 to 26 × 1.1 = 28.6.
     */
    private void adjustBmiAxis(LineChart bmiChart) {
        double maxY = 24.0 > bmiChart.getYMax() ? 24.0 : bmiChart.getYMax();
        double minY = 18.5 < bmiChart.getYMin() ? 18.5 : bmiChart.getYMin();

        bmiChart.getAxisLeft().setAxisMaximum((float) (maxY * 1.1));
        bmiChart.getAxisLeft().setAxisMinimum((float) (minY * 0.9));
    }

    /**
     * Same flow as updateWeightChart for height records, keeping the raw value and attaching no
     * limit lines.
     */
    private boolean updateHeightChart(Cursor data) {
        heightChart.resetTracking();
        heightChart.getXAxis().resetAxisMaximum();
        heightChart.getXAxis().resetAxisMinimum();

        heightChart.getAxisLeft().setSpaceBottom(0);
        heightChart.getXAxis().setValueFormatter(xAxisFormatter);


        if (heightEntries != null)
            heightEntries.clear();
        heightEntries = new ArrayList<>();

        if (heightRecords != null)
            heightRecords.clear();
        heightRecords = new ArrayList<>();

        DateFormat f = createDateFormat(heightChart);
        String lastString = "";
        Calendar cal = Calendar.getInstance();
        float total = 0;

        data.moveToFirst();
        do {
            String deviceName = data.getString(data.getColumnIndex("Source"));
            String timeStamp = data.getString(data.getColumnIndex("TimeStamp"));
            String value = data.getString(data.getColumnIndex("Value"));
            String note = data.getString(data.getColumnIndex("Note"));

            value += ";;;,;;;" + deviceName;
            value += ";;;,;;;" + note;

            cal.setTimeInMillis(Long.parseLong(timeStamp));
            lastString = f.format(cal.getTime());

            if (heightRecords.size() != 0) {
                ImmutableTriple last = heightRecords.get(heightRecords.size() - 1);
                if (((String) last.left).equalsIgnoreCase((String) lastString))
                    heightRecords.remove(heightRecords.size() - 1);
            }
            heightRecords.add(new ImmutableTriple(lastString, timeStamp, value));
        } while (data.moveToNext());

        for (ImmutableTriple pair : heightRecords) {
            float x = 0;
            if (durationType == DurationType.BY_DAY) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.HOUR_OF_DAY);
            } else if (durationType == DurationType.BY_WEEK) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (durationType == DurationType.BY_MONTH) {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.DAY_OF_MONTH) - 1;
            } else {
                cal.setTimeInMillis(Long.parseLong((String) pair.middle));
                x = cal.get(Calendar.MONTH);
            }

            String value = (String) pair.right;
            String[] entries = value.split(";;;,;;;");
            if (StringUtils.isNotEmpty(entries[0])) {
                try {
                    total += Float.parseFloat(entries[0]);
                    Entry axisValue = new Entry(x, Float.parseFloat(entries[0]));
                    axisValue.setData(pair.middle);
                    heightEntries.add(axisValue);
                } catch (Exception e) {
                    Log.e(TAG, "updateHeightChart exception: ", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        if (heightEntries.size() > 0) {
            LineDataSet heightSet = new LineDataSet(heightEntries, "");
            heightSet.setDrawCircles(true);
            heightSet.setColor(getResources().getColor(R.color.height_color));
            heightSet.setCircleColor(getResources().getColor(R.color.height_color));
            heightSet.setCircleRadius(4f);
            heightSet.setCircleHoleColor(getResources().getColor(R.color.height_color));
            heightSet.setCircleHoleRadius(2f);
            heightSet.setLineWidth(2f);
            heightSet.setDrawValues(false);
            ArrayList<ILineDataSet> dataSet = new ArrayList<>();
            dataSet.add(heightSet);

            LineData lineData = new LineData(dataSet);
            heightChart.setData(lineData);
            heightChart.invalidate();

            float heightAverage = total / (float) heightEntries.size();

            showStats(heightAverage, heightChart.getYMin(), heightChart.getYMax(), "Height");
            // Height uses only the data range padded by 10%: a single reading of 170 gives an axis
            // from 153 to 187.
            heightChart.getAxisLeft().setAxisMaximum((float) (heightChart.getYMax() * 1.1));
            heightChart.getAxisLeft().setAxisMinimum((float) (heightChart.getYMin() * 0.9));
            return true;
        }

        return false;
    }

    /**
     * Runs once for each loader's result. An empty cursor hides that chart and its section, a null
     * cursor changes nothing, and a non-empty one rebuilds the chart, which is shown only if it
     * produced entries.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        Log.d("###", "WeightChartFragment onLoadFinished cursor count:" + ((data != null) ? data.getCount() : null));
        switch (loader.getId()) {
            case WEIGHT_LOADER: {

                if (data != null && data.getCount() <= 0) {
                    weightChart.setVisibility(View.INVISIBLE);
                    weightGroup.setVisibility(View.GONE);

                    // With no weight data, the indicator stops here only if the data queue has
                    // already finished; otherwise onQueueFinished or the 25-second fallback stops
                    // it.
                    if (accessDataReady) {
                        hideLoading();
                    }
                }

                // Also catches the empty case above, so the update methods never receive an empty
                // cursor.
                if (data == null || data.isClosed() || data.getCount() <= 0)
                    break;

                if (updateWeightChart(data)) {
                    weightChart.setVisibility(View.VISIBLE);
                    weightGroup.setVisibility(View.VISIBLE);
                } else {
                    weightChart.setVisibility(View.INVISIBLE);
                    weightGroup.setVisibility(View.GONE);
                }

                // Only the weight loader stops the indicator; height and BMI results never touch
                // it.
                hideLoading();

                break;
            }
            case HEIGHT_LOADER: {

                // Height and BMI hide their sections on empty data but leave the loading indicator
                // to the weight loader.
                if (data != null && data.getCount() <= 0) {
                    heightChart.setVisibility(View.INVISIBLE);
                    heightLayout.setVisibility(View.GONE);
                }

                if (data == null || data.isClosed() || data.getCount() <= 0)
                    break;

                if (updateHeightChart(data)) {
                    heightChart.setVisibility(View.VISIBLE);
                    heightLayout.setVisibility(View.VISIBLE);
                } else {
                    heightChart.setVisibility(View.INVISIBLE);
                    heightLayout.setVisibility(View.GONE);
                }

                break;
            }
            case BMI_LOADER: {

                if (data != null && data.getCount() <= 0) {
                    bmiChart.setVisibility(View.INVISIBLE);
                    bmiGroup.setVisibility(View.GONE);
                }

                if (data == null || data.isClosed() || data.getCount() <= 0)
                    break;

                if (updateBmiChart(data)) {
                    bmiChart.setVisibility(View.VISIBLE);
                    bmiGroup.setVisibility(View.VISIBLE);
                } else {
                    bmiChart.setVisibility(View.INVISIBLE);
                    bmiGroup.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Returns the format whose output is the slot key for collapsing records (hourly by day, daily
     * by week or month, monthly by year) and sets the x range and forced label count that
     * xAxisFormatter expects. Any other duration type gets null and leaves the axis unchanged.
     */
    private DateFormat createDateFormat(LineChart weightChart) {
        DateFormat f = null;
        if (durationType == DurationType.BY_YEAR) {
            f = new SimpleDateFormat("yyyy/MM", Locale.TAIWAN);
            // The range -1 to 12 with 14 forced labels puts a label on every whole number: one per
            // month slot plus one on each side.
            weightChart.getXAxis().setLabelCount(14, true);
            weightChart.getXAxis().setAxisMinimum(-1);
            weightChart.getXAxis().setAxisMaximum(12);
        } else if (durationType == DurationType.BY_MONTH) {
            f = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            // The label count comes from the length of the same array xAxisFormatter picks for
            // daysInMonth, so the two stay paired.
            weightChart.getXAxis().setAxisMinimum(-2);
            if (daysInMonth == 28) {
                weightChart.getXAxis().setLabelCount(ChartLabels.monthLabels28.length, true);
                weightChart.getXAxis().setAxisMaximum(28);
            } else if (daysInMonth == 29) {
                weightChart.getXAxis().setLabelCount(ChartLabels.monthLabels29.length, true);
                weightChart.getXAxis().setAxisMaximum(30);
            } else if (daysInMonth == 30) {
                weightChart.getXAxis().setLabelCount(ChartLabels.monthLabels30.length, true);
                weightChart.getXAxis().setAxisMaximum(30);
            } else {
                weightChart.getXAxis().setLabelCount(ChartLabels.monthLabels31.length, true);
                weightChart.getXAxis().setAxisMaximum(32);
            }

        } else if (durationType == DurationType.BY_WEEK) {
            f = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            // The range -1 to 7 with 9 labels gives one label per unit, covering day slots 0 to 6
            // plus one on each side.
            weightChart.getXAxis().setLabelCount(9, true);
            weightChart.getXAxis().setAxisMinimum(-1);
            weightChart.getXAxis().setAxisMaximum(7);
        } else if (durationType == DurationType.BY_DAY) {
            f = new SimpleDateFormat("yyyy/MM/dd HH", Locale.TAIWAN);
            // The range -2 to 24 with 14 labels gives a label every 2 hours, matching (value + 2)
            // / 2 in xAxisFormatter.
            weightChart.getXAxis().setLabelCount(14, true);
            weightChart.getXAxis().setAxisMinimum(-2);
            weightChart.getXAxis().setAxisMaximum(24);
        }
        return f;
    }

    /**
     * Hands the numbers to a StatsUpdate, which writes them into the text views on the UI thread
     * once the activity is available.
     */
    private void showStats(float average, float min, float max, String type) {

        runWhenActivityReady(new StatsUpdate(this, type, average, min, max));
    }

    /**
     * Stops the indicator after a delay as a fallback; the value goes straight to postDelayed,
     * which takes milliseconds, so showLoading's 25 * 1000 means 25 seconds.
     */
    private void hideLoadingDelayed(long seconds) {
        // Created on first use; the no-argument Handler binds to the calling thread's looper,
        // which is the UI thread when showLoading calls this.
        if (delayHandler == null)
            delayHandler = new Handler();
        // Cancels any earlier pending stop, so each new showLoading restarts the full delay and an
        // older timer cannot cut it short.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null)
                    loadingView.stop();
            }
        }, seconds);
    }

    /**
     * Starts the indicator on the UI thread and arms the 25-second fallback stop.
     */
    private void showLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null)
                            loadingView.start();
                        hideLoadingDelayed(25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Stops the indicator on the UI thread without cancelling the pending fallback, which later
     * just stops it again.
     */
    private void hideLoading() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null)
                            loadingView.stop();
                    }
                });
            }
        });
    }

    /**
     * Called when the parent screen picks a new window; it updates the shared window state and
     * daysInMonth before restarting the loaders, because onCreateLoader and xAxisFormatter read
     * them.
     */
    @Override
    public void reloadForDuration(DurationType type, long start, long end) {
        durationType = type;
        startTime = start;
        endTime = end;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        reloadData();
    }

    /**
     * When the detail screen reports that it was popped, only the loading indicator is shown; the
     * charts are not reloaded here, and the indicator then waits for onQueueFinished or its
     * fallback.
     */
    @Subscribe
    public void onFragmentPopBackStackEvent(StringHolder updateEvent) {
        if (updateEvent != null) {
            if (StringUtils.isNotEmpty(updateEvent.content)) {
                if (updateEvent.content.equals(WeightDetailFragment.class.getSimpleName())) {
                    showLoading();
                }
            }
        }
    }

    /**
     * A successful date-based data queue marks the data as ready and stops the indicator; a failed
     * one leaves the stop to the fallback timer.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            if (event.success) {
                accessDataReady = true;
                hideLoading();
            }
        }
    }

}
