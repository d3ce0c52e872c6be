/*
 * Binds one organ's examine items to a RecyclerView. Each element of items is an
 * OrganInfoFragment.ExamineItem; type 0 renders as a section header and any other type as an
 * examine row. Rows show the name, an optional value subtitle and the range, and the status is
 * styled by whether it equals "異常". Tapping a row collects the examineRecords whose examine name
 * equals the row's name. It then opens ExamineRecordFragment through MainActivity with the organ
 * name, the image URL and those records.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class OrganInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = OrganInfoAdapter.class.getSimpleName();
    /**
     * These are compile-time constants, which lets them serve as case labels in both switches.
     */
    private final int typeHeader = 0;
    private final int typeItem = 1;

    private Context context;
    private String organName;
    private String organImgUrl;

    /**
     * A raw list: every access casts its elements to OrganInfoFragment.ExamineItem.
     */
    private List items;
    /**
     * Holds records for all organs; each row click filters them by examine name.
     */
    private ArrayList<HealthAnalysisFragment.ExamineRecordData> examineRecords;

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297767);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView nameView;
        TextView subtitleView;
        TextView valueView;
        TextView statusView;
        View statusBackground;

        ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131297763);
            nameView = itemView.findViewById(2131297053);
            subtitleView = itemView.findViewById(2131297061);
            valueView = itemView.findViewById(2131297057);
            statusView = itemView.findViewById(2131297060);
            statusBackground = itemView.findViewById(2131297559);
        }
    }

    public OrganInfoAdapter(Context context, String organName, String organImgUrl, List items, ArrayList<HealthAnalysisFragment.ExamineRecordData> examineRecords) {
        this.context = context;
        this.organName = organName;
        this.organImgUrl = organImgUrl;
        this.items = items;
        this.examineRecords = examineRecords;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 0 maps to a header; every other type value becomes a row.
        if (((OrganInfoFragment.ExamineItem)items.get(position)).getType() == 0) {
            return typeHeader;
        } else {
            return typeItem;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's own view type, which is the value onCreateViewHolder was given
        // for it.
        switch (viewHolder.getItemViewType()) {
            case typeHeader:
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                // Reads the item at getAdapterPosition instead of the position parameter.
                holder.titleView.setText(((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getName());
                break;

            case typeItem:
                ItemViewHolder h = (ItemViewHolder) viewHolder;
                String name = ((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getName();
                h.nameView.setText(name);
                // An empty value hides the subtitle. Both branches set visibility because a
                // recycled holder may still show the subtitle from an earlier row.
                if (((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getValue().equals("")) {
                    h.subtitleView.setVisibility(View.GONE);
                } else {
                    h.subtitleView.setVisibility(View.VISIBLE);
                    h.subtitleView.setText(((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getValue());
                }
                h.valueView.setText(((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getRange());
                // Both branches set the text colors, the status text and the background, so a
                // recycled row never keeps the styling of a different status.
                if (((OrganInfoFragment.ExamineItem)items.get(viewHolder.getAdapterPosition())).getStatus().equals("異常")) {
                    h.valueView.setTextColor(Color.parseColor("#D16798"));
                    h.statusView.setTextColor(Color.parseColor("#D16798"));
                    h.statusView.setText(2131886685);
                    h.statusBackground.setBackgroundResource(2131230859);
                } else {
                    h.valueView.setTextColor(Color.parseColor("#333333"));
                    h.statusView.setTextColor(Color.parseColor("#333333"));
                    h.statusView.setText(2131886690);
                    h.statusBackground.setBackgroundResource(2131230857);
                }

                // Each bind replaces the previous listener, and the listener captures this row's
                // name.
                h.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        ArrayList<HealthAnalysisFragment.ExamineRecordData> targetExamineRecord = new ArrayList<>();
                        for (int i = 0; i < examineRecords.size(); i++) {
                            // Uses an exact, case-sensitive name match. For a row named "Glucose",
                            // only records whose examine is named "Glucose" are passed on.
                            if (examineRecords.get(i).getExamine().getName().equals(name)) {
                                targetExamineRecord.add(examineRecords.get(i));
                            }
                        }

                        // add fragment
                        Fragment fragment = new ExamineRecordFragment();
                        // The arguments carry the organ name, the image URL and the filtered
                        // records. The context must be a MainActivity, since the fragment is added
                        // through its addFullContentFragment.
                        Bundle bundle = new Bundle();
                        bundle.putString("organName", organName);
                        bundle.putString("organImgUrl", organImgUrl);
                        bundle.putParcelableArrayList("targetExamineRecord", targetExamineRecord);
                        fragment.setArguments(bundle);
                        ((MainActivity) context).addFullContentFragment(fragment);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case typeHeader:
                ViewGroup headerView = (ViewGroup) inflater.inflate(2131493313, viewGroup, false);
                return new HeaderViewHolder(headerView);

            case typeItem:
                ViewGroup itemView = (ViewGroup) inflater.inflate(2131493312, viewGroup, false);
                return new ItemViewHolder(itemView);

            default:
                break;
        }
        // Not reached in practice, because getItemViewType only returns typeHeader or typeItem.
        return null;
    }
}
