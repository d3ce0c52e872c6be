/*
 * Shows family members as rows with a name and a status label, narrows them with a
 * case-insensitive name search, and opens a detail screen for the tapped row. The caller's list is
 * kept as allItems and is also used directly as displayedItems, so changes the caller makes to
 * that list in place appear after notifyDataSetChanged. The filter swaps displayedItems for a
 * subset. Binding, getItemCount and the click handler all read displayedItems.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;

import app.family.FamilyMember;

import app.health.DebouncedClickListener;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> implements Filterable {


    /**
     * Holds the four row views, which are looked up once per inflated row so that binding needs no
     * further findViewById calls.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {


        ImageView avatar;
        TextView nameText;
        TextView subtitleText;
        TextView statusText;

        FriendViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.avatar);
            this.nameText = itemView.findViewById(R.id.family_name);
            this.subtitleText = itemView.findViewById(R.id.family_type);
            this.statusText = itemView.findViewById(R.id.family_status);

        }
    }

    private ArrayList<FamilyMember> allItems;
    /**
     * Either the very same list object as allItems (before any search, or after an empty query) or
     * a separate list built by the last non-empty filter. A separate list does not pick up later
     * additions to allItems until the filter runs again.
     */
    private ArrayList<FamilyMember> displayedItems;

    private Context context;


    /**
     * The context must be a MainActivity, because a row click casts it to open the detail screen.
     * It is also used to look up the status strings.
     */
    public FriendsAdapter(Context context, ArrayList<FamilyMember> allItems) {
        this.context = context;
        this.allItems = allItems;
        this.displayedItems =  this.allItems;
    }


    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_friend, parent, false);
        return new FriendViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {

        holder.nameText.setText(this.displayedItems.get(holder.getAdapterPosition()).getName());

        String typeStatus = this.displayedItems.get(holder.getAdapterPosition()).getState();
        String typeTitle = this.displayedItems.get(holder.getAdapterPosition()).getDataType();

        // Cleared first because row views are recycled. Without this, a row whose state matches no
        // case would keep the label of the member it showed before.
        holder.statusText.setText("");
        switch (typeStatus) {
            // An empty state is handled like "0". Data types other than "Main" and "Family" leave
            // statusText empty.
            case "":
            case "0" :
                switch (typeTitle){

                    case "Main":
                        holder.statusText.setText(context.getString(R.string.family_main_text));
                        holder.statusText.setTextColor(Color.parseColor("#999999"));
                        break;
                    case "Family":
                        holder.statusText.setText(context.getString(R.string.family_authorize_yet_text));
                        holder.statusText.setTextColor(Color.parseColor("#4FA7F4"));
                        break;

                }
                break;

            case "1" :
                holder.statusText.setText("");
                break;

        }

        // The position is looked up when the tap happens, not when the row is bound, so the bundle
        // carries the member the row shows at that moment even after the list has shifted.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onThrottledClick(View v) {
                Bundle bundle = new Bundle();
                // Created through newInfoFragment, so a subclass can open a different screen that
                // receives the same name and familyId arguments.
                Fragment fragment = newInfoFragment();

                bundle.putString("name", displayedItems.get(holder.getAdapterPosition()).getName());
                bundle.putString("familyId", displayedItems.get(holder.getAdapterPosition()).getFamilyId());

                fragment.setArguments(bundle);

                ((MainActivity) context).addFullContentFragment(fragment);
            }
        });
    }

    /**
     * The screen a row opens, given the row's name and familyId as arguments.
     */
    protected Fragment newInfoFragment() {
        return new FriendsHealthInfoFragment();
    }

    @Override
    public Filter getFilter() {

        // A new Filter is returned on each call. Android runs performFiltering off the main thread
        // and then runs publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                ArrayList<FamilyMember> result;

                // An empty query returns allItems itself, not a copy, which links displayedItems
                // back to the caller's list.
                if (charString.isEmpty()) {

                    result = allItems;

                } else {

                    ArrayList<FamilyMember> filteredList = new ArrayList<>();

                    for (FamilyMember row : allItems) {

                        // name match condition
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Only this main-thread step replaces displayedItems. notifyDataSetChanged then
                // redraws every row, since the old and new lists are not compared.
                displayedItems = (ArrayList<FamilyMember>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        return displayedItems.size();
    }
}
