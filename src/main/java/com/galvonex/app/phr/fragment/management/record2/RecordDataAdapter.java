/*
 * Binds a list of StepsDetailRecord to rows that show a date and a total step count. Tapping a row
 * opens RecordDataDetailFragment through MainActivity, with the date and the three step counts
 * passed as string arguments. The list is the caller's own reference; updateRecords swaps it and
 * redraws every row.
 */
package com.galvonex.app.phr.fragment.management.record2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.health.DebouncedClickListener;
import app.util.AppUtils;

import com.galvonex.app.phr.activity.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Locale;

import steps.StepsDetailRecord;

public class RecordDataAdapter extends RecyclerView.Adapter<RecordDataAdapter.RecordViewHolder> {
    private String TAG = RecordDataAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list is kept as a reference, not copied, so changes made to it appear on the
     * next notify.
     */
    private List records;

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView totalStepsText;

        RecordViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(2131298360);
            totalStepsText = (TextView) itemView.findViewById(2131298362);
        }
    }

    public RecordDataAdapter(Context context, List records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(2131493220, viewGroup, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder viewHolder, int i) {
        try {
            // Uses the adapter position rather than the bind index. With no position (-1) or a
            // position past the end, the row is left as it was.
            if (viewHolder.getAdapterPosition() == -1 ||
                viewHolder.getAdapterPosition() >= records.size()) {
                return;
            }

            // The date is formatted from the timestamp rather than taken from the record's date
            // string.
            final String dateText = AppUtils.formatTime(
                    ((StepsDetailRecord) records.get(viewHolder.getAdapterPosition())).getTimeStamp(),
                    "yyyy/MM/dd",
                    Locale.TAIWAN
            );

            final int deviceSteps = ((StepsDetailRecord) records.get(viewHolder.getAdapterPosition())).getStep();
            final int inputSteps = ((StepsDetailRecord) records.get(viewHolder.getAdapterPosition())).getManualStep();
            // The row shows device plus manual steps; for example, 120 and 50 give 170.
            final int totalSteps = deviceSteps + inputSteps;
            viewHolder.dateText.setText(dateText);
            viewHolder.totalStepsText.setText(String.valueOf(totalSteps));
            // The listener captures this row's values and casts the context to MainActivity to
            // open the detail screen. The counts are passed as strings under "totalSteps",
            // "deviceSteps" and "inputSteps".
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Fragment fragment = new RecordDataDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("recordDate", dateText);
                    bundle.putString("totalSteps", String.valueOf(totalSteps));
                    bundle.putString("deviceSteps", String.valueOf(deviceSteps));
                    bundle.putString("inputSteps", String.valueOf(inputSteps));
                    fragment.setArguments(bundle);
                    ((MainActivity) context).addFullContentFragment(fragment);
                }
            });
        } catch (Exception e) {
            // A failed bind is only logged, so the row keeps its earlier contents.
            Log.e(TAG, "onBindViewHolder: ", e);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void updateRecords(List newRecords) {
        try {
            // Replaces the reference and redraws all rows; failures are reported to Crashlytics.
            this.records = newRecords;
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
