/*
 * Binds TaskItem objects to RecyclerView rows that show an icon, title, content, progress bar,
 * count and status, and filters the rows by title. items keeps the full list passed in, and
 * visibleItems is the list rows are drawn from; both are the same object until a filter publishes
 * a different list. Tapping a row's container opens a TaskResultFragment through the owning
 * TaskFragment. Binding errors are logged and reported instead of thrown.
 */
package com.galvonex.app.phr.fragment.management.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.TaskItem;

import app.health.DebouncedClickListener;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> implements Filterable {

    private final String tag = TaskAdapter.class.getSimpleName();

    /**
     * Held weakly so the adapter does not keep the fragment reachable; get() returns null once it
     * is collected, and openResultFragment then fails inside the click handler's try/catch.
     */
    private WeakReference<TaskFragment> fragmentRef;
    private Context context;
    /**
     * Unfiltered source list, shared by reference with the caller, so changes TaskFragment makes
     * to that list appear here after notifyDataSetChanged.
     */
    private ArrayList items;
    private ArrayList visibleItems;

    public TaskAdapter(Context context, ArrayList list, TaskFragment fragment) {
        this.context = context;
        this.items = list;
        this.visibleItems = items;
        fragmentRef = new WeakReference<TaskFragment>(fragment);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that does a case-insensitive substring test on the title,
        // so the query 5000 keeps only the 5000-step task and not the 10000 one; an empty query
        // returns items itself rather than a copy.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String string = charSequence.toString();
                ArrayList result;
                if (string.isEmpty()){
                    result = items;
                } else {
                    ArrayList filteredList = new ArrayList();
                    for (Object object : items){
                        TaskItem taskItem = (TaskItem) object;
                        if (taskItem.getTitle().toLowerCase().contains(string.toLowerCase())){
                            filteredList.add(taskItem);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                // performFiltering runs on the Filter's worker thread; publishResults assigns
                // visibleItems on the main thread before notifying.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                visibleItems = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public TaskAdapter.TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task, parent, false);
        return new TaskAdapter.TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, final int position) {
        // Any exception while binding is caught below, so one malformed item leaves that row
        // partly bound rather than crashing the list.
        try {
            holder.progressBar.setProgress(0);
            // Item data is read at holder.getAdapterPosition() rather than at the position
            // argument.
            final String type = ((TaskItem)visibleItems.get(holder.getAdapterPosition())).getType();
            int target = ((TaskItem)visibleItems.get(holder.getAdapterPosition())).getTarget();
            int progress = ((TaskItem)visibleItems.get(holder.getAdapterPosition())).getProgress();
            // Fraction of the target reached: 6200 steps gives 1.24 against 5000 and 0.62 against
            // 10000, and blood pressure gives 2 of 3, about 0.67.
            float progressRatio = (float) progress / (float) target;
            // Type "0" marks step tasks, and every other type gets the monitor icon.
            if (type.equals("0")){
                holder.icon.setImageResource(R.drawable.ic_task_walk);
            } else {
                holder.icon.setImageResource(R.drawable.ic_task_monitor);
            }
            holder.titleView.setText(((TaskItem)visibleItems.get(holder.getAdapterPosition())).getTitle());
            holder.contentView.setText(((TaskItem)visibleItems.get(holder.getAdapterPosition())).getContent());
            // update progress
            if (progressRatio >= 1.0) {
                holder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_bg_defined));
            } else {
                holder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_bg_undefined));
            }
            // The cast truncates toward zero, so 2/3 becomes 66 and 1.24 becomes 124.
            holder.progressBar.setProgress((int)(progressRatio * 100));
            if (progressRatio >= 1.0) {
                holder.statusView.setText("已完成");
            } else {
                holder.statusView.setText("進行中");
            }
            if (type.equals("0")) {
                holder.stepsView.setText(progress + "\n步");
            } else {
                holder.stepsView.setText(progress + "\n次");
            }

            // This row-level listener only logs the item; opening the result screen is handled by
            // the container listener set in TaskViewHolder.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(final View v) {
                    // The holder can be unbound or removed by the time the click arrives, in which
                    // case it has no adapter position and nothing is logged.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Title and content are looked up at click time, but the percentage is the
                    // progressRatio captured when the row was bound.
                    Log.e(tag, "title: " + ((TaskItem)visibleItems.get(holder.getAdapterPosition())).getTitle() + "\n" +
                            "content: " + ((TaskItem)visibleItems.get(holder.getAdapterPosition())).getContent() + "\n" +
                            "progress: " + (int) (progressRatio * 100));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "onBindViewHolder: exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView titleView;
        TextView contentView;
        ProgressBar progressBar;
        TextView stepsView;
        TextView statusView;

        TaskViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_task_container);
            icon = itemView.findViewById(R.id.item_task_icon);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            progressBar = itemView.findViewById(R.id.item_task_progress);
            stepsView = itemView.findViewById(R.id.item_task_steps);
            statusView = itemView.findViewById(R.id.item_task_status);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is taken at click time, so filtering or updates since binding still
                    // point at the right item; NO_POSITION means the holder is no longer bound.
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        try {
                            openResultFragment(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(tag, "onClick: exception", e);
                        }
                    }
                }
            });
        }

        /**
         * Passes the row's title, the week's M/d labels from getDateList(false, true) with today's
         * date relabelled, and the item's weekly bit flags to a new TaskResultFragment, then asks
         * the fragment to show it.
         */
        private void openResultFragment(int position) {

            TaskResultFragment fragment = new TaskResultFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_KEY_TASK_NAME", ((TaskItem)visibleItems.get(position)).getTitle());
            args.putStringArrayList("BUNDLE_KEY_TASK_DATE_LIST", fragmentRef.get().getDateList(false, true));
            args.putInt("BUNDLE_KEY_TASK_WEEKLY_PROGRESS", ((TaskItem)visibleItems.get(position)).getWeeklyProgress());
            fragment.setArguments(args);
            fragmentRef.get().showFragment(fragment);
        }
    }
}
