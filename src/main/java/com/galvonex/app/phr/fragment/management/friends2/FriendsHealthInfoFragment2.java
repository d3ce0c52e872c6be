/*
 * Shows one card per health-measurement type for the family member named by the familyId argument,
 * limited to the types that member's authorization rows allow. On creation it builds the type list
 * from local authorization data, then asks PhrRequestService for data in the HealthSettings report
 * date range. When the matching QueueFinishedEvent arrives on the main thread, the first stored
 * row for each type is read into records, the same list the adapter holds, and the list is
 * refreshed. The back and confirm layouts either pop the back stack or open
 * FriendsConfirmFragment2, and @Subscribe handlers close the page after a deletion or show
 * authorization toasts.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.AuthorizationEvent2;
import app.event.DeleteFamilyMembersEvent;
import app.event.QueueFinishedEvent;
import app.model2.MeasureData;
import app.session2.HealthSettings;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsHealthInfoFragment2 extends PHRBaseFragment implements View.OnClickListener {

    private static final String TAG = FriendsHealthInfoFragment2.class.getSimpleName();

    /**
     * Not private because LoadingRunnable reads it directly through the fragment to start or stop
     * the spinner.
     */
    RotateLoading loadingView;
    private TextView nameView;
    private ConstraintLayout backLayout;
    private ConstraintLayout confirmLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private FriendsHealthInfoFragment2Adapter adapter;
    /**
     * Names of the measurement types to show and to request; loadDataTypes fills it and the
     * request sends it as it stands.
     */
    private List dataTypes = new ArrayList();
    /**
     * Holds MeasureData entries; this same list object is handed to the adapter, so clearing or
     * adding here changes what the adapter shows once it is notified.
     */
    private List records = new ArrayList();
    private String name;
    private String familyId;

    @Override
    public int getLayoutId() {
        return 2131493118;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, name and familyId stay null; requestHealthData then stops at its
        // isEmpty check and only hides the spinner.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to "--" for the shown name and "" for familyId, and the empty
            // familyId also makes requestHealthData return early.
            name = bundle.getString("name", "--");
            familyId = bundle.getString("familyId", "");
        }

        // 初始化查詢日期區間
        HealthSettings.getInstance().initReportQueryDates();
        // Order matters: initViews binds loadingView, which showLoading in loadDataTypes needs or
        // the spinner never starts. loadDataTypes must run before requestHealthData, which sends
        // dataTypes and returns early when it is empty, and the query dates set just above are
        // read by that request.
        initViews();
        loadDataTypes();
        requestHealthData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Block touch event on the fragment to prevent others are able to be touched.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch on the root view, so taps do not fall
                // through to views behind this fragment.
                return true;
            }
        });

        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(getString(2131886645));
        recyclerView = rootView.findViewById(2131297905);
        // The adapter keeps this same records list rather than a copy, which is why
        // onQueueFinished only mutates it and then calls notifyDataSetChanged.
        adapter = new FriendsHealthInfoFragment2Adapter(records);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 28 dp of space below every row, converted to pixels for the current screen.
                outRect.bottom = dpToPx(28);
            }
        });
        recyclerView.setAdapter(adapter);

        loadingView = rootView.findViewById(2131297899);
        emptyView = rootView.findViewById(2131298210);

        backLayout = rootView.findViewById(2131297121);
        confirmLayout = rootView.findViewById(2131296569);

        nameView = rootView.findViewById(2131297703);
        nameView.setText(name);

        // 連接監聽器
        backLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
    }

    // 依手機的density來決定dp轉換為px
    private int dpToPx(int dp) {
        // Example: 28 dp at density 2.625 gives 73.5, which Math.round turns into 74 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    private void loadDataTypes() {
        // The spinner started here is stopped by requestHealthData on an early return, or by
        // onQueueFinished when the request finishes.
        showLoading(true);
        // Starts from all eleven candidate types; the authorization rows below may remove some of
        // them.
        dataTypes.add("Blood_Pressure");
        dataTypes.add("Blood_Glucose");
        dataTypes.add("SpO2");
        dataTypes.add("Steps");
        dataTypes.add("Weight");
        dataTypes.add("Temperature");
        dataTypes.add("Hb");
        dataTypes.add("HCT");
        dataTypes.add("Keto");
        dataTypes.add("Urine");
        dataTypes.add("TC");

        Cursor cursor = PhrDataStore.getInstance().queryAuthorizationItems(false, familyId);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String supportedType = filterSupportedType(dataId);
                // A type is dropped only when its status is "0" and it is one of HealthSettings'
                // measure types. remove matches the exact string, so a dataId that differs from an
                // entry above only in case passes the filter but removes nothing.
                if (status.equals("0") && StringUtils.isNotEmpty(supportedType))
                    dataTypes.remove(dataId);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            // No cursor, or no authorization rows, leaves dataTypes empty, so requestHealthData
            // hides the spinner and returns without a request.
            dataTypes.clear();
        }
    }

    /**
     * Returns type itself when it equals any HealthSettings measure type ignoring case, otherwise
     * the empty string; the caller only tests whether the result is empty.
     */
    private String filterSupportedType(String type) {
        String output = "";
        HealthSettings healthSettings = HealthSettings.getInstance();
        List supportedTypes = healthSettings.getMeasureTypes();

        for (int i = 0; i < supportedTypes.size(); i++) {
            if (type.equalsIgnoreCase((String) supportedTypes.get(i))) {
                output = type;
                break;
            }
        }
        return output;
    }

    private void addRecord(String dataType) {
        MeasureData record = new MeasureData();
        Cursor cursor = PhrDataStore.getInstance().queryPhrData(familyId, dataType, true);
        // Only the first row of the query for this member and type is read into the record.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            record.setTag(cursor.getString(cursor.getColumnIndex("Tag")));
            record.setValue(cursor.getString(cursor.getColumnIndex("Value")));
            record.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
            record.setDate(cursor.getString(cursor.getColumnIndex("Date")));
            record.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            record.setNote(cursor.getString(cursor.getColumnIndex("Note")));
            record.setWarning(cursor.getString(cursor.getColumnIndex("Warning")));
            record.setReferenceRange(cursor.getString(cursor.getColumnIndex("ReferenceRange")));
            records.add(record);
        } else {
            // With no stored row, a MeasureData built from just the type is added, so every type
            // still yields exactly one card; the adapter binds it as unmeasured if its value is
            // empty.
            records.add(new MeasureData(dataType));
        }
        // Closed after both branches, including a non-null cursor that has no rows.
        if (cursor != null) cursor.close();
    }

    private void requestHealthData() {
        // Without a family id or any type to ask for, no request is made, so the spinner started
        // in loadDataTypes is stopped here.
        if (StringUtils.isEmpty(familyId) || (dataTypes.size() == 0)) {
            showLoading(false);
            return;
        }
        String deviceId = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        // The call needs both the device token and the access token; if either is null or empty,
        // the spinner is stopped and nothing is sent.
        if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(token)) {
            showLoading(false);
            return;
        }
        if (deviceId != null && deviceId.length() > 0) {
            if (token != null && token.length() > 0) {
                try {
                    // Asks for every type in dataTypes for this member between the HealthSettings
                    // from and to dates. The outcome is handled in onQueueFinished when an
                    // ACCESS_PHR_DATA_BY_DATE event arrives, not through a return value.
                    PhrRequestService.getInstance().accessPhrDataByDate(deviceId, token, 6, HealthSettings.getInstance().getFromDate(), HealthSettings.getInstance().getToDate(), dataTypes, familyId, "", true, -1);
                } catch (Exception e) {
                    // A failure here is only logged; the spinner is not stopped on this path.
                    Log.e(TAG, "requestCommonPHRDataByDate: ", e);

                }
            }
        }
    }

    /**
     * Skipped entirely while loadingView is unbound; otherwise LoadingCallback and LoadingRunnable
     * start or stop the spinner on the UI thread once the activity is available.
     */
    private void showLoading(final boolean loading) {
        if (loadingView != null) {
            runWhenActivityReady(new LoadingCallback(this, loading));
        }
    }

    @Override
    public void onClick(View view) {
        // 確認activity存在後再處理點擊
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                // The two cases are the same ids looked up for backLayout and confirmLayout in
                // initViews; clicks from any other view do nothing.
                switch (view.getId()) {
                    case 2131297121:
                        // 顯示上一頁
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    case 2131296569:
                        // 顯示設定權限的頁面
                        Fragment fragment = new FriendsConfirmFragment2();
                        Bundle bundle = new Bundle();
                        // 決定修改權限的layoutType
                        bundle.putInt("layoutType", 1);
                        bundle.putString("name", name);
                        bundle.putString("familyId", familyId);
                        fragment.setArguments(bundle);
                        ((MainActivity) activity).addFullContentFragment(fragment);
                        break;
                }
            }
        });
    }

    // 監聽成員刪除的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAppFamilyMembersEventEvent(DeleteFamilyMembersEvent event) {
        // Only a successful deletion closes this page; a failed one leaves it open.
        if (event.success) {
            runWhenActivityReady(activity -> activity.getSupportFragmentManager().popBackStack());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueFinished(QueueFinishedEvent event) {
        // Other queue types are ignored; for this one, the spinner stops whether or not the
        // request succeeded.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_BY_DATE) {
            showLoading(false);

            if (event.success) {
                // Records are rebuilt on every successful event, one card per type.
                records.clear();
                // Each type in dataTypes adds exactly one record, so records follows the dataTypes
                // order; for example, three allowed types give three cards even if only one of
                // them has stored data.
                if (dataTypes.size() > 0) {
                    for (int i = 0; i < dataTypes.size(); i++)
                        addRecord((String) dataTypes.get(i));
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is shown only when there is at least one record;
                                    // otherwise the empty view takes its place.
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
            }
        }
    }

    @Subscribe
    public void onUpdateAuthorizationToOtherFinished(final AuthorizationEvent2 event) {
        // Without a root view, no toast is shown.
        if (rootView != null) {
            // This subscriber sets no thread mode, so it may run on the posting thread; posting to
            // rootView moves the toast onto the UI thread.
            rootView.post(new Runnable() {
                @Override
                    public void run() {
                        String message;
                        // A successful update shows a fixed string when force is set and the
                        // account text otherwise; a failed update shows a different fixed string.
                        if (event.flag) {
                            if (event.force) message = getResources().getString(2131887345);
                            else {
                                message = event.account;
                            }
                        } else {
                            // 訊息提醒
                            message = getResources().getString(2131887344);
                        }
                        Toast.makeText(FriendsHealthInfoFragment2.this.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
            });
        }
    }

}
