/*
 * Lists the institutes of one area as a divided vertical list. It takes four parallel string lists
 * from its arguments and hands them to InstituteAreaAdapter. When the names list is missing, empty
 * or starts with null, it shows emptyTV instead.
 */
package com.galvonex.app.phr.fragment.about.instituteArea;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.util.ArrayList;

public class InstituteAreaContainerFragment extends PHRBaseFragment {

    /**
     * Default empty lists, kept when the fragment has no arguments, which leads to the empty
     * state.
     */
    ArrayList instituteIds = new ArrayList();
    ArrayList instituteAreas = new ArrayList();
    ArrayList instituteNames = new ArrayList();
    ArrayList instituteImages = new ArrayList();
    private RecyclerView recyclerView;
    InstituteAreaAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview;
    }

    /**
     * Starts with an empty arguments bundle; InstituteAreaFragment replaces it with the institute
     * lists through setArguments before the fragment is shown.
     */
    public static InstituteAreaContainerFragment newInstance() {
        Log.d("###", "InstituteAreaContainerFragment newInstance:" + System.currentTimeMillis());
        Bundle args = new Bundle();

        InstituteAreaContainerFragment fragment = new InstituteAreaContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getStringArrayList returns null for a missing key, so instituteNames can be null here.
        Bundle args = getArguments();
        if(args!=null) {
            instituteIds = args.getStringArrayList("listInstituteIds");
            instituteAreas = args.getStringArrayList("listInstituteAreas");
            instituteNames = args.getStringArrayList("listInstituteNames");
            instituteImages = args.getStringArrayList("listInstituteImages");
        }

        // Only the first name is checked for null; a non-empty list whose first entry is present
        // builds the adapter.
        if(instituteNames != null && instituteNames.size() >0 && instituteNames.get(0) != null) {
            adapter = new InstituteAreaAdapter(instituteIds, instituteAreas, instituteNames, instituteImages, getActivity());
            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

            recyclerView.addItemDecoration(itemDecor);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }else{
            ((TextView)rootView.findViewById(R.id.emptyTV)).setVisibility(View.VISIBLE);
        }
    }
}
