/*
 * Shows the dated records of one data item for a family that shares with the user, reached from
 * ShareForMeOptionsFragment. onCreate reads the family, item, title and tag arguments, sets
 * HealthSettings weekly mode when the item id is "6", and sets up the report query dates.
 * onViewCreated then sends a quantity request for those dates, binds the list, and restarts loader
 * 0, which CursorLoaderFactory builds from the same item, tag and family ids. Tapping a row opens
 * ShareForMeContentsFragment with the row's filename and date.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.HomeEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.RecordShareForMeOptionDataAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareForMeOptionDataListFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * All five fields are set in onCreate from the BUNDLE_SHARE_FOR_ME_OPTION_* arguments that
     * ShareForMeOptionsFragment supplies; any of them is null if its argument is missing.
     */
    private String familyId,familyName,dataId,title,tagId;

    private ListView listView;
    private RecordShareForMeOptionDataAdapter adapter;

    private void setupViews() {

        ConstraintLayout backLayout = rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        ConstraintLayout menuLayout = rootView.findViewById(R.id.menuLayout);
        // The menu button is shown and wired only on tablets; onClick's menuLayout case can only
        // be reached there.
        if (AppUtils.isTablet()){
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setOnClickListener(this);
        }else {
            menuLayout.setVisibility(View.GONE);
        }


        TextView titleLabel = rootView.findViewById(R.id.title);
        // The title is the family name, a fixed string and the item title joined together.
        titleLabel.setText(familyName+getResources().getString(R.string.share_for_me_option_title_bar_title)+title);

        listView = rootView.findViewById(R.id.listView);
        adapter = new RecordShareForMeOptionDataAdapter(getActivity());
        adapter.setListener(itemClickListener);
        listView.setAdapter(adapter);

    }
    private void reloadList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, ShareForMeOptionDataListFragment.this);
            }
        });
    }
    /**
     * Does nothing without a family id and an item id. Otherwise it sends the request with both
     * tokens and the date range that onCreate prepared in HealthSettings, so onCreate must run
     * first. Integer.valueOf requires dataId to be a decimal integer string.
     */
    private void fetchOptionData(){
        if (familyId == null || dataId == null)
            return;
        String token2 = PhrDataStore.getInstance().getApToken();
        String token4 = PhrDataStore.getInstance().getAccessToken();

        String StartDate = HealthSettings.getInstance().getFromDate();
        String EndDate = HealthSettings.getInstance().getToDate();
        boolean force = false;
        List<String> tagIds = new ArrayList<>();
        // The tag list is empty when there is no tag, and holds exactly one id otherwise.
        if (tagId != null)
            tagIds.add(tagId);
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(
                token2,token4,Integer.valueOf(dataId),StartDate,EndDate,tagIds, familyId,force);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Phones pop the activity's back stack. Tablets pop AboutPadFragment's child back
            // stack, because that is where the item-click listeners pushed this page.
            case R.id.backLayout:{
                if (!AppUtils.isTablet()){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    if(((MainActivity) getActivity()).contentRef.get() != null){
                        ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).getChildFragmentManager().popBackStack();
                    }
                }

            }break;
            case R.id.menuLayout:{
                // Posts a HomeEvent on the default EventBus for whichever subscriber handles going
                // home.
                EventBus.getDefault().post(new HomeEvent());
            }break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            familyId = getArguments().getString("BUNDLE_SHARE_FOR_ME_OPTION_FAMILY_ID");
            familyName = getArguments().getString("BUNDLE_SHARE_FOR_ME_OPTION_FAMILY_NAME");
            dataId = getArguments().getString("BUNDLE_SHARE_FOR_ME_OPTION_DATA_ID");
            title = getArguments().getString("BUNDLE_SHARE_FOR_ME_OPTION_TITLE");
            tagId = getArguments().getString("BUNDLE_SHARE_FOR_ME_OPTION_TAG_ID");

            // Requires the item id argument whenever arguments exist. Weekly mode is set before
            // initReportQueryDates, and fetchOptionData later reads the resulting dates.
            String id = dataId;
            HealthSettings.getInstance().setWeeklyMode(id.equalsIgnoreCase("6"));
            HealthSettings.getInstance().initReportQueryDates();
        }


    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        switch (id) {
            case 0: {
                // The loader is keyed by item, tag and family, the same values sent in
                // fetchOptionData.
                Loader loader = CursorLoaderFactory.getInstance()
                        .createPhrDataQuantityLoader(dataId,tagId, familyId);
                return loader;
            }
            default:
                break;
        }
        return null;
    }
    @Override
    public void onLoaderReset(Loader loader) {

        if (loader.getId() == 0) {
            if (listView.getAdapter() != null && adapter != null) {
                adapter.swapCursor(null);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fetchOptionData uses no views, so it can run before setupViews; reloadList needs the
        // adapter and must come after setupViews.
        fetchOptionData();
        setupViews();
        reloadList();
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_share_for_me_option_data_list;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        if (loader.getId() == 0) {

            // Same empty test as the other list: null, zero rows or closed. Here the list's
            // visibility is never changed; only the adapter is cleared.
            boolean isEmpty = data == null || data.getCount() == 0 || data.isClosed();

            if (isEmpty) {
                adapter.swapCursor(null);
                return;
            }

            if (listView.getAdapter() != null && adapter != null) {
                adapter.swapCursor(data);
            }
        }
    }

    /**
     * The family id, item id and item title are forwarded from this fragment's fields; only the
     * filename and date come from the tapped row.
     */
    private RecordShareForMeOptionDataAdapter.ItemClickListener itemClickListener = new RecordShareForMeOptionDataAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String filename,String date) {

            HBApplication.startTime = System.currentTimeMillis();
            Fragment fragment = new ShareForMeContentsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_SHARE_FOR_ME_CONTENTS_TITLE",title);
            bundle.putString("BUNDLE_SHARE_FOR_ME_CONTENTS_DATE",date);
            bundle.putString("BUNDLE_SHARE_FOR_ME_CONTENTS_FAMILY_ID",familyId);
            bundle.putString("BUNDLE_SHARE_FOR_ME_CONTENTS_DATA_ID",dataId);
            bundle.putString("BUNDLE_SHARE_FOR_ME_CONTENTS_FILENAME",filename);
            fragment.setArguments(bundle);
            if (AppUtils.isTablet()){
                if(((MainActivity) getActivity()).contentRef.get() != null){
                    ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).addContentFragment(fragment);
                }
            }else {
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }
        }

    };
}
