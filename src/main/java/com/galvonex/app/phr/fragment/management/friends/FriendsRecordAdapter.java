/*
 * Lists MeasureItem entries, each with a text built from its title and label and a switch that
 * mirrors its checked flag. Tapping a switch flips checked on the item in the list itself, so a
 * caller reads the choices back through getRecords, which returns that same list.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model2.MeasureItem;

public class FriendsRecordAdapter extends RecyclerView.Adapter<FriendsRecordAdapter.ViewHolder>{
    private Context context;
    private List records;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Switch checkSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(2131297411);
            checkSwitch = itemView.findViewById(2131298040);
        }
    }

    public FriendsRecordAdapter(Context context, List records) {
        this.context = context;
        this.records = records;
    }

    public List getRecords(){
        return records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(2131493292, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the item by holder.getAdapterPosition rather than by the position argument.
        final String title = ((MeasureItem)records.get(holder.getAdapterPosition())).title;
        final String label = ((MeasureItem)records.get(holder.getAdapterPosition())).label;
        final boolean checked = ((MeasureItem)records.get(holder.getAdapterPosition())).checked;

        // A title gives title：label with a full-width colon, so A and B show as A：B; a null title
        // shows the label alone.
        if(title != null){
            holder.nameText.setText(title + "：" + label);
        }else {
            holder.nameText.setText(label);
        }

        // setChecked does not fire the OnClickListener set below, so binding a row never flips its
        // item.
        holder.checkSwitch.setChecked(checked);
        // The position is read again at tap time, so the flip hits the row's current item even
        // after items have moved.
        holder.checkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureItem)records.get(holder.getAdapterPosition())).checked = !((MeasureItem)records.get(holder.getAdapterPosition())).checked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
