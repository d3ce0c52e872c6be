/*
 * Lists hospitals with their authorization state, offers a name search through getFilter, and
 * opens AuthHospitalItemFragment for the tapped hospital. The filter swaps filteredHospitals
 * between the full list and a new subset. Binding, counting and click handling all index
 * filteredHospitals, so positions refer to the rows currently shown.
 */
package com.galvonex.app.phr.fragment.more.auth2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;

import java.util.ArrayList;

import model.HospitalItem;

import org.apache.commons.lang3.StringUtils;

/**
 * 授權機關列表
 */
public class AuthorizedHospitalAdapter2 extends RecyclerView.Adapter<AuthorizedHospitalAdapter2.HospitalViewHolder> implements Filterable {

    private ArrayList allHospitals;
    private ArrayList filteredHospitals;
    private Context context;

    public AuthorizedHospitalAdapter2(Context context, ArrayList hospitalItems) {
        this.context = context;
        this.allHospitals = hospitalItems;
        // Both fields start as the same list, so until a filter runs filteredHospitals is
        // allHospitals itself.
        this.filteredHospitals = hospitalItems;
    }

    @Override
    public void onBindViewHolder(final HospitalViewHolder holder, int position) {
        holder.nameView.setText(((HospitalItem) filteredHospitals.get(holder.getAdapterPosition())).getHospitalName());
        // Status "0" shows the unauthorized label; any other value is appended as-is after the
        // authorized label, e.g. "2" gives "已授權 2".
        if (StringUtils.equals(((HospitalItem) filteredHospitals.get(holder.getAdapterPosition())).getAuthStatus(), "0")) {
            holder.statusView.setText("未授權");
        } else {
            holder.statusView.setText("已授權 " + ((HospitalItem) filteredHospitals.get(holder.getAdapterPosition())).getAuthStatus());
        }
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AuthHospitalItemFragment authHospitalItemFragment = new AuthHospitalItemFragment();
                Bundle args = new Bundle();
                // These argument keys are the ones AuthHospitalItemFragment reads in
                // onViewCreated; the context must be a MainActivity for the cast below.
                args.putString("hospitalId", ((HospitalItem) filteredHospitals.get(holder.getAdapterPosition())).getHospitalId());
                args.putString("hospitalName", ((HospitalItem) filteredHospitals.get(holder.getAdapterPosition())).getHospitalName());
                authHospitalItemFragment.setArguments(args);
                ((MainActivity) context).addFullContentFragment(authHospitalItemFragment);
            }
        });
    }

    @Override
    public HospitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_authorized_hospital, parent, false);
        return new HospitalViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList result;
                if (charString.isEmpty()) {
                    result = allHospitals;
                } else {
                    ArrayList filteredList = new ArrayList();
                    for (Object element : allHospitals) {
                        HospitalItem row = (HospitalItem) element;
                        if (row.getHospitalName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; replacing the list and refreshing everything keeps
                // getItemCount and bound positions in step.
                filteredHospitals = (ArrayList<HospitalItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts only the shown subset, not allHospitals.
        return filteredHospitals.size();
    }

    class HospitalViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView statusView;

        HospitalViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.authorized_item_title);
            statusView = (TextView) view.findViewById(R.id.authorized_hospital_item_status);
        }
    }
}
