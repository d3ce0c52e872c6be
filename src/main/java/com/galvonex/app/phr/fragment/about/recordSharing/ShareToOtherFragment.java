/*
 * Shows the members from the family authorization loader in a pull-to-refresh list. Creating the
 * view and each pull call fetchShareData, which asks the server for the members when both tokens
 * are present. At the same time loader 0 feeds stored rows to the adapter through onLoadFinished.
 * When a QueueFinishedEvent for the family members request arrives on the bus, the spinner stops.
 * Tapping a row opens ShareToOtherOptionsFragment with that member's familyId.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.RecordShareForMeAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the members this user shares records with, backed by loader id 0. Pulling to refresh
 * requests the list from the server again; a tap opens that member's sharing options.
 */
public class ShareToOtherFragment extends PHRBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    private RecordShareForMeAdapter adapter;

    public static ShareToOtherFragment newInstance() {
        ShareToOtherFragment fragment = new ShareToOtherFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void fetchShareData() {
        String token2 = PhrDataStore.getInstance().getApToken();
        String token4 = PhrDataStore.getInstance().getAccessToken();
        // Both tokens must be non-null and non-empty. Otherwise no request is sent, so no queue
        // event will come, and the spinner is stopped here instead.
        if (token2 != null && token2.length() > 0 && token4 != null && token4.length() > 0) {
            PhrRequestService.getInstance().selectChtFamilyMembersByMainId(token2, token4);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        mListView = rootView.findViewById(R.id.listView);
        adapter = new RecordShareForMeAdapter(getActivity());
        adapter.setListener(itemClickListener);
        mListView.setAdapter(adapter);

        fetchShareData();
        // restartLoader drops any loader already under id 0, so a recreated view starts from a
        // fresh query instead of an earlier loader's cursor.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_to_other;
    }

    @Override
    public void onRefresh() {
        fetchShareData();
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Events for other queues are ignored, and a detached fragment (no activity) skips the
        // update. runOnUiThread moves the view change to the main thread whichever thread posts
        // the event.
        if (event.queueType == QueueType.SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are not consulted, since this fragment only uses loader 0.
        return CursorLoaderFactory.getInstance().createFamilyAuthorizationLoader(false, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor is handled like no cursor, so the adapter never reads rows from it.
        adapter.swapCursor(data == null || data.isClosed() ? null : data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        adapter.swapCursor(null);
    }

    /**
     * Kept in a field so onViewCreated can hand the same handler to each new adapter.
     */
    private RecordShareForMeAdapter.ItemClickListener itemClickListener = new RecordShareForMeAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String familyId, String familyName) {
            HBApplication.startTime = System.currentTimeMillis();
            Fragment fragment = new ShareToOtherOptionsFragment();
            Bundle bundle = new Bundle();
            // The options page reads the member's id from this key.
            bundle.putString("BUNDLE_SHARE_TO_OTHER_DATA_ID", familyId);
            fragment.setArguments(bundle);
            // On a tablet the page goes into the AboutPadFragment held by MainActivity.contentRef,
            // and nothing opens if that reference is empty. On a phone it fills the whole content
            // area.
            if (AppUtils.isTablet()) {
                if (((MainActivity) getActivity()).contentRef.get() != null) {
                    ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).addContentFragment(fragment);
                }
            } else {
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }
        }
    };
}
