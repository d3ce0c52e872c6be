/*
 * Shows examination records in a RecyclerView, using either a full row layout with status text and
 * an indicator, or a compact row layout. getItemViewType picks the layout from whether the
 * record's significant text is empty. onCreateViewHolder inflates the matching layout into its
 * holder, and onBindViewHolder fills and colours that holder from the record's status. Each list
 * element is cast to HealthAnalysisFragment.ExamineRecordData when it is read.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ExamineRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type values come from getItemViewType and are switched on in both
     * onCreateViewHolder and onBindViewHolder, so they must stay distinct.
     */
    private final int VIEW_TYPE_FULL = 0;
    private final int VIEW_TYPE_COMPACT = 1;
    /**
     * The list is stored by reference, so the caller and this adapter share the same elements. Any
     * element that is not an ExamineRecordData makes the casts below throw ClassCastException.
     */
    private ArrayList records;
    private Context context;

    public ExamineRecordAdapter(Context context, ArrayList records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only an empty significant string selects the compact row; any other value, even
        // whitespace, selects the full row. Example: significant "" gives 1, and "x" gives 0.
        return ((HealthAnalysisFragment.ExamineRecordData)records.get(position)).getExamine().getSignificant().equals("") ? VIEW_TYPE_COMPACT : VIEW_TYPE_FULL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This branches on the holder's own view type, which matches the holder class created for
        // it in onCreateViewHolder, so the casts below hold.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_FULL:
                FullRecordViewHolder holder1 = (FullRecordViewHolder) holder;

                // Each field is read from the record at getAdapterPosition rather than from the
                // position argument; dateView receives the getOrganIcon value.
                holder1.titleView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getOrganCode());
                holder1.dateView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getOrganIcon());
                holder1.valueView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getExamine().getResult());
                holder1.statusView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getExamine().getStatus());

                // Only a status exactly equal to 異常 takes the highlight branch. Both branches set
                // every colour and the indicator background, because a recycled holder would
                // otherwise keep the look of the row bound to it before.
                if (((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getExamine().getStatus().equals("異常")) {
                    holder1.valueView.setTextColor(Color.parseColor("#D16798"));
                    holder1.statusView.setTextColor(Color.parseColor("#D16798"));
                    holder1.indicatorView.setBackgroundResource(2131230858);
                } else {
                    holder1.valueView.setTextColor(Color.parseColor("#333333"));
                    holder1.statusView.setTextColor(Color.parseColor("#666666"));
                    holder1.indicatorView.setBackgroundResource(2131230856);
                }
                break;
            case VIEW_TYPE_COMPACT:
                CompactRecordViewHolder holder2 = (CompactRecordViewHolder) holder;

                // The compact row has no status view, so the status only affects the container
                // background and the value colour below.
                holder2.titleView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getOrganCode());
                holder2.dateView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getOrganIcon());
                holder2.valueView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getExamine().getResult());

                // Both branches set the background and the text colour, so a recycled compact row
                // never keeps the previous row's tint.
                if (((HealthAnalysisFragment.ExamineRecordData)records.get(holder.getAdapterPosition())).getExamine().getStatus().equals("異常")) {
                    holder2.container.setBackgroundColor(Color.parseColor("#FFEFF5"));
                    holder2.valueView.setTextColor(Color.parseColor("#D16798"));
                } else {
                    holder2.container.setBackgroundColor(Color.parseColor("#FAFBFD"));
                    holder2.valueView.setTextColor(Color.BLACK);
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType only ever returns the two values handled here.
        switch (viewType) {
            case VIEW_TYPE_FULL:
                ViewGroup view1 = (ViewGroup) inflater.inflate(2131493287, parent, false);
                return new FullRecordViewHolder(view1);
            case VIEW_TYPE_COMPACT:
                ViewGroup view2 = (ViewGroup) inflater.inflate(2131493288, parent, false);
                return new CompactRecordViewHolder(view2);
        }

        return null;
    }

    /**
     * Caches the full layout's child views once per inflated row, so binding does not look them up
     * again.
     */
    class FullRecordViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView titleView;
        TextView dateView;
        TextView valueView;
        TextView statusView;
        View indicatorView;

        FullRecordViewHolder(View v) {
            super(v);

            container = v.findViewById(2131297052);
            titleView = v.findViewById(2131297050);
            dateView = v.findViewById(2131297059);
            valueView = v.findViewById(2131297057);
            statusView = v.findViewById(2131297060);
            indicatorView = v.findViewById(2131297559);
        }
    }

    /**
     * Looks up the same view ids as the full holder, but has no status or indicator view.
     */
    class CompactRecordViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView titleView;
        TextView dateView;
        TextView valueView;

        CompactRecordViewHolder(View v) {
            super(v);

            container = v.findViewById(2131297052);
            titleView = v.findViewById(2131297050);
            dateView = v.findViewById(2131297059);
            valueView = v.findViewById(2131297057);
        }
    }
}
