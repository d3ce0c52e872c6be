/*
 * Shows the records of one report category as a list fed by cursor loader 0, with an empty-state
 * message when the cursor has no rows. On create it takes the category, title and analytics
 * positions from the arguments and primes the shared HealthSettings: weekly mode when the category
 * is "6", then its report query dates. On view creation it binds views, starts the spinner and
 * sends a quantity-by-date request through PhrRequestService. The matching QueueFinishedEvent
 * stops the refresh indicator and restarts loader 0, and onLoadFinished then swaps the new cursor
 * into the adapter. Pull-to-refresh and ReportDurationChangedEvent resend the request with the
 * dates then held in HealthSettings, while the filter button and row clicks open
 * ReportSetDurationFragment and ReportDetailFragment.
 */
package com.galvonex.app.phr.fragment.management.report;

import app.event.QueueFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.ReportListAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import config.AppConfig;

import org.greenrobot.eventbus.Subscribe;

import app.report.ReportDurationChangedEvent;

public class ReportListFragment extends PHRBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, ReportListAdapter.OnReportClickListener {
    /**
     * Category id taken from the "id" argument. queryReport parses it with Integer.parseInt, so it
     * must be a decimal integer string, and parsing the default empty string would throw
     * NumberFormatException. The value "6" also turns on weekly mode and makes onCreate read
     * subTitle.
     */
    private String categoryId = "";
    private String titleText = "";
    private String accessPhrName = "";
    /**
     * These select the analytics event names. They stay -1 without arguments, but Bundle.getInt
     * returns 0 for a missing key, so arguments without a position give 0. Values that no switch
     * case covers log nothing.
     */
    private int groupPosition = -1, childPosition = -1;
    /**
     * Passed to the loader factory with the category, so it narrows the query only once a loader
     * is created or restarted.
     */
    private String subTitle = "";
    private String selectedDuration = "";
    private ReportTabListener tabListener;
    private ReportListAdapter reportAdapter;
    /**
     * Per-tab data: left becomes subTitle, and middle or right (chosen by
     * AppConfig.useMiddleLabel) becomes the label in the empty message. The tab listener indexes
     * it by tab position, so it needs at least as many entries as tabs.
     */
    private List<ImmutableTriple<String, String, String>> tabTriples = new ArrayList<>();
    TabLayout tabLayout;
    private ImageView emptyIcon, filterButton;
    private TextView emptyText, titleView, durationLabel;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private RotateLoading loadingView;
    private ConstraintLayout backLayout, touchBlocker;

    /**
     * Must run after rootView is inflated, and after onCreate has set weekly mode, because the
     * duration label reads it here.
     */
    private void bindViews() {
        backLayout = rootView.findViewById(R.id.layout_back);
        titleView = rootView.findViewById(R.id.title);
        durationLabel = rootView.findViewById(R.id.label_duration);
        int durationId = (HealthSettings.getInstance().isWeeklyMode()) ?
                R.string.report_label_duration_weekly : R.string.report_label_duration_daily;
        durationLabel.setText(durationId);
        filterButton = rootView.findViewById(R.id.button_filter);
        emptyText = rootView.findViewById(R.id.text_empty_message);
        emptyIcon = rootView.findViewById(R.id.icon_notice_no_report);
        tabLayout = rootView.findViewById(R.id.layout_tab);
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        listView = rootView.findViewById(R.id.list_report);
        loadingView = rootView.findViewById(R.id.load_report);
        touchBlocker = rootView.findViewById(R.id.layout_touch_blocker);
        // Consume touches so they don't reach the views underneath
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The adapter starts with no cursor, so the list stays blank until onLoadFinished swaps
        // one in.
        reportAdapter = new ReportListAdapter(getActivity(), null, 0);
        reportAdapter.setmListener(this);
        listView.setAdapter(reportAdapter);

        titleView.setText(titleText);
        backLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // The resource string is a format pattern; its placeholder is filled with the category
        // title to build the empty-state message.
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        formatter.format(getString(R.string.report_note_no_report_by_category), titleText);
        formatter.close();
        emptyText.setText(builder.toString());

        // Tabs stay hidden here, so the list shows only the data set picked by categoryId and
        // subTitle.
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Maps childPosition 0 to 6 to an event name; any other value, including -1, logs nothing.
     * onReportClick calls this after trackGroupRecordClick, so a click can log zero, one or two
     * events.
     */
    private void trackRecordClick() {
        switch (childPosition) {
            case 0:
                HBApplication.getInstance().logEvent("hm_report_bp_record_btn");
                break;
            case 1:
                HBApplication.getInstance().logEvent("hm_report_bg_record_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_bo_record_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_weight_record_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_step_record_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_temperature_record_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_ethanol_record_btn");
                break;
        }
    }

    /**
     * Maps groupPosition 1 to 13 to an event name; 0, -1 and anything above 13 log nothing.
     */
    private void trackGroupRecordClick() {
        switch (groupPosition) {
            case 1:
                HBApplication.getInstance().logEvent("hm_report_health_record_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_blood_record_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_image_record_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_drug_history_record_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_health_bank_record_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_visit_note_record_btn");
                break;
            case 7:
                HBApplication.getInstance().logEvent("hm_report_discharged_record_btn");
                break;
            case 8:
                HBApplication.getInstance().logEvent("hm_report_medication_use_record_btn");
                break;
            case 9:
                HBApplication.getInstance().logEvent("hm_report_evaluation_note_record_btn");
                break;
            case 10:
                HBApplication.getInstance().logEvent("hm_report_transfer_record_btn");
                break;
            case 11:
                HBApplication.getInstance().logEvent("hm_report_transfer_of_care_record_btn");
                break;
            case 12:
                HBApplication.getInstance().logEvent("hm_report_assessment_record_btn");
                break;
            case 13:
                HBApplication.getInstance().logEvent("hm_report_health_service_record_list_btn");
                break;
        }
    }

    /**
     * Filter-button counterpart of trackRecordClick, with the same childPosition range.
     */
    private void trackFilterClick() {
        switch (childPosition) {
            case 0:
                HBApplication.getInstance().logEvent("hm_report_bp_list_filter_btn");
                break;
            case 1:
                HBApplication.getInstance().logEvent("hm_report_bg_list_filter_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_bo_list_filter_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_weight_list_filter_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_step_list_filter_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_temperature_list_filter_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_ethanol_list_filter_btn");
                break;
        }
    }

    /**
     * Filter-button counterpart of trackGroupRecordClick, with the same groupPosition range 1 to
     * 13.
     */
    private void trackGroupFilterClick() {
        switch (groupPosition) {
            case 1:
                HBApplication.getInstance().logEvent("hm_report_health_filter_btn");
                break;
            case 2:
                HBApplication.getInstance().logEvent("hm_report_blood_filter_btn");
                break;
            case 3:
                HBApplication.getInstance().logEvent("hm_report_image_filter_btn");
                break;
            case 4:
                HBApplication.getInstance().logEvent("hm_report_drug_history_filter_btn");
                break;
            case 5:
                HBApplication.getInstance().logEvent("hm_report_health_bank_filter_btn");
                break;
            case 6:
                HBApplication.getInstance().logEvent("hm_report_visit_note_filter_btn");
                break;
            case 7:
                HBApplication.getInstance().logEvent("hm_report_discharged_filter_btn");
                break;
            case 8:
                HBApplication.getInstance().logEvent("hm_report_medication_use_filter_btn");
                break;
            case 9:
                HBApplication.getInstance().logEvent("hm_report_evaluation_note_filter_btn");
                break;
            case 10:
                HBApplication.getInstance().logEvent("hm_report_transfer_filter_btn");
                break;
            case 11:
                HBApplication.getInstance().logEvent("hm_report_transfer_of_care_filter_btn");
                break;
            case 12:
                HBApplication.getInstance().logEvent("hm_report_assessment_filter_btn");
                break;
            case 13:
                HBApplication.getInstance().logEvent("hm_report_health_service_filter_btn");
                break;
        }
    }

    /**
     * restartLoader discards loader 0's current result and calls onCreateLoader again, so the new
     * loader picks up the current subTitle. It is posted to the UI thread because callers include
     * event bus handlers, which run on whatever thread delivers the event.
     */
    private void reloadData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportListFragment.this.getLoaderManager().restartLoader(0, null, ReportListFragment.this);
            }
        });
    }

    /**
     * Fire-and-forget request: nothing is returned here. The from and to dates are read from
     * HealthSettings at call time, so a range committed there beforehand is the one sent. The list
     * updates only when onQueueFinished sees the ACCESS_PHR_DATA_QUANTITY_BY_DATE queue type and
     * reloads loader 0.
     */
    private void queryReport() {
        final String apToken = PhrDataStore.getInstance().getApToken(),
                token = PhrDataStore.getInstance().getAccessToken();
        final int category = Integer.parseInt(categoryId);
        final String startDate = HealthSettings.getInstance().getFromDate();
        final String endDate = HealthSettings.getInstance().getToDate();
        final String dataType = HealthSettings.getInstance().getDeviceName();
        // An empty list is passed for this argument.
        ArrayList dsList = new ArrayList<>();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, token, category, startDate, endDate, dsList, dataType, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "ReportListFragment onLoadFinished cursor count:" + (data == null ? 0 : data.getCount()));
        // Only loader 0 is handled. A null cursor is ignored entirely, so the spinner keeps
        // running in that case.
        if (loader.getId() == 0 && data != null) {
            if (loadingView.isRunning()) {
                loadingView.stop();
            }
            // The list is set GONE when empty, while the empty icon and text toggle between
            // VISIBLE and INVISIBLE.
            if (data.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
                emptyIcon.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.VISIBLE);
            }
            // A closed cursor is never handed to the adapter. An empty result swaps in null rather
            // than the empty cursor.
            if (!data.isClosed() && listView.getAdapter() != null && reportAdapter != null) {
                if (data.getCount() > 0) {
                    reportAdapter.swapCursor(data);
                    // New data scrolls the list back to the first row.
                    listView.smoothScrollToPosition(0);
                } else {
                    reportAdapter.swapCursor(null);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when loader 0 resets, so the list holds no cursor the loader
        // is releasing.
        if (loader.getId() == 0 && listView.getAdapter() != null && reportAdapter != null) {
            reportAdapter.swapCursor(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.button_filter:
                trackGroupFilterClick();
                trackFilterClick();
                Fragment fragment = new ReportSetDurationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("groupPosition", groupPosition);
                bundle.putInt("childPosition", childPosition);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("id");
            titleText = bundle.getString("title");
            accessPhrName = bundle.getString("accessPHRName");
            groupPosition = bundle.getInt("groupPosition");
            childPosition = bundle.getInt("childPosition");
            HealthSettings.getInstance().setWeeklyMode(categoryId.equalsIgnoreCase("6"));
            HealthSettings.getInstance().initReportQueryDates();
            if (categoryId.equalsIgnoreCase("6"))
                subTitle = bundle.getString("subTitle");
        }
        tabListener = new ReportTabListener(this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        Log.d("###", "ReportListFragment onCreateLoader id:" + id);
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createPhrDataQuantityLoader(categoryId, subTitle, accessPhrName);
        }
        return null;
    }

    @Override
    public void onReportClick(String file, String title, String time) {
        trackGroupRecordClick();
        trackRecordClick();
        Fragment fragment = new ReportDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", categoryId);
        bundle.putString("startDate", HealthSettings.getInstance().getFromDate());
        bundle.putString("endDate", HealthSettings.getInstance().getToDate());
        bundle.putString("file", file);
        bundle.putString("title", titleText);
        bundle.putString("time", time);
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).addFullContentFragment(fragment);
    }

    /**
     * Both this and the next method are delivered by the event bus. The refresh indicator is
     * stopped whether the query succeeded or not. The list is reloaded on success, or when no
     * loader has been started yet, so a later failed query leaves the previous rows in place.
     */
    @Subscribe
    public void onQueueFinished(final QueueFinishedEvent event) {
        // Other queue types are ignored, so unrelated requests neither stop the indicator nor
        // reload.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }
            });

            if (event.success || getLoaderManager().getLoader(0) == null)
                reloadData();
        }
    }

    @Override
    public void onRefresh() {
        queryReport();
    }

    @Subscribe
    public void onReportQueryDurationChanged(ReportDurationChangedEvent event) {
        queryReport();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        if(!loadingView.isRunning())
            loadingView.start();
        queryReport();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_list;
    }

    /**
     * Holds the fragment through a WeakReference, so the listener does not keep it alive. Each
     * callback is skipped once the fragment has been collected.
     */
    public static class ReportTabListener implements TabLayout.OnTabSelectedListener {
        private WeakReference<ReportListFragment> fragmentRef;

        public ReportTabListener(ReportListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.d("###", "ReportListFragment onTabSelected tab position" + tab.getPosition());
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentRef.get().refreshLayout.isRefreshing())
                            fragmentRef.get().refreshLayout.setRefreshing(false);
                    }
                });

                if (fragmentRef.get().reportAdapter != null)
                    fragmentRef.get().reportAdapter.swapCursor(null);
                fragmentRef.get().subTitle = fragmentRef.get().tabTriples.get(tab.getPosition()).left;
                // The flag chooses which label form is shown: middle when it is true, right
                // otherwise.
                fragmentRef.get().selectedDuration = (AppConfig.useMiddleLabel) ?
                        fragmentRef.get().tabTriples.get(tab.getPosition()).middle : fragmentRef.get().tabTriples.get(tab.getPosition()).right;
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();
                        Formatter formatter = new Formatter(builder);
                        formatter.format(fragmentRef.get().getString(R.string.report_note_no_report_by_category), fragmentRef.get().selectedDuration);
                        formatter.close();
                        fragmentRef.get().emptyText.setText(builder.toString());
                    }
                });
                if(!fragmentRef.get().loadingView.isRunning())
                    fragmentRef.get().loadingView.start();
                fragmentRef.get().reloadData();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
