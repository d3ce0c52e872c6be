/*
 * Lists MeasureItem entries as rows with a label and a switch, and flips each item's checked flag
 * in place when its switch is clicked; the owner reads the choices back through getItems, which
 * returns the same list.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.MeasureItem;

import java.util.List;

public class FriendsRecordAdapter2 extends RecyclerView.Adapter<FriendsRecordAdapter2.RecordViewHolder> {
    private Context context;
    private List items;

    public FriendsRecordAdapter2(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the list passed to the constructor, now carrying the toggled checked flags.
     */
    public List getItems() {
        return items;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493292, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position rather than the position
        // argument.
        String group = ((MeasureItem) items.get(holder.getAdapterPosition())).title;
        String title = ((MeasureItem) items.get(holder.getAdapterPosition())).label;
        boolean checked = ((MeasureItem) items.get(holder.getAdapterPosition())).checked;

        // A non-null title is shown as a group prefix joined to the label with a full-width colon;
        // otherwise only the label appears.
        if (group != null)
            holder.label.setText(group + "：" + title);
        else
            holder.label.setText(title);

        holder.checkBox.setChecked(checked);
        // The listener looks the item up again at click time, so it toggles whatever item the
        // recycled row now shows; the flag is inverted rather than read from the switch state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MeasureItem) items.get(holder.getAdapterPosition())).checked = !((MeasureItem) items.get(holder.getAdapterPosition())).checked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        Switch checkBox;

        RecordViewHolder(View view) {
            super(view);
            label = view.findViewById(2131297411);
            checkBox = view.findViewById(2131298040);
        }
    }
}
