/*
 * Shows one family member's latest reading for each measurement type that remains after
 * authorization filtering, and lets the user send that member a reminder per type. On view
 * creation it reads the member's name and familyId, sets the report query dates, builds the views
 * and builds healthItemTypes from stored authorization items. It then requests the readings. The
 * reply arrives as a QueueFinishedEvent, after which records is rebuilt from the local data store
 * and the shared adapter is refreshed. Pull-to-refresh re-queries family members instead, and that
 * query's completion event rebuilds the type list and requests again.
 */
package com.galvonex.app.phr.fragment.management.friends;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.AuthorizationEvent2;
import app.event.DeleteFamilyMembersEvent;
import app.event.QueueFinishedEvent;
import app.model2.MeasureData;
import app.session2.HealthSettings;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class FriendsHealthInfoFragment extends PHRBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = FriendsHealthInfoFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout backButton;
    private ConstraintLayout settingButton;
    private TextView nameText;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private FriendsHealthInfoAdapter adapter;

    /**
     * The member name from the arguments: "--" when the key is missing, and null when there are no
     * arguments at all.
     */
    private String name;

    RotateLoading loadingView;

    /**
     * The member id from the arguments; null or empty makes requestData return before any request
     * is sent.
     */
    private String familyId;
    /**
     * Type keys to request and to list, in display order. loadHealthItemTypes only appends to it,
     * so the list must be cleared before any reload.
     */
    private List healthItemTypes = new ArrayList();
    /**
     * Holds one MeasureData per entry of healthItemTypes. This same list object is handed to the
     * adapter, so it is only cleared and refilled, never replaced.
     */
    private List records = new ArrayList();

    @Override
    public int getLayoutId() {
        // Tablets and phones use different screen layouts.
        if (AppUtils.isTablet()) {
            return 2131493119;
        } else {
            return 2131493117;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            name = arguments.getString("name", "--");
            familyId = arguments.getString("familyId", "");
        }

        // The report dates must be set before requestData, which sends getFromDate and getToDate.
        HealthSettings.getInstance().initReportQueryDates();
        // initViews must run before loadHealthItemTypes, because showLoading does nothing until
        // loadingView has been found.
        initViews();
        loadHealthItemTypes();
        requestData();
    }

    /**
     * 停止轉圈圈
     */
    private void stopRefreshing() {
        // Hops to the UI thread once an activity is available, because it is reached from pause,
        // event and early-return paths. The null check covers calls made before initViews.
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * dpToPx
     */
    private int dpToPx(int dp) {
        // Scales by screen density and rounds; for example, 12 dp at density 2.0 gives 24 px, and
        // at 1.5 gives 18 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Returns the type unchanged when it equals any measure type, ignoring case, and an empty
     * string otherwise. An empty measure type list therefore filters every type to empty.
     */
    private String filterType(String type){
        List measureTypes = HealthSettings.getInstance().getMeasureTypes();
        for(int i = 0; i < measureTypes.size(); i++){
            if(type.equalsIgnoreCase((String) measureTypes.get(i))) return type;
        }
        return "";
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(2131298038);

        // 堵住內層的點擊事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(2131886645));

        recyclerView = rootView.findViewById(2131297905);
        // The adapter gets records itself, so later clear and add calls on records are exactly
        // what it displays.
        adapter = new FriendsHealthInfoAdapter(records, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);

        // Tablets get a two-column grid and phones a single vertical list; both managers are
        // built, but only one is attached.
        if(AppUtils.isTablet()) {
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, including the last, gets 12 dp of space below it.
                outRect.bottom = dpToPx(12);
            }
        });
        recyclerView.setAdapter(adapter);

        loadingView = rootView.findViewById(2131297899);
        emptyView = rootView.findViewById(2131298210);
        backButton = rootView.findViewById(2131297121);
        settingButton = rootView.findViewById(2131296569);
        nameText = rootView.findViewById(2131297703);

        // name is null here when the fragment had no arguments.
        nameText.setText(name);

        // A pull gesture calls onRefresh, which starts refreshData.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * 新增量測型態
     */
    private void loadHealthItemTypes() {
        // Starts the spinner, which is stopped by requestData's early exits or by the data reply.
        showLoading(true);

        // All eleven types start in the list, and authorization rows can only remove them.
        healthItemTypes.add("Blood_Pressure");
        healthItemTypes.add("Blood_Glucose");
        healthItemTypes.add("SpO2");
        healthItemTypes.add("Steps");
        healthItemTypes.add("Weight");
        healthItemTypes.add("Temperature");

        healthItemTypes.add("Hb");
        healthItemTypes.add("HCT");
        healthItemTypes.add("Keto");
        healthItemTypes.add("Urine");
        healthItemTypes.add("TC");

        Cursor c = PhrDataStore.getInstance().queryAuthorizationItems(false, familyId);
        // No cursor or no rows empties the list entirely, so requestData then stops without asking
        // the server.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                String dataId = c.getString(c.getColumnIndex("dataId"));
                String status = c.getString(c.getColumnIndex("status"));

                String type = filterType(dataId);
                // A row removes its type only when its status is "0" and its dataId is a known
                // measure type.
                if (status.equals("0") && StringUtils.isNotEmpty(type)) {
                    healthItemTypes.remove(dataId);
                }

            } while (c.moveToNext());
            c.close();
        } else {
            healthItemTypes.clear();
            if (c != null) c.close();
        }

    }


    /**
     * 新增紀錄到清單中
     * @param type
     */
    private void addRecord(String type) {
        MeasureData item = new MeasureData();
        Cursor c = PhrDataStore.getInstance().queryPhrData(familyId, type,true);
        // With a stored row, every column is copied into the item and the remind flag is read from
        // preferences.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            item.setTag(c.getString(c.getColumnIndex("Tag")));
            item.setValue(c.getString(c.getColumnIndex("Value")));
            item.setUnit(c.getString(c.getColumnIndex("Unit")));
            item.setDate(c.getString(c.getColumnIndex("Date")));
            item.setSource(c.getString(c.getColumnIndex("Source")));
            item.setNote(c.getString(c.getColumnIndex("Note")));
            item.setWarning(c.getString(c.getColumnIndex("Warning")));
            item.setReferenceRange(c.getString(c.getColumnIndex("ReferenceRange")));

            // The remind flag decides whether the adapter shows the row's button as already used.
            boolean haveRemind = PreferenceManager.getInstance().checkFamilyRemindStatus(familyId, type);
            item.setRemind(haveRemind);

            records.add(item);
        }else{
            // Without a stored row, the item is built from the type alone, still with its remind
            // flag, so every requested type still gets a row.
            boolean haveRemind = PreferenceManager.getInstance().checkFamilyRemindStatus(familyId, type);
            item = new MeasureData(type).setRemind(haveRemind);
            records.add(item);
        }
        if (c != null) c.close();
    }

    /**
     * 執行完整更新
     */
    private void refreshData() {
        // userId is taken from getApToken. Both values must be non-empty for the member queries;
        // otherwise the pull indicator is stopped at once, since no reply will stop it.
        String userId = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (userId != null && userId.length() > 0 && accessToken != null && accessToken.length() > 0) {
            // Only the completion of this first query is handled in onQueueFinished, where it
            // rebuilds the type list and issues a new data request.
            PhrRequestService.getInstance().selectChtFamilyMembersByMainId(userId, accessToken);
            PhrRequestService.getInstance().selectChtMembersByFamilyId(userId, accessToken);
        } else {
            stopRefreshing();
        }
    }

    /**
     * 取最新的家人健康資訊
     */
    private void requestData() {
        // With no member id or no allowed types there is nothing to fetch and no reply will come,
        // so both indicators are stopped here.
        if (StringUtils.isEmpty(familyId) || healthItemTypes.size() == 0) {
            showLoading(false);
            stopRefreshing();
            return;
        }

        String userId = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (userId != null && userId.length() > 0 && accessToken != null && accessToken.length() > 0) {
            try {
                // The reply is handled in onQueueFinished under ACCESS_PHR_DATA_BY_DATE; an
                // exception thrown here is only logged.
                PhrRequestService.getInstance().accessPhrDataByDate(userId, accessToken,
                        6, HealthSettings.getInstance().getFromDate(), HealthSettings.getInstance().getToDate(),
                        healthItemTypes, familyId, "", true, -1);
            } catch (Exception e) {
                Log.e(TAG, "requestCommonPHRDataByDate: ", e);
            }
        } else {
            showLoading(false);
            stopRefreshing();
        }
    }

    /**
     * 點下提醒後，傳送訊息通知(送到Server)
     *
     * @param type
     */
    private void syncRecordStatus(String type) {
        // Sends the reminder only when both tokens are non-empty; otherwise nothing is sent, while
        // onRecordChecked still records the reminder locally.
        String userId = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(accessToken)) {
            PhrRequestService.getInstance().sendMessageToFamily(userId, accessToken, familyId, type);
        }
    }

    /**
     * 轉圈圈
     */
    private void showLoading(boolean showLoading) {
        // Before initViews loadingView is null and the call is ignored; otherwise LoadingCallback
        // and LoadingRunnable start or stop it on the UI thread.
        if (loadingView != null) {
            runWhenActivityReady(new LoadingCallback(this, showLoading));
        }
    }

    /**
     * 點按鈕事件
     *
     * @param position
     */
    public void onRecordChecked(final int position, final String type) {
        // Re-checks the position against records, which may have been rebuilt since the row was
        // bound.
        if (position < 0 || position >= records.size()) {
            return;
        }

        // The server message, the stored remind status and the in-memory flag are all updated.
        // notifyItemChanged then rebinds the row, which now shows the reminded icon with no click
        // handler.
        syncRecordStatus(type);
        PreferenceManager.getInstance().updateFriendsRemindStatus(familyId, type);

        MeasureData item = (MeasureData) records.get(position);
        item.setRemind(true);
        records.set(position, item);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(final View view) {
        // The two ids are the back and settings buttons wired in initViews. Back pops this screen,
        // and settings opens FriendsSettingFragment with the same name and familyId.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (view.getId()) {
                    case 2131297121:
                        activity.getSupportFragmentManager().popBackStack();
                        break;

                    case 2131296569:
                        Fragment fragment = new FriendsSettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("familyId", familyId);
                        fragment.setArguments(bundle);
                        ((MainActivity)activity).addFullContentFragment(fragment);
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAppFamilyMembersEventEvent(final DeleteFamilyMembersEvent event) {
        // A successful delete pops this screen off the back stack; a failed one is ignored here.
        if (event.success) {
            runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pull indicator so it is not left spinning while the fragment is paused.
        stopRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueFinished(QueueFinishedEvent evt) {
        // Both cases run on the main thread because of ThreadMode.MAIN.
        switch(evt.queueType) {
            case SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID:
                // The list is cleared first because loadHealthItemTypes only appends.
                healthItemTypes.clear();
                loadHealthItemTypes();
                requestData();
                break;
            case ACCESS_PHR_DATA_BY_DATE:
                // The data reply stops both the pull indicator and the spinner, whether or not any
                // records follow.
                stopRefreshing();
                showLoading(false);
                // With no types, the old records and view visibility are left as they were.
                if (healthItemTypes.size() > 0) {
                    // records is emptied in place and refilled from the local store, one item per
                    // type, in healthItemTypes order.
                    records.clear();
                    for (int i = 0; i < healthItemTypes.size(); i++) {
                        addRecord((String)healthItemTypes.get(i));
                    }

                    // 家人清單中的提醒
                    PreferenceManager.getInstance().getFriendsRemindToday();
                    PreferenceManager.getInstance().addFriendsRemindEntry(records, familyId);
                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {
                            // View changes are posted to the UI thread once the activity is
                            // ready.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty records list hides the list and shows the empty
                                    // view instead.
                                    if (records.size() > 0) {
                                        adapter.notifyDataSetChanged();
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts with the member queries, not the data request; the data request
        // follows from their completion event.
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unless the user turned the hint off, FriendsRemindHintFragment is added on each start.
        // Posting through a Handler runs the add in a later main-looper message instead of inside
        // onStart.
        if (!PreferenceManager.getInstance().isFriendsRemindHintNotToShow()) {
            runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                @Override
                public void onActivityReady(final FragmentActivity activity) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)activity).addFullContentFragment(new FriendsRemindHintFragment());
                        }
                    });
                }
            });
        }
    }

    /**
     * 顯示授權更新結果
     *
     * @param event
     */
    @Subscribe
    public void onUpdateAuthorizationToOtherFinished(final AuthorizationEvent2 event) {
        // A @Subscribe without a thread mode runs on the posting thread, so the toast is posted to
        // rootView to run on the UI thread. Without a root view, nothing is shown.
        if(rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    // A successful result shows one fixed text when forced and otherwise the
                    // account text from the event; a failure shows another fixed text.
                    if(event.flag) {
                        if(event.force) {
                            msg = getResources().getString(2131887345);
                        } else {
                            msg = event.account;
                        }
                    } else {
                        msg = getResources().getString(2131887344);
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
