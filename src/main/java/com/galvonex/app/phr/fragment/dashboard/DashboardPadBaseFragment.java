/*
 * Builds a dashboard page with two day-by-day line charts, a text summary of how many readings
 * were flagged, and an education video tile. loadDashboardData copies cached date ranges from
 * PhrDataStore into fields, or asks PhrRequestService for them when both tokens exist, and
 * EventBus handlers repeat that copy once the server answers. Each copy restarts cursor loader
 * 1001 or 1002, whose onLoadFinished binds the matching chart and rebuilds the report from the
 * flagged counts. The range fields must be set before a restart because onCreateLoader reads them,
 * and the video lookup retries from local tables whenever an education event arrives.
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
import com.github.mikephil.charting.components.Legend;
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

/**
 * Implements the loader callbacks for both chart queries, and one click listener that dispatches
 * on view id for the report button, the video tile and the two info buttons.
 */
public class DashboardPadBaseFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    TextView bpDateRange;
    TextView emptyReportText;
    LineChart bpChart;
    LineChart ppgeChart;
    TextView bpStatusText;
    TextView ppgeStatusText;
    TextView ppgeDateRange;
    TextView ppgeEmptyText;
    TextView bpEmptyText;
    ConstraintLayout bpChartContainer;
    ConstraintLayout ppgeChartContainer;
    TextView reportText;
    TextView moreButton;
    ConstraintLayout videoLayout;
    TextView videoPlaceholder;

    ImageView videoThumbnail;
    ImageView videoPlayIcon;
    ImageView bpInfoButton;
    ImageView bgInfoButton;
    ImageView bpStatusIcon;
    ImageView ppgeStatusIcon;

    /**
     * Start and end of each chart's range as slash-separated date strings; the second and third
     * fields are read as integers for the range label, and " 00:00:00" is appended before they are
     * parsed into timestamps.
     */
    String bpStartDate;
    String bpEndDate;
    String ppgeStartDate;
    String ppgeEndDate;
    /**
     * Copied from the cached row's data4 to data8 columns alongside the range, while educationId
     * comes from data3 of the same row.
     */
    String bpDetail;
    String bpNote;
    String bpSource;
    String bpCategory;
    String bpRemark;
    String ppgeDetail;

    /**
     * Raw lists rebuilt by each bind: the triples hold (day timestamp string, value string,
     * message) per cursor row, and the entries hold the chart points made from them in the same
     * order.
     */
    ArrayList bpTriples = null;
    ArrayList bpEntries = null;
    ArrayList ppgeTriples = null;
    ArrayList ppgeEntries = null;
    /**
     * Number of flagged readings from the last bind, or -1 when no chart has been bound or the
     * bind made no entries; updateReport writes a line only for values of zero or more.
     */
    int bpResultCount = -1;
    int ppgeResultCount = -1;
    /**
     * Rebuilt by updateReport and handed to the report fragment when the more button is tapped.
     */
    String reportContent = "";
    String educationId;
    /**
     * Filled by loadEducationVideo from the first matching video row; onClick plays videoUrl and
     * updateVideoView shows the thumbnail.
     */
    String videoUrl;
    String videoThumbnailUrl;
    /**
     * Set while an info dialog is open so onUserInvisible can dismiss it; the dialog's dismiss
     * listener clears it again.
     */
    PHRDialogFragment infoDialog;


    /**
     * Loads an image into the view through Glide, skipping both the memory and disk caches so the
     * thumbnail is fetched again on each call. The placeholder shows while loading and the default
     * video drawable covers failures. A null url leaves the view unchanged, and any exception from
     * setting up the request is printed rather than thrown.
     */
    private void loadImage(String url, ImageView imageView) {
        if (url != null) {
            try {
                Glide.with(BaseApplication.getAppContext())
                        .load(url)
                        .placeholder(R.drawable.ic_video_placehold)
                        .fallback(R.drawable.ic_default_video)
                        .error(R.drawable.ic_default_video)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads its
     * arguments.
     */
    public static DashboardPadBaseFragment newInstance() {
        Log.d("###", "DashboardPadBaseFragment newInstance:" + System.currentTimeMillis());
        Bundle bundle = new Bundle();
        DashboardPadBaseFragment fragment = new DashboardPadBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Entry point used after a range is copied, allowing one server request when no video is
     * stored locally.
     */
    private void loadEducationVideo() {
        loadEducationVideo(true);
    }

    /**
     * Resolves the video in two local queries: the education row for educationId supplies its name
     * column, which is then used as the subcategory to find a video row. The tile is hidden first
     * and shown again only once a url is found, so any failed lookup leaves the placeholder
     * visible.
     */
    private void loadEducationVideo(boolean requestIfMissing) {
        updateVideoView(false);

        // A missing id, or the literal text "null" in any letter case, falls back to the fixed id
        // "10".
        if (educationId == null || educationId.equalsIgnoreCase("null")) educationId = "10";

        Cursor cursor = PhrDataStore.getInstance().queryEducationList(educationId);
        if (cursor != null && cursor.getCount() != 0) {
            // Only the first education row is read, and this cursor is closed before the second
            // query opens.
            cursor.moveToFirst();
            String subcategory = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();

            Cursor videoCursor = PhrDataStore.getInstance().queryEducationVideosBySubcategory(subcategory);
            if (videoCursor != null && videoCursor.getCount() != 0) {
                // The first video row wins; its url and thumbnail are kept in fields for the click
                // handler and the tile.
                videoCursor.moveToFirst();
                videoUrl = videoCursor.getString(videoCursor.getColumnIndex("url"));
                videoThumbnailUrl = videoCursor.getString(videoCursor.getColumnIndex("thumbnail"));
                videoCursor.close();
                updateVideoView(true);
            } else {
                if (videoCursor != null) {
                    videoCursor.close();
                }
                // The local video table has nothing for this subcategory, so both lists are
                // requested from the server when both tokens are non-empty. The education event
                // handlers then call this method again to retry the lookup without a new request.
                // Nothing is requested when the education row itself is missing.
                String ap_token = PhrDataStore.getInstance().getApToken();
                String access_token = PhrDataStore.getInstance().getAccessToken();
                if (requestIfMissing && ap_token != null && ap_token.length() > 0 && access_token != null && access_token.length() > 0) {
                    PhrRequestService.getInstance().getPatientEducationDbList(ap_token);
                    PhrRequestService.getInstance().getPatientEducationVideo(ap_token);
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Posts the visibility change to the UI thread so it can be called from any thread, and does
     * nothing once the fragment is detached. Showing loads the thumbnail only when its url is set,
     * then swaps the placeholder for the thumbnail and play icon.
     */
    private void updateVideoView(final boolean isVisible) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        if (videoThumbnailUrl != null) loadImage(videoThumbnailUrl, videoThumbnail);
                        videoPlaceholder.setVisibility(View.GONE);
                        videoThumbnail.setVisibility(View.VISIBLE);
                        videoPlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoPlaceholder.setVisibility(View.VISIBLE);
                        videoThumbnail.setVisibility(View.GONE);
                        videoPlayIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Empties the previous lists before allocating fresh ones, so a rebind starts from zero rows
     * and anything still holding the old lists sees them emptied.
     */
    private void clearBpLists() {
        if(bpEntries != null) {
            bpEntries.clear();
        }
        bpEntries = new ArrayList<Entry>();
        if(bpTriples != null) bpTriples.clear();
        bpTriples = new ArrayList();
    }

    private void clearPpgeLists() {
        if(ppgeEntries != null) {
            ppgeEntries.clear();
        }
        ppgeEntries = new ArrayList<Entry>();
        if(ppgeTriples != null) ppgeTriples.clear();
        ppgeTriples = new ArrayList();
    }

    /**
     * restartLoader drops any running load for id 1001 and calls onCreateLoader again, which reads
     * bpStartDate and bpEndDate at that moment, so callers set those fields first. The call is
     * posted to the UI thread and skipped when the fragment is not attached.
     */
    private void restartBpLoader() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(1001, null, DashboardPadBaseFragment.this);
                }
            });
        }
    }

    /**
     * Works like restartBpLoader for id 1002, whose query reads ppgeStartDate and ppgeEndDate.
     */
    private void restartPpgeLoader() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(1002, null, DashboardPadBaseFragment.this);
                }
            });
        }
    }

    /**
     * Splits each date on a literal slash and passes the second and third fields of the start,
     * then of the end, as four integers to the range format string. A date with fewer than three
     * fields or a non-numeric part throws here, so the stored range must keep that shape.
     */
    private void setBpDateRange(final String startDate, final String endDate) {
        String[] startItems = startDate.split(Pattern.quote("/"));
        String[] endItems = endDate.split(Pattern.quote("/"));
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        formatter.format(getString(R.string.dashboard_date_range_format), Integer.parseInt(startItems[1]), Integer.parseInt(startItems[2]), Integer.parseInt(endItems[1]), Integer.parseInt(endItems[2]) );
        formatter.close();
        bpDateRange.setText(stringBuilder.toString());
    }

    /**
     * Switches label and icon together on one flag; bindBpChart passes true only when no reading
     * was flagged.
     */
    private void updateBpStatus(boolean isNormal) {
        bpStatusText.setText(isNormal ? getString(R.string.dashboard_bg_normal) : getString(R.string.dashboard_bg_abnormal));
        bpStatusIcon.setImageResource(isNormal ? R.drawable.ic_status_ok_24px : R.drawable.ic_status_alert_24px);
    }

    /**
     * Attaches this fragment as the click listener of the four clickable views, or removes it by
     * passing null; onDestroyView calls it with false before the views go away.
     */
    private void setClickListenersEnabled(boolean enabled) {
        moreButton.setOnClickListener(enabled ? this : null);
        videoLayout.setOnClickListener(enabled ? this : null);
        bpInfoButton.setOnClickListener(enabled ? this : null);
        bgInfoButton.setOnClickListener(enabled ? this : null);
    }

    /**
     * Same parsing as setBpDateRange, written to the second chart's range label.
     */
    private void setPpgeDateRange(final String startDate, final String endDate) {
        String[] startItems = startDate.split(Pattern.quote("/"));
        String[] endItems = endDate.split(Pattern.quote("/"));
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        formatter.format(getString(R.string.dashboard_date_range_format), Integer.parseInt(startItems[1]), Integer.parseInt(startItems[2]), Integer.parseInt(endItems[1]), Integer.parseInt(endItems[2]) );
        formatter.close();
        ppgeDateRange.setText(stringBuilder.toString());
    }

    /**
     * bindPpgeChart passes true only when no value was flagged "high".
     */
    private void updatePpgeStatus(boolean isNormal) {
        ppgeStatusText.setText(isNormal ? getString(R.string.dashboard_bg_normal) : getString(R.string.dashboard_bg_abnormal));
        ppgeStatusIcon.setImageResource(isNormal ? R.drawable.ic_status_ok_24px : R.drawable.ic_status_alert_24px);
    }


    /**
     * Order matters: views are looked up first because chart setup, listeners and the loader
     * callbacks all use those fields, and the data load runs last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupCharts();
        setClickListenersEnabled(true);
        loadDashboardData();
    }

    /**
     * Builds a one-button dialog 500 wide on tablets and 300 otherwise, with title and message
     * taken from the given string ids. The reference is kept in infoDialog so onUserInvisible can
     * close it; both the OK button and a cancel dismiss it, and dismissal clears the reference.
     */
    private void showInfoDialog(int titleId, int msgId) {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.PHRDialogTheme, PHRDialogFragment.BUTTON_MODE.ONE);
        this.infoDialog = dialog;
        dialog.setMaxLines(0);
        dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
        dialog.setTitle(getString(titleId));
        dialog.setMessageGravity(0);
        dialog.setMessage(getString(msgId));
        dialog.setFirstButton(getString(R.string.general_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Fills the first chart from a cursor that must hold at least one row, since the do-while
     * reads the first row unconditionally; onLoadFinished checks the count before calling. The x
     * axis spans whole days from bpStartDate to bpEndDate, each row sits on its day index, and a
     * row whose message is "high" or "low" in any case is drawn red and counted. Returns the
     * flagged count, or -1 when no entries were made.
     */
    private int bindBpChart(final Cursor cursor) {

        int abnormal = 0;
        // Earlier axis limits and touch state are cleared first so a shorter range from a new load
        // does not keep the previous bounds.
        bpChart.resetTracking();
        bpChart.getAxisLeft().resetAxisMinimum();
        bpChart.getAxisLeft().setAxisMinimum(0);
        bpChart.getXAxis().resetAxisMaximum();
        bpChart.getXAxis().resetAxisMinimum();

        long startTimestamp = AppUtils.parseTime(bpStartDate + " 00:00:00", "", null);
        long endTimestamp = AppUtils.parseTime(bpEndDate + " 00:00:00", "", null);
        long interval = 86400000L;
        // Day count between the two midnights by integer division. For a range six days apart,
        // days is 6 and endIdx is 7, giving seven labels at x positions 0 through 6.
        long days = (endTimestamp-startTimestamp) / interval;
        long endIdx = days + 1;

        // The second argument forces exactly endIdx labels, one per day, so each label lines up
        // with an integer x value.
        bpChart.getXAxis().setLabelCount((int) endIdx, true);

        Calendar calendar = Calendar.getInstance();
        final List<String> labels = new ArrayList();
        // Each label is the day of month at that day's start, so the axis reads as consecutive day
        // numbers and wraps back to 1 after a month end.
        for (int idx = 0; idx < endIdx; idx++) {
            calendar.setTimeInMillis(startTimestamp + interval * idx);
            labels.add(""+calendar.get(Calendar.DAY_OF_MONTH));
        }

        bpChart.getXAxis().setAxisMinimum(0);
        bpChart.getXAxis().setAxisMaximum(days);
        // Maps an axis value to its day label by truncating it to an int; the values come from the
        // 0 to days range set just above.
        bpChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("###", "getFormattedValue value="+value);
                return labels.get(Math.round((int) value));
            }
        });

        clearBpLists();

        cursor.moveToFirst();
        do {

            // The timestamp column is read as text and parsed as epoch milliseconds, then moved to
            // local midnight so it lines up with startTimestamp.
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final String timestamp = ""+calendar.getTimeInMillis();

            String result = cursor.getString(cursor.getColumnIndex("pressure_difference"));
            String message = cursor.getString(cursor.getColumnIndex("msg"));

            // Stored as (day timestamp, value, message); the value comes from the
            // pressure_difference column and is parsed to a float only when the entry is built.
            bpTriples.add(new ImmutableTriple(timestamp, result, message));
        } while (cursor.moveToNext());

        // Per-entry colors kept in the same order as bpEntries, since the data set pairs colors
        // with entries by position.
        final ArrayList<Integer> dotColors = new ArrayList<>();
        final ArrayList<Integer> circleColors = new ArrayList<>();
        for ( Object t : bpTriples ) {
            ImmutableTriple triple = (ImmutableTriple) t;
            boolean normal = true;
            if( (((String)triple.right).equalsIgnoreCase("high"))|| (((String)triple.right).equalsIgnoreCase("low")) ) {
                abnormal++;
                normal = false;
            }
            dotColors.add( normal ? getResources().getColor(R.color.dashBpGreen) : Color.RED );
            circleColors.add( normal ? getResources().getColor(R.color.dashBpColor) : Color.RED );

            // Day index from the start midnight: for a reading stamped three days after
            // bpStartDate, (3 × 86400000) / 86400000 gives index 3. The message is attached to the
            // entry as its data.
            int index = (int) ((Long.parseLong((String)triple.left) - startTimestamp) / interval);
            Entry entry = new Entry(index, Float.valueOf((String)triple.middle).floatValue(), triple.right);
            bpEntries.add(entry);
        }

        if (bpEntries.size() > 0) {
            ArrayList<ILineDataSet> dataSets = new ArrayList();
            LineDataSet bpDataSet = new LineDataSet(bpEntries, "");
            bpDataSet.setDrawCircles(true);
            bpDataSet.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            bpDataSet.setValueTextColors(dotColors);
            bpDataSet.setColor(getResources().getColor(R.color.dashBpColor));
            bpDataSet.setCircleColors(circleColors);
            bpDataSet.setCircleRadius(3.0f);
            bpDataSet.setDrawCircleHole(false);
            bpDataSet.setValueTextSize(10f);
            bpDataSet.setLineWidth(2f);
            bpDataSet.setDrawValues(true);
            bpDataSet.setDrawFilled(true);
            bpDataSet.setFormLineWidth(1f);
            bpDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            bpDataSet.setFormSize(15.f);

            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.graph_fill_blue);
                bpDataSet.setFillDrawable(drawable);
            }
            else {
                bpDataSet.setFillColor(getResources().getColor(R.color.dashBpColorLight));
            }

            dataSets.add(bpDataSet);
            LineData data = new LineData(dataSets);
            // Formatter that defers to the library's default text for each value label.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return super.getFormattedValue(value);
                }
            });
            data.setHighlightEnabled(true);
            bpChart.setData(data);
            bpChart.invalidate();

            // Status and range label change only when there is something to draw; the -1 path
            // leaves them as they were.
            updateBpStatus(abnormal == 0);
            setBpDateRange(bpStartDate, bpEndDate);
            return abnormal;
        } else {
            return -1;
        }
    }

    /**
     * Same flow as bindBpChart for the second chart, with three differences: rows are placed at
     * local noon rather than midnight, rows whose ppge value is not numeric are skipped, and only
     * a message of "high" is flagged.
     */
    private int bindPpgeChart(final Cursor cursor) {

        int abnormal = 0;
        ppgeChart.resetTracking();
        ppgeChart.getAxisLeft().resetAxisMinimum();
        ppgeChart.getAxisLeft().setAxisMinimum(0);
        ppgeChart.getXAxis().resetAxisMaximum();
        ppgeChart.getXAxis().resetAxisMinimum();

        long startTimestamp = AppUtils.parseTime(ppgeStartDate + " 00:00:00", "", null);
        long endTimestamp = AppUtils.parseTime(ppgeEndDate + " 00:00:00", "", null);
        long interval = 86400000L;
        long days = (endTimestamp-startTimestamp) / interval;
        long endIdx = days + 1;

        ppgeChart.getXAxis().setLabelCount((int) endIdx, true);

        Calendar calendar = Calendar.getInstance();
        final List<String> labels = new ArrayList();
        for (int idx = 0; idx < endIdx; idx++) {
            calendar.setTimeInMillis(startTimestamp + interval * idx);
            labels.add(""+calendar.get(Calendar.DAY_OF_MONTH));
        }

        ppgeChart.getXAxis().setAxisMinimum(0);
        ppgeChart.getXAxis().setAxisMaximum(days);
        ppgeChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("###", "getFormattedValue value="+value);
                return labels.get(Math.round((int) value));
            }
        });

        clearPpgeLists();

        cursor.moveToFirst();
        do {

            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
            // Noon keeps each stamp half a day inside its day, so integer division by the day
            // length still lands on the right index when a day in the range is an hour shorter or
            // longer. For a reading on the third day, (2 days + 12 h) / 1 day gives 2.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final String timestamp = ""+calendar.getTimeInMillis();

            String result = cursor.getString(cursor.getColumnIndex("ppge"));
            String message = cursor.getString(cursor.getColumnIndex("msg"));

            // Non-numeric values are dropped before counting, so they neither appear on the chart
            // nor count as flagged; if every row is dropped the method returns -1.
            if (AppUtils.isNumeric(result)) {
                ppgeTriples.add(new ImmutableTriple(timestamp, result, message));
            }
        } while (cursor.moveToNext());

        final ArrayList<Integer> dotColors = new ArrayList<>();
        final ArrayList<Integer> circleColors = new ArrayList<>();
        for ( Object t : ppgeTriples ) {
            ImmutableTriple triple = (ImmutableTriple) t;
            boolean normal = true;
            // Unlike the first chart, a "low" message is not counted here.
            if( (((String)triple.right).equalsIgnoreCase("high")) ) {
                abnormal++;
                normal = false;
            }
            dotColors.add( normal ? getResources().getColor(R.color.dashPpgeGreen) : Color.RED );
            circleColors.add( normal ? getResources().getColor(R.color.dashPpgeColor ) : Color.RED );

            int index = (int) ((Long.parseLong((String)triple.left) - startTimestamp) / interval);
            Entry entry = new Entry(index, Float.valueOf((String)triple.middle).floatValue(), triple.right);
            ppgeEntries.add(entry);
        }

        if (ppgeEntries.size() > 0) {
            ArrayList<ILineDataSet> dataSets = new ArrayList();
            LineDataSet ppgeDataSet = new LineDataSet(ppgeEntries, "");
            ppgeDataSet.setDrawCircles(true);
            ppgeDataSet.setValueTextColors(dotColors);
            ppgeDataSet.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            ppgeDataSet.setColor(getResources().getColor(R.color.dashPpgeColor));
            ppgeDataSet.setCircleColors(circleColors);
            ppgeDataSet.setCircleRadius(3.0f);
            ppgeDataSet.setDrawCircleHole(false);
            ppgeDataSet.setValueTextSize(10f);
            ppgeDataSet.setLineWidth(2f);
            ppgeDataSet.setDrawValues(true);
            ppgeDataSet.setDrawFilled(true);
            ppgeDataSet.setFormLineWidth(1f);
            ppgeDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            ppgeDataSet.setFormSize(15.f);

            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.graph_fill_red);
                ppgeDataSet.setFillDrawable(drawable);
            }
            else {
                ppgeDataSet.setFillColor(getResources().getColor(R.color.dashPpgeColorLight));
            }

            dataSets.add(ppgeDataSet);
            LineData data = new LineData(dataSets);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return super.getFormattedValue(value);
                }
            });
            data.setHighlightEnabled(true);
            ppgeChart.setData(data);
            ppgeChart.invalidate();

            updatePpgeStatus(abnormal == 0);
            setPpgeDateRange(ppgeStartDate, ppgeEndDate);
            return abnormal;
        } else {
            return -1;
        }
    }

    /**
     * Rebuilds the report text from both counts, one line each: 0 adds the normal string, a
     * positive count goes into the matching format string, and -1 adds nothing. For counts 0 and
     * 2, the text is the first chart's normal line followed by the second chart's abnormal line
     * formatted with 2. With both counts at -1 the report and more button are hidden and the empty
     * text is shown.
     */
    private synchronized void updateReport() {
        reportContent = "";

        if (bpResultCount == 0) {
            reportContent += getString(R.string.dashboard_report_bg_normal);
            reportContent += "\n";
        } else if (bpResultCount > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder);
            formatter.format(getString(R.string.dashboard_report_bg_abnormal_n), bpResultCount);
            formatter.close();
            reportContent += stringBuilder.toString();
            reportContent += "\n";
        }

        if (ppgeResultCount == 0) {
            reportContent += getString(R.string.dashboard_report_ppge_normal);
            reportContent += "\n";
        } else if (ppgeResultCount > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder);
            formatter.format(getString(R.string.dashboard_report_ppge_abnormal_n), ppgeResultCount);
            formatter.close();
            reportContent += stringBuilder.toString();
            reportContent += "\n";
        }

        if (reportContent != null && reportContent.length() > 0) {
            reportText.setText(reportContent);
            reportText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            emptyReportText.setVisibility(View.INVISIBLE);
        } else {
            reportText.setText("");
            reportText.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            emptyReportText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the query for the current range fields: id 1001 for the first chart, 1002 for the
     * second, and null for any other id.
     */
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Log.d("###", "DashboardPhoneBaseFragment onCreateLoader id:"+i);
        switch (i) {
            case 1001:
                return CursorLoaderFactory.getInstance().createHealthCoreBpvLoader(bpStartDate, bpEndDate);
            case 1002:
                return CursorLoaderFactory.getInstance().createHealthCorePpgeLoader(ppgeStartDate, ppgeEndDate);
        }
        return null;
    }

    /**
     * Handles both loaders by id, reading both stored preferences on every call. A chart is hidden
     * when its cursor is empty or its preference has no data1, and is bound only when the cursor
     * is open, non-empty and the preference is present. A null cursor matches neither test and
     * leaves the views as they were. The report is rebuilt only after a bind.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {

        boolean bpvDataIsAvailable = false;
        boolean ppgeDataIsAvailable = false;
        DataRow dataRow;

        dataRow = PhrDataStore.getInstance().getPreference("healthcore_bpv");
        bpvDataIsAvailable = (dataRow != null && dataRow.data1 != null);

        dataRow = PhrDataStore.getInstance().getPreference("healthcore_ppge");
        ppgeDataIsAvailable = (dataRow != null && dataRow.data1 != null);

        switch (loader.getId()) {
            case 1001:
                if ((cursor != null && cursor.getCount() <= 0) || !bpvDataIsAvailable) {
                    bpChart.setVisibility(View.INVISIBLE);
                    bpChartContainer.setVisibility(View.INVISIBLE);
                    bpEmptyText.setVisibility(View.VISIBLE);
                    bpDateRange.setText("");
                }
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && bpvDataIsAvailable) {
                    bpResultCount = bindBpChart(cursor);
                    // A -1 result keeps whatever visibility the views already had, and
                    // updateReport then writes no line for this chart.
                    if (bpResultCount >= 0) {
                        bpChart.setVisibility(View.VISIBLE);
                        bpChartContainer.setVisibility(View.VISIBLE);
                        bpEmptyText.setVisibility(View.INVISIBLE);
                    }
                    updateReport();
                }
                break;
            case 1002:
                if ((cursor != null && cursor.getCount() <= 0) || !ppgeDataIsAvailable) {
                    ppgeChart.setVisibility(View.INVISIBLE);
                    ppgeChartContainer.setVisibility(View.INVISIBLE);
                    ppgeEmptyText.setVisibility(View.VISIBLE);
                    ppgeDateRange.setText("");
                }
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && ppgeDataIsAvailable) {
                    ppgeResultCount = bindPpgeChart(cursor);
                    if (ppgeResultCount >= 0) {
                        ppgeChart.setVisibility(View.VISIBLE);
                        ppgeChartContainer.setVisibility(View.VISIBLE);
                        ppgeEmptyText.setVisibility(View.INVISIBLE);
                    }
                    updateReport();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Listeners are removed before the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        setClickListenersEnabled(false);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up every view field from rootView; all other methods assume these are set, so this
     * must run before any chart, listener or report code.
     */
    private void bindViews() {
        bpDateRange = rootView.findViewById(R.id.dashboard_bp_date_textview);
        bpEmptyText = rootView.findViewById(R.id.dashboard_bp_empty_textview);
        bpChart = rootView.findViewById(R.id.dashboard_bp_chart);
        bpChartContainer = rootView.findViewById(R.id.dashboard_bp_container);
        bpStatusText = rootView.findViewById(R.id.dashboard_bp_status_textview);
        bpStatusIcon = rootView.findViewById(R.id.dashboard_bp_status_icon);
        ppgeDateRange = rootView.findViewById(R.id.dashboard_ppge_date_textview);
        ppgeEmptyText = rootView.findViewById(R.id.dashboard_ppge_empty_textview);
        ppgeChart = rootView.findViewById(R.id.dashboard_ppge_chart);
        ppgeChartContainer = rootView.findViewById(R.id.dashboard_ppge_container);
        ppgeStatusText = rootView.findViewById(R.id.dashboard_ppge_status_textview);
        ppgeStatusIcon = rootView.findViewById(R.id.dashboard_ppge_status_icon);
        emptyReportText = rootView.findViewById(R.id.dashboard_report_empty_textview);
        reportText = rootView.findViewById(R.id.dashboard_report_textview);
        moreButton = rootView.findViewById(R.id.dashboard_more_button);
        videoLayout = rootView.findViewById(R.id.dashboard_video_container);
        videoPlaceholder = rootView.findViewById(R.id.dashboard_video_placeholder);

        videoThumbnail = rootView.findViewById(R.id.dashboard_video_view);
        videoPlayIcon = rootView.findViewById(R.id.dashboard_video_play_icon);
        bpInfoButton = rootView.findViewById(R.id.dashboard_bp_info_button);
        bgInfoButton = rootView.findViewById(R.id.dashboard_bg_info_button);
    }

    /**
     * Gives both charts a fixed, non-interactive style: no zoom, drag or pinch, no description,
     * legend or y axes, and dashed vertical grid lines with x labels at the bottom. The empty
     * no-data text leaves a chart blank until data arrives.
     */
    private void setupCharts() {
        bpChart.setNoDataText("");
        ppgeChart.setNoDataText("");

        // disable pinch zoom
        bpChart.setPinchZoom(false);
        ppgeChart.setPinchZoom(false);

        // set background color
        bpChart.setBackgroundColor(this.getResources().getColor(R.color.fragment_backgroundcolor));
        bpChart.setDrawGridBackground(false);
        ppgeChart.setBackgroundColor(this.getResources().getColor(R.color.fragment_backgroundcolor));
        ppgeChart.setDrawGridBackground(false);

        // disable description text
        bpChart.getDescription().setEnabled(false);
        bpChart.setDrawBorders(false);
        bpChart.setScaleEnabled(false);
        bpChart.setDragEnabled(false);
        bpChart.setDoubleTapToZoomEnabled(false);
        ppgeChart.getDescription().setEnabled(false);
        ppgeChart.setDrawBorders(false);
        ppgeChart.setScaleEnabled(false);
        ppgeChart.setDragEnabled(false);
        ppgeChart.setDoubleTapToZoomEnabled(false);

        // Value labels stay drawn until more than 300 values are visible on a chart.
        ppgeChart.setMaxVisibleValueCount(300);
        bpChart.setMaxVisibleValueCount(300);

        XAxis xAxis;
        {
            xAxis = bpChart.getXAxis();

            xAxis.setTextColor(this.getResources().getColor(R.color.DarkGray));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(true);
            xAxis.setGridLineWidth(1.f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setGridColor(this.getResources().getColor(R.color.fragment_backgroundcolor));
            xAxis.setDrawGridLinesBehindData(false);
        }

        XAxis xAxis2;
        {
            xAxis2 = ppgeChart.getXAxis();

            xAxis2.setTextColor(this.getResources().getColor(R.color.DarkGray));
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis2.setDrawAxisLine(false);
            xAxis2.setDrawGridLines(true);
            xAxis2.setGridLineWidth(1.f);
            xAxis2.enableGridDashedLine(10f, 10f, 0f);
            xAxis2.setGridColor(this.getResources().getColor(R.color.fragment_backgroundcolor));
            xAxis2.setDrawGridLinesBehindData(false);
        }

        YAxis leftAxis;
        {
            leftAxis = bpChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(false);
        }
        YAxis leftAxis2;
        {
            leftAxis2 = ppgeChart.getAxisLeft();
            leftAxis2.setEnabled(false);
            leftAxis2.setDrawAxisLine(false);
            leftAxis2.setDrawGridLines(false);
        }

        YAxis rightAxis;
        {
            rightAxis = bpChart.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
        }
        YAxis rightAxis2;
        {
            rightAxis2 = ppgeChart.getAxisRight();
            rightAxis2.setEnabled(false);
            rightAxis2.setDrawAxisLine(false);
            rightAxis2.setDrawGridLines(false);
        }

        Legend legend = bpChart.getLegend();
        legend.setEnabled(false);

        legend = ppgeChart.getLegend();
        legend.setEnabled(false);
    }


    /**
     * Reads both cached ranges. When a cached row has both data1 and data2, its columns are copied
     * into the range fields and the loader restarts, and the first chart also starts the video
     * lookup. Otherwise, and only when both tokens are non-empty, the range is requested from the
     * server and the matching event handler picks up the stored row later. Runs on view creation
     * and when the dashboard returns to page 0.
     */
    private void loadDashboardData() {

        String ap_token = PhrDataStore.getInstance().getApToken();
        String access_token = PhrDataStore.getInstance().getAccessToken();

        DataRow bpvDataRow = PhrDataStore.getInstance().getHealthcoreBpv();
        if (bpvDataRow != null && bpvDataRow.data1 != null && bpvDataRow.data2 != null) {
            bpStartDate = bpvDataRow.data1;
            bpEndDate = bpvDataRow.data2;
            educationId = bpvDataRow.data3;
            bpDetail = bpvDataRow.data4;
            bpNote = bpvDataRow.data5;
            bpSource = bpvDataRow.data6;
            bpCategory = bpvDataRow.data7;
            bpRemark = bpvDataRow.data8;
            // Range fields are assigned before this restart because onCreateLoader reads them.
            restartBpLoader();

            loadEducationVideo();
        } else if (ap_token != null && ap_token.length() > 0 && access_token != null && access_token.length() > 0) {
            PhrRequestService.getInstance().getHealthcoreBpv(ap_token, access_token);
        }

        DataRow ppgeDataRow = PhrDataStore.getInstance().getHealthcorePpge();
        if (ppgeDataRow != null && ppgeDataRow.data1 != null && ppgeDataRow.data2 != null ) {
            ppgeStartDate = ppgeDataRow.data1;
            ppgeEndDate = ppgeDataRow.data2;
            ppgeDetail = ppgeDataRow.data3;
            restartPpgeLoader();
        } else if (ap_token != null && ap_token.length() > 0 && access_token != null && access_token.length() > 0) {
            PhrRequestService.getInstance().getHealthcorePpge(ap_token, access_token);
        }

    }

    /**
     * Only page 0 reloads the data; any other page number is ignored.
     */
    @Subscribe
    public void onNotifyDashboardPageChangedEvent(DashboardPageChangedEvent event) {

        if (event.page == 0) {
            loadDashboardData();
        }
    }

    /**
     * Runs the same copy-and-restart as loadDashboardData on the UI thread after a server reply,
     * but never sends a request; an unsuccessful event, or a stored row missing data1 or data2,
     * leaves the chart as it was.
     */
    @Subscribe
    public void onGetHealthCoreBPVNotify(final HealthCoreBpvEvent event) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (event.success) {

                        DataRow bpvDataRow =  PhrDataStore.getInstance().getHealthcoreBpv();
                        if (bpvDataRow != null && bpvDataRow.data1 != null && bpvDataRow.data2 != null) {
                            bpStartDate = bpvDataRow.data1;
                            bpEndDate = bpvDataRow.data2;
                            educationId = bpvDataRow.data3;
                            bpDetail = bpvDataRow.data4;
                            bpNote = bpvDataRow.data5;
                            bpSource = bpvDataRow.data6;
                            bpCategory = bpvDataRow.data7;
                            bpRemark = bpvDataRow.data8;
                            restartBpLoader();
                            loadEducationVideo();
                        }
                    }
                }
            });
        }
    }

    /**
     * Second-chart counterpart of the handler above, without the video lookup.
     */
    @Subscribe
    public void onGetHealthCorePPGENotify(final HealthCorePpgeEvent event){
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (event.success) {

                        DataRow ppgeDataRow =  PhrDataStore.getInstance().getHealthcorePpge();
                        if (ppgeDataRow != null && ppgeDataRow.data1 != null && ppgeDataRow.data2 != null) {
                            ppgeStartDate = ppgeDataRow.data1;
                            ppgeEndDate = ppgeDataRow.data2;
                            ppgeDetail = ppgeDataRow.data3;
                            restartPpgeLoader();
                        }
                    }
                }
            });
        }
    }

    /**
     * Dispatches on view id, logging a named event first in each branch. The more button passes
     * the current report text under the key "report" to a new report fragment shown by the host,
     * which must be a MainActivity for the cast to succeed. The video tile plays only when the
     * stored url begins with "http", which also covers https.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dashboard_more_button:
                HBApplication.getInstance().logEvent("dashboard_base_more_btn");
                Fragment fragment = new DashboardReportFragment();
                Bundle bundle = new Bundle();
                bundle.putString("report", reportContent);
                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).addFullContentFragment(fragment);
                break;
            case R.id.dashboard_video_container:
                HBApplication.getInstance().logEvent("dashboard_base_video_screen_btn");
                if (videoUrl != null && videoUrl.startsWith("http")) {
                    AppUtils.playVideo(videoUrl);
                }
                break;
            case R.id.dashboard_bg_info_button:
                HBApplication.getInstance().logEvent("dashboard_base_bg_info_btn");
                showInfoDialog(R.string.bp_healthcore_card_bg_title, R.string.bp_healthcore_card_bg_info);
                break;
            case R.id.dashboard_bp_info_button:
                HBApplication.getInstance().logEvent("dashboard_base_bp_info_btn");
                showInfoDialog(R.string.bp_healthcore_card_bp_title, R.string.bp_healthcore_card_bp_info);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserVisible() {
        Log.d("###", "DashboardPadBaseFragment onVisible");
    }

    /**
     * Closes any open info dialog when the page stops being visible, so it is not left showing
     * over another page.
     */
    @Override
    public void onUserInvisible() {
        Log.d("###", "DashboardPadBaseFragment onInVisible");
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    /**
     * Runs on the thread that posted the event; updateVideoView moves the view change onto the UI
     * thread.
     */
    @Subscribe
    public void onGetEducationDBListEvent(final EducationDbListEvent event) {
        loadEducationVideo(false);
    }

    @Subscribe
    public void onGetEducationVideoEvent(final EducationVideoEvent event) {
        loadEducationVideo(false);
    }

}
