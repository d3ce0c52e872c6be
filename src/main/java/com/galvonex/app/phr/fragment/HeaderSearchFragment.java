/*
 * Lists keyword search results for education videos or leaflets, loaded through LoaderManager with
 * cursors from CursorLoaderFactory. A caller sets the type with setSearchType and the keyword with
 * setKeyword, then calls refresh. refresh hides the list and restarts loader 0 for videos or
 * loader 1 for leaflets. onLoadFinished swaps the cursor into HeaderSearchAdapter and shows either
 * the list or the empty view, and onLoaderReset clears it again. Tapping a result plays the video
 * or opens the leaflet in a full-content fragment.
 */
package com.galvonex.app.phr.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.HeaderSearchAdapter;
import com.galvonex.app.phr.fragment.education.leaflets.LeafletsContentsFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import app.util.AppUtils;

public class HeaderSearchFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These type codes are shared with HeaderFragment.setSearchMode, and each one also picks its
     * own loader id in restartLoaders.
     */
    public static final int EDUCATION_VIDEO = 0;
    public static final int EDUCATION_LEAFLET = 1;

    private ListView resultList;
    private TextView emptyView;
    /**
     * Stays -1 until setSearchType runs, and refresh loads nothing while it does.
     */
    private int searchType = -1;
    private HeaderSearchAdapter resultAdapter;
    private String keyword = "";


    /**
     * Returns silently when the fragment is detached. Visible shows the list and hides the empty
     * view, and hidden does the reverse.
     */
    private void setListVisible(final boolean visible) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private HeaderSearchAdapter.HeaderSearchClickListener itemClickListener = new HeaderSearchAdapter.HeaderSearchClickListener() {
        @Override
        public void onHeaderItemClick(String id, String url) {
            switch (searchType) {
                case EDUCATION_VIDEO:
                    AppUtils.playVideo(url);
                    break;
                case EDUCATION_LEAFLET:
                    // Records a start time in HBApplication before the leaflet opens. The item's
                    // id goes in as the leaflet title, and url as its contents address.
                    HBApplication.startTime = System.currentTimeMillis();
                    Fragment fullContents = new LeafletsContentsFragment();
                    Bundle args = new Bundle();
                    args.putString("BUNDLE_LEAFLETS_TITLE", id);
                    args.putString("BUNDLE_LEAFLETS_CONTENTS_URL", url);
                    fullContents.setArguments(args);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.addFullContentFragment(fullContents);
            }
        }
    };

    private void initViews() {
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        resultList = (ListView) rootView.findViewById(R.id.search_list);

        resultAdapter = new HeaderSearchAdapter(getActivity());
        // setSearchType can run before the view exists, while resultAdapter is null, so the stored
        // type is applied here.
        if (searchType != -1) {
            resultAdapter.setMode(searchType);
        }
        resultAdapter.setListener(itemClickListener);
        resultList.setAdapter(resultAdapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });
    }

    private void restartLoaders() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The loader id equals the type code. restartLoader drops the old results and creates a
        // new loader with the current keyword.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (searchType) {
                    case EDUCATION_VIDEO:
                        getLoaderManager().restartLoader(0, null, HeaderSearchFragment.this);
                        break;
                    case EDUCATION_LEAFLET:
                        getLoaderManager().restartLoader(1, null, HeaderSearchFragment.this);
                        break;
                }
            }
        });
    }


    /**
     * Takes effect on the next refresh; it does not restart a loader by itself.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The mode reaches the adapter now if it exists, or in initViews later.
     */
    public void setSearchType(int type) {
        this.searchType = type;
        if (this.resultAdapter != null) {
            this.resultAdapter.setMode(type);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any id other than 0 or 1 yields a null loader.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 0:
                loader = CursorLoaderFactory.getInstance().createSearchEducationVideoLoader(keyword);
                break;
            case 1:
                loader = CursorLoaderFactory.getInstance().createEducationLeafletLoader(keyword);
                break;
        }
        return loader;
    }

    /**
     * A closed cursor is not swapped into the adapter, but visibility still follows its count. A
     * null cursor shows the empty view.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
            case 1:
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        if (resultList.getAdapter() != null && resultAdapter != null) {
                            resultAdapter.swapCursor(cursor);
                        }
                    }
                    setListVisible(cursor.getCount() > 0);
                } else {
                    setListVisible(false);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 0:
            case 1:
                // Detaches the cursor from the adapter and falls back to the empty view.
                if (resultList.getAdapter() != null && resultAdapter != null) {
                    resultAdapter.swapCursor(null);
                }
                setListVisible(false);
                break;
        }
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_header_search;
    }

    /**
     * The list hides at once, so the empty view shows until onLoadFinished. With an empty keyword
     * or unset type, no loader starts and only the empty view remains.
     */
    public void refresh() {
        setListVisible(false);
        if (searchType != -1 && keyword.length() > 0) {
            restartLoaders();
        }
    }
}
