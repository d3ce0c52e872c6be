/*
 * Lets the user switch individual data items on or off for one hospital and upload the result.
 * onViewCreated reads the hospital id and name from the arguments and fills items from the local
 * store. It ticks the select-all box when nothing is off, then builds the list with
 * AuthHospitalItemAdapter. Per-item toggles (through ItemStatusListener) and the select-all box
 * both edit items and record pending changes in changedStatuses. Saving writes those changes to
 * the store, rebuilds the share-dashboard tree from the stored rows and sends it; the finish event
 * closes the progress dialog and, on success, refreshes the config and leaves the screen.
 */
package com.galvonex.app.phr.fragment.more.auth2;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;
import app.health.DebouncedClickListener;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.resultObject.ServerHospitalConfig;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthHospitalItemFragment extends PHRBaseFragment {

    private static final String TAG = AuthHospitalItemFragment.class.getSimpleName();

    //region 變數宣告
    private ConstraintLayout rootLayout;
    private CheckBox selectAllCheckBox;

    private TextView hospitalNameView;
    private RecyclerView recyclerView;
    private Button saveButton;

    private AuthHospitalItemAdapter adapter;

    private String hospitalId;
    private String hospitalName;
    /**
     * Package-visible so ItemStatusListener can change entries in place; the adapter binds from
     * this same list.
     */
    ArrayList items = new ArrayList();
    private ArrayList shareDashboards = new ArrayList();
    /**
     * Pending changes keyed by item id with the new on/off value as a Boolean; an id toggled back
     * to where it started is removed, so only net changes stay.
     */
    HashMap changedStatuses = new HashMap();
    /**
     * Starts true and is only ever cleared by updateSelectAll, so it stays true for an empty list.
     */
    private boolean allChecked = true;
    private ProgressDialogFragment progressDialog;
    //endregion

    //region LifeCycle

    @Override
    public int getLayoutId() {
        return R.layout.fragment_auth_hospital_items;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            hospitalId = bundle.getString("hospitalId", "");
            hospitalName = bundle.getString("hospitalName", "");
            Log.e(TAG, "onViewCreated: " + hospitalId + " - " + hospitalName);
        }

        // Order matters: the select-all listener is registered in initViews before loadItems may
        // tick the box, and the adapter is created only afterwards. On a first run that tick
        // therefore finds adapter null and does not rewrite every item.
        initViews();
        loadItems();
        setupRecyclerView();
    }
    //endregion

    //region Init UI
    private void initViews() {
        // Returning true consumes touches that reach the root view, so they don't fall through to
        // views lying beneath this screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.title)).setText("授權機關權限設定");
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.root_layout);
        hospitalNameView = (TextView) rootView.findViewById(R.id.hospital_name_view);
        saveButton = (Button) rootView.findViewById(R.id.save_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.auth_hospital_item_select_all_checkbox);
        hospitalNameView.setText(hospitalName);
        // A tap on the root layout that no child handles closes the screen by popping the back
        // stack.
        rootLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
            }
        });
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // This has to run before uploadAuthorization, which builds the request from the
                // stored rows rather than from items.
                PhrDataStore.getInstance().updateHospitalItemStates(hospitalId, changedStatuses);
                showProgress();
                uploadAuthorization();
            }
        });
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (adapter != null) {
                    // The map is rebuilt from scratch. With it empty, containsKey is true only for
                    // a repeated id, so each distinct item is recorded with the new value; for
                    // example, checking with ids a, b and c gives {a=true, b=true, c=true}.
                    changedStatuses.clear();
                    for (int i = 0; i < items.size(); i++) {
                        ((AuthHospitalItem) items.get(i)).status = (isChecked) ? "1" : "0";
                        if (changedStatuses.containsKey(((AuthHospitalItem) items.get(i)).id)) {
                            changedStatuses.remove(((AuthHospitalItem) items.get(i)).id);
                        } else {
                            changedStatuses.put(((AuthHospitalItem) items.get(i)).id, ((AuthHospitalItem) items.get(i)).status.equals("1"));
                        }
                    }
                    // One refresh redraws every switch; the rebinding reports nothing because each
                    // item's status already matches.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    //endregion

    private void loadItems() {
        Cursor cursor = PhrDataStore.getInstance().queryAuthHospitalItems(hospitalId);
        // On a missing or empty result, items keeps what it held and the list's visibility is left
        // unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                items.clear();
                do {
                    String id = cursor.getString(cursor.getColumnIndex("dataId"));
                    String name = cursor.getString(cursor.getColumnIndex("dataName"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String phrId = cursor.getString(cursor.getColumnIndex("PhrId"));
                    // Rows with dataId "6" or "18" are kept out of the list and so can't be
                    // toggled here.
                    if (!StringUtils.equalsAny(id, "6", "18")) {
                        items.add(new AuthHospitalItem(id, name, status));
                    }
                } while (cursor.moveToNext());
                cursor.close();
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Covers the paths that skip the loop's own close, such as a cursor with zero rows.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        updateSelectAll();
    }

    /**
     * Ticks select-all only when no item has status "0" and never unticks it; the tick itself
     * fires the select-all listener.
     */
    private void updateSelectAll() {
        for (int i = 0; i < items.size(); i++) {
            if (((AuthHospitalItem) items.get(i)).status.equals("0")) {
                allChecked = false;
                break;
            }
        }
        if (allChecked) {
            selectAllCheckBox.setChecked(true);
        }
    }

    /**
     * Refetches the hospital config only when both tokens are non-null and non-empty; otherwise
     * nothing is sent.
     */
    private void syncHospitalConfig() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0)
            PhrRequestService.getInstance().getHospitalConfig(apToken, accessToken);
    }


    /**
     * Builds the upload from the stored rows in cursor order, including ids "6" and "18" that the
     * screen hides. A row with an empty PhrId opens a new ShareDashboard group; any other row
     * becomes an Item of the most recently opened group, so each child row must follow its parent
     * row.
     */
    private void uploadAuthorization() {
        Cursor cursor = PhrDataStore.getInstance().queryAuthHospitalItems(hospitalId);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                shareDashboards.clear();
                do {
                    String id = cursor.getString(cursor.getColumnIndex("dataId"));
                    String name = cursor.getString(cursor.getColumnIndex("dataName"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String phrId = cursor.getString(cursor.getColumnIndex("PhrId"));
                    ServerHospitalConfig.ShareDashboard shareDashboard = new ServerHospitalConfig.ShareDashboard();
                    if (StringUtils.isEmpty(phrId)) {
                        shareDashboard.PhrId = id;
                        shareDashboard.PhrName = name;
                        shareDashboard.Status = (status.equals("1")) ? "true" : "false";
                        shareDashboard.items = new ArrayList();
                        shareDashboards.add(shareDashboard);
                    } else {
                        // The child is attached by position, not by matching its PhrId against the
                        // group's id.
                        ServerHospitalConfig.ShareDashboard.Item shareItem = new ServerHospitalConfig.ShareDashboard.Item();
                        shareItem.SubTagId = id;
                        shareItem.SubName = name;
                        shareItem.Status = (status.equals("1")) ? "true" : "false";
                        ((ServerHospitalConfig.ShareDashboard) shareDashboards.get(shareDashboards.size() - 1)).items.add(shareItem);
                    }
                } while (cursor.moveToNext());
                cursor.close();
                // 上傳資料順便調整shareDashboard的Status
                for (int i = 0; i < shareDashboards.size(); i++) {
                    // A group with children takes its Status from them: "true" if any child is
                    // "true", otherwise "false". For example, children [false, true] stop at j=1
                    // with "true", and [false, false] reach the last index and set "false". Groups
                    // without children keep the status of their own row.
                    if (((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).items.size() > 0) {
                        for (int j = 0; j < ((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).items.size(); j++) {
                            if (((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).items.get(j).Status.equals("true")) {
                                ((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).Status = "true";
                                break;
                            }
                            if (j == ((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).items.size() - 1) {
                                ((ServerHospitalConfig.ShareDashboard) shareDashboards.get(i)).Status = "false";
                            }
                        }
                    }
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // The request goes out only when at least one group was built.
        if (shareDashboards != null && shareDashboards.size() > 0) {
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            PhrRequestService.getInstance().updateHospitalConfigWithList(apToken, accessToken, hospitalId, true, shareDashboards);
        }
    }

    private void setupRecyclerView() {
        // Deferred until an activity is available because the adapter, layout manager and divider
        // all take it as their Context.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                adapter = new AuthHospitalItemAdapter(activity, items);
                // Per-item toggles go to ItemStatusListener, which edits this fragment's items and
                // changedStatuses.
                adapter.setOnItemStatusChangedListener(new ItemStatusListener(AuthHospitalItemFragment.this));
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Subscribe
    public void onQueueFinished(final QueueFinishedEvent event) {
        // Only the hospital-config update finishing is handled; other queue events are ignored.
        if (event.queueType == QueueType.UPDATE_HOSPITAL_CONFIG) {
            dismissProgress();
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(final FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the config is refetched, a toast is shown and the screen
                            // closes. On failure the screen stays open and changedStatuses is
                            // kept, so Save can be pressed again.
                            if (event.success) {
                                syncHospitalConfig();
                                Toast.makeText(activity, "更新成功", Toast.LENGTH_SHORT).show();
                                activity.getSupportFragmentManager().popBackStack();
                            } else {
                                Toast.makeText(activity, "更新失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    private void showProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each show replaces the stored reference, which dismissProgress later
                        // uses to close the dialog.
                        progressDialog = new ProgressDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("message", "更新授權中");
                        args.putInt("color", ContextCompat.getColor(activity, R.color.colorPrimary));
                        progressDialog.setArguments(args);
                        progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 25000);
                    }
                });
            }
        });
    }

    private void dismissProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check and reset make a second dismiss, or one before any show,
                        // do nothing.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }
}
