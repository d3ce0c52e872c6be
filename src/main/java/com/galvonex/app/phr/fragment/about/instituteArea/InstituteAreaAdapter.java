/*
 * Binds one row per institute name from four parallel lists and opens that institute's overview on
 * a tap. getItemCount counts only the names, so the id, area and image lists must be at least as
 * long. A tap stamps HBApplication.startTime, packs the row's four values into a Bundle and adds
 * an InstituteServiceOverviewFragment through MainActivity.
 */
package com.galvonex.app.phr.fragment.about.instituteArea;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;

import java.util.List;

import app.health.DebouncedClickListener;

public class InstituteAreaAdapter extends RecyclerView.Adapter<InstituteAreaAdapter.InstituteAreaViewHolder> {

    /**
     * Index i in each of these four lists describes the same institute.
     */
    private List instituteIds;
    private List instituteAreas;
    private List instituteNames;
    private List instituteImages;
    private Activity activity;

    public InstituteAreaAdapter(List instituteIds, List instituteAreas, List instituteNames ,List instituteImages, Activity activity) {
        this.instituteIds = instituteIds;
        this.instituteAreas = instituteAreas;
        this.instituteNames = instituteNames;
        this.instituteImages = instituteImages;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(InstituteAreaViewHolder holder, int postion) {
        // The holder's current adapter position is used here rather than the position parameter.
        String instituteName = ( (String) instituteNames.get(holder.getAdapterPosition()));
        holder.nameView.setText( instituteName );
        // The listener reads the position again at tap time, so it opens the institute the row
        // shows at that moment.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                HBApplication.startTime = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putString( "instituteId" , (String) instituteIds.get(holder.getAdapterPosition()) ) ;
                bundle.putString( "instituteArea" , (String) instituteAreas.get(holder.getAdapterPosition()) ) ;
                bundle.putString( "instituteName" , (String) instituteNames.get(holder.getAdapterPosition()) ) ;
                bundle.putString( "instituteImage" , (String) instituteImages.get(holder.getAdapterPosition()) ) ;

                // The activity passed to the constructor must be a MainActivity for the cast that
                // adds this fragment.
                Fragment instituteServiceOverviewFragment = new InstituteServiceOverviewFragment();
                instituteServiceOverviewFragment.setArguments(bundle);
                ((MainActivity) activity).addFullContentFragment( instituteServiceOverviewFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return  instituteNames.size();
    }

    @Override
    public InstituteAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_institute_service_overview, parent, false);
        return new InstituteAreaViewHolder(layout);
    }


    class InstituteAreaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        InstituteAreaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }
}
