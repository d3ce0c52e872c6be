/*
 * Shows two lists of hospitals: rows read from the local authorization table through cursor loader
 * 0, and a separate block of enterprises supplied by a hospital-config event. On view creation it
 * asks the server for the hospital config, shows the spinner and builds the recycler view once the
 * activity is ready. Two event-bus handlers drive the rest. The config event rebuilds the config
 * block and records its enterprise ids. The queue-finished event for the hospital-config queue
 * stops the spinner and restarts the loader, whose rows are then filtered against those ids.
 * Typing in the search box filters the adapter.
 */
package com.galvonex.app.phr.fragment.more.auth2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.HospitalConfigEvent;
import app.event.QueueFinishedEvent;
import app.health.DebouncedClickListener;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.resultObject.ServerHospitalConfig;
import com.galvonex.phr.db.table.AuthorizationHospitalTable;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

import model.HospitalItem;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own LoaderManager callback, so restartLoader in reloadHospitalLoader passes
 * this instance and results come back to onCreateLoader and onLoadFinished.
 */
public class AuthorizedHospitalFragment3 extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ConstraintLayout backButton;
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    RotateLoading loadingView;
    private ConstraintLayout configContainer;

    /**
     * The adapter is built on this same list object, and onLoadFinished clears and refills it in
     * place, so the adapter sees new rows only after notifyDataSetChanged.
     */
    private ArrayList hospitals = new ArrayList<HospitalItem>();
    /**
     * Enterprise ids from the last successful config event; onLoadFinished skips cursor rows whose
     * hospitalId is in here, so those hospitals appear only in the config block.
     */
    private ArrayList configuredIds = new ArrayList<String>();
    private AuthorizedHospitalAdapter2 hospitalAdapter;

    @Override
    public int getLayoutId() {
        // The tablet branch pairs with the checks in initViews and onDestroyView, which skip the
        // back button and title on tablets.
        if(AppUtils.isTablet()) {
            return R.layout.fr_authorized_hospital3_grid;
        } else {
            return R.layout.fr_authorized_hospital3;
        }
    }

    public AuthorizedHospitalFragment3() {}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first: setLoadingVisible does nothing while loadingView is null, so
        // requesting before the views are found would leave the spinner off.
        initViews();
        requestAuthorizedHospitals();
        setupRecyclerView();
    }

    private void initViews() {
        // Returning true consumes every touch that reaches the root view, so touches on its empty
        // areas stop here instead of reaching views behind it.
        rootView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                }
        );
        if(!AppUtils.isTablet()) {
            backButton = rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(this);

            TextView title = rootView.findViewById(R.id.title);
            title.setText(getString(R.string.Strings_2124));
        }

        loadingView = rootView.findViewById(R.id.loadingView);

        clearButton = rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);

        searchInput = rootView.findViewById(R.id.search_input);
        searchInput.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. The filter runs only once
                // setupRecyclerView has created the adapter, so text typed before that is applied
                // on the next change.
                String text = searchInput.getText().toString();
                clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                if(hospitalAdapter != null) {
                    hospitalAdapter.getFilter().filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        configContainer = rootView.findViewById(R.id.config_container);
    }

    private void setupRecyclerView() {
        // hospitalAdapter and recyclerView stay null until this callback runs; onLoadFinished
        // relies on both being set by the time the first cursor arrives.
        runWhenActivityReady(activity -> {
            hospitalAdapter = new AuthorizedHospitalAdapter2(activity, hospitals);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(hospitalAdapter);
        });
    }

    private void requestAuthorizedHospitals() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // Both tokens must be non-null and non-empty; otherwise no config request is sent and the
        // spinner is not started.
        if(apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            setLoadingVisible(true);
            PhrRequestService.getInstance().getHospitalConfig(apToken, accessToken);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            // The toggle goes through the activity-ready callback and then the UI thread, so
            // event-bus handlers can call this from any thread.
            runWhenActivityReady(new LoadingToggleCallback(this, visible));
        }
    }

    /**
     * Carries the fragment and the wanted state as fields; the nested runnable reads them back on
     * the UI thread and starts or stops loadingView.
     */
    static class LoadingToggleCallback implements ActivityCallback {

        final AuthorizedHospitalFragment3 fragment;
        final boolean visible;

        LoadingToggleCallback(AuthorizedHospitalFragment3 fragment, boolean visible) {
            this.fragment = fragment;
            this.visible = visible;
        }

        @Override
        public void onActivityReady(@NonNull FragmentActivity activity) {
            activity.runOnUiThread(new LoadingToggleRunnable(this));
        }

        static class LoadingToggleRunnable implements Runnable {

            final LoadingToggleCallback callback;

            LoadingToggleRunnable(LoadingToggleCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if (callback.visible) {
                    callback.fragment.loadingView.start();
                } else {
                    callback.fragment.loadingView.stop();
                }
            }
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Only completion of the hospital-config queue matters here; other queue types are
        // ignored. The loader restart follows so the table is read again after the queue work.
        if(event.queueType == QueueType.HOSPITAL_CONFIG) {
            setLoadingVisible(false);
            reloadHospitalLoader();
        }
    }

    public void reloadHospitalLoader() {
        // LoaderManager calls must run on the main thread, hence runOnUiThread. restartLoader
        // drops any existing loader 0 and builds a new one through onCreateLoader, so each
        // finished queue gives a fresh query.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoaderManager.getInstance(activity).restartLoader(0, null, AuthorizedHospitalFragment3.this);
                    }
                });
            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader cursorLoader = null;
        // Only id 0 is known; any other id returns null.
        if (id == 0) {
            cursorLoader = CursorLoaderFactory.getInstance().createAuthorizationHospitalLoader();
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        if (loader.getId() == 0) {
            // Clearing first makes a reload replace the list rather than append to it. On a null
            // or empty cursor the list ends empty and the recycler view is set INVISIBLE, which
            // keeps its layout space.
            this.hospitals.clear();
            if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                do {
                    // Columns are looked up by name on each row.
                    int id = data.getInt(data.getColumnIndex(AuthorizationHospitalTable._id));
                    String hospitalId = data.getString(data.getColumnIndex("hospitalId"));
                    String hospitalName = data.getString(data.getColumnIndex("hospitalName"));
                    String state = data.getString(data.getColumnIndex("State"));
                    String authCount = data.getString(data.getColumnIndex("authCount"));

                    // configuredIds holds whatever the last config event supplied when this cursor
                    // arrives. A row whose id equals "EHSCHT" is also left out.
                    if (!configuredIds.contains(hospitalId) && !StringUtils.equals("EHSCHT", hospitalId)) {
                        // For example, with configuredIds [A, B] and cursor rows A, B and C, only
                        // C becomes a HospitalItem.
                        hospitals.add(new HospitalItem(id, hospitalId, hospitalName, state, authCount));
                    }
                } while(data.moveToNext());
                // One notification after the loop covers the whole rebuilt list.
                hospitalAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    // 處理抓醫院設定 return
    @Subscribe
    public void onGetAppHospitalConfig(HospitalConfigEvent event) {
        // Views are touched, so the work is moved to the UI thread. When the flag is false or the
        // list is empty, only the container is hidden: the old rows and configuredIds keep the
        // values from the previous event.
        runWhenActivityReady(activity -> {
            activity.runOnUiThread(() -> {
                if(event.flag) {
                    List<ServerHospitalConfig.EnterpriseEntry> enterpriseList = event.configs;
                    if(enterpriseList != null && enterpriseList.size() > 0) {
                        ViewGroup config_list_container = (LinearLayout) rootView.findViewById(R.id.config_list_container);
                        // Rows and ids are rebuilt from scratch on each successful event, so
                        // repeated events do not duplicate entries.
                        config_list_container.removeAllViews();
                        configuredIds.clear();
                        for(int i=0;i<event.configs.size();i++) {
                            String enterpriseId = enterpriseList.get(i).getEnterpriseId();
                            String enterpriseName = enterpriseList.get(i).getEnterpriseName();
                            // Every id is recorded, even when the name is empty and no row is
                            // inflated, so such a hospital is left out of both lists.
                            configuredIds.add(enterpriseId);
                            if(StringUtils.isNotEmpty(enterpriseName)) {

                                View config_item_hospital = LayoutInflater.from(getActivity()).inflate(R.layout.config_item_hospital, config_list_container, false);
                                String authCount = PhrDataStore.getInstance().getAuthCount(enterpriseId);

                                TextView hospitalName = config_item_hospital.findViewById(R.id.hospitalName);
                                TextView hospitalAuthCount = config_item_hospital.findViewById(R.id.hospitalAuthCount);
                                hospitalName.setText(enterpriseName);
                                // Only an exact "0" shows the not-authorized label; any other
                                // value is shown after the authorized prefix, e.g. "3" gives "已授權
                                // 3".
                                if(StringUtils.equals(authCount, "0")) {
                                    hospitalAuthCount.setText("未授權");
                                } else {
                                    hospitalAuthCount.setText("已授權 " + authCount);
                                }
                                // Each row gets its own listener carrying that enterprise's id and
                                // name and the activity from this callback.
                                config_item_hospital.setOnClickListener(new HospitalItemClickListener(this, enterpriseId, enterpriseName, activity));
                                config_list_container.addView(config_item_hospital);
                            }
                        }
                        // The container is shown whenever the list is non-empty, even if every
                        // name was empty and no row was added.
                        configContainer.setVisibility(View.VISIBLE);
                    } else {
                        configContainer.setVisibility(View.GONE);
                    }
                } else {
                    configContainer.setVisibility(View.GONE);
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(activity -> {
            int id = v.getId();
            if (id == R.id.clear_button) {
                // Setting empty text fires onTextChanged, which hides the clear button and filters
                // with an empty string.
                searchInput.setText("");
            } else if (id == R.id.back_button) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * onThrottledClick opens an AuthHospitalItemFragment whose arguments carry hospitalId and
     * hospitalName under those keys. The cast requires the host activity to be a MainActivity.
     */
    static class HospitalItemClickListener extends DebouncedClickListener {
        final AuthorizedHospitalFragment3 fragment;
        final String hospitalId;
        final String hospitalName;
        final FragmentActivity activity;
        HospitalItemClickListener(AuthorizedHospitalFragment3 fragment, String hospitalId, String hospitalName, FragmentActivity activity) {
            this.fragment = fragment;
            this.hospitalId = hospitalId;
            this.hospitalName = hospitalName;
            this.activity = activity;
        }

        @Override
        public void onThrottledClick(View v) {
            AuthHospitalItemFragment authorizedHospitalDialog2 = new AuthHospitalItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("hospitalId", hospitalId);
            bundle.putString("hospitalName", hospitalName);
            authorizedHospitalDialog2.setArguments(bundle);
            ((MainActivity)activity).addFullContentFragment(authorizedHospitalDialog2);
        }
    }

    @Override
    public void onDestroyView() {
        // The back button is looked up only on phones, so the same check keeps this from touching
        // a null field on tablets.
        if(!AppUtils.isTablet()) {
            backButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }
}
