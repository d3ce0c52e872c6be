/*
 * Shows the authorized family members as a searchable, pull-to-refresh list and offers a barcode
 * scan to add one. A refresh sends two member queries when both tokens are present. When a
 * QueueFinishedEvent reports that the main-id query is done, the spinner stops and loader 0 is
 * restarted, and onLoadFinished refills the friends list from the cursor. That list is the same
 * object the adapter holds, so it is cleared and refilled in place and then announced with
 * notifyDataSetChanged. Text typed in the search box goes to the adapter's filter, and a scanned
 * code is sent to the server as a family QR code.
 */
package com.galvonex.app.phr.fragment.management.friends;

import app.event.QueueFinishedEvent;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import app.family.FamilyMember;

import app.health.DebouncedClickListener;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

public class FriendsFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private final String tag = FriendsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    /**
     * Shared with FriendsAdapter as its allItems. It is never replaced, only cleared and refilled,
     * so the adapter keeps seeing the current members.
     */
    private ArrayList<FamilyMember> friends = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout emptyView;

    private EditText searchInput;
    private ImageView clearSearchButton;

    private void refreshFamilies() {
        String iPhrToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        // With either token missing or empty, nothing is requested, and the spinner is stopped at
        // once because no request was made that could end it.
        if (iPhrToken != null && iPhrToken.length() > 0 && accessToken != null && accessToken.length() > 0) {

            PhrRequestService.getInstance().selectChtFamilyMembersByMainId(iPhrToken, accessToken);
            // Only the first of these two queries ends the refresh; onQueueFinished ignores the
            // completion of every other queue type.
            PhrRequestService.getInstance().selectChtMembersByFamilyId(iPhrToken, accessToken);
        } else {
            stopRefreshing();
        }
    }

    private void restartLoader() {
        // Skipped when getFragmentManager returns null, for example when the fragment is not
        // attached.
        if (getFragmentManager() != null) {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    // Posted to the main thread because restartLoader is also reached from
                    // onQueueFinished, which can run on the thread that posted the event.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Id 0 is the only id that onCreateLoader builds and onLoadFinished
                            // accepts. Restarting discards the old loader so a fresh query runs.
                            getLoaderManager().restartLoader(0, null, FriendsFragment.this);
                        }
                    });
                }
            });
        }
    }

    private void setupRecyclerView() {
        adapter = new FriendsAdapter(getActivity(), friends);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
    }

    private void stopRefreshing() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers calls made before initViews has found the layout,
                        // such as a refresh stopped from onViewCreated when tokens are missing.
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        ConstraintLayout barCodeButtonView = rootView.findViewById(R.id.friends_barcode_scan_button_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        searchInput = rootView.findViewById(R.id.search_input);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reads the whole box rather than the changed range. For example, typing "a" then "n"
            // filters by "a" and then by "an", and deleting back to empty restores the full list
            // and hides the clear button.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = searchInput.getText().toString();
                clearSearchButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);

                if(adapter != null){
                    adapter.getFilter().filter(input);
                }
            }
        });

        // Found after the watcher is attached. The watcher reads this field only when the text
        // changes, and by then the field is set.
        clearSearchButton = rootView.findViewById(R.id.clear_search_button);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color
                        .holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);


        barCodeButtonView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // forSupportFragment sends the scan result to this fragment's onActivityResult
                // rather than to the activity's.
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(FriendsFragment.this);
                intentIntegrator.setPrompt("")
                        .setBeepEnabled(false)
                        .setOrientationLocked(true)
                        .setCaptureActivity(CaptureActivity.class)
                        .initiateScan();

            }
        });

        clearSearchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Setting empty text triggers the watcher, which hides this button and resets the
                // filter.
                searchInput.setText("");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_phr_friends_tablets : R.layout.fragment_phr_friends;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. The request starts first, and its result arrives through the loader.
        // initViews must come before setupRecyclerView, and the adapter and recyclerView must
        // exist before restartLoader, because onLoadFinished uses them.
        refreshFamilies();
        initViews();
        setupRecyclerView();
        restartLoader();


    }


    @Override
    public void onPause() {
        super.onPause();
        stopRefreshing();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createAuthorizationLoader();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != 0) {
            return;
        }
        // Cleared before reading so that each load replaces the members rather than adding to
        // them. This also runs when the cursor is empty.
        friends.clear();


        if (data != null && data.getCount() > 0 && data.moveToFirst()) {

            do {
                String name = data.getString(data.getColumnIndex("nickName"));
                String type = data.getString(data.getColumnIndex("dataType"));
                String val = data.getString(data.getColumnIndex("family_Satate"));
                String familyId = data.getString(data.getColumnIndex("familyId"));
                // Only rows in state "1" are kept. A cursor with rows in states "0" and "1"
                // therefore lists just the "1" rows, and the adapter leaves the status label empty
                // for every listed row.
                if (val.equals("1"))
                    friends.add(new FamilyMember(name, type, val, familyId));

            } while (data.moveToNext());

            // Visibility follows whether the cursor had any rows, not how many were kept. A cursor
            // whose rows are all filtered out still shows the list rather than the empty view.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);

        } else {
            // Also called here so that rows from a previous load disappear once friends has been
            // cleared.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {

        switch (event.queueType) {
            case SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID:

                // Both steps run only for the main-id query. restartLoader then rebuilds the list
                // from what the cursor returns at that point.
                stopRefreshing();
                restartLoader();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshFamilies();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns null when the request code does not belong to the scanner, and in that case the
        // result goes to the superclass.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (intentResult != null) {
            String contents = intentResult.getContents();

            // 當contents有值
            if (contents != null) {
                // Logs only that a result arrived, not the scanned text.
                Log.e(tag, "Contents received");
                String iPhrToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();

                // The scanned text is passed unchanged. The list changes only once a finished
                // query or a refresh restarts the loader.
                PhrRequestService.getInstance().addFamilysQrCode(iPhrToken, accessToken, contents);
            }

            // Checked separately from contents, so a single result can both send a code and open
            // the entry screen.
            if (resultCode == 1111) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        FriendsBarcodeEnterFragment friendsBarcodeEnterFragment = new FriendsBarcodeEnterFragment();
                        ((MainActivity) activity).addFullContentFragment(friendsBarcodeEnterFragment);
                    }
                });
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
