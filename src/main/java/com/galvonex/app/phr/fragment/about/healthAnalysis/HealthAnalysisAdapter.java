/*
 * Lists organs in a RecyclerView, each row showing a name, an image and a badge, and opens an
 * OrganInfoFragment for the tapped organ. Each organs element gives a title and a content string.
 * The content serves both as the image path and as the text checked for danger to pick the name
 * colour. flags, matched to rows by position, sets the badge and whether the row is enabled. On
 * tap, the adapter finds the report category whose name equals the row title and passes its
 * examines, along with the full examineRecords list, through the new fragment's arguments.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.resultObject.ServerGetOrganReport;

import java.util.ArrayList;

import app.health.DebouncedClickListener;

public class HealthAnalysisAdapter extends RecyclerView.Adapter<HealthAnalysisAdapter.OrganViewHolder> {
    /**
     * The lists are kept by reference. organs drives the row count, flags may be shorter than
     * organs, and reports is searched by name on each tap.
     */
    private ArrayList organs;
    private ArrayList flags;
    private ArrayList reports;
    private ArrayList examineRecords;
    private Context context;

    public HealthAnalysisAdapter(Context context, ArrayList organs, ArrayList flags, ArrayList reports, ArrayList examineRecords) {
        this.context = context;
        this.organs = organs;
        this.flags = flags;
        this.reports = reports;
        this.examineRecords = examineRecords;
    }

    private String getServerBaseUrl() {
        // Chooses the host from ApiUrls.isDevMode(); the content path is appended directly after
        // the trailing slash.
        return ApiUrls.isDevMode() ? "https://dev.records.example/" : "https://records.example/";
    }

    private void loadImage(String url, ImageView imageView, @DrawableRes int failureResId) {
        // A null url skips loading and leaves the view as it was. Disk and memory caching are off,
        // so every bind fetches again. Exceptions from building the request are printed and
        // swallowed.
        if (url != null) {
            try {
                Glide.with(BaseApplication.getAppContext()).load(getServerBaseUrl() + url)
                        .placeholder(2131231609).fitCenter()
                        .fallback(failureResId).error(failureResId).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return organs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrganViewHolder holder, int position) {
        holder.nameView.setText(((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).title);

        String icon = ((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).content;
        // Any content containing the substring danger colours the name. The same content string is
        // also loaded as the image path below.
        holder.nameView.setTextColor(Color.parseColor(icon.contains("danger") ? "#D16798" : "#666666"));

        // Positions without a flag hide the badge and enable the row. Flag 0 shows the badge and disables
        // the row so taps do not open it; any other value hides the badge and enables the row.
        if (flags.size() > holder.getAdapterPosition()) {
            // The element is cast to int, so flags must hold Integer values.
            int flag = (int) flags.get(holder.getAdapterPosition());
            holder.badgeView.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setEnabled(flag != 0);
        } else {
            holder.badgeView.setVisibility(View.GONE);
            holder.itemView.setEnabled(true);
        }

        loadImage(((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).content, holder.imageView, 2131231052);

        // A new listener is set on each bind, replacing the one from the row's previous binding.
        // It reads getAdapterPosition at tap time rather than capturing position.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // NO_POSITION means the row is no longer tied to an adapter item, so the tap is
                // ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // This stays an empty list when no report category name matches the title, so
                // OrganInfoFragment then receives no examines.
                ArrayList lastOrganExamineData = new ArrayList();
                for (int i = 0; i < reports.size(); i++) {
                    // The first category whose name exactly equals the title wins.
                    if (((ServerGetOrganReport.ReportCategory)reports.get(i)).getName().equals(((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).title)) {
                        lastOrganExamineData = ((ServerGetOrganReport.ReportCategory)reports.get(i)).getExamines();
                        break;
                    }
                }

                OrganInfoFragment fragment = new OrganInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("organName", ((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).title);
                bundle.putString("organImgUrl", ((HealthAnalysisFragment.SummaryItem)organs.get(holder.getAdapterPosition())).content);
                bundle.putParcelableArrayList("lastOrganExamineData", lastOrganExamineData);
                // The whole examineRecords list is passed for every organ, without filtering by
                // title.
                bundle.putParcelableArrayList("examineRecordData", examineRecords);
                // The constructor's context must be a MainActivity, because the next line casts it
                // to call addFullContentFragment.
                fragment.setArguments(bundle);
                ((MainActivity) context).addFullContentFragment(fragment);
            }
        });
    }

    @NonNull
    @Override
    public OrganViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this one layout, since getItemViewType is not overridden.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493311, parent, false);
        return new OrganViewHolder(view);
    }

    class OrganViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        View badgeView;

        OrganViewHolder(View v) {
            super(v);

            imageView = v.findViewById(2131297761);
            nameView = v.findViewById(2131297765);
            badgeView = v.findViewById(2131297595);
        }
    }
}
