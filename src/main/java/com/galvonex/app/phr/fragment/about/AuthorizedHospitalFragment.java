/*
 * Shows the list of hospitals the user has authorized and lets the user switch each one on or off,
 * with a keyword search over the list. setupList asks the server for the hospital configuration,
 * fills the adapter from the local store, and starts loader 0, whose cursor replaces the list when
 * it arrives. Switch changes collect in statusMap through the adapter callback. On pause they are
 * written to the local store and queued on StatusHandler, which sends one server update per
 * changed hospital. The search box's clear button and the search key each swap in a fresh cursor
 * from the store.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.adapter.AuthorizedHospitalListAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AuthorizedHospitalFragment extends PHRBaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, AuthorizedHospitalListAdapter.OnHospitalCheckedListener, TextView.OnEditorActionListener {

    private ConstraintLayout backLayout;
    private ConstraintLayout homeLayout;

    private TextView titleView;

    private EditText searchInput;
    private ImageView clearButton;
    private ListView hospitalList;

    private AuthorizedHospitalListAdapter adapter;

    /**
     * Holds only hospitals whose switch differs from its state when last saved, keyed by hospital
     * ID with the new Boolean state.
     */
    private HashMap statusMap = new HashMap();
    private String keyword;

    private SearchTextWatcher searchWatcher = new SearchTextWatcher();

    /**
     * Built during field initialization, so the handler is bound to the thread that constructs the
     * fragment.
     */
    private StatusHandler statusHandler = new StatusHandler(this);

    /**
     * Tablets and phones use different layouts, and only the phone layout's back bar, home bar and
     * title are looked up in initViews.
     */
    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131492961;
        }
        return 2131492956;
    }

    private void initViews() {
        // Consume touches so they do not reach views underneath this fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // On tablets backLayout, homeLayout and titleView stay null, so onDestroyView guards its
        // own backLayout access with the same check.
        if (!AppUtils.isTablet()) {
            backLayout = (ConstraintLayout) rootView.findViewById(2131297121);
            backLayout.setOnClickListener(this);

            homeLayout = (ConstraintLayout) rootView.findViewById(2131297736);
            homeLayout.setVisibility(View.GONE);

            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setText(getString(2131886780));
        }
        hospitalList = (ListView) rootView.findViewById(2131297565);
        searchInput = (EditText) rootView.findViewById(2131297043);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(this);
        clearButton = (ImageView) rootView.findViewById(2131296433);
        clearButton.setOnClickListener(this);
        // Paired with the removal in onDestroyView, so the watcher is attached once per view.
        setSearchWatcherEnabled(true);
    }

    /**
     * Must run after initViews, because it binds the adapter to hospitalList.
     */
    private void setupList() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().getHospitalConfig(apToken, accessToken);
        adapter = new AuthorizedHospitalListAdapter(getActivity());
        adapter.setListener(this);
        hospitalList.setAdapter(adapter);
        // Shows the stored list right away; a null keyword gives the same query the clear button
        // uses.
        adapter.swapCursor(PhrDataStore.getInstance().queryAuthorizationHospitals(null));
        // Loader 0 is built in onCreateLoader, and its cursor arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setSearchWatcherEnabled(boolean enabled) {
        if (enabled) {
            searchInput.addTextChangedListener(searchWatcher);
        } else {
            searchInput.removeTextChangedListener(searchWatcher);
        }
    }

    /**
     * Order matters: the store is updated from the map first, then each entry is copied into its
     * own Message Bundle, and only then is the map cleared, so the queued messages do not depend
     * on the map.
     */
    private void flushStatuses() {
        PhrDataStore.getInstance().updateHospitalAuthStates(statusMap);
        for (Object item : statusMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Message message = statusHandler.obtainMessage();
            message.what = 1;
            Bundle data = new Bundle();
            data.putString("hospital_id", (String) entry.getKey());
            data.putBoolean("status", (boolean) entry.getValue());
            message.setData(data);
            // Each entry gets the same 100 ms delay, so three changed hospitals produce three
            // server calls at about the same time.
            statusHandler.sendMessageDelayed(message, 100L);
        }
        // Emptying the map means a second pause with no new switching sends nothing.
        statusMap.clear();
    }

    @Override
    public void onHospitalChecked(String hospitalID, boolean status) {
        if (statusMap.containsKey(hospitalID)) {
            statusMap.remove(hospitalID);
        } else {
            statusMap.put(hospitalID, status);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 2131297736:
                EventBus.getDefault().post(new HomeEvent());
                break;
            // Empties the box and the kept keyword, then reloads the full query; the text watcher
            // hides this button once the text is empty.
            case 2131296433:
                searchInput.setText("");
                keyword = "";
                adapter.swapCursor(PhrDataStore.getInstance().queryAuthorizationHospitals(null));
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createAuthorizationHospitalLoader();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        if (!AppUtils.isTablet()) {
            backLayout.setOnClickListener(null);
        }
        setSearchWatcherEnabled(false);
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = v.getText().toString();
            adapter.swapCursor(PhrDataStore.getInstance().queryAuthorizationHospitals(keyword));
            AppUtils.hideKeyboard(searchInput);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                if (cursor != null && cursor.moveToFirst()) {
                    adapter.swapCursor(cursor);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onPause() {
        flushStatuses();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupList();
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Shows the clear button only while the box has text. The null checks cover a call that
         * comes before initViews has found both views.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchInput != null && clearButton != null) {
                int len = searchInput.getText().toString().length();
                clearButton.setVisibility((len > 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    // Sends each changed hospital authorization state to the server
    private static class StatusHandler extends Handler {

        /**
         * Holds the fragment weakly, so a queued message does not keep it alive. If the fragment
         * is gone when the message runs, the update is dropped.
         */
        private final WeakReference fragmentRef;

        private StatusHandler(AuthorizedHospitalFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthorizedHospitalFragment fragment = (AuthorizedHospitalFragment) fragmentRef.get();
            if (fragment != null && msg.what == 1) {
                Bundle data = msg.getData();
                String hospitalID = data.getString("hospital_id");
                boolean status = data.getBoolean("status");
                String apToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                // The server call needs both tokens to be non-empty; otherwise the change stays
                // only in the local store written by flushStatuses.
                if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                    PhrRequestService.getInstance().updateHospitalConfig(apToken, accessToken, hospitalID, status);
                }
            }
        }
    }
}
