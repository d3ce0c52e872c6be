/*
 * Lists the user's epidemic test records, filtered by test type and date range. onViewCreated
 * reads the arguments, seeds a preset range and filter set, builds the views and queues a
 * data-quantity query. A successful QueueFinishedEvent restarts loader 0, and onLoadFinished turns
 * its cursor rows into MyRecord entries kept by substring match. It then refreshes the adapter and
 * empty view, and for type 1 may open the latest record once. The filter screen returns new values
 * through a BundleHolder event, which replaces the range and filters and queues the query again.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.BundleHolder;
import app.event.QueueFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class MyRecordFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = MyRecordFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Package-private so LoadingRunnable can start and stop it. It is null until initViews runs,
     * and showLoading checks for that.
     */
    RotateLoading loading;
    private ConstraintLayout backLayout,emptyLayout,filterLayout;
    private RecyclerView recyclerView;
    private MyRecordAdapter adapter;
    /**
     * Rows shown by the adapter; rebuilt on every load finish.
     */
    private ArrayList<MyRecord>records=new ArrayList<>();
    /**
     * Set from the openLatestData argument and cleared when the first qualifying load opens a
     * record, so the record opens at most once.
     */
    private boolean autoOpenLatest=false;
    /**
     * Range bounds as yyyy/MM/dd strings; fetchRecords widens them to whole days.
     */
    private String dateStart="",dateEnd="";
    //篩選條件與勾選狀態
    private ArrayList<String> filters=new ArrayList<>();
    /**
     * Four 0/1 flags handed to MyRecordFilterFragment and replaced by the filter event; only
     * filters decides which rows are kept.
     */
    private ArrayList<Integer> checkBoxStatus =new ArrayList<>();
    /**
     * Preset chosen from the type argument. Only 0, 1 and 2 have presets in initDateRange, and
     * only type 1 allows auto-opening.
     */
    private int type=0;
    /**
     * Called from loader, queue and exception paths, so the change is posted to the UI thread. The
     * null check skips it when the view is not set up.
     */
    private void hideRefreshing() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }
        });
    }

    private void initViews(){
        // Pull-to-refresh queues the same query again with the current range and filters.
        swipeRefresh = rootView.findViewById(R.id.srlMyRecord);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRecords();
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Returning true consumes touches that reach the root, so they do not fall through to the
        // screen underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {/*攔截觸碰事件*/
                return true;
            }
        });
        TextView title = rootView.findViewById(R.id.title);
        title.setText("我的紀錄");
        filterLayout=rootView.findViewById(R.id.clMyRecordFilter);
        // Opens the filter screen with the current range and flags; onEpidemicMyRecordFilterEvent
        // applies a bundle carrying the chosen values.
        filterLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        //跳往記錄配置類別並日期
                        MyRecordFilterFragment filterFragment= MyRecordFilterFragment.newInstance(dateStart,dateEnd,checkBoxStatus);
                        ((MainActivity)activity).addFullContentFragment(filterFragment);
                    }
                });

            }
        });
        backLayout = rootView.findViewById(R.id.list_view_we_measure_back_layout);
        emptyLayout=rootView.findViewById(R.id.emptyLayout);
        loading=rootView.findViewById(R.id.loading);
        backLayout.setOnClickListener(this);
    }
    /**
     * Sets dateEnd to today and moves dateStart back six months for types 0 and 1, or one year for
     * type 2, and seeds filters and flags. Example: type 1 adds test types 1 to 3 as filters with
     * flags 0,1,1,0. Any other type leaves filters empty, so every row is dropped, and dateStart
     * equals today because the calendar is not moved.
     */
    private void initDateRange(){
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.TAIWAN);
        // Formatted before the calendar is moved back, so dateEnd keeps today's date.
        dateEnd=sdf.format(calendar.getTime());
        switch(type){
            case 0:
                filters.add(HealthSettings.getInstance().getTestTypes()[4]);
                checkBoxStatus.add(0);
                checkBoxStatus.add(0);
                checkBoxStatus.add(0);
                checkBoxStatus.add(1);//第四個顯示
                calendar.add(Calendar.MONTH, -6);
                break;
            case 1:
                filters.add(HealthSettings.getInstance().getTestTypes()[1]);
                filters.add(HealthSettings.getInstance().getTestTypes()[2]);
                filters.add(HealthSettings.getInstance().getTestTypes()[3]);
                checkBoxStatus.add(0);
                checkBoxStatus.add(1);
                checkBoxStatus.add(1);
                checkBoxStatus.add(0);
                calendar.add(Calendar.MONTH, -6);
                break;
            case 2:
                filters.add(HealthSettings.getInstance().getTestTypes()[0]);
                checkBoxStatus.add(1);
                checkBoxStatus.add(0);
                checkBoxStatus.add(0);
                checkBoxStatus.add(0);
                calendar.add(Calendar.YEAR, -1);
                break;
        }
        dateStart=sdf.format(calendar.getTime());
    }

    /**
     * Restarting loader 0 drops its old cursor and builds a fresh one from onCreateLoader. isAdded
     * skips this if the fragment has left its activity by the time the posted task runs.
     */
    private void reloadLoader() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            getLoaderManager().restartLoader(0, null, MyRecordFragment.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only queues the query; rows arrive through onQueueFinished and then the loader. The spinner
     * started here is stopped in onLoadFinished, or at once when the query fails. Any exception is
     * recorded and the current list stays as it is.
     */
    private void fetchRecords() {
        try {
            // Started before the request, so it spins until onLoadFinished or a failed queue event
            // stops it.
            showLoading(true);
            String apToken = PhrDataStore.getInstance().getApToken();
            String phrToken = PhrDataStore.getInstance().getAccessToken();
            // Appending these times makes both end days fully included.
            String startDate=dateStart+" 00:00:00";
            String endDate=dateEnd+" 23:59:59";
            String deviceName = HealthSettings.getInstance().getDeviceName();
            ArrayList<String> listTypes=new ArrayList<>();
            // The 22 here matches the "22" the loader uses in onCreateLoader. An empty type list
            // is sent, and type filtering is done in onLoadFinished.
            PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken,phrToken, 22,startDate,endDate,listTypes, deviceName, false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            hideRefreshing();
            showLoading(false);
        }
    }

    private void setupRecyclerView(){
        adapter=new MyRecordAdapter(records,getActivity());
        recyclerView=rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Skipped before initViews sets loading; otherwise LoadingCallback moves the toggle to the UI
     * thread.
     */
    private void showLoading(boolean show) {
        if(loading != null) {
            runWhenActivityReady(new LoadingCallback(this, show));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_epidemic_my_record;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initDateRange because the preset depends on type. Missing
        // arguments keep type 0 with no auto-open.
        Bundle bundle=getArguments();
        if(bundle!=null){
            type=bundle.getInt("type",0);
            autoOpenLatest=bundle.getBoolean("openLatestData",false);
        }
        // Order matters: presets first, then views (including the loading view fetchRecords
        // shows), then the adapter, then the first query.
        initDateRange();
        initViews();
        setupRecyclerView();
        fetchRecords();
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Only the back layout uses this listener; it pops one back-stack entry.
                if(v.getId() == R.id.list_view_we_measure_back_layout) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }



    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "ReportListFragment onCreateLoader id:" + id);
        // This fragment uses only id 0; any other id gets no loader.
        if(id != 0) {
            return null;
        }
        return CursorLoaderFactory.getInstance().createPhrDataQuantityLoader("22", "", "");
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished cursor count:" + (cursor == null ? 0 : cursor.getCount()));
        // Results from other loaders are ignored and leave the indicators running.
        if(loader.getId() != 0) {
            return;
        }
        hideRefreshing();
        showLoading(false);
        // The list is rebuilt from scratch on every load, so rows from an earlier filter do not
        // linger.
        records.clear();
        if (cursor !=null && cursor.getCount()>0&&cursor.moveToFirst()){//已經移到第一筆
            do {
                String filename = cursor.getString(cursor.getColumnIndex("FileName"));
                String source = cursor.getString(cursor.getColumnIndex("Source"));
                String sourceDate = cursor.getString(cursor.getColumnIndex("SortDate"));
                // Source is split on underscores, with the second part as type and the third as
                // result. Example: a_b_c gives type b and result c, a_b gives type b and no
                // result, and a alone leaves both empty. StringUtils.split merges adjacent
                // separators, so a__b counts as two parts.
                String[] dataSouce = org.apache.commons.lang3.StringUtils.split(source, "_");
                // This local shadows the type field; the auto-open check after the loop reads the
                // field again.
                String type="";//檢驗類別
                String result="";//結果
                if (dataSouce.length >= 3) {
                    type=dataSouce[1];
                    result=dataSouce[2];
                }else if(dataSouce.length==2) {
                    type=dataSouce[1];
                }
                // When parsing gives a positive epoch, the time is shown again without seconds, as
                // yyyy-MM-dd HH:mm. Zero or less keeps the raw SortDate text.
                long timeEpoch = AppUtils.parseTime(sourceDate, "yyyy-MM-dd HH:mm:ss",Locale.TAIWAN);
                if(timeEpoch>0){
                    sourceDate = AppUtils.formatTime(timeEpoch, "yyyy-MM-dd HH:mm",Locale.TAIWAN);
                }
                //根據篩選條件加入清單
                for(int i = 0; i < filters.size(); i++) {
                    // Substring match: a row is added once per filter its type contains. A type
                    // matching two filters therefore appears twice.
                    if(org.apache.commons.lang3.StringUtils.contains(type,filters.get(i))) {
                        records.add(new MyRecord(type, sourceDate, result, filename));
                    }
                }
            } while (cursor.moveToNext());
        }
        // The empty layout shows only when no row passed the filters.
        if(records.size()>0){
            emptyLayout.setVisibility(View.GONE);
        }else
            emptyLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        //需要時開啟最新一筆資料
        if ((type==1)&&autoOpenLatest&&records.size()>0){
            // Cleared first so later reloads, such as pull-to-refresh, do not reopen the record.
            autoOpenLatest=false;
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    // The file name comes from the stored notification body, not from the loaded
                    // rows; the rows only have to be non-empty.
                    String fileName=PreferenceManager.getInstance().getNotificationBody();
                    try {
                        Bundle bundle=new Bundle();
                        bundle.putString("record","快篩");
                        bundle.putString("fileName",fileName);
                        // Opened as a rapid-test record view; any exception here is only logged.
                        Fragment fragment=new EpidemicRecordFragment();
                        fragment.setArguments(bundle);
                        ((MainActivity)activity).addFullContentFragment(fragment);
                    }catch (Exception e){
                        Log.e(TAG, "onLoadFinished: ",e );
                    }
                }
            });

        }
    }
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Reloads only after a successful data-quantity query; other queues are ignored and failed
        // queries only stop the loading indicators.
        if(event.queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
            if(event.success) {
                reloadLoader();
            } else {
                hideRefreshing();
                showLoading(false);
            }
        }
    }
    //篩選
    @Subscribe
    public void onEpidemicMyRecordFilterEvent(BundleHolder holder){
        // Replaces range, filters and flags from the bundle, then queues the query again. If a
        // list key is missing, addAll throws on null after the earlier list was cleared. The
        // exception is recorded and no fetch is made.
        try {
            if (holder == null || holder.getBundle() == null) {
                return;
            }
            Bundle bundle=holder.getBundle();
            dateStart=bundle.getString("dateStart");
            dateEnd=bundle.getString("dateEnd");
            filters.clear();
            filters.addAll(bundle.getStringArrayList("filter"));
            checkBoxStatus.clear();
            checkBoxStatus.addAll(bundle.getIntegerArrayList("listCheckBoxStatus"));
            fetchRecords();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
}
