/*
 * Shows health reports on a tablet: an expandable category menu sits beside a list filled by a
 * cursor loader. A tap on a menu row stores the selected type code, title, filter and device name
 * in fields, resets the query dates in HealthSettings, restarts loader 0 and sends a network
 * request for that date range. When a QueueFinishedEvent for that request reports success, the
 * loader is restarted again so the list reflects the new data. Event-bus handlers can also select
 * a menu row from code or re-request after the date range changes. The selection fields,
 * hintHidden and expandedGroups are shared by the menu listeners, the loader callbacks and the
 * empty-hint logic.
 */
package com.galvonex.app.phr.fragment.management.report;

import app.event.PushOpenReportEvent;
import app.event.QueueFinishedEvent;
import app.report.ReportDurationChangedEvent;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.HealthReportMenuInfo;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.ReportListAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;

import app.phr.adapter.HealthReportMenuAdapter;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

import static com.galvonex.app.phr.HealthReportMenuInfo.GroupType.CARE;
import static com.galvonex.app.phr.HealthReportMenuInfo.GroupType.INSPECTION;
import static com.galvonex.app.phr.HealthReportMenuInfo.GroupType.MEASURE;
import static com.galvonex.app.phr.HealthReportMenuInfo.GroupType.MEDICAL;
import static com.galvonex.app.phr.HealthReportMenuInfo.GroupType.OTHERS;

/**
 * Report screen for tablets: a category menu beside the report list.
 */
public class ReportTabletFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener, ReportListAdapter.OnReportClickListener, View.OnClickListener {
    /**
     * Filter values for the children of menu entry 0, in the same order as typeTitles, so one
     * child position picks both the label and the loader filter.
     */
    private final String[] englishTypes = new String[] { "Blood_Pressure", "Blood_Glucose", "SpO2",
            "Weight", "Steps", "Temperature", "Sobriety" };
    /**
     * Child labels of the first menu entry; its length sets how many child rows that group has.
     */
    private final String[] typeTitles = new String[] {"血壓", "血糖", "血氧", "體重", "計步", "體溫", "酒測"};

    private ExpandableListView menuList;
    private ListView recordListView;

    private LinearLayout selectHintLayout, emptyHintLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    private ImageView backImage;

    /**
     * Type code (the description) of the selected menu entry; queryReport and onRefresh send a
     * request only when this is numeric.
     */
    private String reportTypeCode = "";

    private RotateLoading loadingView;

    private ReportListAdapter reportAdapter;

    private SwipeRefreshLayout refreshLayout;

    private String reportTitle = "";

    private HealthReportMenuAdapter menuAdapter;

    /**
     * Device name passed to the loader as its range argument; set on every menu click.
     */
    private String queryRange = "";
    /**
     * Measurement-type filter for the loader: cleared on group clicks and set from englishTypes on
     * child clicks.
     */
    private String typeFilter = "";
    /**
     * Set on the first menu click to hide the selection hint; showEmptyHint does nothing until it
     * is true.
     */
    private boolean hintHidden = false;
    /**
     * Expanded state per group position, kept by the expand and collapse listeners and read when
     * working out a group's flat list position.
     */
    private SparseBooleanArray expandedGroups = new SparseBooleanArray();
    /**
     * Both stay -1 until a click; selectedChild is set only by child clicks and keeps its value
     * across later group clicks.
     */
    int selectedGroup = -1;
    int selectedChild = -1;
    /**
     * Array order fixes the group positions used by the listeners and by selectMenuItem. The third
     * argument becomes reportTypeCode, which is both the loader key and the int report type in
     * queryReport. Only entry 0 has children, and only its code "6" turns on weekly mode.
     */
    final HealthReportMenuInfo[] menuInfos = new HealthReportMenuInfo[] {
            new HealthReportMenuInfo(MEASURE, "生理量測資料", "6", typeTitles),
            new HealthReportMenuInfo(INSPECTION, "健康檢查報告", "10", null),
            new HealthReportMenuInfo(INSPECTION, "血液檢驗", "12", null),
            new HealthReportMenuInfo(INSPECTION, "影像報告", "14", null),
            new HealthReportMenuInfo(MEDICAL, "用藥紀錄", "1", null),
            new HealthReportMenuInfo(MEDICAL, "健康存摺", "9", null),
            new HealthReportMenuInfo(MEDICAL, "門診病歷", "13", null),
            new HealthReportMenuInfo(MEDICAL, "出院病摘", "11", null),
            new HealthReportMenuInfo(CARE, "藥事安全", "5", null),
            new HealthReportMenuInfo(CARE, "居家訪視", "2", null),
            new HealthReportMenuInfo(CARE, "服務轉介", "3", null),
            new HealthReportMenuInfo(CARE, "會員轉案", "4", null),
            new HealthReportMenuInfo(CARE, "收案評估", "7", null),
            new HealthReportMenuInfo(OTHERS, "健康服務記錄", "8", null) };

    private void initViews() {
        menuList = (ExpandableListView) rootView.findViewById(R.id.report_tree);
        recordListView = (ListView) rootView.findViewById(R.id.report_detail_list);
        loadingView = (RotateLoading) rootView.findViewById(R.id.rotate_loading_record_detail);
        emptyText = (TextView) rootView.findViewById(R.id.health_manage_empty_text);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_hint_image);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.health_record_swipe_refresh_layout);
        backImage = (ImageView) rootView.findViewById(R.id.image_header_left_action);
        selectHintLayout = (LinearLayout) rootView.findViewById(R.id.select_list_hint_layout);
        emptyHintLayout = (LinearLayout) rootView.findViewById(R.id.empty_list_hint_layout);

        // The adapter starts with no cursor; onLoadFinished swaps in the loaded one.
        reportAdapter = new ReportListAdapter(getActivity(), null, 0);
        // Registers this fragment so a tap on a report row reaches onReportClick.
        reportAdapter.setmListener(this);
        recordListView.setAdapter(reportAdapter);
        refreshLayout.setOnRefreshListener(this);
        backImage.setOnClickListener(this);
    }

    private void initMenu() {
        menuAdapter = new HealthReportMenuAdapter(BaseApplication.getAppContext(),
                R.layout.health_report_tree_parent, R.layout.health_report_tree_child, menuInfos);
        menuList.setAdapter(menuAdapter);
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (!hintHidden) {
                    hintHidden = true;
                    selectHintLayout.setVisibility(View.GONE);
                }

                selectedGroup = groupPosition;
                // Flat position of the group: add the visible children of expanded groups above it
                int index = 0;
                // Example: with group 0 expanded (seven children), a click on group 2 gives index
                // 7, so flat position 9 is checked.
                for (int i=0; i<groupPosition; i++) {
                    if (expandedGroups.get(i))
                        index += (menuInfos[i].getChildren() == null ? 0 : menuInfos[i].getChildren().length);
                }
                parent.setItemChecked(groupPosition+index, true);

                // Returning false lets the list expand or collapse group 0 as usual without any
                // query; only its children load data. Every other group returns true, which
                // consumes the click.
                if (groupPosition == 0)
                    return false;

                reportTypeCode = menuInfos[groupPosition].getDescription();
                reportTitle = menuInfos[groupPosition].getName();

                // Only entry 0 has code "6", and it returned above, so this is false for every
                // group that reaches this point.
                boolean isWeeklyRecord = reportTypeCode.equalsIgnoreCase("6");

                updateTitleForType(isWeeklyRecord);

                // Weekly mode is set before the dates are reset; queryReport and onReportClick
                // then read the dates through getFromDate and getToDate.
                HealthSettings.getInstance().setWeeklyMode(isWeeklyRecord);
                HealthSettings.getInstance().initReportQueryDates();

                typeFilter = "";
                // Using the device name here makes the loader filter match the device id that
                // queryReport sends.
                queryRange = HealthSettings.getInstance().getDeviceName();

                // The restart shows rows for the new selection straight away; queryReport then
                // asks the server, and onQueueFinished restarts the loader again after success.
                reloadData();

                queryReport();

                return true;
            }
        });

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (!hintHidden) {
                    hintHidden = true;
                    selectHintLayout.setVisibility(View.GONE);
                }

                selectedGroup = groupPosition;
                selectedChild = childPosition;
                // The child row is visible because its group is expanded, so the list can convert
                // the packed position itself, with no need for expandedGroups.
                long packPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                int index = parent.getFlatListPosition(packPosition);
                parent.setItemChecked(index, true);

                reportTypeCode = menuInfos[groupPosition].getDescription();
                reportTitle = menuInfos[groupPosition].getChildren()[childPosition];

                boolean isWeeklyRecord = reportTypeCode.equalsIgnoreCase("6");

                updateTitleForType(isWeeklyRecord);

                HealthSettings.getInstance().setWeeklyMode(isWeeklyRecord);
                HealthSettings.getInstance().initReportQueryDates();

                // Relies on englishTypes staying aligned with typeTitles; childPosition is in 0..6
                // for group 0.
                typeFilter = englishTypes[childPosition];
                queryRange = HealthSettings.getInstance().getDeviceName();

                reloadData();

                queryReport();

                return true;
            }
        });

        menuList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandedGroups.put(groupPosition, true);
            }
        });

        menuList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandedGroups.put(groupPosition, false);
            }
        });

        // Starts loader 0 with the still-empty fields; onCreateLoader handles no other id.
        getLoaderManager().initLoader(0, null, this);
    }

    private void showEmptyHint() {
        // Acts only after a menu click has hidden the select hint and both selectedGroup and
        // selectedChild hold a position.
        if (!hintHidden || selectedGroup == -1 || selectedChild == -1)
            return;

        selectHintLayout.setVisibility(View.GONE);
        emptyHintLayout.setVisibility(View.VISIBLE);

        HealthReportMenuInfo info = menuInfos[selectedGroup];
        // Group 0 is titled by its chosen child label; any other group, for example group 4, uses
        // that entry's own name.
        String title = (selectedGroup == 0 ? info.getChildren()[selectedChild] : info.getName());

        emptyText.setText(String.format("沒有%s資料", title));
        Resources resources = HBApplication.getInstance().getMainActivity().getResources();
        // The course icon is the default. Children 0–4 of group 0 get their own icons, while
        // children 5 and 6 and every other group keep the default.
        Drawable drawable = resources.getDrawable(R.drawable.health_manage_icon_course_empty);
        if (selectedGroup == 0) {
            switch (selectedChild) {
                case 0:
                    drawable = resources.getDrawable(R.drawable.health_manage_icon_pressure_empty);
                    break;
                case 1:
                    drawable = resources.getDrawable(R.drawable.health_manage_icon_glucose_empty);
                    break;
                case 2:
                    drawable = resources.getDrawable(R.drawable.health_manage_icon_oxygen_empty);
                    break;
                case 3:
                    drawable = resources.getDrawable(R.drawable.health_manage_icon_weight_empty);
                    break;
                case 4:
                    drawable = resources.getDrawable(R.drawable.health_manage_icon_step_empty);
                    break;
            }
        }
        emptyImage.setImageDrawable(drawable);
    }

    private void reloadData() {
        // Posts the restart to the UI thread because event callbacks such as onQueueFinished call
        // this method. A restart builds a new loader from the current field values.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, ReportTabletFragment.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Request to query all health report datas
     */
    private void queryReport() {
        // Does nothing until a menu entry with a numeric code is chosen, for example right after
        // start-up or on a swipe before any selection.
        if (!AppUtils.isNumeric(reportTypeCode))
            return;

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        int healthReportType = Integer.parseInt(reportTypeCode);
        String beginDate = HealthSettings.getInstance().getFromDate();
        String endDate = HealthSettings.getInstance().getToDate();
        String deviceIdString = HealthSettings.getInstance().getDeviceName();
        // An empty list of measurement types is sent with every request.
        ArrayList<Integer> measurementTypes = new ArrayList<>();

        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken,
                healthReportType, beginDate, endDate, measurementTypes, deviceIdString, false);
    }


    private void updateTitleForType(boolean isWeeklyRecord) {
        int resId = isWeeklyRecord ? R.string.health_manage_record_weekly_title : R.string.health_manage_record_daily_title;
        // The header title view is looked up on each call; daily or weekly wording follows the
        // same flag as HealthSettings.
        TextView title = (TextView) rootView.findViewById(R.id.report_detail_title);
        title.setText(resId);
    }

    private void selectMenuItem(int group, int child) {
        // Expanding group 0 for a child, or collapsing it for any other group, fires the expand
        // listeners, so expandedGroups stays in sync before flat positions are computed.
        if (group == 0) {
            if (!menuList.isGroupExpanded(0)) {
                menuList.expandGroup(0);
            }
        } else {
            if (menuList.isGroupExpanded(0))
                menuList.collapseGroup(0);
        }

        // Example: group 0, child 2 packs to flat position 3, since the group row is 0 and its
        // children start at 1.
        long packPosition = group == 0 ? ExpandableListView.getPackedPositionForChild(group, child)
                : ExpandableListView.getPackedPositionForGroup(group);
        int index = menuList.getFlatListPosition(packPosition);
        int top = menuList.getFirstVisiblePosition();
        // getChildAt takes an index among visible rows, so the first visible position is
        // subtracted. A row scrolled off screen yields a null view.
        int actualIndex = index - top;
        View child2 = menuList.getChildAt(actualIndex);
        long itemId = group == 0 ? menuList.getExpandableListAdapter().getChildId(group, child)
                : menuList.getExpandableListAdapter().getGroupId(group);
        // The simulated click runs the same group or child listener as a real tap, so a
        // programmatic selection also resets the dates, reloads and queries.
        menuList.performItemClick(child2, index, itemId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_tablet;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 0:
                // Reads reportTypeCode, typeFilter and queryRange when the loader is restarted, so
                // these fields must be set before reloadData is called.
                loader = CursorLoaderFactory.getInstance().createPhrDataQuantityLoader(reportTypeCode, typeFilter, queryRange);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // moveToFirst fails on an empty cursor, so a null or empty result hides the list
                // and shows the empty hint. The loading spinner is stopped only when rows exist.
                if (data == null || !data.moveToFirst()
                        || data.getCount() <= 0) {
                    recordListView.setVisibility(View.GONE);
                    showEmptyHint();
                    return;
                }

                if (loadingView.isRunning()) {
                    loadingView.stop();
                }

                // The list is shown and both hint layouts are hidden so the rows take their place.
                if (data.getCount() > 0) {
                    recordListView.setVisibility(View.VISIBLE);
                    emptyHintLayout.setVisibility(View.INVISIBLE);
                    selectHintLayout.setVisibility(View.INVISIBLE);
                } else {
                    recordListView.setVisibility(View.GONE);
                    showEmptyHint();
                }

                // Skips the swap if the cursor was already closed or the adapter is not attached.
                if (data.isClosed() || recordListView.getAdapter() == null
                        || reportAdapter == null) {
                    break;
                }

                if (data.getCount() > 0) {
                    // Scrolling to position 0 makes each new result start from its first row.
                    reportAdapter.swapCursor(data);
                    recordListView.smoothScrollToPosition(0);
                } else {
                    reportAdapter.swapCursor(null);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Opens the selected report in a detail fragment.
     */
    @Override
    public void onReportClick(String pdfFileName, String title, String dateRange) {
        ReportDetailFragment fragment = new ReportDetailFragment();
        Bundle bundle = new Bundle();
        // The title comes from the current menu selection rather than the clicked row, and the
        // dates are those currently held by HealthSettings.
        bundle.putString("id", reportTypeCode);
        bundle.putString("startDate", HealthSettings.getInstance().getFromDate());
        bundle.putString("endDate", HealthSettings.getInstance().getToDate());
        bundle.putString("file", pdfFileName);
        bundle.putString("title", reportTitle);
        bundle.putString("time", dateRange);
        fragment.setArguments(bundle);

        // The host activity must be MainActivity, which shows the detail fragment over the full
        // content area.
        MainActivity activity = (MainActivity) getActivity();
        activity.addFullContentFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_header_left_action) {
            // The header filter is opened through the application's main activity, which may be
            // null, so it is checked first.
            MainActivity activity = HBApplication.getInstance().getMainActivity();
            if (activity != null)
                activity.showHeaderFilter();
        }
    }

    /**
     * To decide which report item should select
     */
    @Subscribe
    public void onNotifyPushOpenPHRReport(PushOpenReportEvent event) {
        // The event carries menu positions, which go through the same flat-position and click path
        // as a user tap.
        selectMenuItem(event.groupPosition, event.childPosition);
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Only the quantity-by-date request started by queryReport is handled. The refresh
        // indicator stops whether the request succeeded or failed, but the list reloads only on
        // success.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });

                if (event.success)
                    // Reload data
                    reloadData();
        }
    }

    /**
     * Callback for swipe down refreshing
     *
     */
    @Override
    public void onRefresh() {
        // With no numeric type selected no request is sent, so the indicator is stopped at once;
        // otherwise it keeps spinning until onQueueFinished stops it.
        if (!AppUtils.isNumeric(reportTypeCode)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
            return;
        }

        queryReport();
    }

    @Subscribe
    public void onReportQueryDurationChanged(ReportDurationChangedEvent event) {
        // Requests again with the dates now held by HealthSettings; the list refreshes once
        // onQueueFinished reports success.
        queryReport();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found before initMenu, because the menu adapter attaches to menuList and the
        // loader callbacks use the list and hint views.
        initViews();
        initMenu();
    }
}
