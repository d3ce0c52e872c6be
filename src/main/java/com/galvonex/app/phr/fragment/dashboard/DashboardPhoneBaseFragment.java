/*
 * Shows a dashboard page with two day-by-day line charts, one for pressure-difference readings and
 * one for ppge readings. It also shows a summary of how many readings were flagged abnormal, and
 * an education video tile. onViewCreated binds the views, configures both charts, enables clicks
 * and calls loadRecordData. That method reads each metric's stored date range from PhrDataStore
 * and restarts the matching cursor loader, or asks the server when no range is stored. The
 * HealthCore events later re-read the store and restart the loaders. onLoadFinished hands each
 * cursor to bindPressureData or bindPpgeData, which draw the chart and return an abnormal count.
 * The count is kept in a field so updateSummary can combine both metrics into one text, which the
 * more button passes on to the report screen.
 */
package com.galvonex.app.phr.fragment.dashboard;

import app.event.DashboardPageChangedEvent;
import app.event.EducationDbListEvent;
import app.event.EducationVideoEvent;
import app.event.HealthCoreBpvEvent;
import app.event.HealthCorePpgeEvent;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;

public class DashboardPhoneBaseFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids that route a loader to the right query in onCreateLoader and to the right chart
     * in onLoadFinished; the two must stay distinct.
     */
    private static final int LOADER_ID_BPV_LIST = 1001;
    private static final int LOADER_ID_PPGE_LIST = 1002;

    /**
     * Range of the pressure chart, taken from data1 and data2 of the stored row. Each value must
     * split on "/" into at least three numeric parts, and must also parse with " 00:00:00"
     * appended.
     */
    String pressureStartDate;
    String pressureEndDate;
    /**
     * Besides holding data3 of the pressure row, this is the category key for the education video
     * lookup; refreshEducationVideo sets it to "10" when it is null or the text "null".
     */
    String recordId;
    String recordSource;
    String recordType;
    String recordUnit;
    String recordNote;
    String recordExtra;
    /**
     * pressureEntries holds ImmutableTriple(timestamp, value, msg) built from cursor rows, and
     * pressureChartEntries holds the chart Entry objects made from them; both are rebuilt on every
     * bind.
     */
    ArrayList pressureEntries = null;
    ArrayList pressureChartEntries = null;
    /**
     * -1 means no pressure chart has been bound yet, or the last bind produced no points;
     * updateSummary adds a pressure line only when this is 0 or more.
     */
    int pressureAbnormalCount = -1;

    String ppgeStartDate;
    String ppgeEndDate;
    String ppgeRecordId;
    /**
     * For ppge the roles are named the other way round from pressure: ppgeTriples holds the row
     * triples, and ppgeEntries holds the chart Entry objects.
     */
    ArrayList ppgeTriples = null;
    ArrayList ppgeEntries = null;
    /**
     * Same meaning as pressureAbnormalCount: -1 adds no ppge line to the summary.
     */
    int ppgeAbnormalCount = -1;

    /**
     * Filled by refreshEducationVideo from the first matching video row; onClick plays videoUrl
     * only when it starts with "http".
     */
    String videoUrl;
    String videoThumbnailUrl;

    LineChart pressureChart;
    ConstraintLayout pressureChartContainer;
    TextView pressureEmptyView;
    TextView pressureRangeText;
    TextView pressureStatusText;
    ImageView pressureStatusIcon;

    LineChart ppgeChart;
    ConstraintLayout ppgeChartContainer;
    TextView ppgeEmptyView;
    TextView ppgeRangeText;
    TextView ppgeStatusText;
    ImageView ppgeStatusIcon;

    TextView noDataText;
    TextView summaryText;
    TextView moreButton;
    /**
     * Rebuilt by updateSummary, and passed as the "report" argument when the more button opens the
     * report fragment.
     */
    String summary = "";

    ImageView bpInfoButton;
    ImageView bgInfoButton;
    /**
     * Non-null only while an info dialog is showing. The dismiss listener and onUserInvisible both
     * reset it, so a hidden page leaves no dialog behind.
     */
    PHRDialogFragment infoDialog;

    ConstraintLayout videoContainer;
    ImageView videoThumbnail;
    TextView videoPlaceholderText;
    ImageView videoPlayIcon;

    /**
     * Returns an instance with an empty argument bundle; nothing is read from the arguments in
     * this class.
     */
    public static DashboardPhoneBaseFragment newInstance () {
        Log.d("###", "DashboardPhoneBaseFragment newInstance:" + System.currentTimeMillis ());
        Bundle args = new Bundle();
        DashboardPhoneBaseFragment fragment = new DashboardPhoneBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Glide loads the image with both disk and memory caching turned off, so every call fetches
     * the thumbnail again. The placeholder shows while loading, and the fail image shows on error
     * or a null model. A null url skips the call entirely and leaves the view as it was. Any
     * exception thrown while building the request is printed and swallowed.
     */
    private void loadImage(String urlString, ImageView imageView) {
        try {
            if (urlString != null) {
                Glide
                        .with(BaseApplication.getAppContext())
                        .load(urlString)
                        .placeholder(R.drawable.image_placeholder)
                        .fallback(R.drawable.image_load_fail)
                        .error(R.drawable.image_load_fail)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the video first, then looks up category → file → url. If the category row is missing,
     * the video stays hidden and nothing is requested. If the file row is missing, both education
     * lists are requested; their events call this method again without a new request.
     */
    private void refreshEducationVideo() {
        refreshEducationVideo(true);
    }

    /**
     * Runs the two store queries on the calling thread. Only the visibility change is posted to
     * the UI thread, through setVideoVisible.
     */
    private void refreshEducationVideo(boolean requestIfMissing) {
        // Hiding first means any lookup that fails leaves the placeholder text showing, not a
        // stale thumbnail.
        setVideoVisible(false);

        if (recordId == null || recordId.equalsIgnoreCase("null")) {
            recordId = "10";
        }
        // The first row's "name" column is the subcategory key; with several rows, only the first
        // one is used.
        Cursor mapCursor = PhrDataStore.getInstance().queryEducationList(recordId);
        if (mapCursor != null && mapCursor.getCount() != 0) {
            mapCursor.moveToFirst();

            String file_id = mapCursor.getString(mapCursor.getColumnIndex("name"));
            // The first cursor is closed before the second query runs, so at most one cursor is
            // open at a time on this path.
            mapCursor.close();

            Cursor fileCursor = PhrDataStore.getInstance().queryEducationVideosBySubcategory(file_id);
            if (fileCursor != null && fileCursor.getCount() != 0) {
                fileCursor.moveToFirst();

                // Only the first video row counts. These fields are read later by
                // setVideoVisible's runnable and by onClick, not at this moment.
                videoUrl = fileCursor.getString(fileCursor.getColumnIndex("url"));
                videoThumbnailUrl = fileCursor.getString(fileCursor.getColumnIndex("thumbnail"));

                fileCursor.close();
                setVideoVisible(true);
            } else {
                if (fileCursor != null) {
                    fileCursor.close();
                }

                // get data from server
                String apToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                // Server requests go out only when both tokens are non-empty, as in
                // loadRecordData.
                if (requestIfMissing && apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                    PhrRequestService.getInstance().getPatientEducationDbList(apToken);
                    PhrRequestService.getInstance().getPatientEducationVideo(apToken);
                }
            }
        } else if (mapCursor != null) {
            mapCursor.close();
        }
    }

    /**
     * Posts the change to the UI thread because callers may run on event-delivery threads. It does
     * nothing while the fragment is detached, which also keeps it from touching views that were
     * never bound.
     */
    private void setVideoVisible(final boolean isVisible) {
        if (isAdded() && getActivity () != null) {
            getActivity ().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        // With no thumbnail url the image view keeps whatever it showed before,
                        // but the view still becomes visible.
                        if (videoThumbnailUrl != null) {
                            loadImage(videoThumbnailUrl, videoThumbnail);
                        }

                        videoPlaceholderText.setVisibility(View.GONE);
                        videoThumbnail.setVisibility(View.VISIBLE);
                        videoPlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoPlaceholderText.setVisibility(View.VISIBLE);
                        videoThumbnail.setVisibility(View.GONE);
                        videoPlayIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Empties the old list, then replaces it with a new one, so each bind starts from empty lists
     * whatever happened before.
     */
    private void clearPressureLists() {
        if (pressureChartEntries != null) {
            pressureChartEntries.clear();
        }
        pressureChartEntries = new ArrayList();

        if (pressureEntries != null) {
            pressureEntries.clear();
        }
        pressureEntries = new ArrayList();
    }

    /**
     * Same pattern as clearPressureLists for the two ppge lists.
     */
    private void clearPpgeLists() {
        if (ppgeEntries != null) {
            ppgeEntries.clear();
        }
        ppgeEntries = new ArrayList();

        if (ppgeTriples != null) {
            ppgeTriples.clear();
        }
        ppgeTriples = new ArrayList();
    }

    /**
     * restartLoader throws away any previous loader with this id, so onCreateLoader runs again and
     * picks up the current date fields. The call is posted to the UI thread because event handlers
     * may call it from another thread.
     */
    private void restartPressureLoader() {
        if (isAdded() && getActivity () != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(LOADER_ID_BPV_LIST, null, DashboardPhoneBaseFragment.this);
                }
            });
        }
    }

    /**
     * Same as restartPressureLoader, for the ppge loader and its date fields.
     */
    private void restartPpgeLoader() {
        if (isAdded() && getActivity () != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(LOADER_ID_PPGE_LIST, null, DashboardPhoneBaseFragment.this);
                }
            });
        }
    }

    /**
     * Fills the pressure range label from parts 1 and 2 of each date. For example, "A/3/5" and
     * "A/3/11" pass 3, 5, 3, 11 to the format string in that order. A date with fewer than three
     * parts, or with non-numeric parts, throws from split indexing or from parseInt.
     */
    private void setPressureRange (String start, String end) {
        String[] startFields = start.split(Pattern.quote("/"));
        String[] endFields = end.split(Pattern.quote("/"));

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format(getString(R.string.dashboard_select_date_range), Integer.parseInt(startFields[1]), Integer.parseInt(startFields[2]), Integer.parseInt(endFields[1]), Integer.parseInt(endFields[2]));
        formatter.close();
        pressureRangeText.setText(sb.toString ());
    }

    /**
     * A single flag picks both the text and the dot icon, so the two always agree.
     */
    private void setPressureStatus (boolean isNormal) {
        pressureStatusText.setText(getString(isNormal ? R.string.data_status_normal: R.string.data_status_abnormal));
        pressureStatusIcon.setImageResource(isNormal ? R.drawable.dot_normal : R.drawable.dot_abnormal);
    }

    /**
     * Passing false detaches all four listeners, which onDestroyView does before the views go
     * away.
     */
    private void setClickListeners (boolean enable) {
        moreButton.setOnClickListener(enable ? this : null);
        videoContainer.setOnClickListener(enable ? this : null);
        bpInfoButton.setOnClickListener(enable ? this : null);
        bgInfoButton.setOnClickListener(enable ? this : null);
    }

    /**
     * Same parsing and format string as setPressureRange, written to the ppge range label.
     */
    private void setPpgeRange (String start, String end) {
        String[] startFields = start.split(Pattern.quote("/"));
        String[] endFields = end.split(Pattern.quote("/"));

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format(getString(R.string.dashboard_select_date_range), Integer.parseInt(startFields[1]), Integer.parseInt(startFields[2]), Integer.parseInt(endFields[1]), Integer.parseInt(endFields[2]));
        formatter.close();
        ppgeRangeText.setText(sb.toString ());
    }

    /**
     * Same as setPressureStatus, for the ppge status views.
     */
    private void setPpgeStatus (boolean isNormal) {
        ppgeStatusText.setText(getString(isNormal ? R.string.data_status_normal: R.string.data_status_abnormal));
        ppgeStatusIcon.setImageResource(isNormal ? R.drawable.dot_normal : R.drawable.dot_abnormal);
    }

    /**
     * Builds a one-button dialog that is 500 wide on tablets and 300 otherwise. The reference is
     * kept in infoDialog before showing, so onUserInvisible can dismiss it. It is shown on the
     * child fragment manager, so it is tied to this fragment.
     */
    private void showInfoDialog (int titleResourceId, int resId) {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.round_dialog_light_style, PHRDialogFragment.BUTTON_MODE.ONE);
        infoDialog = dialog;
        dialog.setMaxLines(0);
        dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
        dialog.setTitle (getString(titleResourceId));
        dialog.setMessageGravity(Gravity.NO_GRAVITY);
        dialog.setMessage(getString(resId));
        dialog.setFirstButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        // The parameter here hides the outer dialog variable; this listener only clears the field,
        // so a later onUserInvisible does not dismiss a dialog that is already gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Precondition: the cursor is open and has at least one row, which onLoadFinished checks
     * first. X values are day offsets from pressureStartDate, and Y values are
     * "pressure_difference". A point is abnormal when its msg is "high" or "low", ignoring case.
     * Returns the abnormal count, or -1 when no entries were built. The axes are reset even in
     * that case, but the chart data, status and range are left unchanged.
     */
    private int bindPressureData (Cursor cursor) {
        int abnormalCount = 0;

        // Clean the trace targets before setData()
        pressureChart.resetTracking();

        // revolve minimum
        pressureChart.getAxisLeft().resetAxisMinimum();
        // Left-axis minimum is cleared and then pinned to 0, so the Y scale always starts at zero.
        pressureChart.getAxisLeft().setAxisMinimum(0);

        (pressureChart.getXAxis()).resetAxisMaximum();
        (pressureChart.getXAxis()).resetAxisMinimum();

        // 取得所有的橫軸代表的日期清單
        long start = AppUtils.parseTime(pressureStartDate + " 00:00:00", "", null);
        // Both ends are parsed as midnight, so their difference is a whole number of days. With
        // end 6 days after start, count is 6: the axis spans 0..6 with 7 labels.
        long end = AppUtils.parseTime(pressureEndDate + " 00:00:00", "", null);

        long oneDay = 1000L * 60 * 60 * 24;
        long count = (end - start) / oneDay;

        (pressureChart.getXAxis()).setLabelCount((int)(count + 1), true);

        Calendar calendar = Calendar.getInstance();
        final List<String> labels = new ArrayList<String>();
        // labels.get(i) is the day-of-month of start plus i days, so the index matches the X value
        // of points on that day.
        for (long i = 0; i < count + 1; i++) {
            calendar.setTimeInMillis(start + oneDay * i);
            labels.add("" + (calendar.get(Calendar.DAY_OF_MONTH)));
        }

        (pressureChart.getXAxis()).setAxisMinimum(0);
        (pressureChart.getXAxis()).setAxisMaximum(count);
        (pressureChart.getXAxis()).setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("###", "getFormattedValue value=" + value);
                return labels.get(Math.round((int)value));
            }
        });

        // Lists are rebuilt before reading, so a second load does not add to the points of the
        // first.
        clearPressureLists ();

        // The do/while reads the first row without checking it, which relies on the caller having
        // verified that getCount() > 0.
        cursor.moveToFirst();
        do {
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
            // force all statistics on same hour, so that we can show comparison
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String timestamp = "" + calendar.getTimeInMillis();
            String value = cursor.getString(cursor.getColumnIndex("pressure_difference"));
            String msg = cursor.getString(cursor.getColumnIndex("msg"));

            // Timestamp, value and msg stay strings here; they are parsed into numbers only in the
            // next loop.
            pressureEntries.add(new ImmutableTriple(timestamp, value, msg));
        } while (cursor.moveToNext());

        ArrayList<Integer> labelColors = new ArrayList<>();
        ArrayList<Integer> circleColors = new ArrayList<>();
        for (Object object: pressureEntries) {
            ImmutableTriple immutableTriple = (ImmutableTriple) object;
            boolean isNormal = true;
            // Any msg other than "high" or "low" counts as normal.
            if (((String)immutableTriple.right).equalsIgnoreCase("high") || ((String)immutableTriple.right).equalsIgnoreCase("low")) {
                isNormal = false;
                abnormalCount++;
            }
            // Abnormal points get pure red for both the value label and the circle, while normal
            // points use the theme colors; the lists stay index-aligned with the entries.
            labelColors.add(isNormal ? getResources().getColor(R.color.normal_red) : Color.RED);
            circleColors.add(isNormal ? getResources().getColor(R.color.chart_line_color) : Color.RED);
            // For example, a normalized timestamp exactly 4 days after start gives diff 4, which
            // is the X position and also the index into labels.
            long diff = (Long.parseLong((String)immutableTriple.left) - start) / oneDay;
            // msg is attached as the Entry's data object; Y must parse as a float, or
            // Float.valueOf throws.
            Entry entry = new Entry(diff, Float.valueOf((String)immutableTriple.middle).floatValue(), immutableTriple.right);
            pressureChartEntries.add(entry);
        }

        // Status and range are set only when points exist; the -1 return tells onLoadFinished to
        // keep the chart in its previous visibility.
        if (pressureChartEntries.size() > 0) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            LineDataSet target = new LineDataSet(pressureChartEntries, "");
            target.setDrawCircles(true);
            target.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            target.setValueTextColors(labelColors);
            target.setColor(getResources().getColor(R.color.chart_line_color));
            target.setCircleColors(circleColors);
            target.setCircleRadius(3f);
            target.setDrawCircleHole(false);
            target.setValueTextSize(10f);
            target.setLineWidth(2.0f);
            target.setDrawValues(true);
            target.setDrawFilled(true);
            target.setFormLineWidth(1f);
            target.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            target.setFormSize(15.f);
            // A gradient drawable fill is used from API 18 on; older versions fall back to a flat
            // fill color.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.chart_fade_red);
                target.setFillDrawable(drawable);
            } else {
                target.setFillColor(getResources().getColor(R.color.chart_fill_color));
            }

            dataSets.add(target);

            LineData chartData = new LineData(dataSets);
            chartData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return super.getFormattedValue(value);
                }
            });
            chartData.setHighlightEnabled(true);
            pressureChart.setData(chartData);
            pressureChart.invalidate();

            // Normal status is shown only when no point was flagged; one high or low reading turns
            // the whole chart abnormal.
            setPressureStatus((abnormalCount == 0));
            setPressureRange(pressureStartDate, pressureEndDate);

            return abnormalCount;
        } else {
            return -1;
        }
    }

    /**
     * Works like bindPressureData, with three differences. It reads the "ppge" column, skips rows
     * whose value is not numeric, and flags only "high" as abnormal. Readings are moved to noon,
     * not midnight. It returns the abnormal count, or -1 when no numeric rows remain, for example
     * when every row was skipped.
     */
    private int bindPpgeData (Cursor cursor) {
        int abnormalCount = 0;

        // Clean the trace targets before setData()
        ppgeChart.resetTracking();

        // revolve minimum
        ppgeChart.getAxisLeft().resetAxisMinimum();
        ppgeChart.getAxisLeft().setAxisMinimum(0);

        (ppgeChart.getXAxis()).resetAxisMaximum();
        (ppgeChart.getXAxis()).resetAxisMinimum();

        // 取得所有的橫軸代表的日期清單
        long start = AppUtils.parseTime(ppgeStartDate + " 00:00:00", "", null);
        long end = AppUtils.parseTime(ppgeEndDate + " 00:00:00", "", null);

        long oneDay = 1000L * 60 * 60 * 24;
        long count = (end - start) / oneDay;

        (ppgeChart.getXAxis()).setLabelCount((int)(count + 1), true);

        Calendar calendar = Calendar.getInstance();
        final List<String> labels = new ArrayList<String>();
        for (long i = 0; i < count + 1; i++) {
            calendar.setTimeInMillis(start + oneDay * i);
            labels.add("" + (calendar.get(Calendar.DAY_OF_MONTH)));
        }

        (ppgeChart.getXAxis()).setAxisMinimum(0);
        (ppgeChart.getXAxis()).setAxisMaximum(count);
        (ppgeChart.getXAxis()).setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("###", "getFormattedValue value=" + value);
                return labels.get(Math.round((int)value));
            }
        });

        clearPpgeLists ();

        cursor.moveToFirst();
        do {
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
            // force all statistics on same hour, so that we can show comparison
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String timestamp = "" + calendar.getTimeInMillis();
            String value = cursor.getString(cursor.getColumnIndex("ppge"));
            String msg = cursor.getString(cursor.getColumnIndex("msg"));

            // Rows with a non-numeric value are dropped here, so the chart can have fewer points
            // than the cursor has rows.
            if (AppUtils.isNumeric(value)) {
                ppgeTriples.add(new ImmutableTriple(timestamp, value, msg));
            }
        } while (cursor.moveToNext());

        ArrayList<Integer> labelColors = new ArrayList<>();
        ArrayList<Integer> circleColors = new ArrayList<>();
        for (Object object: ppgeTriples) {
            ImmutableTriple immutableTriple = (ImmutableTriple) object;
            boolean isNormal = true;
            // "low" counts as normal for this metric; only "high", ignoring case, raises the
            // count.
            if (((String)immutableTriple.right).equalsIgnoreCase("high")) {
                isNormal = false;
                abnormalCount++;
            }
            labelColors.add(isNormal ? getResources().getColor(R.color.normal_orange) : Color.RED);
            circleColors.add(isNormal ? getResources().getColor(R.color.chart_line_color_orange) : Color.RED);

            long diff = (Long.parseLong((String)immutableTriple.left) - start) / oneDay;
            Entry entry = new Entry(diff, Float.valueOf((String)immutableTriple.middle).floatValue(), immutableTriple.right);
            ppgeEntries.add(entry);
        }

        // Checks the Entry list, which has one item per numeric row.
        if (ppgeEntries.size() > 0) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            LineDataSet target = new LineDataSet(ppgeEntries, "");
            target.setDrawCircles(true);
            target.setValueTextColors(labelColors);
            target.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            target.setColor(getResources().getColor(R.color.chart_line_color_orange));
            target.setCircleColors(circleColors);
            target.setCircleRadius(3f);
            target.setDrawCircleHole(false);
            target.setValueTextSize(10f);
            target.setLineWidth(2.0f);
            target.setDrawValues(true);
            target.setDrawFilled(true);
            target.setFormLineWidth(1f);
            target.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            target.setFormSize(15.f);
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.chart_fade_orange);
                target.setFillDrawable(drawable);
            } else {
                target.setFillColor(getResources().getColor(R.color.chart_fill_color_orange));
            }

            dataSets.add(target);

            LineData chartData = new LineData(dataSets);
            chartData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return super.getFormattedValue(value);
                }
            });
            chartData.setHighlightEnabled(true);
            ppgeChart.setData(chartData);
            ppgeChart.invalidate();

            setPpgeStatus((abnormalCount == 0));
            setPpgeRange(ppgeStartDate, ppgeEndDate);

            return abnormalCount;
        } else {
            return -1;
        }
    }

    /**
     * Rebuilds the summary from both stored counts, one line per metric whose count is 0 or more.
     * For example, pressure 2 and ppge 0 give the bad-pressure hint formatted with 2, then the
     * good hint for the second metric, each ending in a newline. Both counts at -1 give an empty
     * summary, which shows the no-data text and hides the more button.
     */
    private synchronized void updateSummary () {
        this.summary = "";
        if (pressureAbnormalCount == 0) {
            this.summary += getString(R.string.home_good_bp_hint);
            this.summary += "\n";
        } else if (pressureAbnormalCount > 0) {
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            // The hint string is a format pattern that takes the abnormal count as its single
            // argument.
            formatter.format(getString(R.string.home_bad_bp_hint), pressureAbnormalCount);
            formatter.close();
            this.summary += sb.toString();
            this.summary += "\n";
        }
        if (ppgeAbnormalCount == 0) {
            this.summary += getString(R.string.home_good_bg_hint);
            this.summary += "\n";
        } else if (ppgeAbnormalCount > 0) {
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            formatter.format(getString(R.string.home_bad_bg_hint), ppgeAbnormalCount);
            formatter.close();
            this.summary += sb.toString();
            this.summary += "\n";
        }

        // summary was set to "" at the top of this method, so it is never null here; only the
        // length test matters.
        if (summary != null && summary.length() > 0) {
            summaryText.setText(summary);
            summaryText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.INVISIBLE);
        } else {
            summaryText.setText("");
            summaryText.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view from rootView. It must run before setupCharts, setClickListeners and any
     * loader callback, since all of them dereference these fields.
     */
    private void bindViews () {
        pressureRangeText = (TextView) rootView.findViewById(R.id.dashboard_phone_bp_range_text_view);
        pressureEmptyView = (TextView) rootView.findViewById(R.id.dashboard_phone_bp_empty_text_view);
        pressureChart = (LineChart) rootView.findViewById(R.id.bpv_chart);
        pressureChartContainer = (ConstraintLayout) rootView.findViewById(R.id.bpv_chart_container);
        pressureStatusText = (TextView) rootView.findViewById(R.id.dashboard_phone_bp_status_text);
        pressureStatusIcon = (ImageView) rootView.findViewById(R.id.dashboard_phone_bp_status_icon);

        ppgeRangeText = (TextView) rootView.findViewById(R.id.dashboard_phone_bg_range_text_view);
        ppgeEmptyView = (TextView) rootView.findViewById(R.id.dashboard_phone_bg_empty_text_view);
        ppgeChart = (LineChart) rootView.findViewById(R.id.ppge_chart);
        ppgeChartContainer = (ConstraintLayout) rootView.findViewById(R.id.ppge_chart_container);
        ppgeStatusText = (TextView) rootView.findViewById(R.id.dashboard_phone_bg_status_text);
        ppgeStatusIcon = (ImageView) rootView.findViewById(R.id.dashboard_phone_bg_status_icon);

        noDataText = (TextView) rootView.findViewById((R.id.home_daily_note1_tv));
        summaryText = (TextView) rootView.findViewById((R.id.home_daily_note_tv));
        moreButton = (TextView) rootView.findViewById((R.id.dashboard_more_tv));

        videoContainer = (ConstraintLayout) rootView.findViewById(R.id.main_inner_video_container);
        videoPlaceholderText = (TextView) rootView.findViewById((R.id.main_inner_video_placeholder_tv));
        videoThumbnail = (ImageView) rootView.findViewById(R.id.main_inner_video_thumbnail_iv);
        videoPlayIcon = (ImageView) rootView.findViewById(R.id.main_inner_video_play_iv);

        bpInfoButton = (ImageView) rootView.findViewById(R.id.chart_bp_info_icon);
        bgInfoButton = (ImageView) rootView.findViewById(R.id.chart_bg_info_icon);
    }

    /**
     * Both charts are shown read-only: touch zoom, drag and double-tap are off, both Y axes and
     * the legend are hidden, and only the dashed vertical grid and bottom day labels remain.
     */
    private void setupCharts () {
        // revolve noData
        pressureChart.setNoDataText("");
        ppgeChart.setNoDataText("");

        pressureChart.setPinchZoom(false);
        ppgeChart.setPinchZoom(false);

        pressureChart.setBackgroundColor(getResources().getColor(R.color.frame_bg));
        pressureChart.setDrawGridBackground(false);
        ppgeChart.setBackgroundColor(getResources().getColor(R.color.frame_bg));
        ppgeChart.setDrawGridBackground(false);

        pressureChart.getDescription().setEnabled(false);
        pressureChart.setDrawBorders(false);
        pressureChart.setScaleEnabled(false);
        pressureChart.setDragEnabled(false);
        pressureChart.setDoubleTapToZoomEnabled(false);


        ppgeChart.getDescription().setEnabled(false);
        ppgeChart.setDrawBorders(false);
        ppgeChart.setScaleEnabled(false);
        ppgeChart.setDragEnabled(false);
        ppgeChart.setDoubleTapToZoomEnabled(false);

        // Value labels are drawn only while the visible entry count stays below this limit, so
        // every daily value is labelled at any realistic range.
        ppgeChart.setMaxVisibleValueCount(300);
        pressureChart.setMaxVisibleValueCount(300);

        XAxis xAxis = pressureChart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.half_text_color_white));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(1.0f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGridColor(getResources().getColor(R.color.frame_bg));
        xAxis.setDrawGridLinesBehindData(false);

        xAxis = ppgeChart.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.half_text_color_white));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(1.0f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGridColor(getResources().getColor(R.color.frame_bg));
        xAxis.setDrawGridLinesBehindData(false);

        YAxis leftAxis = pressureChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        leftAxis = ppgeChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);


        YAxis rightAxis = pressureChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        rightAxis = ppgeChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        pressureChart.getLegend().setEnabled(false);
        ppgeChart.getLegend().setEnabled(false);
    }

    /**
     * Handles each metric on its own. A stored row with both data1 and data2 sets that metric's
     * range and restarts its loader. Otherwise the data is requested, but only when both tokens
     * are non-empty, and the matching HealthCore event completes the work later. The education
     * video is refreshed only on the pressure path, because it uses recordId from that row.
     */
    private void loadRecordData () {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        DataRow dataRow = PhrDataStore.getInstance().getHealthcoreBpv();
        if (dataRow == null || dataRow.data1 == null || dataRow.data2 == null) {
            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                PhrRequestService.getInstance().getHealthcoreBpv(apToken, accessToken);
            }
        } else {
            pressureStartDate = dataRow.data1;
            pressureEndDate = dataRow.data2;
            // data3 to data8 are copied as they are; only data3 (recordId) is read elsewhere in
            // this class, as the education category key.
            recordId = dataRow.data3;
            recordSource = dataRow.data4;
            recordType = dataRow.data5;
            recordUnit = dataRow.data6;
            recordNote = dataRow.data7;
            recordExtra = dataRow.data8;

            restartPressureLoader();

            refreshEducationVideo();
        }

        dataRow = PhrDataStore.getInstance().getHealthcorePpge();
        if (dataRow == null || dataRow.data1 == null || dataRow.data2 == null) {
            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                PhrRequestService.getInstance().getHealthcorePpge(apToken, accessToken);
            }
        } else {
            ppgeStartDate = dataRow.data1;
            ppgeEndDate = dataRow.data2;
            // Only the first three columns of the ppge row are kept.
            ppgeRecordId = dataRow.data3;

            restartPpgeLoader();
        }
    }

    /**
     * The event is handled on the UI thread. On success the range is read back from the store, not
     * from the event. A failed event, or a row still missing its dates, leaves the chart
     * unchanged.
     */
    @Subscribe
    public void onGetHealthCoreBPVNotify(final HealthCoreBpvEvent event) {
        if (isAdded() && getActivity () != null) {
            getActivity ().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.success) {
                        DataRow dataRow = PhrDataStore.getInstance().getHealthcoreBpv();
                        if (dataRow != null && dataRow.data1 != null && dataRow.data2 != null) {
                            pressureStartDate = dataRow.data1;
                            pressureEndDate = dataRow.data2;
                            recordId = dataRow.data3;
                            recordSource = dataRow.data4;
                            recordType = dataRow.data5;
                            recordUnit = dataRow.data6;
                            recordNote = dataRow.data7;
                            recordExtra = dataRow.data8;

                            restartPressureLoader();

                            refreshEducationVideo();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as the pressure handler, for the ppge row and loader; there is no education
     * refresh here.
     */
    @Subscribe
    public void onGetHealthCorePPGENotify(final HealthCorePpgeEvent event) {
        if (isAdded() && getActivity () != null) {
            getActivity ().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.success) {
                        DataRow dataRow = PhrDataStore.getInstance().getHealthcorePpge();
                        if (dataRow != null && dataRow.data1 != null && dataRow.data2 != null) {
                            ppgeStartDate = dataRow.data1;
                            ppgeEndDate = dataRow.data2;
                            ppgeRecordId = dataRow.data3;

                            restartPpgeLoader();
                        }
                    }
                }
            });
        }
    }

    /**
     * Both education events retry the lookup with requestIfMissing false, so data that is still
     * missing cannot start another pair of requests.
     */
    @Subscribe
    public void onGetEducationDBListEvent(EducationDbListEvent event) {
        refreshEducationVideo(false);
    }

    @Subscribe
    public void onGetEducationVideoEvent(EducationVideoEvent event) {
        refreshEducationVideo(false);
    }


    /**
     * Only page 0 reloads, which re-reads both stored ranges and restarts the loaders of this
     * page.
     */
    @Subscribe
    public void onNotifyDashboardPageChangedEvent(DashboardPageChangedEvent event) {
        if (event.page == 0) {
            loadRecordData();
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch logs an analytics event name before it acts.
        switch (v.getId()){

            case R.id.dashboard_more_tv:
                HBApplication.getInstance().logEvent("dashboard_base_more_btn");
                Fragment dashboardReportFragment = new DashboardReportFragment();

                Bundle arguments = new Bundle();
                arguments.putString("report", this.summary);
                dashboardReportFragment.setArguments(arguments);

                ((MainActivity)getActivity()).addFullContentFragment (dashboardReportFragment);
                break;

            case R.id.main_inner_video_container:
                HBApplication.getInstance().logEvent("dashboard_base_video_screen_btn");
                // Nothing happens when no video was found or the url does not start with "http".
                if (videoUrl != null && videoUrl.startsWith("http")) {
                    AppUtils.playVideo (videoUrl);
                }
                break;

            case R.id.chart_bp_info_icon:
                HBApplication.getInstance().logEvent("dashboard_base_bp_info_btn");
                showInfoDialog(R.string.care_bpv_title, R.string.care_bpv_eng_msg);
                break;

            case R.id.chart_bg_info_icon:
                HBApplication.getInstance().logEvent("dashboard_base_bg_info_btn");
                showInfoDialog(R.string.care_bpg_title, R.string.care_bpg_eng_msg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dates are read when the loader is created, which is why the restart helpers are used
     * after every date change. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("###", "DashboardPhoneBaseFragment onCreateLoader id:" + id);
        switch (id) {
            case LOADER_ID_BPV_LIST:
                return CursorLoaderFactory.getInstance().createHealthCoreBpvLoader(pressureStartDate, pressureEndDate);

            case LOADER_ID_PPGE_LIST:
                return CursorLoaderFactory.getInstance().createHealthCorePpgeLoader(ppgeStartDate, ppgeEndDate);

            default:
                break;
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the superclass tears down the view.
        setClickListeners(false);

        super.onDestroyView();
    }

    /**
     * A metric counts as connected when its stored "healthcore_bpv" or "healthcore_ppge"
     * preference row has data1. The empty view is shown for an empty cursor or a disconnected
     * metric. The chart is drawn only for an open, non-empty cursor of a connected metric. A null
     * cursor of a connected metric matches neither branch and leaves the views as they were.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        DataRow dataRowBpv = PhrDataStore.getInstance().getPreference("healthcore_bpv");
        DataRow dataRowPpge = PhrDataStore.getInstance().getPreference("healthcore_ppge");
        boolean connectedBpv = (dataRowBpv != null && dataRowBpv.data1 != null);
        boolean connectedPpge = (dataRowPpge != null && dataRowPpge.data1 != null);

        switch (loader.getId()) {
            case LOADER_ID_BPV_LIST:
                if ((cursor != null && cursor.getCount() <= 0) || !connectedBpv) {
                    pressureChart.setVisibility(View.INVISIBLE);
                    pressureChartContainer.setVisibility(View.INVISIBLE);
                    pressureEmptyView.setVisibility(View.VISIBLE);
                    pressureRangeText.setText ("");
                }
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && connectedBpv) {
                    pressureAbnormalCount = bindPressureData(cursor);
                    // A -1 from bindPressureData leaves the chart hidden or shown as it was, but
                    // the summary is still rebuilt, and the -1 adds no pressure line.
                    if (pressureAbnormalCount >= 0) {
                        pressureChart.setVisibility(View.VISIBLE);
                        pressureChartContainer.setVisibility(View.VISIBLE);
                        pressureEmptyView.setVisibility(View.INVISIBLE);
                    }
                    updateSummary ();
                }
                break;
            case LOADER_ID_PPGE_LIST:
                if ((cursor != null && cursor.getCount() <= 0) || !connectedPpge) {
                    ppgeChart.setVisibility(View.INVISIBLE);
                    ppgeChartContainer.setVisibility(View.INVISIBLE);
                    ppgeEmptyView.setVisibility(View.VISIBLE);
                    ppgeRangeText.setText ("");
                }
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && connectedPpge) {
                    ppgeAbnormalCount = bindPpgeData(cursor);
                    // Same rule as for pressure: a -1 from bindPpgeData keeps the current
                    // visibility, and updateSummary leaves out the ppge line.
                    if (ppgeAbnormalCount >= 0) {
                        ppgeChart.setVisibility(View.VISIBLE);
                        ppgeChartContainer.setVisibility(View.VISIBLE);
                        ppgeEmptyView.setVisibility(View.INVISIBLE);
                    }
                    updateSummary ();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Nothing to release here: the bind methods copy each row into the entry lists, and the cursor
     * is not stored in any field.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Order matters: views are bound first, then the charts are configured and clicks enabled, and
     * only then does loading start, since its callbacks touch those views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews ();

        setupCharts ();

        setClickListeners(true);

        loadRecordData ();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_phone_base_fragment;
    }

    /**
     * Dismisses any open info dialog when the page stops being visible, so it does not stay over
     * another page.
     */
    @Override
    public void onUserInvisible() {
        Log.d("###", "DashboardPhoneBaseFragment onInVisible");
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    public void onUserVisible() {
        Log.d("###", "DashboardPhoneBaseFragment onVisible");
    }
}
