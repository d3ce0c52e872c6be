/*
 * Searches education videos and lists the results. When the user presses the keyboard's search
 * action with some text, that text becomes the keyword and loader 0 is restarted. onCreateLoader
 * builds a cursor loader for the keyword, and onLoadFinished switches between the empty message
 * and the list and hands the cursor to the adapter. Tapping a row plays that row's video URL.
 * Pull-to-refresh sends a video request, and the spinner keeps turning until an
 * EducationVideoEvent reaches the event-bus subscriber. setupViews fills every view field from
 * onViewCreated, so the other callbacks depend on it having run first.
 */
package com.galvonex.app.phr.fragment.education.video;

import app.event.EducationVideoEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.adapter.EducationVideoSearchAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

public class VideoSearchFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {
    private EditText searchInput;
    private ListView listView;
    private TextView emptyView;
    private String keyword;
    private EducationVideoSearchAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Row taps from the adapter pass the URL straight to AppUtils.playVideo; nothing else is done
     * with it.
     */
    private EducationVideoSearchAdapter.VideoSearchClickListener adapterListener = new EducationVideoSearchAdapter.VideoSearchClickListener() {
        @Override
        public void onVideoClick(String url) {
            AppUtils.playVideo(url);
        }
    };

    /**
     * It calls getActivity() directly, so the fragment must be attached. Unlike showResultState,
     * it makes the list INVISIBLE, which keeps the list's space in the layout.
     */
    private void showEmptyState() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Needs rootView to be inflated already, so it is called from onViewCreated; later methods
     * dereference emptyView, refreshLayout, listView and adapter without null checks.
     */
    private void setupViews() {

        // Tapping outside the search input drops its focus and hides the keyboard
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (searchInput != null) {
                    searchInput.clearFocus();
                    // Focusability is switched off and back on so the field drops its focus now
                    // but can still take it on a later tap.
                    searchInput.setFocusable(false);
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    AppUtils.hideKeyboard(searchInput);
                }
                // Returning true consumes the touch, so it goes no further than the root view.
                return true;
            }
        });

        ImageView cancelButton = rootView.findViewById(R.id.ivClearKeyword);
        cancelButton.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.tvSearchEmpty);

        searchInput = rootView.findViewById(R.id.search_input);
        searchInput.setHint(R.string.search_view_hint_health_info);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(this);
        AppUtils.showKeyboard(searchInput);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        listView = rootView.findViewById(R.id.lvSearchResult);
        adapter = new EducationVideoSearchAdapter(getActivity());
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * It waits through runWhenActivityReady instead of calling getActivity() directly. The empty
     * message is set to GONE, which also removes its space in the layout.
     */
    private void showResultState() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Id 0 is the only id onCreateLoader handles. restartLoader drops the earlier loader and
     * builds a new one, so keyword must already hold the new search text.
     */
    private void restartSearchLoader() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, VideoSearchFragment.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClearKeyword:
                // Clearing sets keyword to null but does not restart the loader, so the list keeps
                // showing the last results until the next search.
                searchInput.setText("");
                keyword = null;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_search_result;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createSearchEducationVideoLoader(keyword);
        }
        return null;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action with non-empty text is handled. With empty text, for example, the
        // method returns false and leaves the action unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && textView.getText().length() > 0) {
            HBApplication.getInstance().logEvent("patient_edu_video_search");
            // keyword is set before the restart because onCreateLoader reads it.
            keyword = textView.getText().toString();
            restartSearchLoader();
            AppUtils.hideKeyboard(searchInput);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onGetVideoFinished(EducationVideoEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 0:
                if (listView.getAdapter() != null) {
                    if (adapter != null) {
                        adapter.swapCursor(null);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                if (cursor == null) {
                    adapter.swapCursor(null);
                    showEmptyState();
                    return;
                }
                if (cursor.getCount() > 0) {
                    showResultState();
                } else {
                    showEmptyState();
                }
                if (!cursor.isClosed()) {
                    if (listView.getAdapter() != null) {
                        if (adapter != null) {
                            adapter.swapCursor(cursor);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        String token = PhrDataStore.getInstance().getApToken();
        PhrRequestService.getInstance().getPatientEducationVideo(token);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
