/*
 * Builds the list of measure items that one family shares with the user, and opens that item's
 * record list when a row is tapped. onViewCreated calls loadOptionStatus first, which prunes a
 * fresh MeasureItemList against the authorization rows PhrDataStore returns, and then setupViews
 * shows what remains through OptionListAdapter. The dataId field holds the family id that
 * ShareForMeFragment passed under BUNDLE_SHARE_FOR_ME_DATA_ID, and the item-click listener
 * forwards it as the family id.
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

import app.api.PhrDataStore;
import app.model2.MeasureItem;
import app.model2.MeasureItemList;
import app.phr.adapter.OptionListAdapter;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareForMeOptionsFragment extends PHRBaseFragment implements View.OnClickListener{
    private ConstraintLayout backLayout,menuLayout;
    private ListView listView;
    private OptionListAdapter adapter;
    private MeasureItemList dataModel;
    /**
     * dataId here is the family id from the arguments, not a measure item id.
     */
    private String dataId,familyName;

    private void setupViews() {

        backLayout = rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        menuLayout = rootView.findViewById(R.id.menuLayout);
        if (AppUtils.isTablet()){
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setOnClickListener(this);
        }else {
            menuLayout.setVisibility(View.GONE);
        }

        TextView titleLabel = rootView.findViewById(R.id.title);
        titleLabel.setText(familyName+getString(R.string.share_for_me_title_bar_title));

        listView = rootView.findViewById(R.id.listView);

        // dataModel is always set by loadOptionStatus, which onViewCreated runs before this
        // method.
        if (dataModel != null){
            adapter = new OptionListAdapter(getActivity(),dataModel.getItems());
            adapter.setListener(itemClickListener);
            listView.setAdapter(adapter);
        }

    }
    /**
     * Starts from the full item list and keeps an item only if an authorization row exists for its
     * code and that row's status allows it. Rows whose PhrId is "6" also need the "6" row to have
     * status "1", and the "6" item itself is always removed. Because isWeeklyShared is only set
     * when the "6" row is reached, rows with PhrId "6" that come before it are removed. Example:
     * items a, b, c, d and rows (6, status 1), (b, PhrId 6, status 1), (c, status 0) leave only b;
     * a and d have no row and are dropped at the end.
     */
    private void loadOptionStatus(){
        dataModel = new MeasureItemList();
        boolean isWeeklyShared = false;
        Cursor aCursor = PhrDataStore.getInstance().queryAuthorizationItems(false,dataId);
        List<String> allItems = new ArrayList<>();


        // Collects every item code; codes that get a row are removed from this list, and the rest
        // are dropped after the loop.
        for (MeasureItem item : (List<MeasureItem>) dataModel.getItems()) {
            allItems.add(item.code);
        }
        // Remove items that are not shared; items under the weekly report ("6") also depend on its status
        if (aCursor != null && aCursor.getCount() > 0 && aCursor.moveToFirst()) {
            do {
                // This local dataId shadows the field and holds the row's item code.
                String dataId = aCursor.getString(aCursor.getColumnIndex("dataId"));
                String PhrId = aCursor.getString(aCursor.getColumnIndex("PhrId"));
                String StatusDate = aCursor.getString(aCursor.getColumnIndex("status"));

                if(allItems.contains(dataId)) {
                    allItems.remove(dataId);
                }

                if(dataId.equals("6")){
                    isWeeklyShared = StatusDate.equals("1")? true:false;
                    dataModel.removeItem(dataId);
                }else if(PhrId.equals("6")){
                    if(!isWeeklyShared || StatusDate.equals("0") ){
                        dataModel.removeItem(dataId);
                    }
                }else {
                    if(StatusDate.equals("0")){
                        dataModel.removeItem(dataId);
                    }
                }
            } while (aCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (aCursor != null) {
            aCursor.close();
        }
        // Drops every item that no authorization row mentioned.
        dataModel.removeItems(allItems);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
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
                EventBus.getDefault().post(new HomeEvent());
            }break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            dataId = getArguments().getString("BUNDLE_SHARE_FOR_ME_DATA_ID");
            familyName = getArguments().getString("BUNDLE_SHARE_FOR_ME_FAMILY_NAME");


        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadOptionStatus();

        setupViews();
    }

    @Override
    public void onDestroyView() {
        // Clears the listeners set in setupViews; the menu listener was only set on tablets, so it
        // is only cleared there.
        backLayout.setOnClickListener(null);
        if (AppUtils.isTablet()){
            menuLayout.setOnClickListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        // The tablet and phone layouts must both provide the back, menu, title and list views used
        // in setupViews.
        if (AppUtils.isTablet()){
            return R.layout.fragment_share_for_me_option_pad;
        }
        return R.layout.fragment_share_for_me_option;
    }

    private OptionListAdapter.ItemClickListener itemClickListener = new OptionListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String dataId, String title,String type) {
            HBApplication.startTime = System.currentTimeMillis();
            HBApplication.getInstance().logEvent("more_share_to_me_record_list_click");
            Fragment fragment = new ShareForMeOptionDataListFragment();
            Bundle bundle = new Bundle();
            // The outer this is needed because the parameter dataId shadows the field; the field's
            // family id goes under the family key, and the tapped item's id goes under the data
            // key.
            bundle.putString("BUNDLE_SHARE_FOR_ME_OPTION_FAMILY_ID",ShareForMeOptionsFragment.this.dataId);
            bundle.putString("BUNDLE_SHARE_FOR_ME_OPTION_FAMILY_NAME",ShareForMeOptionsFragment.this.familyName);
            bundle.putString("BUNDLE_SHARE_FOR_ME_OPTION_DATA_ID",dataId);
            bundle.putString("BUNDLE_SHARE_FOR_ME_OPTION_TITLE",title);
            // The item's type string becomes the tag id, which ShareForMeOptionDataListFragment
            // uses to filter its request and loader.
            bundle.putString("BUNDLE_SHARE_FOR_ME_OPTION_TAG_ID",type);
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
