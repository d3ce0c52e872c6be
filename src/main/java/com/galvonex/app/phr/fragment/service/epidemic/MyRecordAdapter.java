/*
 * Binds a list of MyRecord entries to rows of cell_epidemic_record, showing each record's name,
 * report time and a colored status label derived from its rapid test result. Tapping a row builds
 * an argument bundle and asks the host MainActivity to show an EpidemicRecordFragment for that
 * record. The list and activity passed to the constructor are kept as given and read again on
 * every bind and click.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;

import java.util.List;

import app.health.DebouncedClickListener;

public class MyRecordAdapter extends RecyclerView.Adapter<MyRecordAdapter.RecordViewHolder> {

    private static final String TAG = MyRecordAdapter.class.getSimpleName();
    /**
     * Raw List, so each element is cast to MyRecord when read; any other element type throws
     * ClassCastException during binding.
     */
    private List records;
    /**
     * Must be a MainActivity, since the row click casts it to one.
     */
    private Activity activity;

    public MyRecordAdapter(List records, Activity activity) {
        this.records = records;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {

        // Reads the item at the holder's current adapter position rather than the position
        // argument.
        String name = ((MyRecord)records.get(holder.getAdapterPosition())).getRecord();
        holder.nameView.setText(name);
        holder.dateView.setText(((MyRecord)records.get(holder.getAdapterPosition())).getReportTime());
        // result must not be null, since a switch on a null String throws NullPointerException.
        // Matching is exact, so any value not listed gets the grey default.
        String result = ((MyRecord)records.get(holder.getAdapterPosition())).getRapidTestResult();
        switch (result){
            case "發燒":
            case "陽性":
                holder.statusView.setTextColor(Color.parseColor("#F06273"));
                break;
            case "陰性":
                holder.statusView.setTextColor(Color.parseColor("#4FA7F4"));
                break;
            default:
                holder.statusView.setTextColor(Color.parseColor("#666666"));
                break;
        }
        // StringUtils.equals is null-safe; the exact value "無" shows "詳情" and keeps the grey color
        // picked above.
        if(org.apache.commons.lang3.StringUtils.equals(((MyRecord)records.get(holder.getAdapterPosition())).getRapidTestResult(), "無")){
            holder.statusView.setText("詳情");
        }else{
            try{
                // Checks run in order and the first match wins: a result containing "2" but
                // neither "一" nor "1" shows "第二劑", while one containing both "1" and "2" shows
                // "第一劑". With no match the raw result is shown.
                if(org.apache.commons.lang3.StringUtils.containsAny(result, "一", "1")){
                    holder.statusView.setText("第一劑");
                }else if(org.apache.commons.lang3.StringUtils.containsAny(result, "二", "2")){
                    holder.statusView.setText("第二劑");
                }else if(org.apache.commons.lang3.StringUtils.containsAny(result, "三", "3")){
                    holder.statusView.setText("第三劑");
                }else if(org.apache.commons.lang3.StringUtils.containsAny(result, "四", "4")){
                    holder.statusView.setText("第四劑");
                }else if(org.apache.commons.lang3.StringUtils.containsAny(result, "五", "5")){
                    holder.statusView.setText("第五劑");
                }else{
                    holder.statusView.setText(result);
                }
            }catch(Exception e){
                Log.e(TAG, "onBindViewHolder exception: ", e);
                holder.statusView.setText(result);
            }
        }

        // name and result are captured when the row is bound, while fileName is read at click time
        // from whatever item then sits at the holder's position.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                /*
                 * 查看單一筆紀錄
                 */
                Bundle args = new Bundle();
                args.putString("record", name);
                args.putString("result", result);
                args.putString("fileName", ((MyRecord)records.get(holder.getAdapterPosition())).getFileName());
                EpidemicRecordFragment epidemicRecordFragment = new EpidemicRecordFragment();
                epidemicRecordFragment.setArguments(args);
                ((MainActivity)activity).addFullContentFragment(epidemicRecordFragment);
            }
        });
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_epidemic_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the three text views once per holder, so each bind only sets text and color.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView, statusView;

        RecordViewHolder(View v) {
            super(v);
            this.nameView = v.findViewById(R.id.txtName);
            this.dateView = v.findViewById(R.id.txtDate);
            this.statusView = v.findViewById(R.id.txtStatus);
        }
    }
}
