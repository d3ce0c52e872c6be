/*
 * Shows a searchable, pull-to-refresh list of family authorization records and opens a family's
 * options page when a row is tapped. When the view is created, setupViews binds the widgets,
 * fetchShareData sends a member request through PhrRequestService, and reloadList restarts loader
 * 0, which CursorLoaderFactory builds from the current searchQuery. The search text only reaches
 * the loader when the keyboard's search action is pressed or the clear button is tapped; the text
 * watcher only shows or hides the clear button. onLoadFinished hands the cursor to the adapter and
 * shows or hides the list.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.PageSelectedEvent;
import event.VideoFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.RecordShareForMeAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own refresh, loader, click and editor-action listener, so each callback
 * below is registered with `this`.
 */
public class ShareForMeFragment extends PHRBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextView.OnEditorActionListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    private EditText searchInput;
    private ImageView clearButton;
    /**
     * A single watcher instance is kept so that setSearchWatcherEnabled can remove the same object
     * it added.
     */
    private SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
    private RecordShareForMeAdapter adapter;
    /**
     * Null until the first search; onCreateLoader reads it only when a loader is created, so a new
     * value takes effect only after reloadList.
     */
    private String searchQuery;

    /**
     * The request goes out only when both tokens are non-null and non-empty; otherwise the refresh
     * spinner is stopped at once. For example, an empty access token takes the else branch and no
     * request is made.
     */
    private void fetchShareData(){

        String token2 = PhrDataStore.getInstance().getApToken();
        String token4 = PhrDataStore.getInstance().getAccessToken();
        if(token2!=null && token2.length()>0 && token4!=null && token4.length()>0) {
            PhrRequestService.getInstance().selectChtMembersByFamilyId(token2, token4);
        } else {
            refreshLayout.setRefreshing(false);
        }

        // This runs whether or not a request was sent, so the list stays hidden until
        // onLoadFinished receives rows and shows it again.
        setListShown(false);
    }
    /**
     * restartLoader discards loader 0 and builds a new one, so onCreateLoader reads the latest
     * searchQuery; it is posted to the UI thread so callers on any thread can use it.
     */
    private void reloadList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, ShareForMeFragment.this);
            }
        });
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The watcher can fire before setupViews has bound both views.
            if (searchInput == null || clearButton == null)
                return;
            // Reads the field's full current text rather than the changed span, so the button is
            // visible exactly when the field is non-empty.
            int nLength = searchInput.getText().toString().length();

            if (nLength > 0) {
                clearButton.setVisibility(View.VISIBLE);
            }else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Enabled once in setupViews and disabled in onDestroyView, so the watcher is registered once
     * per view.
     */
    private void setSearchWatcherEnabled(boolean enabled) {
        if (enabled) {
            searchInput.addTextChangedListener(searchTextWatcher);
        } else {
            searchInput.removeTextChangedListener(searchTextWatcher);
        }
    }
    /**
     * INVISIBLE keeps the list's layout space while it is hidden; the null check covers calls made
     * before setupViews binds the list.
     */
    private void setListShown(boolean shown) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListView != null)
                    mListView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void setupViews() {
        // Tapping the background takes focus away from the search field and hides the keyboard.
        // Turning focusable off and back on, with focus in touch mode, leaves the field able to
        // take focus on the next tap. Returning true consumes the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null){
                    searchInput.clearFocus();
                    searchInput.setFocusable(false);
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    AppUtils.hideKeyboard(searchInput);
                }
                return true;
            }
        });

        clearButton = rootView.findViewById(R.id.searchClearButton);
        clearButton.setOnClickListener(this);

        rootView.findViewById(R.id.buttonSetAuthorization).setOnClickListener(this);

        searchInput = rootView.findViewById(R.id.searchInput);
        // The search field takes focus as soon as the view is built.
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(this);
        // Paired with the removal in onDestroyView.
        setSearchWatcherEnabled(true);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        mListView = rootView.findViewById(R.id.listView);
        adapter = new RecordShareForMeAdapter(getActivity());
        adapter.setListener(itemClickListener);
        mListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
    }

    public static ShareForMeFragment newInstance() {

        // Logs only a timestamp; the Bundle below is empty, so the fragment needs no arguments.
        Log.d("###", "LeafletsFragment newInstance:" + System.currentTimeMillis());

        Bundle args = new Bundle();

        ShareForMeFragment fragment = new ShareForMeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonSetAuthorization: {
                HBApplication.getInstance().logEvent("more_share_to_me_set_authorization_code");
                // The shared static startTime is reset just before each new page is pushed, as in
                // the other two fragments.
                HBApplication.startTime = System.currentTimeMillis();
                Fragment fragment = new ShareForMeAddAuthorizationFragment();
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }break;
            case R.id.searchClearButton: {
                HBApplication.getInstance().logEvent("more_share_to_me_clear_search");
                // Clearing the text also hides the clear button through the watcher. The query
                // becomes "" rather than null before the reload.
                searchInput.setText("");
                searchQuery = "";
                reloadList();
            }break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0: {
                // Only id 0 is used in this fragment; the search text is passed straight to the
                // factory.
                Loader loader = CursorLoaderFactory.getInstance().createFamilyAuthorizationLoader(true,this.searchQuery);
                return loader;
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setSearchWatcherEnabled(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search action is consumed; returning false for any other action leaves it to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchQuery = v.getText().toString();
            reloadList();
            AppUtils.hideKeyboard(searchInput);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onGetVideoFinished(VideoFinishedEvent event){
        // The refresh spinner is stopped when a VideoFinishedEvent arrives, or by fetchShareData
        // when no request goes out.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onLoaderReset(Loader loader) {

        // The adapter's cursor is released when loader 0 is reset.
        if (loader.getId() == 0) {

            if (mListView.getAdapter() != null && adapter != null) {
                adapter.swapCursor(null);
            }
        }

    }

    @Subscribe
    public void onNotifyRecordSharingPageChangedEvent(PageSelectedEvent event){

        int pageNo = event.page;
    }

    @Override
    public void onRefresh() {

        // A swipe only re-sends the request; the spinner stops on VideoFinishedEvent or in
        // fetchShareData, and the loader is not restarted here.
        fetchShareData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();

        // setupViews must run first, because fetchShareData uses refreshLayout and the list.
        fetchShareData();

        // The loader starts with searchQuery still null.
        reloadList();
    }

    @Override
    public int getLayoutId() {
        // Tablets use a separate layout; the views looked up in setupViews must exist in both
        // layouts.
        if (AppUtils.isTablet()){
            return R.layout.fragment_share_for_me_pad;
        }
        return R.layout.fragment_share_for_me;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        if (loader.getId() == 0) {

            // Treats a null, empty or already closed cursor as no data; the null check comes first
            // so getCount is never called on null.
            boolean isEmpty = data == null || data.getCount() == 0 || data.isClosed();

            if (isEmpty) {

                // With no rows, the adapter is cleared and the list is kept hidden.
                adapter.swapCursor(null);

                setListShown(false);
                return;
            }

            setListShown(true);

            if (mListView.getAdapter() != null && adapter != null) {
                adapter.swapCursor(data);
            }
        }
    }

    /**
     * Passes the tapped row's family id and name to ShareForMeOptionsFragment, which reads them
     * under the same two keys.
     */
    private RecordShareForMeAdapter.ItemClickListener itemClickListener = new RecordShareForMeAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String familyId, String familyName) {
            HBApplication.startTime = System.currentTimeMillis();
            HBApplication.getInstance().logEvent("more_share_to_me_record_name_click");
            Fragment fragment = new ShareForMeOptionsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_SHARE_FOR_ME_DATA_ID",familyId);
            bundle.putString("BUNDLE_SHARE_FOR_ME_FAMILY_NAME",familyName);
            fragment.setArguments(bundle);
            if (AppUtils.isTablet()){
                // On tablets the page is pushed inside the AboutPadFragment held by contentRef; if
                // that reference has been cleared, the tap does nothing.
                if(((MainActivity) getActivity()).contentRef.get() != null){
                    ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).addContentFragment(fragment);
                }
            }else {
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }
        }

    };

}
