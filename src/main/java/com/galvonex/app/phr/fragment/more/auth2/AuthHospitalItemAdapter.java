/*
 * Shows one row per authorization item, each with a title and an on/off switch, and reports user
 * toggles to a single listener. Rows read AuthHospitalItem entries whose status string is "1" for
 * on and "0" for off. The adapter never writes that status itself, so the listener has to update
 * the item for later binds to show the new state.
 */
package com.galvonex.app.phr.fragment.more.auth2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;

import java.util.ArrayList;

/**
 * 各授權項目的開關列表適配器
 */
public class AuthHospitalItemAdapter extends RecyclerView.Adapter<AuthHospitalItemAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Holds AuthHospitalItem entries and is the caller's own list reference, so status edits made
     * by the fragment show up here after a refresh.
     */
    private ArrayList items;

    public AuthHospitalItemAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.titleView.setText(((AuthHospitalItem) items.get(holder.getAdapterPosition())).getName());
        // The switch is set before the new listener is attached, so on a recycled holder the
        // previous listener may fire here. It reads the same adapter position, finds the status
        // already equal and reports nothing.
        holder.statusSwitch.setChecked(((AuthHospitalItem) items.get(holder.getAdapterPosition())).getStatus().equals("1"));
        holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String status = (isChecked) ? "1" : "0";
                // Only a real change is reported: a toggle to the state the item already holds,
                // such as the setChecked done while binding, is ignored.
                if (!((AuthHospitalItem) items.get(holder.getAdapterPosition())).getStatus().equals(status)) {
                    String id = ((AuthHospitalItem) items.get(holder.getAdapterPosition())).getId();
                    String name = ((AuthHospitalItem) items.get(holder.getAdapterPosition())).getName();
                    listener.onStatusChanged(id, name, isChecked);
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_auth_hospital_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        Switch statusSwitch;

        ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.authorized_item_title);
            statusSwitch = (Switch) view.findViewById(R.id.authorized_item_status_switch);
        }
    }

    private OnItemStatusChangedListener listener;

    public void setOnItemStatusChangedListener(OnItemStatusChangedListener listenerObject) {
        listener = listenerObject;
    }

    public interface OnItemStatusChangedListener {
        void onStatusChanged(String id, String name, boolean isOn);
    }
}
